package com.milavia.face.swap.juggler.gallery;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * One face found in a photo: its box and its 68 landmarks, both in image pixels.
 */
public class ImgFace {
    private MRect boundingBox;
    private ArrayList<Point> landmarks;

    public ImgFace(MRect boundingBox, ArrayList<Point> landmarks) {
        this.boundingBox = boundingBox;
        this.landmarks = landmarks;
    }

    public MRect getBoundingBox() {
        return boundingBox;
    }

    public ArrayList<Point> getLandmarks() {
        return landmarks;
    }
}
