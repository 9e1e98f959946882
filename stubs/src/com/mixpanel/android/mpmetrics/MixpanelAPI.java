// Stand-in for the Mixpanel Android library's MixpanelAPI: keeps the project token it was opened
// with and every tracked event in `received`, printing each, so a run can see or check them.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MixpanelAPI {

	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private final String token;

	private MixpanelAPI(String token) {
		this.token = token;
	}

	public static MixpanelAPI getInstance(Context context, String token) {
		receive("getInstance token=" + token);
		// New each call; Mixpanel returns one per token.
		return new MixpanelAPI(token);
	}

	public void track(String eventName, JSONObject properties) {
		receive("track token=" + token + " event=" + eventName + " properties=" + properties);
	}

	static void receive(String line) {
		received.add(line);
		System.out.println("Mixpanel received: " + line);
	}
}
