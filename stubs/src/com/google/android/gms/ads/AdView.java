// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: a banner shown as a plain coloured
// view of its ad size; loading an ad tells its listener the ad is loaded. While paused, a load waits
// for resume. It logs where it is shown and when it is hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AdView extends View {
	private String adUnitId;
	private AdListener listener;
	private boolean paused;
	private boolean loadPending;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(30, 110, 200));
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility != VISIBLE)
			Log.i("AdMob", "banner hidden");
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if (getParent() != null && getVisibility() == VISIBLE && params instanceof RelativeLayout.LayoutParams) {
			int[] r = ((RelativeLayout.LayoutParams) params).getRules();
			Log.i("AdMob", "banner shown at " + (r[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 ? "bottom " : "top ")
					+ (r[RelativeLayout.CENTER_HORIZONTAL] != 0 ? "center" : r[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 ? "right" : "left"));
		}
	}

	public void setAdSize(AdSize size) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth(size.width < 0 ? getResources().getDisplayMetrics().widthPixels : (int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the ad unit id is checked here, and onAdLoaded runs at once on the calling thread.
	 * Google's AdView also throws when no ad size is set, and it calls back only after the ad has
	 * loaded.
	 */
	public void loadAd(AdRequest request) {
		if (adUnitId == null)
			throw new IllegalStateException("The ad unit id must be set before loadAd");
		loadPending = paused;
		if (!paused && listener != null)
			listener.onAdLoaded();
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		if (loadPending)
			loadAd(new AdRequest.Builder().build());
	}

	public void destroy() {
		listener = null;
		setVisibility(GONE);
	}
}
