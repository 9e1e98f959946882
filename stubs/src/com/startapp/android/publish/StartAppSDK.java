// Stand-in for the StartApp SDK's com.startapp.android.publish.StartAppSDK: init keeps the application
// id; ads load only once an application id is set.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {
	static String applicationId;

	public static void init(Activity activity, String devId, String appId, boolean returnAds) {
		// Only appId kept.
		applicationId = appId;
	}
}
