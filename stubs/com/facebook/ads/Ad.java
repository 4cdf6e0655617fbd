// Stand-in for Facebook Audience Network (com.facebook.ads): an ad that can be loaded; none ever loads.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
