// Stand-in for the StartApp SDK's com.startapp.android.publish.StartAppAd: an interstitial that loads
// at once once the SDK is initialised; showing a loaded one displays it, and it is hidden when the
// activity resumes after it. The slider is a plain coloured tab at the screen's left edge.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class StartAppAd extends Ad {
	private boolean loaded;
	private boolean paused;
	private AdDisplayListener shown;

	public StartAppAd(Context context) {
	}

	public void loadAd(AdEventListener listener) {
		// Calls back before returning; the real SDK loads asynchronously.
		loaded = StartAppSDK.applicationId != null;
		if (loaded)
			listener.onReceiveAd(this);
		else
			listener.onFailedToReceiveAd(this);
	}

	public void showAd(AdDisplayListener listener) {
		if (!loaded)
			return;
		loaded = false;
		shown = listener;
		listener.adDisplayed(this);
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		AdDisplayListener hidden = paused ? shown : null;
		paused = false;
		shown = null;
		if (hidden != null)
			hidden.adHidden(this);
	}

	public static void showSlider(Activity activity) {
		View slider = new View(activity);
		slider.setBackgroundColor(Color.rgb(240, 140, 20));
		float density = activity.getResources().getDisplayMetrics().density;
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(slider,
				new FrameLayout.LayoutParams((int) (24 * density), (int) (96 * density), Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}
}
