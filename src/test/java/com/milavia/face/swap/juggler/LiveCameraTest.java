/*
 * Exercises LiveCameraActivity's mask tabs, favourites, custom gallery masks, filter strip and
 * distort mode under Robolectric, with cameras and loaders set up by RenderTest. Tests start the
 * activity, switch tabs through the ViewPager or tap adapter items, and idle the main looper so
 * loading has finished before they read itemlist, mask and the static currentType and
 * clickedIndex. Favourites live in SharedUtil, which the like, dislike and double-tap paths write
 * and the Favourite tab reads back. Filter state sits in the private mFilter field, which field
 * reads by reflection. The filter seek bar is driven by horizontal drags on glSurfaceView.
 */
package com.milavia.face.swap.juggler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.face.swap.juggler.filters.InstaFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

/** The live camera screen's mask tabs, favourites, filter strip and distort, with shadow cameras. */
@RunWith(RobolectricTestRunner.class)
public class LiveCameraTest {
    /**
     * Set by each test, usually through start, and read by the helpers below.
     */
    private LiveCameraActivity activity;

    @Before
    public void setUp() {
        // Shadow cameras, loaders run in place, filter thumbnails in the cache (no OpenGL here).
        new RenderTest().setUp();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Starts with no extras, so the activity opens on its first category, then idles so the first
     * mask is loaded.
     */
    private LiveCameraActivity start() {
        activity = Robolectric.buildActivity(LiveCameraActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the page by the tab's title, since the Favourite tab can shift the positions of the
     * others.
     */
    private void selectTab(String title) {
        activity.viewPager.setCurrentItem(activity.tabtitles.indexOf(title));
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * getDeclaredField searches only c itself, so callers pass the class that declares the field,
     * such as GPUImageContrastFilter.class for mContrast.
     */
    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void opensOnFirstCategoryAndAppliesItsFirstMaskThenTabsReload() {
        start();
        // Tab 0 is "custom" and tab 1 the first category. Each item keeps a thumbnail path apart
        // from the mask's source path.
        assertEquals("custom", activity.tabtitles.get(0));
        assertEquals("Funny", activity.tabtitles.get(1));
        assertEquals("Funny", LiveCameraActivity.currentType);
        assertEquals(2, activity.horizontalAdapter.getItemCount());
        assertEquals("funny/clown.png", activity.itemlist.get(0).getSource_path());
        assertEquals("funny/clown_thumb.png", activity.itemlist.get(0).path);
        assertEquals("Funny", activity.itemlist.get(1).tempCategory);

        Mask mask = activity.mask;
        assertNotNull(mask);
        assertEquals("funny/clown.png", mask.getMaskPath());
        // The clown mask is expected to have 75 vertices and 7 head proportions. Its width is 200
        // / 250 = 0.8, and its index list holds at least 3 * 75 = 225 entries.
        assertEquals(75, mask.getVertList().size());
        assertEquals(200f / 250f, mask.getMaskWidth(), 1e-6f);
        assertTrue(mask.getIndices().size() >= 3 * 75);
        assertEquals(7, mask.getHeadProportionList().size());
        assertEquals(View.VISIBLE, activity.like.getVisibility());
        assertEquals(0, LiveCameraActivity.clickedIndex);

        selectTab("Horror");
        assertEquals("Horror", LiveCameraActivity.currentType);
        assertEquals(2, activity.itemlist.size());
        assertEquals("horror/ghost.png", activity.itemlist.get(0).getSource_path());
        // Only the first load applies a mask by itself; a tap applies one and ticks it.
        assertEquals("funny/clown.png", activity.mask.getMaskPath());
        // Tapping index 1 applies the zombie mask, ticks that item only and sets clickedIndex to
        // 1.
        activity.horizontalAdapter.onItemClick(1);
        idle();
        assertEquals("horror/zombie.png", activity.mask.getMaskPath());
        assertTrue(activity.itemlist.get(1).isShowTick);
        assertFalse(activity.itemlist.get(0).isShowTick);
        assertEquals(1, LiveCameraActivity.clickedIndex);
    }

    @Test
    public void likeListsTheMaskUnderFavouriteAndDislikeEmptiesIt() {
        start();
        // Liking stores the current mask's path, swaps the like button for dislike and inserts a
        // Favourite tab at position 1.
        click(R.id.like);
        assertTrue(activity.sharedUtil.islike("funny/clown.png"));
        assertEquals(View.VISIBLE, activity.dislike.getVisibility());
        assertEquals("Favourite", activity.tabtitles.get(1));
        // The open category keeps its page when the Favourite tab is put before it.
        assertEquals("Funny", LiveCameraActivity.currentType);
        // Inserting Favourite at index 1 pushes Funny from page 1 to page 2, and the current page
        // follows it.
        assertEquals(2, activity.viewPager.getCurrentItem());

        selectTab("Favourite");
        assertEquals(View.GONE, activity.noElement.getVisibility());
        assertEquals(1, activity.itemlist.size());
        assertEquals("funny/clown.png", activity.itemlist.get(0).getSource_path());
        assertEquals("funny/clown_thumb.png", activity.itemlist.get(0).path);

        click(R.id.dislike);
        // Disliking the only favourite empties the store and the listed items.
        assertFalse(activity.sharedUtil.checkShared());
        assertEquals(0, activity.itemlist.size());
        assertEquals(View.VISIBLE, activity.like.getVisibility());

        // Leaving and returning reloads Favourite from the now-empty store, which shows noElement.
        selectTab("Funny");
        selectTab("Favourite");
        assertEquals(View.VISIBLE, activity.noElement.getVisibility());
        assertEquals(0, activity.itemlist.size());
    }

    @Test
    public void doubleTapStoresTheMaskAndShowsTheFavouriteTab() {
        start();
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart, each held for 50 ms, form a double tap on the surface, which
        // stores the current mask as a favourite.
        for (long d : new long[]{0, 100}) {
            activity.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d, MotionEvent.ACTION_DOWN, 50, 50, 0));
            activity.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        assertTrue(activity.sharedUtil.islike("funny/clown.png"));
        assertEquals("Favourite", activity.tabtitles.get(1));
        selectTab("Favourite");
        assertEquals("funny/clown.png", activity.itemlist.get(0).getSource_path());
    }

    @Test
    public void heartBeforeAnyMaskOnTheFamousScreenStoresNothing() {
        // The is_action_gallery extra starts without any mask, so pressing like has nothing to
        // store.
        activity = Robolectric.buildActivity(LiveCameraActivity.class, new Intent().putExtra("is_action_gallery", true)).setup().get();
        idle();
        assertNull(activity.mask);
        click(R.id.like);
        assertFalse(activity.sharedUtil.checkShared());
    }

    @Test
    public void storedFavouritesGiveTheFavouriteTabAtStart() {
        // A favourite stored before start makes Favourite tab 1 and the open category, and its
        // first mask is applied with category "animals".
        new SharedUtil(RuntimeEnvironment.getApplication()).add("animals/cat.png");
        start();
        assertEquals("Favourite", activity.tabtitles.get(1));
        assertEquals("Favourite", LiveCameraActivity.currentType);
        assertEquals("animals/cat.png", activity.mask.getMaskPath());
        assertEquals("animals", activity.mask.getCategory());
    }

    @Test
    public void galleryTabListsCustomMasksAfterTheAddTile() throws Exception {
        // Builds one custom mask from the smiley assets: its thumbnail in thumb/, its image and
        // its matching .txt, all named 100.
        File custom = new File(Environment.getExternalStorageDirectory(), "FaceSwapJuggler/.custom");
        new File(custom, "thumb").mkdirs();
        for (String[] copy : new String[][]{{"funny/smiley.png", "thumb/100.png"}, {"funny/smiley.png", "100.png"}, {"funny/smiley.txt", "100.txt"}}) {
            InputStream in = RuntimeEnvironment.getApplication().getAssets().open(copy[0]);
            FileOutputStream out = new FileOutputStream(new File(custom, copy[1]));
            byte[] buf = new byte[4096];
            // Copies until read returns 0 or less; -1 marks the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            out.close();
            in.close();
        }
        start();
        selectTab("custom");
        assertEquals(2, activity.itemlist.size());
        // Item 0 is the add tile, which has no thumbnail path; the custom mask follows it at index
        // 1.
        assertNull(activity.itemlist.get(0).path);
        assertEquals(new File(custom, "100.png").getAbsolutePath(), activity.itemlist.get(1).getSource_path());
        assertNull(ShadowDialog.getLatestDialog());

        activity.horizontalAdapter.onItemClick(1);
        idle();
        assertEquals(new File(custom, "100.png").getAbsolutePath(), activity.mask.getMaskPath());
        // Tapping the add tile opens a dialog rather than applying a mask.
        activity.horizontalAdapter.onItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void filterTapSwitchesFilterShowsNameAndSwipeAdjustsFrom19() throws Exception {
        start();
        // Position 3 is the Rise filter, which has no adjustable strength, so the seek bar stays
        // hidden.
        activity.gallery.performItemClick(null, 3, 3);
        assertEquals("Rise", ((InstaFilter) field(activity, LiveCameraActivity.class, "mFilter")).getName());
        assertEquals("Rise", activity.font.getText().toString());
        assertEquals(View.INVISIBLE, activity.filterSeek.getVisibility());

        // Position 19 is contrast; it shows the seek bar and starts at contrast 0.8.
        activity.gallery.performItemClick(null, 19, 19);
        GPUImageFilter filter = (GPUImageFilter) field(activity, LiveCameraActivity.class, "mFilter");
        assertTrue(filter instanceof GPUImageContrastFilter);
        assertEquals("Contrast", activity.font.getText().toString());
        assertEquals(View.VISIBLE, activity.filterSeek.getVisibility());
        assertEquals(0.8f, (Float) field(filter, GPUImageContrastFilter.class, "mContrast"), 1e-6f);

        // A quarter of the screen width to the right adds 25; a full width clamps at 100.
        long t = SystemClock.uptimeMillis();
        // A move of w / 4 adds 25, taking the bar from 40 to 65 (65 - 25 = 40 at the start). A
        // further full width would reach 165 but clamps at 100, where contrast is 2.0.
        float w = activity.screenWidth;
        activity.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        activity.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + w / 4, 100, 0));
        assertEquals(65, activity.filterSeek.getProgress());
        assertEquals("65%", activity.progressValue.getText().toString());
        activity.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10 + w / 4 + w, 100, 0));
        assertEquals(100, activity.filterSeek.getProgress());
        assertEquals(2.0f, (Float) field(filter, GPUImageContrastFilter.class, "mContrast"), 1e-6f);
        activity.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 100, 0));
        // Lifting the finger hides the percentage label.
        assertEquals(View.GONE, activity.progressValue.getVisibility());
    }

    @Test
    public void aRecycledFilterRowShowsItsOwnThumbAndName() {
        start();
        // Passing the row back as convertView for position 3 must reuse that view yet show Rise's
        // name and the thumbnail bitmap held at index 3.
        View row = activity.gall_adapter.getView(0, null, activity.gallery);
        assertSame(row, activity.gall_adapter.getView(3, row, activity.gallery));
        assertEquals("Rise", ((TextView) row.findViewById(R.id.filter_name)).getText().toString());
        assertSame(activity.thumbClassArrayList.get(3).thumb,
                ((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumb_image)).getDrawable()).getBitmap());
    }

    @Test
    public void chosenFilterComesBackAfterEachResume() throws Exception {
        start();
        // Positions 2 and 10 are each chosen, then flash_cam is clicked twice; the filter name
        // must survive every click.
        for (int position : new int[]{2, 10}) {
            activity.gallery.performItemClick(null, position, position);
            String name = activity.font.getText().toString();
            for (int resume = 0; resume < 2; resume++) {
                click(R.id.flash_cam);
                assertEquals(name, ((InstaFilter) field(activity, LiveCameraActivity.class, "mFilter")).getName());
            }
        }
    }

    @Test
    public void aMasksFilterLineSetsItsFilterAndOneWithoutKeepsIt() throws Exception {
        start();
        selectTab("Horror");
        // The ghost mask's filter line sets a sepia filter, which is the same object the renderer
        // draws with. The zombie mask has no filter line and leaves that same object in place.
        activity.horizontalAdapter.onItemClick(0);
        idle();
        assertEquals("horror/ghost.png", activity.mask.getMaskPath());
        Object sepia = field(activity, LiveCameraActivity.class, "mFilter");
        assertTrue(sepia instanceof GPUImageSepiaFilter);
        assertSame(sepia, activity.mGPUImage.mRenderer.filter);
        activity.horizontalAdapter.onItemClick(1);
        idle();
        assertEquals("horror/zombie.png", activity.mask.getMaskPath());
        assertSame(sepia, field(activity, LiveCameraActivity.class, "mFilter"));
    }

    @Test
    public void distortSetsTheTwoBulgeFilters() throws Exception {
        start();
        // Distort sets currentType to "distort" and a group of exactly bulge1 then bulge2,
        // compared by identity, with bulge1's radius at 0.
        click(R.id.distort);
        assertEquals("distort", LiveCameraActivity.currentType);
        GPUImageFilterGroup group = (GPUImageFilterGroup) field(activity, LiveCameraActivity.class, "mFilter");
        List<GPUImageFilter> filters = group.getFilters();
        assertEquals(2, filters.size());
        assertTrue(filters.get(0) == activity.bulge1 && filters.get(1) == activity.bulge2);
        assertEquals(0f, (Float) field(activity.bulge1, GPUImageBulgeDistortionFilter.class, "mRadius"), 0f);
    }
}
