package com.milavia.face.swap.juggler.filters;

import android.graphics.Bitmap;

/** Receives the filter strip's thumbnails one by one. */
public interface ThumbCallback {
    void onThumbLoaded(Bitmap bitmap, int position);
}
