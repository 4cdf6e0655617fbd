package com.milavia.face.swap.juggler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.milavia.face.swap.juggler.gallery.ImgFace;
import com.milavia.face.swap.juggler.gallery.MImageDetectListener;
import com.milavia.face.swap.juggler.gallery.MRect;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Face tracker of the app (one per process, kept by FaceSwapApplication). It runs the face-landmark
 * detector on a frame and keeps the faces found as its track, so a frame seen again (same bytes)
 * is not detected twice.
 * <p>
 * Modes of processFaceFrame: MODE_PREVIEW follows the largest face of camera frames and tells
 * the listener onFaceDetected / onFaceRemoved; MODE_PRIME only brings the track up to the frame;
 * MODE_IMAGE reports every face of a photo through onLandMarkDetected.
 */
public class CGFaceTracker {
    public static final int MODE_PREVIEW = 0;
    public static final int MODE_PRIME = 1;
    public static final int MODE_IMAGE = 2;
    private static final String TAG = "CGFaceTracker";

    private FaceDet faceDet;
    private ArrayList<ImgFace> faces = new ArrayList<ImgFace>();
    private int frameHash;
    private boolean hasFrame;
    private boolean faceOnPreview;

    public void initialiseTracker(Context context) {
        faceDet = new FaceDet();
        faces.clear();
        hasFrame = false;
        faceOnPreview = false;
    }

    /**
     * @param listener  gets the answer of the mode (the calling activity)
     * @param bitmap    the frame
     * @param rgbaBytes the frame's pixel bytes; they tell whether the frame is the one already
     *                  tracked (null: always detect)
     */
    public synchronized void processFaceFrame(MImageDetectListener listener, Bitmap bitmap, byte[] rgbaBytes, int mode) {
        int hash = rgbaBytes == null ? 0 : Arrays.hashCode(rgbaBytes);
        if (rgbaBytes == null || !hasFrame || hash != frameHash) {
            faces = detect(bitmap);
            frameHash = hash;
            hasFrame = rgbaBytes != null;
            Log.d(TAG, "faces " + faces.size() + " in " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        switch (mode) {
            case MODE_PREVIEW:
                if (!faces.isEmpty()) {
                    faceOnPreview = true;
                    listener.onFaceDetected(copy(faces.get(0)).getLandmarks());
                } else if (faceOnPreview) {
                    faceOnPreview = false;
                    listener.onFaceRemoved();
                }
                break;
            case MODE_IMAGE:
                // Copies, so a listener that moves points (nudgeDuplicatePoints) leaves the
                // track as it was.
                ArrayList<ImgFace> found = new ArrayList<ImgFace>();
                for (ImgFace f : faces) {
                    found.add(copy(f));
                }
                listener.onLandMarkDetected(found);
                break;
            default:
                break;
        }
    }

    private ArrayList<ImgFace> detect(Bitmap bitmap) {
        ArrayList<ImgFace> list = new ArrayList<ImgFace>();
        List<VisionDetRet> rets = faceDet.detect(bitmap);
        for (VisionDetRet r : rets) {
            list.add(new ImgFace(new MRect(r.getLeft(), r.getTop(), r.getRight(), r.getBottom()), r.getFaceLandmarks()));
        }
        return list;
    }

    private static ImgFace copy(ImgFace f) {
        ArrayList<Point> pts = new ArrayList<Point>();
        for (Point p : f.getLandmarks()) {
            pts.add(new Point(p));
        }
        MRect b = f.getBoundingBox();
        return new ImgFace(new MRect(b.getLeft(), b.getTop(), b.getRight(), b.getBottom()), pts);
    }
}
