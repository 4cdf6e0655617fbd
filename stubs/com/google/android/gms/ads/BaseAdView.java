// Stand-in for AdMob (com.google.android.gms.ads): the common part of banner views; every load fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike AdMob, loadAd ignores the request, shows nothing and later reports only
 * ERROR_CODE_NO_FILL on the main thread.
 */
public class BaseAdView extends FrameLayout implements AdRequest.AdListenerHolder {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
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
        AdRequest.failLater(getClass().getSimpleName() + " " + adSize + " " + adUnitId, this);
    }
}
