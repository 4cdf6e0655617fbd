// Stand-in for AdMob (com.google.android.gms.ads): a full-screen ad whose load always fails.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Unlike AdMob, a load never succeeds, so isLoaded stays false and show displays nothing.
 */
public class InterstitialAd implements AdRequest.AdListenerHolder {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        AdRequest.failLater("interstitial " + adUnitId, this);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Only a loaded ad shows, once. */
    public void show() {
        loaded = false;
    }
}
