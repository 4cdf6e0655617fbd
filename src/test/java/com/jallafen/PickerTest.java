/*
 * Robolectric tests of the JallaFenGalleryActivity image picker as the home screen and CGGallery
 * start it: a folder listing, MediaStore albums, web search against a local stub server, camera
 * capture, multi-select and restore after process death. Most tests build the picker from the
 * intent an earlier activity started, lay its grids out at 480x800, tap items and read the "data"
 * paths and "idValue" flags of the result intent. The stub server on port 8089 serves the whole
 * class, and the search results point at it.
 */
package com.jallafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milavia.face.swap.juggler.OptScreenActivity;
import com.milavia.face.swap.juggler.video.VideoPlayerActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Writes a 40x40 PNG filled with one colour into dir, creating dir first, and returns the file
     * so a test can set its modification time or compare its path.
     */
    private static File image(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        new Canvas(bmp).drawColor(color);
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper between polls so work
     * posted from background loading can run; if the condition still fails, the last assertTrue
     * fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /** Starts CGGallery from a plain activity, then the picker with the intent it started. */
    private static JallaFenGalleryActivity open(Activity from) {
        // Builds the picker from exactly the intent the caller started, so the extras set through
        // CGGallery reach it as they would in the app.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(JallaFenGalleryActivity.class, intent).setup().get();
    }

    private static Activity caller() {
        // A plain activity with no UI of its own, used only as the caller whose started intents
        // are read back.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static RecyclerView grid(Activity picker, int id) {
        return layout((RecyclerView) picker.findViewById(id));
    }

    /**
     * Idles first so adapter changes have been posted, then measures and lays out at a fixed
     * 480x800 so that view holders are bound before a test looks one up.
     */
    private static RecyclerView layout(RecyclerView rv) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /**
     * Lays out again before each tap, since an earlier tap may have replaced the adapter's
     * contents, then idles so work posted by the click runs.
     */
    private static void tap(RecyclerView rv, int position) {
        layout(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The tests read this adapter's items (file paths or URLs) and its labels (album captions).
     */
    private static GalleryFragment.GridAdapter items(RecyclerView rv) {
        return (GalleryFragment.GridAdapter) rv.getAdapter();
    }

    @Test
    public void myWorkListsFolderAndPickOpensResultScreen() throws Exception {
        // b keeps its fresh modification time and a is set far in the past; the asserted order b,
        // a is newest first.
        File folder = new File(Environment.getExternalStorageDirectory(), "FaceSwapJuggler/Images");
        File a = image(folder, "a.png", Color.RED);
        File b = image(folder, "b.png", Color.BLUE);
        a.setLastModified(1000000L);
        OptScreenActivity home = Robolectric.buildActivity(OptScreenActivity.class).setup().get();
        // The first row of the adapter wrapped by the header adapter opens the My Work picker.
        ListView drawer = (ListView) home.findViewById(R.id.drawer);
        ((HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter().getView(0, null, drawer).performClick();

        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // getBooleanExtra defaults to true here, so reading false proves that both extras were
        // sent and switched off.
        assertEquals(1001, started.requestCode);
        assertFalse(started.intent.getBooleanExtra("GoogleSearch", true));
        assertFalse(started.intent.getBooleanExtra("showCamera", true));
        JallaFenGalleryActivity picker = Robolectric.buildActivity(JallaFenGalleryActivity.class, started.intent).setup().get();
        RecyclerView rv = grid(picker, R.id.picker_grid);
        assertEquals(Arrays.asList(b.getAbsolutePath(), a.getAbsolutePath()), items(rv).items);

        // Position 1 is a, the older file; one tap finishes the picker with that path and idValue
        // false, while the camera test expects true.
        tap(rv, 1);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertArrayEquals(new String[]{a.getAbsolutePath()}, result.getStringArrayExtra("data"));
        assertArrayEquals(new boolean[]{false}, result.getBooleanArrayExtra("idValue"));

        // Cleared first, so the assertNotNull below shows that the home screen stored a bitmap
        // while it handled this result.
        VideoPlayerActivity.savedBmp = null;
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getBooleanExtra("isImage", false));
        assertNotNull(VideoPlayerActivity.savedBmp);
    }

    @Test
    public void emptyFolderShowsEmptyPageAndBackCloses() {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty");
        folder.mkdirs();
        Activity from = caller();
        // An existing but empty folder, with camera and web search off, leaves only the folder
        // page, which has no items.
        CGGallery.init(from).setTitle("My Work").enableCameraOption(false)
                .enableWebSearch(false).setPath(folder.getAbsolutePath())
                .startForResult(1001);
        JallaFenGalleryActivity picker = open(from);
        assertEquals(0, grid(picker, R.id.picker_grid).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.picker_empty).getVisibility());

        // Back on this page closes the picker with RESULT_CANCELED and returns no result data.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void albumsThenAlbumImagesAndBackToAlbums() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Bucket 1 (DCIM) gets two rows and bucket 2 (Pictures) gets one, so two albums are
        // expected with counts 2 and 1.
        String[][] rows = {{"1", "DCIM/", "p1.png"}, {"2", "Pictures/", "p2.png"}, {"1", "DCIM/", "p3.png"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.BUCKET_ID, row[0]);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, row[1]);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, row[2]);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        Activity from = caller();
        CGGallery.init(from).enableWebSearch(false)
                .startForResult(5);
        final JallaFenGalleryActivity picker = open(from);
        final RecyclerView rv = grid(picker, R.id.picker_grid);
        // Albums load asynchronously, so the test waits until both appear in the grid.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() == 2;
            }
        });
        // Labels read "name (count)". The order of the two albums is not fixed, so the test finds
        // DCIM and requires Pictures at the other of positions 0 and 1.
        int dcim = items(rv).labels.indexOf("DCIM (2)");
        assertEquals(1 - dcim, items(rv).labels.indexOf("Pictures (1)"));

        // Opening an album puts its two images into the same grid and sets the title; the first
        // back returns to the two albums, and the second closes.
        tap(rv, dcim);
        assertEquals(2, items(rv).items.size());
        assertTrue(items(rv).items.get(0).contains("/DCIM/p"));
        assertEquals("DCIM", ((TextView) picker.findViewById(R.id.picker_album_title)).getText().toString());
        picker.onBackPressed();
        assertFalse(picker.isFinishing());
        assertEquals(2, items(rv).labels.size());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    private static JallaFenGalleryActivity openWebSearch() {
        Activity from = caller();
        CGGallery.init(from).setTitle("Choose Image").enableCameraOption(true)
                .enableWebSearch(true).setDefaultPage(CGGallery.CGGalleryPage.WEB_SEARCH)
                .startForResult(101);
        JallaFenGalleryActivity picker = open(from);
        // WEB_SEARCH as the default page means the pager opens on page 1.
        assertEquals(1, ((ViewPager) picker.findViewById(R.id.view_pager)).getCurrentItem());
        return picker;
    }

    /**
     * Types the term, clicks search, waits until the progress view is GONE, then lays out the
     * results grid and checks its item count.
     */
    private static RecyclerView search(final JallaFenGalleryActivity picker, String term, final int expected) throws Exception {
        ((EditText) picker.findViewById(R.id.picker_query)).setText(term);
        picker.findViewById(R.id.picker_search_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return picker.findViewById(R.id.picker_progress).getVisibility() == View.GONE;
            }
        });
        RecyclerView rv = grid(picker, R.id.picker_results);
        assertEquals(expected, rv.getAdapter().getItemCount());
        return rv;
    }

    @Test
    public void webSearchListsMatchesAndPickReturnsLocalFile() throws Exception {
        final JallaFenGalleryActivity picker = openWebSearch();
        // A term with no match gives zero items and shows the empty view; "face" gives one result,
        // served by the stub server.
        search(picker, "zebra", 0);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.picker_search_empty).getVisibility());

        RecyclerView rv = search(picker, "face", 1);
        assertEquals("http://127.0.0.1:8089/images/face.png", items(rv).items.get(0));
        // Picking a web result finishes only after a download, so the test waits; the returned
        // path must be a local file as long as the stub's source image, a relative path resolved
        // from the test's working directory.
        tap(rv, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return picker.isFinishing();
            }
        });
        Intent result = shadowOf(picker).getResultIntent();
        File file = new File(result.getStringArrayExtra("data")[0]);
        assertTrue(file.isFile());
        assertEquals(new File("stubs/server/images/face.png").length(), file.length());
        assertArrayEquals(new boolean[]{false}, result.getBooleanArrayExtra("idValue"));
    }

    @Test
    public void backOnSearchPageClearsThenCloses() throws Exception {
        JallaFenGalleryActivity picker = openWebSearch();
        search(picker, "face", 1);
        // The first back clears both the results and the query text, and only the second back
        // closes the picker.
        picker.onBackPressed();
        assertFalse(picker.isFinishing());
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.picker_results)).getAdapter().getItemCount());
        assertEquals("", ((EditText) picker.findViewById(R.id.picker_query)).getText().toString());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    /** The media provider's scan call, which Android 11+ makes for a file:// EXTRA_OUTPUT of an app targeting < 30. */
    public static class MediaScan extends ContentProvider {
        /**
         * Answers every call, whatever the method or arguments, with EXTRA_STREAM set to one fixed
         * content URI.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * The other provider methods do nothing, since only call is reached here.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraPhotoReturnedAsUriWithIdValueTrue() {
        Environment.getExternalStorageDirectory().mkdirs();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        // Registers a fake camera activity so that ACTION_IMAGE_CAPTURE resolves and the camera
        // button starts it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        JallaFenGalleryActivity picker = openWebSearch();
        picker.findViewById(R.id.camera).performClick();

        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The camera returns an empty intent; the picker answers with its own tempUri, a .jpg, and
        // idValue true.
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        Intent result = shadowOf(picker).getResultIntent();
        assertArrayEquals(new String[]{JallaFenGalleryActivity.tempUri.toString()}, result.getStringArrayExtra("data"));
        assertTrue(JallaFenGalleryActivity.tempUri.getPath().endsWith(".jpg"));
        assertArrayEquals(new boolean[]{true}, result.getBooleanArrayExtra("idValue"));
    }

    private static JallaFenGalleryActivity multiPicker(File folder) throws Exception {
        // x is newer than y, so x sits at position 0 and y at position 1.
        image(folder, "x.png", Color.RED).setLastModified(2000000L);
        image(folder, "y.png", Color.BLUE).setLastModified(1000000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JallaFenGalleryActivity.class)
                .putExtra(CGGallery.EXTRA_PATH, folder.getAbsolutePath()).putExtra("no_of_images", 3);
        JallaFenGalleryActivity picker = Robolectric.buildActivity(JallaFenGalleryActivity.class, intent).setup().get();
        RecyclerView rv = grid(picker, R.id.picker_grid);
        tap(rv, 0);
        tap(rv, 1);
        assertFalse(picker.isFinishing());
        return picker;
    }

    @Test
    public void multiSelectStripRemoveUpdatesCountAndDoneReturnsAll() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "multi");
        JallaFenGalleryActivity picker = multiPicker(folder);
        TextView count = (TextView) picker.findViewById(R.id.showcount);
        // 3 wanted and 2 picked leaves 1, shown with the singular "Image"; after one removal, 2
        // are left and the text uses "Images".
        assertEquals("Please select 1 more Image", count.getText().toString());

        RecyclerView strip = grid(picker, R.id.addrecyclerView);
        assertEquals(2, strip.getAdapter().getItemCount());
        // Removing the first strip entry drops x and leaves only y, which done then returns.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picker_remove).performClick();
        assertEquals("Please select 2 more Images", count.getText().toString());
        assertEquals(1, strip.getAdapter().getItemCount());

        picker.findViewById(R.id.done).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertArrayEquals(new String[]{new File(folder, "y.png").getAbsolutePath()}, result.getStringArrayExtra("data"));
        assertArrayEquals(new boolean[]{false}, result.getBooleanArrayExtra("idValue"));
    }

    @Test
    public void removeByPathAndByPosition() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remove");
        JallaFenGalleryActivity picker = multiPicker(folder);
        // A path that is not selected removes nothing, even with position 0; the picked path
        // removes its own entry; with null, the entry at position 0 goes.
        picker.removeImage(0, "/not/picked.png");
        assertEquals(2, picker.addimageinfo.size());
        picker.removeImage(0, new File(folder, "x.png").getAbsolutePath());
        assertEquals(Arrays.asList(new File(folder, "y.png").getAbsolutePath()), picker.addimageinfo);
        picker.removeImage(0, null);
        assertTrue(picker.addimageinfo.isEmpty());
        // Once the selection is empty, the strip's layout is hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.addimageLayout).getVisibility());
    }

    @Test
    public void cameraPhotoArrivesAfterTheProcessWasKilled() {
        Environment.getExternalStorageDirectory().mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JallaFenGalleryActivity.class)
                .putExtra(CGGallery.EXTRA_PATH, RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath());
        ActivityController<JallaFenGalleryActivity> first = Robolectric.buildActivity(JallaFenGalleryActivity.class, intent).setup();
        first.get().pickImageFromCamera();
        // The URI is kept before the static field is cleared; clearing it stands for a new process
        // that has lost static state.
        String shot = JallaFenGalleryActivity.tempUri.toString();
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        JallaFenGalleryActivity.tempUri = null;
        // The new picker gets only the saved state, and with a null result intent it must still
        // return the original shot URI.
        JallaFenGalleryActivity picker = Robolectric.buildActivity(JallaFenGalleryActivity.class, intent).setup(state).get();
        picker.onActivityResult(JallaFenGalleryActivity.TAKE_PHOTO_REQUEST_FRAG, Activity.RESULT_OK, null);
        assertArrayEquals(new String[]{shot}, shadowOf(picker).getResultIntent().getStringArrayExtra("data"));
    }
}
