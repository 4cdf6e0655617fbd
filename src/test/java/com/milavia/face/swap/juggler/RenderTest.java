/*
 * Drives LiveCameraActivity with two fake cameras, AsyncTasks run inline and a prefilled bitmap
 * cache. Each test starts the activity, feeds NV21 preview frames through the shadow camera, then
 * calls settle so the render thread and the main looper both drain before it asserts on the
 * camera, the renderer's filter and landmarks, the mask plane's vertices, the bulge centre or the
 * captured result. One test drives SimplePlane alone, and another checks frameToBitmap on a
 * hand-built buffer.
 */
package com.milavia.face.swap.juggler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Looper;

import com.milavia.face.swap.juggler.utils.GPUImageFilterTools;
import com.milavia.face.swap.juggler.video.VideoPlayerActivity;
import com.textureopengl.SimplePlane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/** GL side of the camera screen under Robolectric: EGL is a fake there and GL calls do nothing. */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {
    LiveCameraActivity activity;

    @Before
    public void setUp() {
        // Camera 0 faces back and camera 1 front, both mounted at 90 degrees; a test may replace
        // an entry before starting the activity.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Runs each AsyncTask on the calling thread, so work handed to one has finished before the
        // caller goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CacheLoader cache = ((FaceSwapApplication) RuntimeEnvironment.getApplication()).getCacheLoader();
        // Caches an 8 x 8 bitmap under each key filter0 up to filter(n + 18), n being the filter
        // count from showDialog.
        int slots = GPUImageFilterTools.showDialog(RuntimeEnvironment.getApplication(), null).filters.size() + 19;
        for (int i = 0; i < slots; i++) {
            cache.addBitmapToCache("filter" + i, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
    }

    @After
    public void tearDown() {
        // Puts the AsyncTask executor back so the inline one does not carry into other tests.
        ShadowPausedAsyncTask.reset();
    }

    static LiveCameraActivity start(Intent intent) {
        LiveCameraActivity a = Robolectric.buildActivity(LiveCameraActivity.class, intent).setup().get();
        settle(a);
        return a;
    }

    /** Lets the render thread finish what was posted to it, then the main looper. */
    static void settle(LiveCameraActivity a) {
        // runSync with an empty task returns once the render thread has reached it, so what was
        // queued before it has run; idling the main looper then runs what that work posted back.
        // Three rounds cover work that passes between the two threads more than once.
        for (int i = 0; i < 3; i++) {
            a.mGPUImage.mRenderer.runSync(new Runnable() {
                public void run() {
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** An NV21 frame, dark grey with a skin-toned block (RGB about 220, 150, 120) when face. */
    static byte[] nv21(int w, int h, boolean face) {
        // A Y plane of w * h bytes, then interleaved chroma at half resolution in both axes: 3/2
        // bytes per pixel.
        byte[] d = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The skin block is the middle half in each axis: for 320 x 240, x 80 to 239 and y
                // 60 to 179.
                boolean skin = face && x >= w / 4 && x < w * 3 / 4 && y >= h / 4 && y < h * 3 / 4;
                d[y * w + x] = (byte) (skin ? 160 : 60);
                // Each 2 x 2 pixel block shares one V, U pair; pixel (5, 3) of a 320-wide frame
                // uses index 76800 + 320 + 4 = 77124. 128 in both is neutral chroma, so the
                // background is grey.
                int uv = w * h + (y >> 1) * w + (x & ~1);
                d[uv] = (byte) (skin ? 161 : 128);
                d[uv + 1] = (byte) (skin ? 104 : 128);
            }
        }
        return d;
    }

    @Test
    public void cameraOpensWithBestSizeAndFilterChainAndReopensOnSwitchAndFlash() {
        activity = start(new Intent());
        Camera first = activity.mCamera.mCameraInstance;
        // 320 px screen: getBestSize picks 320x240 of 320x240 and 640x480 (the camera's default).
        assertEquals(320, first.getParameters().getPreviewSize().width);
        assertEquals(240, first.getParameters().getPreviewSize().height);
        assertTrue(shadowOf(first).isPreviewing());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The renderer draws with the activity's filter group, which holds the beauty filter;
        // camera id 1, the front one, was opened first.
        assertSame(activity.mFiltersGroup, activity.mGPUImage.mRenderer.filter);
        assertTrue(((GPUImageFilterGroup) activity.mGPUImage.mRenderer.filter).getFilters().contains(activity.mBeaytyFilter));

        activity.findViewById(R.id.switch_cam).performClick();
        settle(activity);
        // Switching releases the front camera and opens the back one with frontCam cleared.
        assertTrue(shadowOf(first).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(activity.mGPUImage.mRenderer.frontCam);
        Camera back = activity.mCamera.mCameraInstance;
        assertTrue(shadowOf(back).isPreviewing());

        activity.findViewById(R.id.flash_cam).performClick();
        settle(activity);
        // Flash reopens the camera, so the instance changes, and sets torch mode.
        assertTrue(shadowOf(back).isReleased());
        assertNotSame(back, activity.mCamera.mCameraInstance);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.mCamera.mCameraInstance.getParameters().getFlashMode());
    }

    @Test
    public void maskFromListReachesPlaneAndFollowsTheTrackedFace() {
        activity = start(new Intent());
        MImageRenderer renderer = activity.mGPUImage.mRenderer;
        // The renderer draws the activity's own plane, and the plane carries the activity's mask.
        assertSame(activity.plane, renderer.mesh);
        assertSame(activity.mask, activity.plane.getMask());

        shadowOf(activity.mCamera.mCameraInstance).invokePreviewCallback(nv21(320, 240, true));
        ArrayList<Point> face = renderer.landmarks;
        // A face frame gives 68 tracked landmarks; a frame without the skin block sets them back
        // to null below.
        assertEquals(68, face.size());
        renderer.requestRender();
        settle(activity);
        // Upright tracker frame 180x240 (preview turned 90 degrees), shown on 240x320.
        float[] view = SimplePlane.toView(face, 180, 240, 240, 320, true);
        float[] v = activity.plane.getVertices();
        assertEquals(75 * 3, v.length);
        // Vertex 30 sits on landmark 30, taken from view pixels to GL clip space by x * 2 / 240 -
        // 1 and 1 - y * 2 / 320; view x 120 maps to 0.
        assertEquals(view[30 * 2] * 2 / 240 - 1, v[30 * 3], 1e-4f);
        assertEquals(1 - view[30 * 2 + 1] * 2 / 320, v[30 * 3 + 1], 1e-4f);

        shadowOf(activity.mCamera.mCameraInstance).invokePreviewCallback(nv21(320, 240, false));
        assertNull(renderer.landmarks);
    }

    @Test
    public void distortBulgeFallsOnTheEyeInTheView() {
        // The front camera turned 270 degrees, as phones mount it; the back one stays at 90.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(1, info);
        activity = start(new Intent());
        // After distort is clicked, the first bulge's centre is checked mirrored for the front
        // camera, then unmirrored once switched to the back camera.
        activity.findViewById(R.id.distort).performClick();
        assertBulgeOnLeftEye(true);
        activity.findViewById(R.id.switch_cam).performClick();
        settle(activity);
        assertBulgeOnLeftEye(false);
    }

    /** Solves where the first bulge's centre falls in the 240 x 320 view and finds the left eye there. */
    void assertBulgeOnLeftEye(boolean front) {
        MImageRenderer renderer = activity.mGPUImage.mRenderer;
        shadowOf(activity.mCamera.mCameraInstance).invokePreviewCallback(nv21(320, 240, true));
        renderer.requestRender();
        settle(activity);
        // The filter's texture coordinates at the corners BL, BR, TL, TR of the view: solve
        // TL + vx (TR - TL) + vy (BL - TL) = bulge centre for the view point (vx, vy).
        float[] t = new float[8];
        // Eight floats: the (s, t) pairs at BL, BR, TL, TR in that order.
        renderer.filterTexBuffer.position(0);
        renderer.filterTexBuffer.get(t);
        PointF c = ReflectionHelpers.getField(activity.bulge1, "mCenter");
        // a runs along the view's top edge (TR - TL) and b down its left edge (BL - TL); Cramer's
        // rule solves the 2 x 2 system. With TL (0, 0), TR (1, 0), BL (0, 1), det is 1 and (vx,
        // vy) is the centre itself.
        float ax = t[6] - t[4], ay = t[7] - t[5], bx = t[0] - t[4], by = t[1] - t[5];
        float dx = c.x - t[4], dy = c.y - t[5], det = ax * by - bx * ay;
        float vx = (dx * by - bx * dy) / det, vy = (ax * dy - dx * ay) / det;
        // Left eye: halfway from landmark 36 to 39, at 39's height; the upright 180 x 240 frame fills the view.
        float[] view = SimplePlane.toView(renderer.landmarks, 180, 240, 240, 320, front);
        // vx and vy are fractions of the 240 x 320 view, so the eye's view pixels are divided by
        // 240 and 320; 0.01 allows about 2 to 3 pixels.
        assertEquals((view[36 * 2] + view[39 * 2]) / 2 / 240, vx, 0.01f);
        assertEquals(view[39 * 2 + 1] / 320, vy, 0.01f);
    }

    @Test
    public void meshPlacementPutsMaskVerticesOnLandmarksAndForeheadByHeadProportions() {
        Mask mask = new Mask();
        ArrayList<Vertices> verts = new ArrayList<Vertices>();
        ArrayList<Point> marks = new ArrayList<Point>();
        for (int i = 0; i < 75; i++) {
            // Vertices lie on a 10-wide grid; landmarks sit at (10 + i, 100 + i % 7), so landmark
            // 5 is (15, 105) and landmark 17 is (27, 103).
            verts.add(new Vertices((i % 10) / 10f, (i / 10) / 10f));
            if (i < 68) marks.add(new Point(10 + i, 100 + (i % 7)));
        }
        // Landmarks 27 and 30 are 20 px apart vertically, the nose length the proportions 0.5,
        // 1.5, ..., 6.5 are scaled by.
        marks.set(27, new Point(50, 80));
        marks.set(30, new Point(50, 100));
        mask.setVertList(verts);
        ArrayList<Float> props = new ArrayList<Float>();
        for (int i = 0; i < 7; i++) props.add(0.5f + i);
        mask.setHeadProportionList(props);
        SimplePlane plane = new SimplePlane(1f, 1f);
        plane.setMask(mask, false);
        // Frame and view are both 200 x 200, so pixels map to clip space as x / 100 - 1 and 1 - y
        // / 100.
        plane.placeOnFace(marks, 200, 200, 200, 200);
        float[] v = plane.getVertices();
        // Vertex 5 on landmark 5 (15, 105) of a 200x200 view.
        assertEquals(15 / 100f - 1, v[5 * 3], 1e-5f);
        assertEquals(1 - 105 / 100f, v[5 * 3 + 1], 1e-5f);
        // Vertex 71 above landmark 27 by proportion 3 (3.5) nose lengths (20 px): y 80 - 70.
        assertEquals(50 / 100f - 1, v[71 * 3], 1e-5f);
        // y 80 - 70 = 10 gives 1 - 10 / 100 = 0.9 here; vertex 74 below lands at 103 - 10 = 93,
        // that is 0.07.
        assertEquals(1 - 10 / 100f, v[71 * 3 + 1], 1e-5f);
        // Vertex 74 above landmark 17 by proportion 0 (0.5): 10 px up.
        assertEquals(1 - (marks.get(17).y - 10) / 100f, v[74 * 3 + 1], 1e-5f);
        // Mirrored for the front camera.
        plane.frontCam = true;
        plane.placeOnFace(marks, 200, 200, 200, 200);
        // Mirroring flips the x sign: 0.85 where the unmirrored result was -0.85.
        assertEquals(1 - 15 / 100f, plane.getVertices()[5 * 3], 1e-5f);
    }

    @Test
    public void captureReadsTheFrameFlippedIntoTheResultScreen() {
        ByteBuffer rgba = ByteBuffer.allocate(2 * 2 * 4);
        rgba.put(new byte[]{(byte) 255, 0, 0, (byte) 255, (byte) 255, 0, 0, (byte) 255,   // bottom row red
                0, 0, (byte) 255, (byte) 128, 0, 0, (byte) 255, (byte) 128});             // top row blue
        Bitmap frame = MImageRenderer.frameToBitmap(rgba, 2, 2, true);
        // The expected pixels put the buffer's last row at the bitmap's top and read alpha 128
        // back as opaque.
        assertEquals(0xff0000ff, frame.getPixel(0, 0));
        assertEquals(0xffff0000, frame.getPixel(1, 1));

        activity = start(new Intent());
        activity.findViewById(R.id.clickCam).performClick();
        // The capture button only sets saveImg; the next render clears it, starts
        // VideoPlayerActivity with isImage true and leaves the frame in savedBmp.
        assertTrue(activity.mGPUImage.mRenderer.saveImg);
        activity.mGPUImage.requestRender();
        settle(activity);
        assertFalse(activity.mGPUImage.mRenderer.saveImg);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isImage", false));
        // The fake GL reads back nothing: an opaque black frame of the upright preview's size.
        assertEquals(240, VideoPlayerActivity.savedBmp.getWidth());
        assertEquals(320, VideoPlayerActivity.savedBmp.getHeight());
        assertEquals(0xff000000, VideoPlayerActivity.savedBmp.getPixel(5, 5));
    }

    @Test
    public void pauseReleasesTheCamera() {
        // Built without start, so no settle runs; pausing must release the camera and clear the
        // instance.
        org.robolectric.android.controller.ActivityController<LiveCameraActivity> c =
                Robolectric.buildActivity(LiveCameraActivity.class).setup();
        activity = c.get();
        Camera cam = activity.mCamera.mCameraInstance;
        assertNotNull(cam);
        c.pause();
        assertTrue(shadowOf(cam).isReleased());
        assertNull(activity.mCamera.mCameraInstance);
    }
}
