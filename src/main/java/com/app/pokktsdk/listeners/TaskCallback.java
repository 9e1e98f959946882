package com.app.pokktsdk.listeners;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;

/**
 * Receives the outcome of a background task on the main thread.
 */
public interface TaskCallback {

	/**
	 * The contents and length of results depend on the task that produced them.
	 */
	void success(Context context, TellalinConfig tellalinConfig, String[] results);

	void failure(Context context, TellalinConfig tellalinConfig, String[] results);
}
