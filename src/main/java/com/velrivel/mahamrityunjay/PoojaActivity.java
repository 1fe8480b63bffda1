/*
 * Shows the pooja layout with a banner ad and a PujaView, and loads an interstitial when created.
 * Leaving the foreground stops the view's thread, shows the interstitial if it has finished
 * loading, and pauses the banner. onDestroy stops the thread again and destroys the banner, and
 * onResume resumes only the banner.
 */
package com.velrivel.mahamrityunjay;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class PoojaActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pooja_main);
		loadInterstitial();
		
		 //Show admob Banner
		adView = findViewById(R.id.adView);
		// Uses the shared request on MainActivity, which Splash builds through createAdRequests
		// before any of these screens load ads.
		adView.loadAd(MainActivity.bannerRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
		
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				

			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdLoaded() {


			}
		});
		
		pujaView = findViewById(R.id.pujaView);
	}
	
	
	 AdView adView;
	 public InterstitialAd interstitialAd;
	 
	 
	 private void loadInterstitial() {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(
					getResources().getString(R.string.interstitial_ad_id));
			interstitialAd.loadAd(MainActivity.interstitialRequest);
			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();

				}

				// Every failure starts another load with the same request, so retries repeat until
				// one load succeeds.
				@Override
				public void onAdFailedToLoad(int errorCode) {
					try {
		            	  interstitialAd.loadAd(MainActivity.interstitialRequest);

					} catch (Exception e) {
					}
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					
				}
			});

		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 try {
			 // Failures here are swallowed so the banner cleanup below still runs.
			 pujaView.thread.stopThread();
		} catch (Exception e) {
		}
		try {
			adView.destroy();
			adView = null;
		} catch (Exception e) {
		}
		 
	 }
	
	@Override
	protected void onPause() {
		
		// Runs on every pause, and no shown code restarts the thread in onResume.
		pujaView.thread.stopThread();
		try {
			// The ad is shown as the user leaves, only if loading has completed, and any exception
			// from the ad is ignored.
			if (interstitialAd.isLoaded())
				interstitialAd.show();
		} catch (Exception e) {
		}
		// onDestroy sets adView to null, so pause and resume check for it first.
		if(adView!=null)
		adView.pause();
		
		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(adView!=null)
		adView.resume();

	}
	
	PujaView pujaView;
}
