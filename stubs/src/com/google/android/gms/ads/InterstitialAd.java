// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd: loading makes it ready at
// once; show() opens it as a plain full-screen dialog, where a click on the ad ("Ad") leaves the app
// through it, and "Close" or back dismisses it.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;

public class InterstitialAd {
	private final Context context;
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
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
		// Loads and calls onAdLoaded before returning, whereas the real ad loads asynchronously.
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
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button ad = new Button(context);
		ad.setText("Ad");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(30, 110, 200));
		ad.setOnClickListener(v -> listener.onAdLeftApplication());
		Button close = new Button(context);
		close.setText("Close");
		close.setOnClickListener(v -> dialog.dismiss());
		layout.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(close);
		dialog.setContentView(layout);
		dialog.setOnDismissListener(d -> listener.onAdClosed());
		dialog.show();
		if (listener != null)
			listener.onAdOpened();
	}
}
