/*
 * init builds a Tracker for the config's Google Analytics ID; the tracker stays null until then.
 * sendEvent copies the params into a fresh map, adds the hit fields and sends the result.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends each SDK event as an event hit: category "Tellalin", action = the event, plus its params.
 */
public class GoogleAnalyticsDelegate implements AnalyticsDelegate {

	private Tracker tracker;

	@Override
	public void init(Context context, TellalinConfig tellalinConfig) {
		tracker = GoogleAnalytics.getInstance(context).newTracker(tellalinConfig.getGoogleAnalyticsID());
	}

	@Override
	public void sendEvent(String event, Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>();
		if (params != null) {
			hit.putAll(params);
		}
		// Set after putAll, so a param named "&t", "&ec" or "&ea" is overwritten by these
		// Measurement Protocol fields.
		hit.put("&t", "event");
		hit.put("&ec", "Tellalin");
		hit.put("&ea", event);
		tracker.send(hit);
	}
}
