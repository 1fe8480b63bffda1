/*
 * Shows a splash layout, initializes ads and loads an interstitial while a background thread waits
 * up to splashDelay milliseconds in 100 ms steps. A loaded ad clears mainPending, finishes the
 * splash and shows the ad, and MainActivity starts when the ad closes. A failed load starts
 * MainActivity at once. If the timer runs out while mainPending is still true, the thread starts
 * MainActivity itself. backPressed stops the ad callbacks from opening MainActivity.
 */
package com.velrivel.mahamrityunjay;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class Splash extends Activity {

	protected boolean running = true;
	/**
	 * Given in milliseconds; 4000 means at most 40 sleeps of 100 ms, and ad callbacks set it to 0
	 * so the loop ends on its next check.
	 */
	protected int splashDelay = 4000;
	/**
	 * Stays true until an ad callback or the back button takes over navigation, and the thread's
	 * finally block opens MainActivity only while it is true.
	 */
	protected boolean mainPending = true;
	Thread loadingThread;
	public MediaPlayer mediaPlayer;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Both flags are cleared or set here so neither the timer nor a later ad callback opens
		// MainActivity after the user has left.
		mainPending = false;
		backPressed = true;
	}
	
	private void loadAd() {
		try {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id));

			interstitialAd.loadAd(MainActivity.interstitialRequest);
			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					if (!backPressed) {
						Intent mainIntent = new Intent(Splash.this,
								MainActivity.class);
						Splash.this.startActivity(mainIntent);
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {

					mainPending = false;

					if (!backPressed) {
						splashDelay = 0;
						Intent mainIntent = new Intent(Splash.this,
								MainActivity.class);
						Splash.this.startActivity(mainIntent);
						Splash.this.finish();

					}

				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					mainPending = false;

					splashDelay = 0;

					// The splash finishes before the ad appears, and onAdClosed then opens
					// MainActivity.
					Splash.this.finish();
					if (!backPressed) {
						interstitialAd.show();

					}

				}

			});

		} catch (Exception e) {

		}


	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		MobileAds.initialize(this,
				getResources().getString(R.string.admob_app_id));

		// Runs before loadAd, which reads MainActivity.interstitialRequest.
		MainActivity.createAdRequests();
		
		loadAd();

		loadingThread = new Thread() {

			@Override

			public void run() {

				try {
					int waited = 0;

					while ((running) && (waited < splashDelay)) {

						sleep(100);

						if (running) {
							waited += 100;

						}
					}
				} catch (InterruptedException e) {
				} finally {

					if (mainPending) {

						// Marks navigation as taken so an ad callback that arrives later does not
						// start MainActivity a second time.
						backPressed = true;
						Intent mainIntent = new Intent(Splash.this,
								MainActivity.class);
						Splash.this.startActivity(mainIntent);

						Splash.this.finish();

					}

				}

			}

		};

		loadingThread.start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer != null) {

			mediaPlayer.release();
			mediaPlayer = null;
		}
		
	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// When stopped, it walks the splash root to detach background callbacks and remove
			// every child view.
			recycleViews(findViewById(R.id.linearSplash));
			System.gc();
		} catch (Exception e) {
		}
		
	
	}


	/**
	 * Works depth first: the children are visited before removeAllViews so that getChildAt still
	 * finds them.
	 */
	private void recycleViews(View v) {
		try {

			if (v.getBackground() != null)
				v.getBackground().setCallback(null);
			if (v instanceof ViewGroup) {
				int count = ((ViewGroup) v).getChildCount();
				for (int i = 0; i < count; i++) {
					recycleViews(((ViewGroup) v).getChildAt(i));
				}
				((ViewGroup) v).removeAllViews();
			}
		} catch (Exception e) {
		}
	}

	InterstitialAd interstitialAd;
	boolean backPressed = false;
}
