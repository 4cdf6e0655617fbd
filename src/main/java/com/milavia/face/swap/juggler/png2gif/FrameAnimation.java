package com.milavia.face.swap.juggler.png2gif;

import android.graphics.Bitmap;

/**
 * One frame of a theme's face overlay, played in order with the others; textureID is its GL
 * texture, -1 until uploaded (and again after the camera screen resumes).
 */
public class FrameAnimation {
    public Bitmap bitmap;
    public int textureID = -1;

    public FrameAnimation(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
