// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd: loading makes it ready at
// once; show() opens it. The user's actions on the ad on screen are close() (dismiss) and
// leaveApplication() (click through to another app), for a run to call.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private static InterstitialAd onScreen;

	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (adUnitId == null)
			throw new IllegalStateException("The ad unit id must be set before loadAd");
		loaded = true;
		if (listener != null)
			listener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		onScreen = this;
		if (listener != null)
			listener.onAdOpened();
	}

	public static void close() {
		InterstitialAd ad = onScreen;
		onScreen = null;
		if (ad != null && ad.listener != null)
			ad.listener.onAdClosed();
	}

	public static void leaveApplication() {
		if (onScreen != null && onScreen.listener != null)
			onScreen.listener.onAdLeftApplication();
	}
}
