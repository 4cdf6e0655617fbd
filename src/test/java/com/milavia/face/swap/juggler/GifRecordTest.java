/*
 * Drives LiveCameraActivity under Robolectric to check animated theme items and screen recording.
 * Each test reuses RenderTest's setUp for the shared environment, starts the activity, and then
 * acts through button clicks, the item adapter or the activity lifecycle. It advances the main
 * looper or calls RenderTest.settle before asserting, so posted work has run. The theme test
 * follows a picked item into the renderer's gif drawer and checks which layers receive textures
 * after a preview frame. The recording tests press the video buttons, let virtual time pass, and
 * count VideoPlayerActivity launches drained from the shadow's started-activity queue.
 */
package com.milavia.face.swap.juggler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.encoder.MediaMuxerWrapper;
import com.milavia.face.swap.juggler.png2gif.GifProperties;
import com.milavia.face.swap.juggler.store.ApplyThemeActivity;
import com.milavia.face.swap.juggler.video.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Animated theme masks and video recording of the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class GifRecordTest {
    /**
     * Used only for its setUp; start, settle and nv21 are static helpers called on RenderTest
     * directly.
     */
    private final RenderTest setup = new RenderTest();
    /**
     * Assigned by each test before record or resultScreensStarted run, since both read it.
     */
    private LiveCameraActivity activity;

    @Before
    public void setUp() {
        setup.setUp();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Clicks the adapter item and idles the main looper, so any work the click posted has run
     * before the next assertion.
     */
    private void pick(int position) {
        activity.horizontalAdapter.onItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void themeListsItsItemsAPickLoadsTheGifAndAlphaSeekSetsPupilAlpha() {
        // The app's own package name serves as the theme package, and IS_PUPIL turns on the pupil
        // alpha control.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        activity = RenderTest.start(new Intent().putExtra(LiveCameraActivity.THEME_PACKAGE, pkg)
                .putExtra(ApplyThemeActivity.IS_PUPIL, true));
        // A theme intent switches the category to "Animation", lists two items, applies no mask
        // yet and shows alpha_seek with a starting pupil alpha of 0.45.
        assertEquals("Animation", LiveCameraActivity.currentType);
        assertEquals(2, activity.itemlist.size());
        assertEquals("theme/clown/thumb.png", activity.itemlist.get(0).path);
        assertEquals("theme/ghost", activity.itemlist.get(1).getSource_path());
        assertNull(activity.mask);
        assertEquals(View.VISIBLE, activity.alpha_seek.getVisibility());
        assertEquals(0.45f, LiveCameraActivity.pupil_alpha, 1e-6f);

        // Picking the first item is expected to switch to GIF mode, load 2 frames and 3 animation
        // layers with the first marked as pupil, and show a toast.
        pick(0);
        GifProperties clown = activity.mGPUImage.mRenderer.gifDrawer.getGifProperties();
        assertTrue(activity.isGIF);
        assertEquals(2, clown.getFrameList().size());
        assertEquals(3, clown.getAnimList().size());
        assertTrue(clown.getAnimList().get(0).isPupil);
        assertSame(activity.toast, ShadowToast.getLatestToast());
        // On a face with the mouth shut: overlay frame and pupils drawn, the open-mouth layer not.
        shadowOf(activity.mCamera.mCameraInstance).invokePreviewCallback(RenderTest.nv21(320, 240, true));
        activity.mGPUImage.requestRender();
        RenderTest.settle(activity);
        // A textureID of -1 marks an undrawn layer, so a sum above -2 means at least one of the
        // two frames was drawn: two undrawn frames give -1 + -1 = -2 and fail.
        assertTrue(clown.getFrameList().get(0).textureID + clown.getFrameList().get(1).textureID > -2);
        assertTrue(clown.getAnimList().get(0).textureID != -1);
        assertEquals(-1, clown.getAnimList().get(2).textureID);

        // The toast is reset so the null check below sees only what the second pick shows; that
        // item has no animation layers and shows no toast.
        ShadowToast.reset();
        pick(1);
        assertEquals(0, activity.mGPUImage.mRenderer.gifDrawer.getGifProperties().getAnimList().size());
        assertNull(ShadowToast.getLatestToast());

        // Seek progress 80 is expected to raise the pupil alpha to 1.0.
        activity.alpha_seek.setProgress(80);
        assertEquals(1f, LiveCameraActivity.pupil_alpha, 1e-6f);
    }

    /**
     * Switches to video mode with cam_to_video, then starts recording with clickVideo. settle lets
     * the renderer create its recorder. An activity must already be started.
     */
    private void record() {
        activity.findViewById(R.id.cam_to_video).performClick();
        activity.findViewById(R.id.clickVideo).performClick();
        RenderTest.settle(activity);
        assertTrue(activity.recordBtn.isChecked());
        assertNotNull(activity.mGPUImage.mRenderer.recorder);
    }

    /**
     * Drains every queued started intent and counts only VideoPlayerActivity launches, each of
     * which must be a video (isImage false). Because the queue is emptied, a later call sees only
     * launches made after this one.
     */
    private int resultScreensStarted() {
        int n = 0;
        Intent i;
        while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
            if (i.getComponent().getClassName().equals(VideoPlayerActivity.class.getName())) {
                assertFalse(i.getBooleanExtra("isImage", false));
                n++;
            }
        }
        return n;
    }

    @Test
    public void recordingRunsThirtySecondsThenClosesTheFileAndOpensTheResult() {
        activity = RenderTest.start(new Intent());
        record();
        assertEquals(new File(activity.getCacheDir(), "record.mp4").getAbsolutePath(), MediaMuxerWrapper.mOutputPath);
        // Rendering once after recording starts gives the recorder a frame, which
        // stopBeforeAnyFrameClosesWithoutResult deliberately skips.
        activity.mGPUImage.requestRender();
        RenderTest.settle(activity);
        // After 15 seconds the progress is 50, which is 15 of 30 seconds, and the timer is still
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(50, activity.circularProgress.getProgress());
        assertNotNull(activity.timer);
        // Another 16 seconds brings the total to 31, past the 30-second limit. The timer is then
        // cleared, the recorder released and exactly one result screen started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        RenderTest.settle(activity);
        assertNull(activity.timer);
        assertNull(activity.mGPUImage.mRenderer.recorder);
        assertEquals(1, resultScreensStarted());
    }

    @Test
    public void stopBeforeAnyFrameClosesWithoutResult() {
        activity = RenderTest.start(new Intent());
        record();
        // A second clickVideo stops recording before any requestRender, so no frame reaches the
        // recorder and no result screen opens.
        activity.findViewById(R.id.clickVideo).performClick();
        RenderTest.settle(activity);
        assertNull(activity.mGPUImage.mRenderer.recorder);
        assertEquals(0, resultScreensStarted());
    }

    @Test
    public void pauseWhileRecordingReleasesTheMuxerOnce() {
        // Built through a controller rather than RenderTest.start so the test can pause the
        // activity.
        ActivityController<LiveCameraActivity> c = Robolectric.buildActivity(LiveCameraActivity.class).setup();
        activity = c.get();
        RenderTest.settle(activity);
        record();
        activity.mGPUImage.requestRender();
        RenderTest.settle(activity);
        // Pausing clears the timer. A later stopVideo still leaves a null recorder and exactly one
        // result screen.
        c.pause();
        RenderTest.settle(activity);
        assertNull(activity.timer);
        activity.stopVideo();
        RenderTest.settle(activity);
        assertNull(activity.mGPUImage.mRenderer.recorder);
        assertEquals(1, resultScreensStarted());
    }
}
