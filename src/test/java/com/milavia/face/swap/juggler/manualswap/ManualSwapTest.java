/*
 * Robolectric tests for the manual swap flow. The flow goes from the home tile to
 * ImagePickerScreen, through PickerActivity (gallery or camera), into FaceCropActivity with its
 * crop and swap views, and back home to VideoPlayerActivity. Further tests cover the help pager,
 * the photo pager, CropView's frame limits and ImageProperties hit testing. Bitmaps move between
 * screens through the statics ImagePickerScreen.fetchedImage and PickerActivity.photo, so setUp
 * clears the former. render and drag stand in for a drawn frame and a finger, because the views
 * take their canvas size and frame from drawing. AsyncTasks run on the calling thread and are
 * reset after each test.
 */
package com.milavia.face.swap.juggler.manualswap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milavia.face.swap.juggler.OptScreenActivity;
import com.milavia.face.swap.juggler.video.VideoPlayerActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class ManualSwapTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The screen-to-picker request, kept by picker() so a test can later answer the screen with
     * the picker's outcome.
     */
    IntentForResult toPicker;

    @Before
    public void setUp() {
        // A static, so a bitmap left by an earlier test would otherwise leak into this one.
        ImagePickerScreen.fetchedImage = null;
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override public void execute(Runnable r) { r.run(); }
        });
    }

    @After
    public void tearDown() { ShadowPausedAsyncTask.reset(); }

    /**
     * A blank ARGB bitmap; only its size matters to these tests.
     */
    static Bitmap bitmap(int w, int h) { return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); }

    static File photoFile(File file, int w, int h) throws Exception {
        // Creates the parent folders first, because cache, files and imageDir subfolders may not
        // exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap(w, h).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** One frame as the screen draws it: the views note their canvas and frame there. */
    static void render(View view) {
        // CropView is drawn on a 320 x 320 canvas and other views on 320 x 200. The coordinates in
        // the tests' comments assume these sizes.
        view.draw(new Canvas(bitmap(320, view instanceof CropView ? 320 : 200)));
    }

    /**
     * One down, one move straight to the end point, and one up, followed by a render so the view
     * draws its new state as a screen would.
     */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
        render(view);
    }

    /**
     * Class name of the next activity the given activity started.
     */
    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    ImagePickerScreen screen() { return Robolectric.buildActivity(ImagePickerScreen.class).setup().get(); }

    /** Clicks camera or gallery and starts the PickerActivity asked for. */
    PickerActivity picker(ImagePickerScreen screen, int button) {
        // The screen's own outgoing intent builds the PickerActivity, so the picker sees exactly
        // the extras the screen chose.
        screen.findViewById(button).performClick();
        toPicker = shadowOf(screen).getNextStartedActivityForResult();
        return Robolectric.buildActivity(PickerActivity.class, toPicker.intent).setup().get();
    }

    @Test
    public void homeTileThenGalleryPickGoesThroughPickerToCrop() throws Exception {
        OptScreenActivity home = Robolectric.buildActivity(OptScreenActivity.class).setup().get();
        home.findViewById(R.id.manual_face_swap).performClick();
        Intent tile = shadowOf(home).getNextStartedActivity();
        assertEquals(ImagePickerScreen.class.getName(), tile.getComponent().getClassName());
        ImagePickerScreen screen = Robolectric.buildActivity(ImagePickerScreen.class, tile).setup().get();
        PickerActivity picker = picker(screen, R.id.gallery);
        IntentForResult toGallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("com.jallafen.JallaFenGalleryActivity", toGallery.intent.getComponent().getClassName());
        // 640 x 400 file in app storage, handed to the picker as a gallery choice.
        File file = photoFile(new File(context.getExternalFilesDir(null), "p.png"), 640, 400);
        shadowOf(picker).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent()
                .putExtra("data", new String[]{file.getPath()}).putExtra("idValue", new boolean[]{false}));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Bitmap photo = PickerActivity.photo;
        // Scaled so the longer side is 320 with the aspect kept: 640 x 400 halves to 320 x 200.
        assertEquals(Arrays.asList(320, 200), Arrays.asList(photo.getWidth(), photo.getHeight()));

        // Answering the screen moves PickerActivity.photo into fetchedImage, the same object, and
        // then opens the crop screen.
        shadowOf(screen).receiveResult(toPicker.intent, Activity.RESULT_OK, null);
        assertSame(photo, ImagePickerScreen.fetchedImage);
        assertEquals(FaceCropActivity.class.getName(), next(screen));
    }

    /** For an app targeting < 30 the platform has the media scanner turn a file:// capture target
     *  into a content Uri for that file. */
    public static class Scanner extends ContentProvider {
        /**
         * The path the platform passes to the scanner call, that is the capture target the picker
         * chose.
         */
        static String scanned;
        @Override public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            // Answers every call with the same content Uri under EXTRA_STREAM, as the scanner
            // would for the scanned file.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraPhotoComesBackScaledToScreen() throws Exception {
        // Installs Scanner under the media authority so the picker's capture-target conversion
        // reaches it.
        Robolectric.setupContentProvider(Scanner.class, MediaStore.AUTHORITY);
        PickerActivity picker = picker(screen(), R.id.camera);
        IntentForResult toCamera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());
        assertNotNull(toCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        photoFile(new File(Scanner.scanned), 300, 600); // the camera app writes the photo
        shadowOf(picker).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // 300 x 600 scales by 320/600 to 160 x 320, again putting the longer side at 320.
        assertEquals(Arrays.asList(160, 320), Arrays.asList(PickerActivity.photo.getWidth(), PickerActivity.photo.getHeight()));
    }

    @Test
    public void noImageReceivedShowsToast() {
        ImagePickerScreen screen = screen();
        PickerActivity picker = picker(screen, R.id.gallery);
        // A cancelled gallery pick makes the picker finish with RESULT_CANCELED.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // The cancel reaches the screen, which shows the toast.
        shadowOf(screen).receiveResult(toPicker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Image not Received,try again", ShadowToast.getTextOfLatestToast());
        // Drains every activity the screen started and checks that none of them is the crop
        // screen.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; )
            assertNotEquals(FaceCropActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void cropPlaceAndDoneReachResultScreenOnce() throws Exception {
        // A face saved earlier in imageDir; the list must show it after the newly cropped face.
        File kept = photoFile(new File(context.getDir("imageDir", Context.MODE_PRIVATE), "face_1.png"), 40, 40);
        // The controller is kept so the picker screen can be destroyed later, as CLEAR_TOP would
        // do.
        ActivityController<ImagePickerScreen> pickerScreen = Robolectric.buildActivity(ImagePickerScreen.class).setup();
        Bitmap photo = bitmap(320, 200);
        // Set directly, so the crop screen starts without going through a pick.
        ImagePickerScreen.fetchedImage = photo;
        FaceCropActivity crop = Robolectric.buildActivity(FaceCropActivity.class).setup().get();

        // frame 80,110-240,210 in the 320x320 canvas, photo at 0,60; right handle 40 px out
        render(crop.cropView);
        // Moves the right handle from 240 to 280, so the frame spans x 80 to 280 and y 110 to 210.
        // Minus the photo's offset of 0,60 this becomes a cut of x 80, y 50, width 200, height 100
        // in photo pixels.
        drag(crop.cropView, 240, 160, 280, 160);
        crop.findViewById(R.id.manual_crop).performClick();
        Bitmap face = crop.face.getImage();
        ShadowBitmap cut = shadowOf(face);
        assertSame(photo, cut.getCreatedFromBitmap());
        assertEquals(Arrays.asList(80, 50, 200, 100), Arrays.asList(cut.getCreatedFromX(),
                cut.getCreatedFromY(), cut.getCreatedFromWidth(), cut.getCreatedFromHeight()));
        // The 200 x 100 cut is scaled by 1.6 to 320 x 160.
        assertEquals(Arrays.asList(320, 160), Arrays.asList(face.getWidth(), face.getHeight()));
        List<String> listed = crop.faceAdapter.getfilePaths();
        // The new face comes first, then the face already kept on disk.
        assertEquals(Arrays.asList(listed.get(0), kept.getPath()), listed);
        // The new face was written to a non-empty file.
        assertTrue(new File(listed.get(0)).length() > 0);

        // placed in the middle a third of the photo wide, dragged to 60,150
        render(crop.swapView);
        // Drags the placed face from the centre of the 320 x 200 canvas to 60,150.
        drag(crop.swapView, 160, 100, 60, 150);
        crop.findViewById(R.id.manual_done).performClick();
        Bitmap result = ImagePickerScreen.fetchedImage;
        assertNotSame(photo, result);
        // the legacy canvas records the face drawn there (unscaled corner 60-160, 150-80)
        assertTrue(shadowOf(result).getDescription().contains(cut.getDescription() + " at (-100,70)"));

        Intent home = shadowOf(crop).getNextStartedActivity();
        assertEquals(OptScreenActivity.class.getName(), home.getComponent().getClassName());
        // Going home uses CLEAR_TOP, so the screens in between are removed.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        pickerScreen.pause().stop().destroy(); // cleared off the stack on the way home
        // The result bitmap must outlive the picker screen that holds it in fetchedImage.
        assertFalse(result.isRecycled());

        // Home started with the Done intent shows the player with the same result bitmap.
        ActivityController<OptScreenActivity> homeScreen = Robolectric.buildActivity(OptScreenActivity.class, home).setup();
        Intent shown = shadowOf(homeScreen.get()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), shown.getComponent().getClassName());
        assertSame(result, VideoPlayerActivity.savedBmp);
        Robolectric.buildActivity(VideoPlayerActivity.class, shown).setup().get().onBackPressed();
        // After returning from the player, pausing and resuming home must not show the result a
        // second time.
        homeScreen.pause().resume();
        assertNull(shadowOf(homeScreen.get()).getNextStartedActivity());
    }

    @Test
    public void helpShowsThreePages() {
        ImagePickerScreen screen = screen();
        screen.findViewById(R.id.help_button).performClick();
        HelpScreen help = Robolectric.buildActivity(HelpScreen.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.help_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Selecting the middle page keeps pages 0, 1 and 2 attached, since ViewPager keeps one
        // page on each side by default.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getChildCount());
        for (int i = 0; i < 3; i++)
            assertNotNull(((ViewGroup) pager.getChildAt(i)).findViewById(R.id.current_image).getBackground());
    }

    @Test
    public void cropFrameStaysInsideImageAnd40Apart() {
        // The 320 x 200 image is centred on the 320 x 320 canvas, at 0,60 to 320,260.
        CropView view = new CropView(context, 320, 320, bitmap(320, 200));
        render(view); // frame 80,110-240,210; image 0,60-320,260
        // Moving 90 px right would put the frame at 170 to 330, past the image's right edge at
        // 320, so nothing moves.
        drag(view, 160, 160, 250, 160); // whole frame past the image's right side: refused
        assertEquals(Arrays.asList(80, 240), Arrays.asList(view.rec.left, view.rec.right));
        // Moving 30 px right gives 110 to 270, which is inside the image, so the frame moves.
        drag(view, 160, 160, 190, 160); // within: moves
        assertEquals(Arrays.asList(110, 270), Arrays.asList(view.rec.left, view.rec.right));
        // Left handle moves from 110 to 225, leaving 270 - 225 = 45 px, which meets the 40 px
        // minimum.
        drag(view, 110, 160, 225, 160); // left handle to 45 px short of the right edge
        // 235 would leave 35 px, under 40, so the handle stays at 225.
        drag(view, 225, 160, 235, 160); // 35 px short: refused
        // The top handle at 247,110 dragged to y 40 would cross the image top at 60.
        drag(view, 247, 110, 247, 40);  // top handle above the image: refused
        assertEquals(Arrays.asList(225, 110, 270, 210),
                Arrays.asList(view.rec.left, view.rec.top, view.rec.right, view.rec.bottom));
    }

    @Test
    public void cropFrameDraggedToImageCornerKeepsItsSize() {
        CropView view = new CropView(context, 320, 320, bitmap(320, 200));
        render(view); // frame 80,110-240,210; image 0,60-320,260
        // Moving by -80,-50 lands exactly on the image's top-left corner, and the 160 x 100 size
        // is unchanged.
        drag(view, 160, 160, 80, 110);
        assertEquals(Arrays.asList(0, 60, 160, 160),
                Arrays.asList(view.rec.left, view.rec.top, view.rec.right, view.rec.bottom));
    }

    @Test
    public void helpPagesComeBackAfterRecreate() {
        // The pages rebuilt after recreate must still have their images set.
        ActivityController<HelpScreen> help = Robolectric.buildActivity(HelpScreen.class).setup().recreate();
        ViewPager pager = (ViewPager) help.get().findViewById(R.id.help_pager);
        assertNotNull(((ViewGroup) pager.getChildAt(0)).findViewById(R.id.current_image).getBackground());
    }

    /** Hosts the photo pager as a screen would: 320 px wide, 480 high. */
    public static class Pages extends FragmentActivity {
        /**
         * The photo files the adapter pages through; set before the activity is built.
         */
        static File[] files;
        @Override protected void onCreate(Bundle saved) {
            super.onCreate(saved);
            ViewPager pager = new ViewPager(this);
            // Reuses the help pager's id so that shownWidth can find the pager.
            pager.setId(R.id.help_pager);
            setContentView(pager);
            pager.setAdapter(new PagerFragmentAdapter(this, getSupportFragmentManager(), files, 320, 480, pager));
        }
    }

    static int shownWidth(Activity pages) {
        // Idles so the pager's fragments attach before the first page's image width is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup page = (ViewGroup) ((ViewPager) pages.findViewById(R.id.help_pager)).getChildAt(0);
        return ((BitmapDrawable) ((ImageView) page.findViewById(R.id.current_image)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void pagerPhotoFitsScreenWidthAndPageSurvivesRecreate() throws Exception {
        // Clears the static cache so nothing from an earlier test is reused.
        Cache.cache = null;
        Pages.files = new File[]{photoFile(new File(context.getCacheDir(), "pg.png"), 640, 400)};
        ActivityController<Pages> pages = Robolectric.buildActivity(Pages.class).setup();
        assertEquals(268, shownWidth(pages.get())); // 90% of 320, less the 20 px frame trim
        // The page rebuilt after recreate shows the photo at the same width.
        assertEquals(268, shownWidth(pages.recreate().get()));
    }

    @Test
    public void faceHitTestFollowsRotationAndDragStaysOnCanvas() {
        ImageProperties face = new ImageProperties(bitmap(100, 20), 100, 100);
        // onDraw records the canvas size that later moves are kept within.
        face.onDraw(new Canvas(bitmap(200, 150)));
        // The 100 x 20 image lies wide: a point 40 px right of x 100 hits it, while one 40 px
        // below does not. Turned 90°, the two answers swap.
        assertTrue(face.isTouch(140, 100));
        assertFalse(face.isTouch(100, 140));
        face.setAngle(90);
        assertFalse(face.isTouch(140, 100));
        assertTrue(face.isTouch(100, 140));
        // The move aims at 250,130, beyond the 200 px width of the canvas recorded by onDraw.
        face.imagePositionXY(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 250, 130, 0));
        assertEquals(100f, face.getCenterX(), 0); // x would leave the canvas: kept
        assertEquals(90f, face.getCenterY(), 0);
    }
}
