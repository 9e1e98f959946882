package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;

import java.util.Map;

/**
 * Forwards SDK events to one analytics library. init is called before every sendEvent; params may
 * be null.
 */
public interface AnalyticsDelegate {

	/**
	 * Runs before every event, so one instance may be initialised many times.
	 */
	void init(Context context, TellalinConfig tellalinConfig);

	void sendEvent(String event, Map<String, String> params);
}
