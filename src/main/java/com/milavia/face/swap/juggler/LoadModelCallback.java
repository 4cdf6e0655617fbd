package com.milavia.face.swap.juggler;

import com.milavia.face.swap.juggler.png2gif.GifDrawer;
import com.milavia.face.swap.juggler.png2gif.GifProperties;

/**
 * Answers of the mask loaders: a static mask built from its image and coordinates, or an
 * animated (GIF) theme mask.
 */
public interface LoadModelCallback {
    void onVerticesLoaded(Mask mask);

    void onGifLoaded(GifDrawer gifDrawer, GifProperties gifProperties, boolean has_open_mouth_anim);
}
