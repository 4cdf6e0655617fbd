package com.milavia.face.swap.juggler.filters;

import android.graphics.Bitmap;

/** One slot of the filter strip: the sample image drawn through that slot's filter. */
public class ThumbClass {
    public Bitmap thumb;

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }
}
