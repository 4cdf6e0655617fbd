package com.milavia.face.swap.juggler.store;

/**
 * Receives the catalogue themes one by one on the UI thread, then the end of the load.
 */
public interface LoadThemeCallback {

    void onThemeLoaded(ThemeCategory category);

    void onThemeLoadFinish();
}
