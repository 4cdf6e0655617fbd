package com.milavia.face.swap.juggler.png2gif;

import android.graphics.Bitmap;

/**
 * An animated layer of a theme on one face part (face, left_eye, right_eye, mouth): its frames
 * side by side in one strip image, one GL texture (textureID, -1 until uploaded). A pupil layer
 * is drawn with the camera screen's pupil alpha; an open-mouth layer plays only while the mouth
 * is open.
 */
public class GifAnimation {
    public static final String PUPIL = "pupil", OPEN_MOUTH = "open_mouth";
    public String part;
    public Bitmap strip;
    public int frames;
    /** Layer width over the width of its face part. */
    public float scale;
    public boolean isPupil, isOpenMouth;
    public int textureID = -1;
    /** Frame shown by an open-mouth layer, which moves on only while the mouth is open. */
    int mouthFrame;

    public GifAnimation(String part, Bitmap strip, int frames, float scale, String kind) {
        this.part = part;
        this.strip = strip;
        this.frames = Math.max(1, frames);
        this.scale = scale;
        isPupil = PUPIL.equals(kind);
        isOpenMouth = OPEN_MOUTH.equals(kind);
    }
}
