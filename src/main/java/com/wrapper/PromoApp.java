package com.wrapper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.face.editor.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

public class PromoApp {
    public static final String FB_NATIVEAD_ID = ""; //YOUR FACEBOOK ADS PLACEMENT ID
    private Activity activity;


    public PromoApp(Activity activity) {
        this.activity = activity;
    }

    /**
     * The manager is kept in the static PromoActivity.adsManager, so every PromoApp shares one
     * instance; limit only takes effect when that field is still null. It is made with the
     * application context, so it holds no screen that has since been destroyed.
     */
    public NativeAdsManager loadFBAdManager(int limit , NativeAdsManager.Listener listener){

        if(PromoActivity.adsManager == null) {
            PromoActivity.adsManager = new NativeAdsManager(activity.getApplicationContext(), FB_NATIVEAD_ID, limit);
        }

        // While ads are still loading, the listener is attached to the shared manager. Once they
        // are loaded, onAdsLoaded runs at once on the caller's thread and the manager's listener
        // is left as it was.
        if(! PromoActivity.adsManager.isLoaded()) {
            PromoActivity.adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
            if (listener!=null){
                PromoActivity.adsManager.setListener(listener);
            }
        } else if (listener != null) {
            listener.onAdsLoaded();
        }

        return PromoActivity.adsManager;
    }

    public View getFBNativeView(NativeAd ad, int nativeAdsLayoutId) {

        // With no parent given, layout_ attributes on the layout's root are not applied.
        ViewGroup nativeAdContainer = (ViewGroup) LayoutInflater.from(activity).inflate(nativeAdsLayoutId, null, false);
        inflateAd(ad,nativeAdContainer, activity);
        return nativeAdContainer;
    }

    public void inflateAd(NativeAd nativeAd, View view, Context context) {

        // The media view is the one required element, because it is used later without null
        // checks. The other views are optional and are filled only if present.
        if(view.findViewById(R.id.native_ad_media) == null){
            Log.e("check", "custom native view not found"); return;
        }

        // Create native UI using the ad metadata.

        ImageView nativeAdIcon = (ImageView) view.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) view.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) view.findViewById(R.id.native_ad_body);
        // The native_ad_media element in the layout must be an FBMediaView.
        FBMediaView nativeAdMedia = (FBMediaView) view.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) view.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = (Button) view.findViewById(R.id.native_ad_call_to_action);
        nativeAdMedia.setAutoplay(true);

        // The root view must be a ViewGroup, because the AdChoices view is added to it as a child.
        AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
        ((ViewGroup) view).addView(adChoicesView);


        if(nativeAdSocialContext != null) nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        if(nativeAdCallToAction!= null){
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            nativeAdCallToAction.setVisibility(View.VISIBLE);
        }
        if(nativeAdTitle != null) nativeAdTitle.setText(nativeAd.getAdTitle());
        if(nativeAdBody != null) nativeAdBody.setText(nativeAd.getAdBody());

        // Download and display the ad icon.
        if(nativeAdIcon !=  null) {
            NativeAd.Image adIcon = nativeAd.getAdIcon();
            NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
        }
        // The media view takes its aspect ratio from the cover image. For example, a 1200 x 628
        // cover gives a width-to-height ratio of about 1.91.
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        nativeAdMedia.setmAspectRatioWidth(adCoverImage.getWidth());
        nativeAdMedia.setmAspectRatioHeight(adCoverImage.getHeight());

        Log.d("check", "Native Ad Banner Size " + adCoverImage.getWidth() + " , " + adCoverImage.getHeight());

        nativeAdMedia.setNativeAd(nativeAd);

        // Wire up the View with the native ad, the whole view will be clickable
        nativeAd.registerViewForInteraction(view);

    }
}
