package com.milavia.face.swap.juggler.manualswap;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.advert.icongroup.IconGroup;
import com.advert.icongroup.IconView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.wrapper.PromoActivity;
import com.wrapper.PromoApp;

import java.util.List;

/**
 * Base of the splash, the manual-swap start screen and the result screens: loads both
 * interstitials in onCreate (unless ads are removed) and offers the banner, icon and native ad
 * loaders those screens call.
 */
public class AdWrapper extends PromoActivity {

    public static final String FB_BANNER_ID = ""; //YOUR FACEBOOK BANNER PLACEMENT ID
    public static final String ADMOB_BANNER_ID = ""; //YOUR ADMOB BANNER AD UNIT ID

    /**
     * Static, so a failure of one screen's Facebook interstitial (the splash's, say) lets the next
     * ImagePickerScreen show the AdMob one instead.
     */
    protected static boolean fbInterstitialFailed;
    protected boolean fbInterstitialShown;
    protected AdView fbAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!removeAd) {
            fbInterstitialListener = new FBInterstitialLog() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    super.onError(ad, adError);
                    fbInterstitialFailed = true;
                }
            };
            loadFBInterstitialAd();
            loadAdmobInterstitial();
        }
    }

    /** The icon ad container with this id stays hidden unless a promoted app loads into it. */
    public void loadIconad(int id) {
        final ViewGroup iconad = (ViewGroup) findViewById(id);
        iconad.setVisibility(View.GONE);
        IconGroup ic = IconGroup.getInstance(this);
        ic.setListener(new IconGroup.AdListener() {
            @Override
            public void onLoaded() {
                List<IconGroup.AdInfo> apps = IconGroup.getAdInfoList();
                if (!apps.isEmpty()) {
                    IconView icon = new IconView(AdWrapper.this);
                    icon.setAdInfo(apps.get(0));
                    iconad.removeAllViews();
                    iconad.addView(icon);
                    iconad.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError() {
                Log.d("AdWrapper", "icon ad not loaded");
            }
        });
        ic.load();
    }

    /** Adds a Facebook banner to the container and loads it; the caller sets its listener. */
    public AdView loadFBBannerAd(ViewGroup container) {
        AdView adView = new AdView(this, FB_BANNER_ID, AdSize.BANNER_HEIGHT_50);
        container.addView(adView);
        adView.loadAd();
        return adView;
    }

    /** Adds an AdMob banner to the view group with this id; a failed banner is taken out again. */
    public void loadAdmobBanner(int id) {
        final ViewGroup container = (ViewGroup) findViewById(id);
        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId(ADMOB_BANNER_ID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                container.removeView(adView);
            }
        });
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Inflates the layout (whose root is a NativeExpressAdView) into the container and loads it;
     * the caller sets its listener.
     */
    public NativeExpressAdView loadAdmobBannerNative(ViewGroup container, int layoutId) {
        NativeExpressAdView adView = (NativeExpressAdView) getLayoutInflater().inflate(layoutId, container, false);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * A Facebook native ad for nativeAdContainer, in the big layout or the small one. When it
     * fails as well, the container is hidden.
     */
    public void createAndLoadFBCustomNativeAd(final boolean big) {
        final NativeAd nativeAd = new NativeAd(this, PromoApp.FB_NATIVEAD_ID);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(getFBNativeView(nativeAd, big ? R.layout.fb_natvead : R.layout.fb_natvead_small));
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                nativeAdContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("AdWrapper", "native ad clicked");
            }
        });
        nativeAd.loadAd();
    }
}
