package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.listeners.TaskCallback;

/**
 * POSTs a pending completion report the same way user info is sent: params[0] is the URL and
 * params[1] the request body.
 */
public class SuccessfulCompletionTask extends SendUserInfoTask {

	/**
	 * Adds no behaviour of its own; SendUserInfoTask does all the work.
	 */
	public SuccessfulCompletionTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
		super(context, tellalinConfig, taskCallback);
	}
}
