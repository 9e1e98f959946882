package com.tellalin.cocos2dx;

import android.app.Activity;

import com.app.pokktsdk.TellalinConfig;

/**
 * State of the native bridge: the one config every native setter changes, and the game's activity,
 * set by the main activity when it is created.
 */
public class TellalinState {

	/**
	 * One shared, mutable config; every native setter changes this same object.
	 */
	public static TellalinConfig config = new TellalinConfig();

	/**
	 * Null until the main activity's onCreate calls setActivity.
	 */
	private static Activity activity;

	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity gameActivity) {
		// Each new creation of the main activity replaces the one stored before.
		activity = gameActivity;
	}
}
