/*
 * Tests VideoPlayerActivity, the result screen. setUp mounts fake external storage, clears the
 * static ad and rate flags and the opening counters, and puts a 60 x 40 red bitmap in
 * VideoPlayerActivity.savedBmp; helpers open the screen with intents for a new image, a saved file
 * or a recorded video. Tests then check the files in the app folder's Images and Videos folders,
 * the path text, dialogs, toasts and the intents the screen starts.
 */
package com.milavia.face.swap.juggler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.encoder.MediaMuxerWrapper;
import com.milavia.face.swap.juggler.video.RateApp;
import com.milavia.face.swap.juggler.video.VideoPlayerActivity;
import com.milavia.face.swap.juggler.video.VideoPlayerActivityParent;
import com.wrapper.PromoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Result screen (VideoPlayerActivity): save, path text, delete, share, zoom, video copy, rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    /**
     * App folder under external storage, named by the app_folder string; saved files land in its
     * Images and Videos subfolders.
     */
    File appDir;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        appDir = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_folder));
        // These statics outlive a test, so each is reset here.
        PromoActivity.removeAd = false;
        RateApp.rateDialogShown = false;
        // Openings are counted in static fields; each test starts from none.
        for (Class<?> c : new Class<?>[]{VideoPlayerActivity.class, VideoPlayerActivityParent.class}) {
            Field count = c.getDeclaredField("count");
            count.setAccessible(true);
            count.setInt(null, 0);
        }
        // The screen takes its image from this static; its 60 px width is checked after opening a
        // saved file.
        Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        new Canvas(bmp).drawColor(Color.RED);
        VideoPlayerActivity.savedBmp = bmp;
    }

    VideoPlayerActivity open(Intent extras) {
        // setClass gives the intent its component; setup() runs the screen up to resumed.
        return Robolectric.buildActivity(VideoPlayerActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)).setup().get();
    }

    VideoPlayerActivity openNewImage() {
        // With isSaved false the screen writes savedBmp as a new JPEG, as the first test checks.
        return open(new Intent().putExtra("isImage", true).putExtra("isSaved", false));
    }

    VideoPlayerActivity openSaved(File f) {
        return open(new Intent().putExtra("isImage", true).putExtra("isSaved", true)
                .putExtra("path", f.getAbsolutePath()));
    }

    /**
     * Presses the given button on the newest dialog, which must be a support AlertDialog.
     */
    void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets work posted by the click handler run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    File savedImage() throws Exception {
        File dir = new File(appDir, "Images");
        // mkdirs first, since the folder may not exist yet in this fresh storage.
        dir.mkdirs();
        File f = new File(dir, "a.jpeg");
        FileOutputStream out = new FileOutputStream(f);
        // Writes savedBmp as a quality-90 JPEG named a.jpeg, as a file saved earlier.
        VideoPlayerActivity.savedBmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    String pathText(VideoPlayerActivity a) {
        return ((TextView) a.findViewById(R.id.pathtext)).getText().toString();
    }

    @Test
    public void newImageIsSavedAsJpegAndPathShown() {
        VideoPlayerActivity a = openNewImage();
        File[] saved = new File(appDir, "Images").listFiles();
        assertEquals(1, saved.length);
        // Exactly one file, named by digits only with a .jpeg ending, and not empty.
        assertTrue(saved[0].getName().matches("\\d+\\.jpeg"));
        assertTrue(saved[0].length() > 0);
        assertEquals("Saved Path://" + appDir.getName() + "/Images/" + saved[0].getName(), pathText(a));
    }

    @Test
    public void savedImageIsNotWrittenAgain() throws Exception {
        File f = savedImage();
        long size = f.length();
        VideoPlayerActivity a = openSaved(f);
        // Opening a saved file leaves the folder holding only it, at its old size, and savedBmp
        // keeps its 60 px width.
        assertArrayEquals(new File[]{f}, new File(appDir, "Images").listFiles());
        assertEquals(size, f.length());
        assertEquals("Saved Path:/" + appDir.getName() + "/Images/a.jpeg", pathText(a));
        assertEquals(60, VideoPlayerActivity.savedBmp.getWidth());
    }

    @Test
    public void deleteAsksThenRemovesFile() throws Exception {
        File f = savedImage();
        VideoPlayerActivity a = openSaved(f);
        a.findViewById(R.id.delete).performClick();
        assertTrue(f.exists());
        // Negative keeps both file and screen; positive deletes, toasts and finishes.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(f.exists());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.delete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(f.exists());
        assertEquals("File successfully deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void deleteOfMissingFileStillClosesScreen() throws Exception {
        File f = savedImage();
        VideoPlayerActivity a = openSaved(f);
        // The file is gone before confirming; the same success toast and finish are still
        // expected.
        f.delete();
        a.findViewById(R.id.delete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("File successfully deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingShareAppsAreTold() {
        VideoPlayerActivity a = openNewImage();
        int[] ids = {R.id.whatsapp, R.id.instagram, R.id.facebook};
        String[] toasts = {"WhatsApp has not been Installed", "INSTAGRAM has not been Installed",
                "Facebook has not been Installed"};
        for (int i = 0; i < ids.length; i++) {
            // Share buttons for packages that are not installed are drawn at alpha 0.4 and only
            // toast when clicked.
            assertEquals(0.4f, a.findViewById(ids[i]).getAlpha(), 0.001f);
            a.findViewById(ids[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void installedShareAppGetsSendIntent() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registers the package with the shadow package manager so the screen finds it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        VideoPlayerActivity a = openNewImage();
        File saved = new File(appDir, "Images").listFiles()[0];

        a.findViewById(R.id.whatsapp).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // The send intent carries the saved file's URI and image type, its text names the app, and
        // the screen finishes.
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(a.getString(R.string.app_name)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void moreOpensChooserAndImageTapZooms() {
        VideoPlayerActivity a = openNewImage();
        a.findViewById(R.id.moreptions).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser wraps a send intent with no package; the screen stays open.
        assertNull(send.getPackage());
        assertFalse(a.isFinishing());

        // Tapping the image shows the expanded view with zoom-out visible and zoom-in gone.
        a.findViewById(R.id.finalimagev).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.expanded_image).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.zoom_button_out).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.zoom_button_in).getVisibility());
    }

    @Test
    public void recordedVideoIsCopiedToVideos() throws Exception {
        File recorded = File.createTempFile("rec", ".mp4");
        // Arbitrary bytes; the copy must match them byte for byte.
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        Files.write(recorded.toPath(), bytes);
        // The screen takes the recorded file's path from this static field.
        MediaMuxerWrapper.mOutputPath = recorded.getAbsolutePath();

        VideoPlayerActivity a = open(new Intent().putExtra("isImage", false));
        File[] videos = new File(appDir, "Videos").listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().matches("\\d+\\.mp4"));
        assertArrayEquals(bytes, Files.readAllBytes(videos[0].toPath()));
        assertTrue(pathText(a).endsWith("/Videos/" + videos[0].getName()));

        a.findViewById(R.id.moreptions).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(videos[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", send.getType());
    }

    @Test
    public void rateDialogOnSecondOpeningAndItsButtons() {
        // The first opening shows no rate dialog and the second does, counting from the zero set
        // in setUp.
        openNewImage();
        assertNull(ShadowDialog.getLatestDialog());
        VideoPlayerActivity a = openNewImage();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // rate_no dismisses without rating or starting anything; rate_dislike below marks the app
        // rated, still starting nothing.
        dialog.findViewById(R.id.rate_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(RateApp.isRated(a));
        assertNull(shadowOf(a).getNextStartedActivity());

        RateApp.showRateDialog(a);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_dislike).performClick();
        assertTrue(RateApp.isRated(a));
        assertNull(shadowOf(a).getNextStartedActivity());

        RateApp.rate(a, false);
        RateApp.showRateDialog(a);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_yes).performClick();
        assertEquals(Uri.parse("market://details?id=" + a.getPackageName()),
                shadowOf(a).getNextStartedActivity().getData());
        assertTrue(RateApp.isRated(a));
    }
}
