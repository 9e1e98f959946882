// Stand-in for the StartApp SDK's com.startapp.android.publish.banner.Banner: a banner shown as a plain
// coloured 320x50 dp view; showBanner and hideBanner show and hide it, and log where it is shown.
package com.startapp.android.publish.banner;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class Banner extends View {
	public Banner(Activity activity) {
		super(activity);
		setBackgroundColor(Color.rgb(240, 140, 20));
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (320 * density));
		setMinimumHeight((int) (50 * density));
	}

	public void showBanner() {
		setVisibility(VISIBLE);
		int[] r = ((RelativeLayout.LayoutParams) getLayoutParams()).getRules();
		Log.i("StartApp", "banner shown at " + (r[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 ? "bottom " : "top ")
				+ (r[RelativeLayout.CENTER_HORIZONTAL] != 0 ? "center" : r[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 ? "right" : "left"));
	}

	public void hideBanner() {
		setVisibility(GONE);
		Log.i("StartApp", "banner hidden");
	}
}
