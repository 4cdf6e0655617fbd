/*
 * Robolectric tests for theme tiles and the theme store, fed by a stub catalogue server on port
 * 8089. Home shows the first three themes with tick or download icons. An installed theme goes
 * through ApplyThemeActivity to LiveCameraActivity, while one that is not installed opens a market
 * page. The store lists every theme, and the camera's store button opens it. setUp starts the
 * server, runs AsyncTasks in place and installs only the first theme's package; tearDown stops the
 * server, and one test stops it early to cover a failed fetch.
 */
package com.milavia.face.swap.juggler.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.face.swap.juggler.CacheLoader;
import com.milavia.face.swap.juggler.FaceSwapApplication;
import com.milavia.face.swap.juggler.LiveCameraActivity;
import com.milavia.face.swap.juggler.OptScreenActivity;
import com.milavia.face.swap.juggler.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import com.milavia.face.swap.juggler.utils.GPUImageFilterTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    // First and second themes of stubs/server/themes.json; only the first is installed.
    static final String INSTALLED = "com.milavia.face.swap.theme.pupils";
    static final String NOT_INSTALLED = "com.milavia.face.swap.theme.party";

    @Before
    public void setUp() {
        // Started before any activity is built, so the catalogue fetch finds the server.
        StubServer.start(8089);
        // The catalogue is fetched in the calling thread; its results still reach the UI
        // through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Only INSTALLED is registered with the package manager, so the tick icons appear on the
        // first theme alone.
        PackageInfo theme = new PackageInfo();
        theme.packageName = INSTALLED;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(theme);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Children of the tile row that hold an imgView; other children, such as ad slots, are
     * skipped.
     */
    private static List<View> tiles(Activity home) {
        List<View> tiles = new ArrayList<View>();
        ViewGroup parent = (ViewGroup) home.findViewById(R.id.linear_top);
        for (int i = 0; i < parent.getChildCount(); i++)
            if (parent.getChildAt(i).findViewById(R.id.imgView) != null) tiles.add(parent.getChildAt(i));
        return tiles;
    }

    /**
     * The resource id the icon was created from, which tells the tick apart from the download
     * icon.
     */
    private static int drawableRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static OptScreenActivity home() {
        OptScreenActivity home = Robolectric.buildActivity(OptScreenActivity.class).setup().get();
        // Idles so the catalogue results posted to the main looper reach the views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void homeShowsFirstThreeThemesWithStatesThenSecondAdSlot() {
        OptScreenActivity home = home();
        List<View> tiles = tiles(home);
        // Three tiles, although the store test shows the catalogue holds four themes.
        assertEquals(3, tiles.size());
        List<String> names = new ArrayList<String>();
        for (View tile : tiles) {
            names.add(((ThemeCategory) tile.findViewById(R.id.imgView).getTag()).getName());
            assertNotNull(tile.findViewById(R.id.imgView).getBackground());
        }
        assertEquals(Arrays.asList("Crazy Pupils", "Party Time", "Monster Mash"), names);
        assertEquals(R.drawable.tick_theme, drawableRes((ImageView) tiles.get(0).findViewById(R.id.icon)));
        assertEquals(R.drawable.download_theme, drawableRes((ImageView) tiles.get(1).findViewById(R.id.icon)));
        assertEquals(R.drawable.download_theme, drawableRes((ImageView) tiles.get(2).findViewById(R.id.icon)));

        ViewGroup parent = (ViewGroup) home.findViewById(R.id.linear_top);
        // Exactly one child follows the third tile, and it is a RelativeLayout, the second ad
        // slot.
        int third = parent.indexOfChild(tiles.get(2));
        assertEquals(third + 2, parent.getChildCount());
        assertTrue(parent.getChildAt(third + 1) instanceof RelativeLayout);
    }

    @Test
    public void installedTileAppliesThemeInCamera() {
        OptScreenActivity home = home();
        tiles(home).get(0).findViewById(R.id.imgView).performClick();
        Intent apply = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName(home, ApplyThemeActivity.class), apply.getComponent());
        assertEquals("com.milavia.face.swap.juggler.SET_THEME", apply.getAction());
        assertEquals(INSTALLED, apply.getStringExtra(ThemeAdapter.APPSODE_FS_PACKAGE_NAME));

        // Only created, since it starts the camera and finishes inside creation.
        Activity applyActivity = Robolectric.buildActivity(ApplyThemeActivity.class, apply).create().get();
        Intent camera = shadowOf(applyActivity).getNextStartedActivity();
        assertEquals(new ComponentName(home, LiveCameraActivity.class), camera.getComponent());
        assertEquals(INSTALLED, camera.getStringExtra(LiveCameraActivity.THEME_PACKAGE));
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(camera.getBooleanExtra(ApplyThemeActivity.IS_PUPIL, true));
        // The default is false, so the extra must be present and true.
        assertTrue(camera.getBooleanExtra("FromMain", false));
        assertTrue(applyActivity.isFinishing());

        // A theme app that starts the action itself passes its pupil flag, and is not "from main".
        Intent fromTheme = new Intent(ThemeAdapter.FS_ACTION_SET_THEME)
                .putExtra(ThemeAdapter.APPSODE_FS_PACKAGE_NAME, INSTALLED)
                .putExtra(ApplyThemeActivity.IS_PUPIL, true);
        applyActivity = Robolectric.buildActivity(ApplyThemeActivity.class, fromTheme).create().get();
        camera = shadowOf(applyActivity).getNextStartedActivity();
        assertTrue(camera.getBooleanExtra(ApplyThemeActivity.IS_PUPIL, false));
        // The default is true, so a direct start from a theme app must set FromMain to false.
        assertFalse(camera.getBooleanExtra("FromMain", true));
    }

    @Test
    public void notInstalledThemeOpensMarketPageAndCannotBeApplied() {
        OptScreenActivity home = home();
        tiles(home).get(1).findViewById(R.id.imgView).performClick();
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link is formed from the package name of the second theme.
        assertEquals("market://details?id=" + NOT_INSTALLED, market.getDataString());

        Intent apply = new Intent(ThemeAdapter.FS_ACTION_SET_THEME)
                .putExtra(ThemeAdapter.APPSODE_FS_PACKAGE_NAME, NOT_INSTALLED);
        Activity applyActivity = Robolectric.buildActivity(ApplyThemeActivity.class, apply).create().get();
        // With the package not installed, nothing is started and the activity still finishes.
        assertNull(shadowOf(applyActivity).getNextStartedActivity());
        assertTrue(applyActivity.isFinishing());
    }

    @Test
    public void storeListsEveryThemeWithItsStateAndOpensIt() {
        ThemeStoreActivity store = Robolectric.buildActivity(ThemeStoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) store.findViewById(R.id.store_list);
        // All four themes are listed, unlike the three home tiles.
        assertEquals(4, list.getAdapter().getCount());
        // Once the load has finished, both the progress view and the empty view are hidden.
        assertEquals(View.GONE, store.findViewById(R.id.store_progress).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.store_empty).getVisibility());
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            ThemeCategory theme = (ThemeCategory) list.getAdapter().getItem(i);
            assertEquals(theme.getName(), ((TextView) row.findViewById(R.id.store_name)).getText().toString());
            // Only row 0, the installed theme, shows the tick.
            assertEquals(i == 0 ? R.drawable.tick_theme : R.drawable.download_theme,
                    drawableRes((ImageView) row.findViewById(R.id.store_state)));
        }

        // Row 0 applies the theme and row 1 opens its market page, the same as the home tiles.
        shadowOf(list).performItemClick(0);
        Intent apply = shadowOf(store).getNextStartedActivity();
        assertEquals(new ComponentName(store, ApplyThemeActivity.class), apply.getComponent());
        assertEquals(INSTALLED, apply.getStringExtra(ThemeAdapter.APPSODE_FS_PACKAGE_NAME));
        shadowOf(list).performItemClick(1);
        assertEquals("market://details?id=" + NOT_INSTALLED, shadowOf(store).getNextStartedActivity().getDataString());
    }

    @Test
    public void cameraStoreButtonOpensStore() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // A default camera entry so the camera screen can start.
        ShadowCamera.addCameraInfo(0, info);
        // Filter thumbnails are drawn with OpenGL, which Robolectric lacks: the cache holds them.
        CacheLoader cache = ((FaceSwapApplication) RuntimeEnvironment.getApplication()).getCacheLoader();
        // Fills one 8 x 8 bitmap per key from "filter0" up to the filter count plus 19, so no
        // thumbnail has to be drawn.
        int slots = GPUImageFilterTools.showDialog(RuntimeEnvironment.getApplication(), null).filters.size() + 19;
        for (int i = 0; i < slots; i++)
            cache.addBitmapToCache("filter" + i, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        LiveCameraActivity camera = Robolectric.buildActivity(LiveCameraActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.store).performClick();
        assertEquals(new ComponentName(camera, ThemeStoreActivity.class),
                shadowOf(camera).getNextStartedActivity().getComponent());
    }

    @Test
    public void serverDownLeavesHomeWithoutTilesAndStoreEmpty() {
        // Stopped before home loads, so the catalogue fetch fails.
        StubServer.stop();
        OptScreenActivity home = home();
        // A failed fetch leaves home open.
        assertFalse(home.isFinishing());
        assertTrue(tiles(home).isEmpty());
        // Nothing was added to the tile row: neither tiles nor the second ad slot.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(home).inflate(R.layout.option_screen_layout, null);
        assertEquals(((ViewGroup) layout.findViewById(R.id.linear_top)).getChildCount(),
                ((ViewGroup) home.findViewById(R.id.linear_top)).getChildCount());

        ThemeStoreActivity store = Robolectric.buildActivity(ThemeStoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) store.findViewById(R.id.store_list)).getAdapter().getCount());
        // The empty store shows its empty view.
        assertEquals(View.VISIBLE, store.findViewById(R.id.store_empty).getVisibility());
    }
}
