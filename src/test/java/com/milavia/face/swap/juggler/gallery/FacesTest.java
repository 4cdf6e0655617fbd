/*
 * Robolectric tests for two flows: turning a gallery photo into a stored face mask inside
 * LiveCameraActivity, and the two-face auto swap in GalleryImageFDActivity. photo() paints a PNG
 * with a blue background and skin-coloured ovals, which the tests expect to be found as faces.
 * picked() builds the result the gallery picker would return. The camera tests go galleryCamera,
 * then pickInCamera, then request frames; waitUntil drains the main looper until the files under
 * .custom or the reflected fields show the outcome. setUp runs AsyncTasks in place and registers a
 * front camera, so each test starts from the same state.
 */
package com.milavia.face.swap.juggler.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Environment;

import com.jallafen.JallaFenGalleryActivity;
import com.milavia.face.swap.juggler.GLGPUImage;
import com.milavia.face.swap.juggler.LiveCameraActivity;
import com.milavia.face.swap.juggler.MImageRenderer;
import com.milavia.face.swap.juggler.Mask;
import com.milavia.face.swap.juggler.R;
import com.milavia.face.swap.juggler.RowItem;
import com.milavia.face.swap.juggler.Vertices;
import com.milavia.face.swap.juggler.video.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacesTest {
    /**
     * Two distinct skin tones, so the swap test can tell which face's pixels ended up where.
     */
    static final int SKIN_A = Color.rgb(230, 170, 140), SKIN_B = Color.rgb(180, 110, 80);
    /**
     * Background colour; the swap test checks that it survives untouched.
     */
    static final int BACK = Color.rgb(60, 90, 160);
    /**
     * The .custom folder where thumbs, mask PNGs and their .txt files land. It is rebuilt in setUp
     * because the external storage folder is set up per test.
     */
    File custom;

    @Before
    public void setUp() {
        // AsyncTasks (the gallery tab's LoadAssetAsync) run in place: one left running on a pool
        // thread after its test calls Environment.getExternalStorageDirectory() after Robolectric
        // cleared it, and so gives the next test this test's storage folder.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers one front-facing camera at index 0, so the camera screen finds a camera when
        // it starts.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        // Computed only after Robolectric has set up this test's external storage directory.
        custom = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_folder) + "/.custom");
    }

    /** A photo of w x h on a blue background with filled ovals {cx, cy, rx, ry, colour}. */
    static File photo(String name, int w, int h, int[]... ovals) throws Exception {
        // Each pixel starts as BACK and takes an oval's colour when ((x-cx)/rx)^2 + ((y-cy)/ry)^2
        // <= 1, so a later oval overwrites an earlier one. For {150, 150, 80, 110}, pixel
        // (230,150) gives dx = 1, dy = 0 and is filled, while (231,150) is not.
        int[] px = new int[w * h];
        Arrays.fill(px, BACK);
        for (int[] o : ovals) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float dx = (x - o[0]) / (float) o[2], dy = (y - o[1]) / (float) o[3];
                    if (dx * dx + dy * dy <= 1) px[y * w + x] = o[4];
                }
            }
        }
        // PNG is lossless, so the exact colours survive the file round trip that the pixel asserts
        // depend on.
        Bitmap bmp = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        File f = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(f);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /**
     * Mimics the picker's reply: "data" holds the chosen paths, and "idValue" is a parallel
     * boolean array with one false entry per path.
     */
    static Intent picked(File f) {
        return new Intent().putExtra("data", new String[]{f.getAbsolutePath()})
                .putExtra("idValue", new boolean[]{false});
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about ten seconds, idling the main looper each
     * round so that posted work runs. The final assertTrue fails the test if the condition never
     * held.
     */
    static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * The is_action_gallery extra starts the camera screen in the gallery mode these tests
     * exercise.
     */
    LiveCameraActivity galleryCamera() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveCameraActivity.class)
                .putExtra("is_action_gallery", true);
        return Robolectric.buildActivity(LiveCameraActivity.class, intent).setup().get();
    }

    /** Gallery button, picker result, then the face becomes a mask stored under .custom. */
    ShadowActivity pickInCamera(LiveCameraActivity cam, File photo) {
        // Checks that the gallery button asks JallaFenGalleryActivity for a result with
        // ACTION_GALLERY, then answers that same request with the photo.
        cam.findViewById(R.id.gal_button).performClick();
        ShadowActivity shadow = shadowOf(cam);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(JallaFenGalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(LiveCameraActivity.ACTION_GALLERY, pick.requestCode);
        // receiveResult runs onActivityResult synchronously. Because AsyncTasks run in place, the
        // thumb already exists when this returns, which is what the assert right after the call
        // relies on.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, picked(photo));
        return shadow;
    }

    @Test
    public void galleryPhotoBecomesMaskInGalleryTab() throws Exception {
        final LiveCameraActivity cam = galleryCamera();
        // Each camera frame lets the renderer draw a pending gallery mask off screen and hand it
        // over: first the template mask, set at start.
        GLGPUImage gpu = ReflectionHelpers.getField(cam, "mGPUImage");
        // One frame hands over the template mask that is pending from start-up.
        gpu.requestRender();
        waitUntil(() -> ReflectionHelpers.getField(cam, "galleryMask") != null);
        // Narrower than the screen (320 px), so the photo is used as decoded.
        pickInCamera(cam, photo("one.png", 300, 300, new int[]{150, 150, 80, 110, SKIN_A}));
        File thumbs = new File(custom, "thumb");
        // Exactly one thumb. Its name minus ".png" (four characters) is the base name that the
        // mask PNG and the .txt share.
        assertEquals(1, thumbs.list().length);
        String png = thumbs.list()[0];
        final String base = png.substring(0, png.length() - 4);
        Bitmap thumb = BitmapFactory.decodeFile(new File(thumbs, png).getPath());
        // The thumb is 90 x 90 whatever the photo size; here the photo is 300 x 300.
        assertEquals(90, thumb.getWidth());
        assertEquals(90, thumb.getHeight());
        // The thumb reloads the gallery tab; the next frame draws the face mask, whose hand-off
        // writes the mask .png and its .txt.
        waitUntil(() -> !ReflectionHelpers.<ArrayList<RowItem>>getField(cam, "itemlist").isEmpty());
        // A second frame draws the face mask, and its hand-off writes the files that the next wait
        // looks for.
        gpu.requestRender();
        waitUntil(() -> new File(custom, base + ".txt").exists());
        Bitmap maskPng = BitmapFactory.decodeFile(new File(custom, base + ".png").getPath());
        String txt = base + ".txt";

        // The .txt holds the template vertices of gal_mask.txt in the pixels of the mask render:
        // read back through dimen it gives what calculateMask reads from the asset.
        List<String> lines = new ArrayList<String>();
        // Blank lines are dropped. What remains is one "dimen W*H" line followed by one "i-x*y"
        // line per vertex.
        for (String l : Files.readAllLines(new File(custom, txt).toPath(), StandardCharsets.UTF_8)) {
            if (l.trim().length() > 0) lines.add(l.trim());
        }
        // A fresh Mask makes calculateMask read the template asset, which holds 75 vertices.
        ArrayList<Vertices> template = cam.calculateMask(new Mask());
        assertEquals(75, template.size());
        // One dimen line plus one line per vertex.
        assertEquals(template.size() + 1, lines.size());
        // A line such as "dimen 200*300" splits on '*' into w = 200 and h = 300, and these must
        // match the mask PNG's size.
        String[] dimen = lines.get(0).substring("dimen ".length()).split("\\*");
        float w = Float.parseFloat(dimen[0]), h = Float.parseFloat(dimen[1]);
        assertEquals(maskPng.getWidth(), w, 0);
        assertEquals(MImageRenderer.GALLERY_MASK_HEIGHT, maskPng.getHeight());
        assertEquals(maskPng.getHeight(), h, 0);
        // Each pixel coordinate divided by w or h must give the template's normalised vertex
        // within 1e-4. For example, x 100 with w 200 gives 0.5.
        for (int i = 0; i < template.size(); i++) {
            String l = lines.get(i + 1);
            assertTrue(l.startsWith(i + "-"));
            String[] xy = l.substring(l.indexOf('-') + 1).split("\\*");
            assertEquals(template.get(i).getvX(), Float.parseFloat(xy[0]) / w, 1e-4);
            assertEquals(template.get(i).getvY(), Float.parseFloat(xy[1]) / h, 1e-4);
        }

        // Finally the gallery tab's list gains a row named after the new mask.
        waitUntil(() -> {
            for (RowItem item : ReflectionHelpers.<ArrayList<RowItem>>getField(cam, "itemlist")) {
                if (base.equals(item.name_no_ext)) return true;
            }
            return false;
        });
    }

    @Test
    public void photoWithoutFaceSaysSo() throws Exception {
        LiveCameraActivity cam = galleryCamera();
        // No ovals means a plain background with no face to detect.
        pickInCamera(cam, photo("none.png", 300, 200));
        assertEquals("No face found!!!", ShadowToast.getTextOfLatestToast());
        // No face means the thumb folder is never created.
        assertFalse(new File(custom, "thumb").exists());
    }

    /** Box (-3, 4, 595, 300) on a 600 x 400 photo: left clamped to 0, top and right kept, bottom padded. */
    @Test
    public void faceBoxIsPaddedAndClampedAtImageEdges() {
        LiveCameraActivity cam = galleryCamera();
        // generateMask cuts the face from this static bitmap, so it must be set before the call.
        LiveCameraActivity.gal_bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        ArrayList<Point> pts = new ArrayList<Point>();
        // 68 landmarks on a grid of 10 columns spaced 50 px apart and rows spaced 35 px apart. The
        // first is at (40,30) and the last (i = 67) at (390,240), all inside the 600 x 400 image.
        for (int i = 0; i < 68; i++) {
            pts.add(new Point(40 + (i % 10) * 50, 30 + (i / 10) * 35));
        }
        ImgFace face = new ImgFace(new MRect(-3, 4, 595, 300), pts);
        // generateMask is reached through reflection.
        Mask mask = ReflectionHelpers.callInstanceMethod(cam, "generateMask",
                ClassParameter.from(ImgFace.class, face));
        // The face cut-out has the padded, clamped size; its texture coordinates are the
        // landmarks in it.
        assertEquals(595, mask.getMaskBmp().getWidth());
        // 306 = bottom padded from 300 to 310, minus the kept top of 4. The width 595 is the right
        // edge 595 minus the left edge clamped from -3 to 0.
        assertEquals(306, mask.getMaskBmp().getHeight());
        // Landmark 0 at (40,30), taken relative to the cut-out's origin (0,4), gives 40/595 across
        // and 26/306 down.
        assertEquals(40f / 595f, mask.textureCoordinates[0], 1e-5);
        assertEquals((30f - 4f) / 306f, mask.textureCoordinates[1], 1e-5);
    }

    @Test
    public void duplicateLandmarksAreNudgedLeft() {
        LiveCameraActivity cam = galleryCamera();
        ArrayList<Point> pts = new ArrayList<Point>(Arrays.asList(new Point(5, 5), new Point(9, 2), new Point(5, 5)));
        // The list is edited in place. The second (5,5) moves 1 px left to (4,5), while the first
        // occurrence and distinct points stay as they are.
        cam.nudgeDuplicatePoints(pts);
        assertEquals(Arrays.asList(new Point(5, 5), new Point(9, 2), new Point(4, 5)), pts);
    }

    /**
     * Starting GalleryImageFDActivity requests the picker and also starts one plain activity. That
     * activity is drained here so that a later getNextStartedActivity sees only what the pick
     * result triggers.
     */
    ShadowActivity.IntentForResult openAutoSwap(ShadowActivity shadow) {
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(JallaFenGalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(GalleryImageFDActivity.ACTION_GALLERY, pick.requestCode);
        shadow.getNextStartedActivity();
        return pick;
    }

    @Test
    public void autoSwapTradesTheTwoFaces() throws Exception {
        GalleryImageFDActivity swap = Robolectric.buildActivity(GalleryImageFDActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(swap);
        ShadowActivity.IntentForResult pick = openAutoSwap(shadow);
        // Two faces side by side, SKIN_A centred at x 120 and SKIN_B at x 360, each with radii 80
        // x 110.
        File two = photo("two.png", 480, 260, new int[]{120, 130, 80, 110, SKIN_A}, new int[]{360, 130, 80, 110, SKIN_B});
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, picked(two));

        // The swap result opens VideoPlayerActivity as an unsaved image, and its bitmap is read
        // from the static savedBmp.
        Intent result = shadow.getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("isImage", false));
        assertFalse(result.getBooleanExtra("isSaved", true));
        Bitmap out = VideoPlayerActivity.savedBmp;
        // Inside the landmark outlines (cheeks, nose) the faces traded pixels; the foreheads above
        // the brows and the background stay.
        assertEquals(SKIN_B, out.getPixel(120, 150));
        assertEquals(SKIN_A, out.getPixel(360, 150));
        // y 30 is still inside each oval (its top edge is y 20) but above the swapped outline, so
        // each face keeps its own tone there.
        assertEquals(SKIN_A, out.getPixel(120, 30));
        assertEquals(SKIN_B, out.getPixel(360, 30));
        assertEquals(BACK, out.getPixel(5, 5));
    }

    @Test
    public void autoSwapWithOneFaceSaysSo() throws Exception {
        GalleryImageFDActivity swap = Robolectric.buildActivity(GalleryImageFDActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(swap);
        // The photo has a single face, one short of what the swap needs.
        shadow.receiveResult(openAutoSwap(shadow).intent, Activity.RESULT_OK,
                picked(photo("single.png", 300, 300, new int[]{150, 150, 80, 110, SKIN_A})));
        assertEquals(swap.getString(R.string.faces_need_two), ShadowToast.getTextOfLatestToast());
        // With the toast shown, no player is started.
        assertNull(shadow.getNextStartedActivity());
    }
}
