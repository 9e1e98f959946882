/*
 * Forwards SDK events to FlurryAgent, which init starts with the config's Flurry application key.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.Map;

public class FlurryAnalyticsDelegate implements AnalyticsDelegate {

	@Override
	public void init(Context context, TellalinConfig tellalinConfig) {
		FlurryAgent.init(context, tellalinConfig.getFlurryApplicationKey());
	}

	@Override
	public void sendEvent(String event, Map<String, String> params) {
		// Null params become an empty map, so logEvent always receives a map.
		FlurryAgent.logEvent(event, params == null ? Collections.<String, String>emptyMap() : params);
	}
}
