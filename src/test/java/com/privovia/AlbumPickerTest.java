/*
 * Robolectric tests that drive GalleryActivity through its album grid, an album's image grid, the
 * selection strip, the camera button and the result intent. setUp writes real PNG files to
 * external storage and records each one as a row of the Media provider registered under "media".
 * The Thumbnails shadow decodes thumbnails straight from those files. AsyncTask bodies run inline,
 * and the main looper is idled after start and after an album click, so loaded results reach the
 * views before assertions read the activity's fields.
 */
package com.privovia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.face.swap.juggler.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Routes every MediaStore.Images.Thumbnails.getThumbnail call in these tests to the shadow below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlbumPickerTest.Thumbnails.class)
public class AlbumPickerTest {

    /**
     * MediaStore stand-in: one row per image file; "_data like %x%" narrows to paths holding x, with
     * "\" escapes dropped. Its scan call, made for a camera intent's file Uri, finds nothing.
     */
    public static class Media extends ContentProvider {
        /**
         * The order here is the layout of every row: image() writes values in this order and
         * query() finds a projected column by its index. _ID must stay at 0 and DATA at 1.
         */
        static final List<String> COLUMNS = Arrays.asList(ImageColumns._ID, ImageColumns.DATA,
                ImageColumns.SIZE, ImageColumns.DISPLAY_NAME, ImageColumns.MIME_TYPE, ImageColumns.TITLE,
                ImageColumns.DATE_ADDED, ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME,
                ImageColumns.DATE_TAKEN);
        /**
         * Static so that the provider instance Robolectric creates and the tests share the same
         * rows; setUp clears it before each test.
         */
        static final List<Object[]> rows = new ArrayList<Object[]>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] cols = projection == null ? COLUMNS.toArray(new String[0]) : projection;
            MatrixCursor cursor = new MatrixCursor(cols);
            // Only the first argument is read and the selection text itself is ignored. Any query
            // with arguments filters by path, and a query without arguments gets every row.
            String part = args == null ? null : args[0].replace("%", "").replace("\\", "");
            for (int i = rows.size() - 1; i >= 0; i--) { // newest first
                Object[] row = rows.get(i);
                if (part != null && !((String) row[1]).contains(part)) continue;
                Object[] out = new Object[cols.length];
                for (int c = 0; c < cols.length; c++) out[c] = row[COLUMNS.indexOf(cols[c])];
                cursor.addRow(out);
            }
            return cursor;
        }
    }

    /** MediaStore's thumbnail service stand-in: the picture of the row with that image id. */
    @Implements(MediaStore.Images.Thumbnails.class)
    public static class Thumbnails {
        @Implementation
        protected static Bitmap getThumbnail(ContentResolver cr, long id, int kind, BitmapFactory.Options options) {
            for (Object[] row : Media.rows) {
                // kind is ignored and the caller's options reach decodeFile, so the activity's
                // sample size shapes the bitmap. An id with no row gives null.
                if (((Integer) row[0]) == id) return BitmapFactory.decodeFile((String) row[1], options);
            }
            return null;
        }
    }

    /**
     * alpha and beta hold folders, because image() returns the folder; empty is a folder with no
     * images.
     */
    File alpha, beta, empty;

    @Before
    public void setUp() throws Exception {
        // Each AsyncTask body runs inside execute on the calling thread; tearDown undoes this.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override public void execute(Runnable r) { r.run(); }
        });
        Media.rows.clear();
        File root = Environment.getExternalStorageDirectory();
        // Alpha gets ids 1 to 3 in bucket 10 and Beta gets id 4 in bucket 20, so the images are 6,
        // 12, 18 and 24 px square.
        alpha = image(root, "Pictures/Alpha", "a1.png", 1, 10);
        image(root, "Pictures/Alpha", "a2.png", 2, 10);
        image(root, "Pictures/Alpha", "a3.png", 3, 10);
        // A non-image file with no provider row; the Alpha tests expect 3 entries, so it is not
        // listed.
        new FileOutputStream(new File(alpha, "notes.txt")).close();
        beta = image(root, "DCIM/Beta", "b1.jpg", 4, 20);
        empty = new File(root, "Empty");
        empty.mkdirs();
        // "media" is the MediaStore authority, so MediaStore content Uris resolve to Media.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    @After
    public void tearDown() { ShadowPausedAsyncTask.reset(); }

    /**
     * Writes a square PNG of 6 × id px and appends its row in COLUMNS order, with size 100 + id,
     * both dates 1000 + id and the folder's last segment as bucket name. For id 3 in
     * "Pictures/Alpha" that gives 18 px, title "a3" and bucket "Alpha".
     */
    File image(File root, String folder, String name, int id, int bucket) throws Exception {
        File dir = new File(root, folder);
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap picture = Bitmap.createBitmap(6 * id, 6 * id, Bitmap.Config.ARGB_8888);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Media.rows.add(new Object[]{id, file.getPath(), 100 + id, name, "image/png",
                name.substring(0, 2), 1000 + id, bucket, dir.getName(), 1000 + id});
        return dir;
    }

    GalleryActivity start(Intent intent) {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // Runs what the activity posted to the main looper while starting, before the tests read
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static View cell(GridView grid, int position) { return grid.getAdapter().getView(position, null, grid); }

    void pick(GalleryActivity activity, int position) {
        activity.gridView.performItemClick(cell(activity.gridView, position), position, position);
    }

    /**
     * images becomes NO_OF_IMAGES: the tests pass 2 where the second pick must finish the
     * activity, and -1 where several picks happen before Done.
     */
    GalleryActivity openAlpha(int images) {
        GalleryActivity activity = start(new Intent().putExtra(GalleryActivity.NO_OF_IMAGES, images));
        GridView albums = activity.albumListView;
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            View row = cell(albums, i);
            if ("Alpha".equals(((TextView) row.findViewById(R.id.album_name)).getText().toString())) {
                albums.performItemClick(row, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void albumGridListsEachFolderOnceWithItsCount() {
        GalleryActivity activity = start(new Intent());
        GridView albums = activity.albumListView;
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals(2, albums.getAdapter().getCount());
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            View row = cell(albums, i);
            shown.add(((TextView) row.findViewById(R.id.album_name)).getText() + "="
                    + ((TextView) row.findViewById(R.id.count)).getText());
        }
        // Beta comes first because its image was inserted last and Media returns rows newest
        // first.
        assertEquals(Arrays.asList("Beta=1", "Alpha=3"), shown);
    }

    @Test
    public void albumOpensItsImagesAndBackReturnsToAlbums() {
        GalleryActivity activity = openAlpha(2);
        assertEquals(View.VISIBLE, activity.gridView.getVisibility());
        assertEquals(View.GONE, activity.albumListView.getVisibility());
        assertEquals(3, activity.gridView.getAdapter().getCount());
        assertTrue(activity.extractedFilePath.get(0).startsWith(alpha.getPath()));
        // The cell shows the thumbnail of its own image (6 x id px square), sampled to a third.
        ImageView thumb = (ImageView) cell(activity.gridView, 0).findViewById(R.id.image_thumbil);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        String name = new File(activity.extractedFilePath.get(0)).getName();
        // The width is 6 × id / 3: for a2.png the 12 px source shows as 4 px.
        assertEquals(2 * (name.charAt(1) - '0'), shown.getWidth());

        // Back from an album's images returns to the album list instead of closing the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.gridView.getVisibility());
        assertEquals(View.VISIBLE, activity.albumListView.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void picksShowInStripAndCrossRemovesThem() {
        GalleryActivity activity = openAlpha(2);
        pick(activity, 0);
        ViewGroup strip = activity.parent_linear;
        assertEquals(1, strip.getChildCount());
        assertEquals("Please select 1 more Image", activity.showcount.getText().toString());
        // Each strip entry is a group whose second child is the remove cross, tagged with the
        // picked path.
        View cross = ((ViewGroup) strip.getChildAt(0)).getChildAt(1);
        assertEquals(activity.extractedFilePath.get(0), cross.getTag());

        cross.performClick();
        assertEquals(0, strip.getChildCount());
        assertTrue(activity.map.isEmpty());
        assertEquals(View.GONE, activity.showcount.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void secondPickReturnsBothAndAThirdIsRefused() {
        GalleryActivity activity = openAlpha(2);
        String a = activity.extractedFilePath.get(0), b = activity.extractedFilePath.get(2);
        pick(activity, 0);
        pick(activity, 2);
        // The second pick reaches the limit of 2 and finishes the activity at once.
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(GalleryActivity.RESULT_OK, shadowOf(activity).getResultCode());
        // Paths come in pick order, each followed by "|"; idValue holds one "gallery" per pick.
        assertEquals(a + "|" + b + "|", result.getStringExtra("data"));
        assertEquals("gallery|gallery|", result.getStringExtra("idValue"));

        // A pick after the limit only shows a toast; the selection stays at 2.
        pick(activity, 1);
        assertEquals("Selected images should not be greater then 2", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.map.size());
    }

    @Test
    public void pathExtraShowsJustThatFolderOrEmpty() {
        GalleryActivity activity = start(new Intent().putExtra("path", beta.getPath()));
        assertEquals(View.GONE, activity.albumListView.getVisibility());
        assertEquals(View.VISIBLE, activity.gridView.getVisibility());
        assertEquals(Arrays.asList(new File(beta, "b1.jpg").getPath()), activity.extractedFilePath);
        activity.onBackPressed();
        // With no album list to go back to, back closes the activity.
        assertTrue(activity.isFinishing());

        GalleryActivity none = start(new Intent().putExtra("path", empty.getPath()));
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());
        assertEquals(0, none.extractedFilePath.size());
    }

    @Test
    public void pickAfterADeselectKeepsItsOwnStripViewAndIdValue() {
        GalleryActivity activity = openAlpha(-1);
        String b = activity.extractedFilePath.get(1);
        // Picks 0 and 1, clicks 0 again to deselect it, then picks and deselects 2. Only b is
        // left, and its strip entry and idValue must survive these shifts.
        pick(activity, 0);
        pick(activity, 1);
        pick(activity, 0);
        pick(activity, 2);
        pick(activity, 2);
        ViewGroup strip = activity.parent_linear;
        assertEquals(1, strip.getChildCount());
        assertEquals(b, ((ViewGroup) strip.getChildAt(0)).getChildAt(1).getTag());
        activity.findViewById(R.id.done).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(b + "|", result.getStringExtra("data"));
        assertEquals("gallery|", result.getStringExtra("idValue"));
    }

    @Test
    public void cameraShotAfterARemovedPickKeepsItsOwnStripView() {
        GalleryActivity activity = openAlpha(-1);
        pick(activity, 0);
        pick(activity, 1);
        pick(activity, 0);
        // The camera click sets tempUri. The result below carries null data, so the shot comes
        // from tempUri.
        activity.findViewById(R.id.camera).performClick();
        activity.onActivityResult(GalleryActivity.TAKE_PHOTO_REQUEST_FRAG, Activity.RESULT_OK, null);
        ViewGroup strip = activity.parent_linear;
        ((ViewGroup) strip.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(1, strip.getChildCount());
        assertEquals(activity.extractedFilePath.get(1), ((ViewGroup) strip.getChildAt(0)).getChildAt(1).getTag());
    }

    @Test
    public void cameraShotArrivesAfterTheProcessWasKilled() {
        Intent intent = new Intent().putExtra(GalleryActivity.NO_OF_IMAGES, -1);
        ActivityController<GalleryActivity> first = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        first.get().findViewById(R.id.camera).performClick();
        // tempUri is static, so it is read before being cleared below. Clearing it mimics a new
        // process starting with empty statics.
        String shot = GalleryActivity.tempUri.toString();
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        GalleryActivity.tempUri = null;
        // The activity is recreated from the saved bundle, so the shot's Uri can only come from
        // saved state.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup(state).get();
        activity.onActivityResult(GalleryActivity.TAKE_PHOTO_REQUEST_FRAG, Activity.RESULT_OK, null);
        // The selection map is keyed by the shot's Uri string.
        assertTrue(activity.map.containsKey(shot));
    }
}
