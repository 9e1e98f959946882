/*
 * Tracks SDK events through the MixpanelAPI instance for the config's project token; the instance
 * stays null until init runs.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

import java.util.Map;

public class MixPanelAnalyticsDelegate implements AnalyticsDelegate {

	private MixpanelAPI mixpanel;

	@Override
	public void init(Context context, TellalinConfig tellalinConfig) {
		mixpanel = MixpanelAPI.getInstance(context, tellalinConfig.getMixPanelProjectToken());
	}

	@Override
	public void sendEvent(String event, Map<String, String> params) {
		// Params become JSON properties; null params are passed on as null properties.
		mixpanel.track(event, params == null ? null : new JSONObject(params));
	}
}
