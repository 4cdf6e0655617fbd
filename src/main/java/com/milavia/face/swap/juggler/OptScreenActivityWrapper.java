/*
 * Base for the home screen that sets up advertising and analytics around the subclass's layout.
 * onCreate must run after the subclass has set its content view, since it looks up
 * R.id.adContainer. Unless removeAd is set, it starts interstitial, more-app and native ad
 * loading. The native ad listener fills the main slot, and also the second slot when a subclass
 * has created nativeAdContainer2 and left it empty. onStart and onStop open and close a Flurry
 * session, and loadIconGroup fills an icon ad strip that stays hidden until its ads load.
 */
package com.milavia.face.swap.juggler;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.advert.icongroup.IconGroup;
import com.advert.icongroup.IconGroupManager;
import com.advert.icongroup.IconView;
import com.advert.icongroup.IconViewGroup;
import com.jallafen.AlbumLoader;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.flurry.android.FlurryAgent;
import com.wrapper.PromoActivity;

import java.util.List;

public class OptScreenActivityWrapper extends PromoActivity {

    /**
     * Second native ad slot; it stays null until a subclass creates it, and the ad listener checks
     * for that.
     */
    RelativeLayout nativeAdContainer2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlbumLoader.getInstance(this).load();

        nativeAdContainer = (ViewGroup) findViewById(R.id.adContainer);

        if(!removeAd)
        {
            loadFBInterstitialAd();
            loadAdmobInterstitial();
            setFBIntersttialListener();

            loadMoreapp();
            // Requests 3 native ads; each nextNativeAd call below takes the next ad from the
            // manager for its slot.
            loadFBAdManager(3, new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {

                    if(nativeAdContainer != null) {
                        nativeAdContainer.removeAllViews();
                        nativeAdContainer.addView(getFBNativeView(adsManager.nextNativeAd(), R.layout.fb_natvead_small));
                    }

                    // The empty check stops a second ad from being added when the subclass already
                    // filled the slot itself after an earlier load.
                    if(nativeAdContainer2 != null && nativeAdContainer2.getChildCount()==0)
                    {
                        View v = getFBNativeView(adsManager.nextNativeAd(),R.layout.fb_natvead_small);
                        nativeAdContainer2.addView(v);
                        // Animates alpha to 1; a visible fade depends on the inflated view
                        // starting below full opacity.
                        v.animate().alpha(1f).
                                setInterpolator(new DecelerateInterpolator()).start();
                    }
                }

                @Override
                public void onAdError(AdError adError) {
                    // When native ads fail, the main slot falls back to a banner-style ad, and the
                    // second slot is left as it is.
                    if(nativeAdContainer != null) {
                        nativeAdContainer.removeAllViews();
                        loadAdmobBannerNative(nativeAdContainer);
                    }
                }
            });
        }

    }


    public void showMoreapp() {
        // Prefers the more-app ad; otherwise it shows the loaded interstitial and immediately
        // requests another so the next call has one ready. If neither is loaded, nothing is shown.
        if (moreapp != null && moreapp.isAdLoaded()) {
            moreapp.show();
        } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.show();
            loadFBInterstitialAd();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }


    void loadIconGroup()
    {
        IconGroup ic = IconGroup.getInstance(this);
        final IconGroupManager igm = new IconGroupManager();
        // Each child of the strip must hold an IconView and a name TextView with the icongroup
        // ids, and each child becomes one IconViewGroup slot.
        final ViewGroup vg = (ViewGroup) findViewById(R.id.advert_icongroup);
        for(int i=0;i<vg.getChildCount();i++)
        {
            Log.d("advert", "IconGroup Child " + i);
            ViewGroup temp = (ViewGroup) vg.getChildAt(i);
            igm.addIconGroup(new IconViewGroup((IconView) temp.findViewById(R.id.icongroup_iconview),(TextView)temp.findViewById(R.id.icongroup_name)));
        }
        // Hidden until onLoaded fills the slots and kept hidden on error, so the strip appears
        // only once ads arrive.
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
                vg.setVisibility(View.GONE);
            }
        });
        ic.load();
    }

    /**
     * Pager adapter over a fixed fragment list: position maps directly to list index, and the
     * count is the list size.
     */
    private class FbNativeFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public FbNativeFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

}
