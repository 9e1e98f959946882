// Stand-in for Google Analytics (Play services) Tracker: records (and prints) each sent hit in
// GoogleAnalytics.received.
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		// Recorded only; no hit leaves the device.
		GoogleAnalytics.receive("send id=" + trackingId + " hit=" + new TreeMap<String, String>(params));
	}
}
