// Stand-in for Facebook Audience Network (com.facebook.ads): loads a batch of native ads; the batch always fails.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final String placementId;
    private final int numAdsRequested;
    // Filled by a successful load, which this stand-in never has.
    private final List<NativeAd> ads = new ArrayList<NativeAd>();
    private int next;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.placementId = placementId;
        this.numAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The failure reaches the listener set by the time the main looper runs it. */
    public void loadAds(NativeAd.MediaCacheFlag flag) {
        NoFill.post(numAdsRequested + " native ads " + placementId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdError(AdError.NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return !ads.isEmpty();
    }

    /** The loaded ads in turn, again from the first after the last; null when none loaded. */
    public NativeAd nextNativeAd() {
        return ads.isEmpty() ? null : ads.get(next++ % ads.size());
    }
}
