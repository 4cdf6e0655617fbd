package com.milavia.face.swap.juggler.gallery;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * Answers of CGFaceTracker: the faces of a photo (mode 2), or the face followed on the live
 * preview and its loss.
 */
public interface MImageDetectListener {
    /** All faces of the photo, largest first; an empty list when there is none. */
    void onLandMarkDetected(ArrayList<ImgFace> imgFacesArray);

    /** 68 landmarks of the face followed on the preview, in the pixels of the frame passed. */
    void onFaceDetected(ArrayList<Point> pnt);

    /** The followed face left the preview. */
    void onFaceRemoved();
}
