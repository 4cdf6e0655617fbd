package com.milavia.face.swap.juggler.manualswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jallafen.JallaFenGalleryActivity;
import com.milavia.face.swap.juggler.OptScreenActivity;
import com.milavia.face.swap.juggler.video.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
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

    @Before
    public void setUp() {
        ImagePickerScreen.fetchedImage = null;
        PickerActivity.photo = null;
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override public void execute(Runnable r) { r.run(); }
        });
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    static File photoFile(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        render(view, 320, view instanceof CropView ? 320 : 200);
    }

    /** One frame, as the screen would draw it: views note their canvas and rectangles there. */
    static void render(View view, int w, int h) {
        view.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
    }

    ImagePickerScreen screen() {
        return Robolectric.buildActivity(ImagePickerScreen.class).setup().get();
    }

    /** Clicks camera or gallery on the picker screen and starts the PickerActivity it asks for. */
    IntentForResult toPicker;

    PickerActivity picker(ImagePickerScreen screen, int button) {
        screen.findViewById(button).performClick();
        toPicker = shadowOf(screen).getNextStartedActivityForResult();
        return Robolectric.buildActivity(PickerActivity.class, toPicker.intent).setup().get();
    }

    String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeTileOpensPickerScreen() {
        OptScreenActivity home = Robolectric.buildActivity(OptScreenActivity.class).setup().get();
        home.findViewById(com.milavia.face.swap.juggler.R.id.manual_face_swap).performClick();
        assertEquals(ImagePickerScreen.class.getName(), next(home));
    }

    @Test
    public void galleryPickGoesThroughPickerToCrop() throws Exception {
        ImagePickerScreen screen = screen();
        PickerActivity picker = picker(screen, R.id.gallery);
        assertEquals("gallery", toPicker.intent.getStringExtra("action"));
        IntentForResult toGallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(JallaFenGalleryActivity.class.getName(), toGallery.intent.getComponent().getClassName());
        File file = photoFile(new File(context.getExternalFilesDir(null), "p.png"), 640, 400);
        shadowOf(picker).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent()
                .putExtra("data", new String[]{file.getPath()}).putExtra("idValue", new boolean[]{false}));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Bitmap photo = PickerActivity.photo;
        assertEquals(Arrays.asList(320, 200), Arrays.asList(photo.getWidth(), photo.getHeight()));

        shadowOf(screen).receiveResult(toPicker.intent, Activity.RESULT_OK, null);
        assertSame(photo, ImagePickerScreen.fetchedImage);
        assertNull(PickerActivity.photo);
        assertEquals(FaceCropActivity.class.getName(), next(screen));
    }

    @Test
    public void cameraPhotoComesBackScaledToScreen() throws Exception {
        PickerActivity picker = picker(screen(), R.id.camera);
        IntentForResult toCamera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());
        Uri out = toCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photoFile(new File(out.getPath()), 300, 600);
        shadowOf(picker).receiveResult(toCamera.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(160, 320), Arrays.asList(PickerActivity.photo.getWidth(), PickerActivity.photo.getHeight()));
    }

    @Test
    public void noImageReceivedShowsToast() {
        ImagePickerScreen screen = screen();
        PickerActivity picker = picker(screen, R.id.gallery);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(toPicker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Image not Received,try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void cropPlaceAndDoneReachResultScreenOnce() throws Exception {
        File kept = photoFile(new File(context.getDir("imageDir", Context.MODE_PRIVATE), "face_1.png"), 40, 40);
        ActivityController<ImagePickerScreen> pickerScreen = Robolectric.buildActivity(ImagePickerScreen.class).setup();
        Bitmap photo = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        ImagePickerScreen.fetchedImage = photo;
        FaceCropActivity crop = Robolectric.buildActivity(FaceCropActivity.class).setup().get();

        // the crop frame starts at 80,110-240,210 in the 320x320 canvas; the photo sits at 0,60
        render(crop.cropView, 320, 320);
        drag(crop.cropView, 240, 160, 280, 160); // right handle 40 px out
        crop.findViewById(R.id.manual_crop).performClick();
        Bitmap face = crop.face.getImage();
        ShadowBitmap cut = shadowOf(face);
        assertSame(photo, cut.getCreatedFromBitmap());
        assertEquals(Arrays.asList(80, 50, 200, 100), Arrays.asList(cut.getCreatedFromX(),
                cut.getCreatedFromY(), cut.getCreatedFromWidth(), cut.getCreatedFromHeight()));
        assertEquals(Arrays.asList(320, 160), Arrays.asList(face.getWidth(), face.getHeight()));
        List<String> listed = crop.faceAdapter.getfilePaths();
        assertEquals(Arrays.asList(listed.get(0), kept.getPath()), listed);
        assertTrue(new File(listed.get(0)).length() > 0);

        // placed a third of the photo wide in its middle, then dragged to 60,150
        render(crop.swapView, 320, 200);
        drag(crop.swapView, 160, 100, 60, 150);
        crop.findViewById(R.id.manual_done).performClick();
        Bitmap result = ImagePickerScreen.fetchedImage;
        assertNotSame(photo, result);
        assertTrue(shadowOf(result).getDescription(),
                shadowOf(result).getDescription().contains(cut.getDescription() + " at (-100,70)"));

        Intent home = shadowOf(crop).getNextStartedActivity();
        assertEquals(OptScreenActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(crop.isFinishing());
        pickerScreen.pause().stop().destroy(); // cleared off the stack on the way home
        assertFalse(result.isRecycled());

        ActivityController<OptScreenActivity> homeScreen = Robolectric.buildActivity(OptScreenActivity.class, home).setup();
        Intent shown = shadowOf(homeScreen.get()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), shown.getComponent().getClassName());
        assertSame(result, VideoPlayerActivity.savedBmp);
        Robolectric.buildActivity(VideoPlayerActivity.class, shown).setup().get().onBackPressed();
        homeScreen.pause().resume();
        assertNull(shadowOf(homeScreen.get()).getNextStartedActivity());
    }

    @Test
    public void helpShowsThreePages() {
        ImagePickerScreen screen = screen();
        screen.findViewById(R.id.help_button).performClick();
        Intent help = shadowOf(screen).getNextStartedActivity();
        HelpScreen helpScreen = Robolectric.buildActivity(HelpScreen.class, help).setup().get();
        ViewPager pager = (ViewPager) helpScreen.findViewById(R.id.help_pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getChildCount());
        for (int i = 0; i < 3; i++)
            assertTrue(((ViewGroup) pager.getChildAt(i)).findViewById(R.id.current_image).getBackground() != null);
    }

    @Test
    public void cropFrameStaysInsideImageAnd40Apart() {
        CropView view = new CropView(context, 320, 320, Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
        render(view, 320, 320); // frame 80,110-240,210; image 0,60-320,260
        drag(view, 160, 160, 250, 160); // whole frame past the image's right side: refused
        assertEquals(Arrays.asList(80, 240), Arrays.asList(view.rec.left, view.rec.right));
        drag(view, 160, 160, 190, 160); // within: moves
        assertEquals(Arrays.asList(110, 270), Arrays.asList(view.rec.left, view.rec.right));
        drag(view, 110, 160, 225, 160); // left handle to 45 px short of the right edge
        drag(view, 225, 160, 235, 160); // 35 px short: refused
        drag(view, 247, 110, 247, 40);  // top handle above the image: refused
        assertEquals(Arrays.asList(225, 110, 270, 210),
                Arrays.asList(view.rec.left, view.rec.top, view.rec.right, view.rec.bottom));
    }

    @Test
    public void faceHitTestFollowsRotationAndDragStaysOnCanvas() {
        ImageProperties face = new ImageProperties(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888), 100, 100);
        face.onDraw(new Canvas(Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888)));
        assertTrue(face.isTouch(140, 100));
        assertFalse(face.isTouch(100, 140));
        face.setAngle(90);
        assertFalse(face.isTouch(140, 100));
        assertTrue(face.isTouch(100, 140));
        face.imagePositionXY(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 250, 130, 0));
        assertEquals(100f, face.getCenterX(), 0); // x would leave the canvas: kept
        assertEquals(90f, face.getCenterY(), 0);
    }
}
