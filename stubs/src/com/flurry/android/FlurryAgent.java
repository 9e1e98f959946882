// Stand-in for the Flurry Analytics library's FlurryAgent: keeps the API key it was started with
// and every logged event in `received`, printing each, so a run can see or check them.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private static String apiKey;

	public static void init(Context context, String key) {
		apiKey = key;
		receive("init key=" + key);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		receive("logEvent key=" + apiKey + " event=" + eventId + " parameters=" + parameters);
	}

	static void receive(String line) {
		received.add(line);
		System.out.println("Flurry received: " + line);
	}
}
