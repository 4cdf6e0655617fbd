package com.milavia.face.swap.juggler;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

import com.encoder.RecordDone;
import com.textureopengl.SimplePlane;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * GPUImage-style front of the camera screen's GL drawing on a plain SurfaceView: camera preview
 * through a SurfaceTexture, GPUImage filters, the mask mesh and GIF theme on the tracked face,
 * gallery masks drawn off screen, and frames handed to the video encoder. The drawing itself is
 * in mRenderer, on its own render thread, which ends when the activity is destroyed.
 */
public class GLGPUImage {
    private static final String TAG = "GLGPUImage";
    public final MImageRenderer mRenderer;

    public GLGPUImage(Context context, SimplePlane plane) {
        mRenderer = new MImageRenderer(context, plane);
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityDestroyed(Activity a) {
                    if (a == activity) {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        mRenderer.release();
                    }
                }

                public void onActivityCreated(Activity a, Bundle b) {
                }

                public void onActivityStarted(Activity a) {
                }

                public void onActivityResumed(Activity a) {
                }

                public void onActivityPaused(Activity a) {
                }

                public void onActivityStopped(Activity a) {
                }

                public void onActivitySaveInstanceState(Activity a, Bundle b) {
                }
            });
        }
    }

    public void setGLSurfaceView(SurfaceView view) {
        view.getHolder().addCallback(mRenderer);
        mRenderer.start();
    }

    /** Shows the camera's preview, turned by degrees, mirrored when flipHorizontal. */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        mRenderer.setPreviewSize(camera.getParameters().getPreviewSize());
        SurfaceTexture texture = mRenderer.setUpSurfaceTexture(degrees, flipHorizontal, flipVertical);
        if (texture == null) {
            Log.e(TAG, "no GL context: the camera preview is not started");
            return;
        }
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            Log.e(TAG, "preview texture not set", e);
            return;
        }
        camera.setPreviewCallback(mRenderer);
        camera.startPreview();
    }

    public void setFilter(GPUImageFilter filter) {
        mRenderer.setFilter(filter);
        mRenderer.requestRender();
    }

    public void addMesh(SimplePlane plane) {
        mRenderer.setMesh(plane);
        mRenderer.requestRender();
    }

    public void setGalleryMask(GalleryMask galleryMask) {
        mRenderer.setGalleryMask(galleryMask);
    }

    /**
     * The callback of the next gallery mask render. The render is asked for once the caller's
     * current work on the main thread is done (it sets isDrawGalleryMask after this call).
     */
    public void setLoadTaskCallback(LoadTaskFinishedCallback callback) {
        mRenderer.setLoadTaskCallback(callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mRenderer.requestRender();
            }
        });
    }

    public void deleteImage() {
        mRenderer.deleteImage();
    }

    public void requestRender() {
        mRenderer.requestRender();
    }

    /** Starts recording the drawn frames at width x height (multiples of 16). */
    public void startVideo(int width, int height) {
        mRenderer.startVideo(width, height);
    }

    /** Closes the video; done.recordingDone() follows when it holds frames. */
    public void stopVideo(RecordDone done) {
        mRenderer.stopVideo(done);
    }
}
