package com.milavia.face.swap.juggler.gallery;

/**
 * Face box in image pixels, as the face tracker reports it. Edges may lie outside the image.
 */
public class MRect {
    private int left, top, right, bottom;

    public MRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
