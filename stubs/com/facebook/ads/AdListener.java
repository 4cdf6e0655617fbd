// Stand-in for Facebook Audience Network (com.facebook.ads): callbacks of a banner or native ad.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
