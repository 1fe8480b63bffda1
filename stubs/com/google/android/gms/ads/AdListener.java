/*
 * Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: an ad listener whose
 * callbacks do nothing until overridden. The stand-in never loads an ad, so it never calls them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}
}
