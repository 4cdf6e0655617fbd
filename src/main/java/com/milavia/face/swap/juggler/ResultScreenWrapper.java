/*
 * Sets up the ads shown on a result screen and the interstitial shown when leaving it. onCreate
 * fills R.id.iconad with an icon ad and adContainer with a native express ad. If that native ad
 * fails to load, it switches to createAndLoadFBCustomNativeAd. It also fills an icon group whose
 * rows stay hidden until IconGroup reports them loaded. All the findViewById lookups need those
 * ids to exist in the content view once super.onCreate returns. onBackPressed uses the
 * interstitial state inherited from AdWrapper.
 */
package com.milavia.face.swap.juggler;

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
import com.milavia.face.swap.juggler.manualswap.AdWrapper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;

public class ResultScreenWrapper extends AdWrapper {
	
	/**
	 * Static, so one counter is shared by every instance of this class and its subclasses. It
	 * rises by one on each onCreate for the life of the process.
	 */
	static int count=0;
	/**
	 * Checked only in onBackPressed. Subclasses can set it to false to leave the screen without an
	 * interstitial.
	 */
	protected boolean showBackpressAd=true;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		count++;
		
		loadIconad(R.id.iconad);
		
		nativeAdContainer = (RelativeLayout) findViewById(R.id.adContainer);
		NativeExpressAdView nativeExpressAdView=loadAdmobBannerNative(nativeAdContainer,R.layout.admobbignativeview);
		nativeExpressAdView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// fall back to the Facebook native ad
				createAndLoadFBCustomNativeAd(true);
			}
			
		});

		final IconGroup ic=IconGroup.getInstance(ResultScreenWrapper.this);
		final IconGroupManager igm=new IconGroupManager();
		final ViewGroup vg=(ViewGroup) findViewById(R.id.advert_icongroup);
		
		// Each child of advert_icongroup must be a ViewGroup holding an icongroup_iconview and an
		// icongroup_name, or the casts throw. Each child becomes one IconViewGroup slot, added in
		// child order.
		for(int i=0;i<vg.getChildCount();i++)
		{
			Log.d("advert","IconGroup Child "+i);
			ViewGroup temp=(ViewGroup) vg.getChildAt(i);
			igm.addIconGroup(new IconViewGroup((IconView) temp.findViewById(R.id.icongroup_iconview),(TextView)temp.findViewById(R.id.icongroup_name)));
		}
		
		// Kept hidden so empty slots never show; onLoaded makes it visible only after igm has been
		// filled and inflated.
		vg.setVisibility(View.GONE);
		
		// The listener is set before ic.load(), so a quick load still reaches onLoaded. onError
		// does nothing, so the group simply stays hidden.
		ic.setListener(new IconGroup.AdListener() {
			
			@Override
			public void onLoaded() {
				Log.d("advert","icongrooup onLoaded");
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
		super.onBackPressed();
		if(showBackpressAd)
		{
			// super.onBackPressed() has already run. The interstitial is tried before
			// fbInterstitialAd, and whichever is shown is reloaded right away for the next back
			// press.
			if(interstitial!=null&&interstitial.isLoaded())
			{
				interstitial.show();
				loadAdmobInterstitial();
			}
			else if(fbInterstitialAd!=null&&fbInterstitialAd.isAdLoaded())
			{
				fbInterstitialAd.show();
				loadFBInterstitialAd();
			}
		}
	}
	
	
	
}
