/*
 * Splash activity that waits interval milliseconds (1700). It then shows the fbInterstitialAd if
 * it is loaded, else the interstitial, and finishes either way. Back presses are ignored, so the
 * delay cannot be cut short.
 */
package com.milavia.face.swap.juggler;

import android.os.Bundle;
import android.os.Handler;

import com.milavia.face.swap.juggler.manualswap.AdWrapper;

public class Splash extends AdWrapper {
	long interval = 1700;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				if(fbInterstitialAd!=null&&fbInterstitialAd.isAdLoaded())
				{
					fbInterstitialAd.show();
					fbInterstitialShown=true;
				}
				else if(interstitial!=null&&interstitial.isLoaded())
				{
					interstitial.show();
					loadAdmobInterstitial();
					fbInterstitialShown=true;
				}
				finish();
				
			}
		}, interval);
	
	}
	
	@Override
	public void onBackPressed() {
		return;
	}
}
