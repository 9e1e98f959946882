// Stand-in for the StartApp SDK's com.startapp.android.publish.banner.Banner: a banner shown as a plain
// coloured 320x50 dp view; showBanner and hideBanner show and hide it.
package com.startapp.android.publish.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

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
	}

	public void hideBanner() {
		setVisibility(GONE);
	}
}
