/*
 * Base activity for the video player screens; it adds ad placements when the inherited removeAd
 * flag is false. onCreate increments a static counter shared by all instances, loads an icon-group
 * ad into advert_icongroup, and requests native ads whose result decides what fills adContainer.
 * onBackPressed uses the same counter to decide whether to show an interstitial before normal back
 * handling.
 */
package com.milavia.face.swap.juggler.video;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.advert.icongroup.IconGroup;
import com.advert.icongroup.IconGroupManager;
import com.advert.icongroup.IconView;
import com.advert.icongroup.IconViewGroup;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.milavia.face.swap.juggler.R;
import com.wrapper.PromoActivity;

public class VideoPlayerActivityParent extends PromoActivity {

    /**
     * Counts onCreate calls across all instances and is never reset here. The even test in
     * onBackPressed therefore passes after the 2nd, 4th, 6th… creation.
     */
    static int count = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        count++;
        // Null when the layout has no adContainer view, which is why both listeners check it.
        nativeAdContainer = (RelativeLayout) findViewById(R.id.adContainer);

        if (!removeAd) {
            try {
                // An exception here, such as a missing advert_icongroup view or a child of the
                // wrong type, is caught so the native ad request below still runs.
                loadIcongroup();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadFBAdManager(3, new NativeAdsManager.Listener() {

                @Override
                public void onAdsLoaded() {
                    if (nativeAdContainer != null) {
                        nativeAdContainer.removeAllViews();
                        nativeAdContainer.addView(getFBNativeView(adsManager.nextNativeAd(),
                                R.layout.fb_natvead));
                    }
                }

                @Override
                public void onAdError(AdError arg0) {
                    if (nativeAdContainer != null) {
                        nativeAdContainer.removeAllViews();
                        // On a native ad error the container is cleared and filled by the
                        // banner-style fallback instead.
                        loadAdmobBannerNative(nativeAdContainer);
                    }
                }
            });


        }
    }

    void loadIcongroup() {
        IconGroup ic = IconGroup.getInstance(this);
        final IconGroupManager igm = new IconGroupManager();
        final ViewGroup vg = (ViewGroup) findViewById(R.id.advert_icongroup);
        // Each direct child must be a ViewGroup that holds an icongroup_iconview and an
        // icongroup_name; the pairs are registered in child order.
        for (int i = 0; i < vg.getChildCount(); ++i) {
            Log.d("advert", "IconGroup Child " + i);
            ViewGroup temp = ((ViewGroup) vg.getChildAt(i));
            igm.addIconGroup(new IconViewGroup((IconView) temp
                    .findViewById(R.id.icongroup_iconview), (TextView) temp
                    .findViewById(R.id.icongroup_name)));
        }
        // Stays hidden until onLoaded fills the views, and also when loading fails, because
        // onError does nothing.
        vg.setVisibility(View.GONE);
        ic.setListener(new IconGroup.AdListener() {

            @Override
            public void onLoaded() {
                Log.d("advert", "icongrooup onLoaded");
                igm.loadAdInfo(IconGroup.getAdInfoList());
                igm.inflate();
                vg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {

            }
        });
        ic.load();
    }

    @Override
    public void onBackPressed() {

        // Show an interstitial on every second visit, picking the network at random first
        if (!removeAd && count % 2 == 0) {

            // About half the time the AdMob interstitial is tried first, otherwise the Facebook
            // one. A shown ad is replaced by a fresh load of the same kind.
            if (Math.random() > 0.5) {
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                    loadAdmobInterstitial();
                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                    loadFBInterstitialAd();
                }
            } else {
                if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                    loadFBInterstitialAd();
                } else if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                    loadAdmobInterstitial();
                }
            }
        }

        // Runs after the ad check in every case.
        super.onBackPressed();
    }
}
