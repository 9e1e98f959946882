// Stand-in for Google Analytics (Play services) GoogleAnalytics: hands out Trackers; the tracking
// ids they are made with and the hits they send are kept in `received` and printed.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalytics {

	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		receive("newTracker id=" + trackingId);
		return new Tracker(trackingId);
	}

	static void receive(String line) {
		received.add(line);
		System.out.println("GoogleAnalytics received: " + line);
	}
}
