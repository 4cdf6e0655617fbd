package com.wrapper;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.advert.moreapp.AdvertView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Base of the screens that show ads: the interstitials (Facebook and AdMob), the "more apps" ad,
 * the shared Facebook native ads (through PromoApp) and an AdMob native banner as their fallback.
 * Nothing is loaded by this class on its own; subclasses call the loaders unless removeAd is set.
 */
public class PromoActivity extends AppCompatActivity {

    public static final String FB_INTERSTITIAL_ID = ""; //YOUR FACEBOOK INTERSTITIAL PLACEMENT ID
    public static final String ADMOB_INTERSTITIAL_ID = ""; //YOUR ADMOB INTERSTITIAL AD UNIT ID
    public static final String ADMOB_NATIVE_ID = ""; //YOUR ADMOB NATIVE EXPRESS AD UNIT ID
    static final String TAG = "PromoActivity";

    /** Shared by every screen, see PromoApp.loadFBAdManager. */
    public static NativeAdsManager adsManager;
    /** True once the remove-ads item is owned; read by the screens before they load ads. */
    public static boolean removeAd;

    protected ViewGroup nativeAdContainer;
    protected com.google.android.gms.ads.InterstitialAd interstitial;
    protected InterstitialAd fbInterstitialAd;
    protected AdvertView moreapp;
    /** Given to every Facebook interstitial this screen loads, also to the reloaded ones. */
    protected InterstitialAdListener fbInterstitialListener;

    public void loadFBInterstitialAd() {
        fbInterstitialAd = new InterstitialAd(this, FB_INTERSTITIAL_ID);
        if (fbInterstitialListener != null) fbInterstitialAd.setAdListener(fbInterstitialListener);
        fbInterstitialAd.loadAd();
    }

    public void loadAdmobInterstitial() {
        interstitial = new com.google.android.gms.ads.InterstitialAd(this);
        interstitial.setAdUnitId(ADMOB_INTERSTITIAL_ID);
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    /** Logs what happens to the Facebook interstitial; a failed one is simply never shown. */
    public void setFBIntersttialListener() {
        fbInterstitialListener = new FBInterstitialLog();
        if (fbInterstitialAd != null) fbInterstitialAd.setAdListener(fbInterstitialListener);
    }

    /** Logs the events of a Facebook interstitial. */
    protected static class FBInterstitialLog implements InterstitialAdListener {
        void log(String event) {
            Log.d(TAG, "FB interstitial " + event);
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            log("shown");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            log("closed");
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            log("failed: " + adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            log("loaded");
        }

        @Override
        public void onAdClicked(Ad ad) {
            log("clicked");
        }
    }

    public void loadMoreapp() {
        moreapp = new AdvertView(this);
        moreapp.load();
    }

    public NativeAdsManager loadFBAdManager(int limit, NativeAdsManager.Listener listener) {
        return new PromoApp(this).loadFBAdManager(limit, listener);
    }

    public View getFBNativeView(NativeAd ad, int nativeAdsLayoutId) {
        return new PromoApp(this).getFBNativeView(ad, nativeAdsLayoutId);
    }

    /**
     * Puts an AdMob native banner into the container; when it fails too, it is taken out again
     * and the container stays empty.
     */
    public NativeExpressAdView loadAdmobBannerNative(final ViewGroup container) {
        final NativeExpressAdView adView = new NativeExpressAdView(this);
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 132));
        adView.setAdUnitId(ADMOB_NATIVE_ID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "AdMob native banner failed: " + errorCode);
                container.removeView(adView);
            }
        });
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
