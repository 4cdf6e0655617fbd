/*
 * Covers OptScreenActivity's tiles, drawer rows and remove-ads purchase buttons, and the Splash
 * timeout, under Robolectric. setUp mounts external storage, resets static flags, registers one
 * shadow camera and builds the home activity. Each test clicks a tile or drawer row and reads the
 * resulting intent, request or toast through the ShadowActivity. row turns a drawer position into
 * a freshly built row view, and images gives the folder that the pick and the saved photo both
 * use. The purchase test relies on billing answering unpaid, so no preference flag or ad state
 * changes.
 */
package com.milavia.face.swap.juggler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.vending.MPurchase;
import com.jallafen.CGGallery;
import com.milavia.face.swap.juggler.gallery.GalleryImageFDActivity;
import com.milavia.face.swap.juggler.manualswap.ImagePickerScreen;
import com.milavia.face.swap.juggler.video.VideoPlayerActivity;
import com.wrapper.PromoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Home screen (tiles, drawer rows, remove-ads purchase) and the splash. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Rebuilt for every test in setUp; shadow reads the intents this home activity starts.
     */
    OptScreenActivity home;
    ShadowActivity shadow;

    @Before
    public void setUp() {
        // The statics are reset because static fields keep values across tests run in the same
        // process.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PromoActivity.removeAd = false;
        ImagePickerScreen.fetchedImage = null;
        // Registers camera 0 so the camera tiles find a camera; deviceWithoutCameraIsTold clears
        // it again.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        home = Robolectric.buildActivity(OptScreenActivity.class).setup().get();
        shadow = shadowOf(home);
    }

    /**
     * Offsets the index by the drawer's header count, so row(0) is the first real row. The view is
     * built outside the list, so a click reaches only listeners the adapter set on that view.
     */
    View row(int i) {
        ListView drawer = (ListView) home.findViewById(R.id.drawer);
        return drawer.getAdapter().getView(i + drawer.getHeaderViewsCount(), null, drawer);
    }

    /**
     * External storage plus the app_folder string and "/Images"; the pick request and the saved
     * photo must both use this path.
     */
    String images() {
        return new File(Environment.getExternalStorageDirectory(),
                home.getString(R.string.app_folder) + "/Images").getAbsolutePath();
    }

    @Test
    public void tilesStartTheirScreens() {
        // Expected tile targets: cam opens LiveCameraActivity without IS_ACTION_GALLERY, famous
        // opens it with that flag true, auto_swap opens GalleryImageFDActivity and
        // manual_face_swap opens ImagePickerScreen.
        home.findViewById(R.id.cam).performClick();
        Intent cam = shadow.getNextStartedActivity();
        assertEquals(LiveCameraActivity.class.getName(), cam.getComponent().getClassName());
        assertFalse(cam.hasExtra(OptScreenActivity.IS_ACTION_GALLERY));

        home.findViewById(R.id.famous).performClick();
        Intent famous = shadow.getNextStartedActivity();
        assertEquals(LiveCameraActivity.class.getName(), famous.getComponent().getClassName());
        assertTrue(famous.getBooleanExtra(OptScreenActivity.IS_ACTION_GALLERY, false));

        home.findViewById(R.id.auto_swap).performClick();
        assertEquals(GalleryImageFDActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.manual_face_swap).performClick();
        assertEquals(ImagePickerScreen.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceWithoutCameraIsTold() {
        // With no camera info, neither camera tile starts anything and each shows the
        // compatibility toast.
        ShadowCamera.clearCameraInfo();
        for (int tile : new int[]{R.id.cam, R.id.famous}) {
            home.findViewById(tile).performClick();
            assertNull(shadow.getNextStartedActivity());
            assertEquals("Your device is not compatible with this app.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void myWorkPicksFromImagesAndOpensResult() throws Exception {
        // Row 0 starts a gallery pick for result with request code 1001, pointed at the images
        // folder.
        row(0).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(1001, pick.requestCode);
        assertEquals(images(), pick.intent.getStringExtra(CGGallery.EXTRA_PATH));

        // A real 40x30 JPEG is written so that decoding the returned path yields a savedBmp 40
        // pixels wide.
        new File(images()).mkdirs();
        File photo = new File(images(), "work.jpeg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries parallel arrays: "data" holds the picked paths and "idValue" holds
        // one boolean per path.
        Intent data = new Intent().putExtra("data", new String[]{photo.getAbsolutePath()})
                .putExtra("idValue", new boolean[]{false});
        // Delivers the result as the answer to the pick request, which is expected to open
        // VideoPlayerActivity with isSaved and the photo path.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, data);

        Intent result = shadow.getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("isSaved", false));
        assertEquals(photo.getAbsolutePath(), result.getStringExtra("path"));
        assertEquals(40, VideoPlayerActivity.savedBmp.getWidth());
    }

    @Test
    public void moreAppsWithoutAdsStaysHome() {
        // With removeAd false, row 1 starts nothing and home keeps running.
        row(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void shareRateAndPrivacyRows() {
        // Registers one app for ACTION_SEND text/plain so that the share row has a target to
        // offer.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example.mail";
        app.activityInfo.name = "Send";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        row(2).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text must contain the message string, the app name and a store link ending in
        // details?id= and the package name.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(home.getString(R.string.message)));
        assertTrue(text.contains(home.getString(R.string.app_name)));
        assertTrue(text.contains("details?id=" + home.getPackageName()));

        row(3).performClick();
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + home.getPackageName()), rate.getData());

        // Row 6 opens the privacy_policy URL; rows 4 and 5 are covered in the purchase test.
        row(6).performClick();
        Intent privacy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(home.getString(R.string.privacy_policy)), privacy.getData());
    }

    /** Billing always answers unpaid: buying and restoring leave the ads and the button. */
    @Test
    public void unpaidPurchaseAndRestoreKeepAds() {
        // The top remove-ads button and row 4 both try to buy, and row 5 tries to restore; each
        // shows its failure toast.
        home.findViewById(R.id.removeadtop).performClick();
        assertEquals("The purchase could not be completed.", ShadowToast.getTextOfLatestToast());
        row(4).performClick();
        assertEquals("The purchase could not be completed.", ShadowToast.getTextOfLatestToast());
        row(5).performClick();
        assertEquals("No purchase found to restore.", ShadowToast.getTextOfLatestToast());

        assertNull(shadow.getNextStartedActivity());
        assertFalse(PromoActivity.removeAd);
        assertEquals(View.VISIBLE, home.findViewById(R.id.removeadtop).getVisibility());
        // No stored setting is true, so no purchase was recorded.
        assertFalse(home.getSharedPreferences(MPurchase.SHRD_SETTINGS, 0).getAll().values().contains(true));
    }

    @Test
    public void splashFinishesAfter1700ms() {
        // At 1600 ms the splash is still open and a back press does not close it; 100 ms more
        // reaches 1700 ms, when it finishes.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
    }
}
