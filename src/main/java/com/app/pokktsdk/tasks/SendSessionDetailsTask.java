/*
 * Uploads one stored session record to the session tracker as a POST and deletes the local copy
 * only after a non-empty reply. SessionManager serializes the session to JSON. The JSON is
 * URL-encoded as UTF-8 and sent as the stat form field, after the access key and the package
 * parameters.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionData;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SendSessionDetailsTask extends BaseAsyncTask<SessionData> {

	public SendSessionDetailsTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
		super(context, tellalinConfig, taskCallback);
		Logger.e("inside SendSessionDetailsTask constructor");
	}

	@Override
	public TaskResult doInBackground(SessionData... params) {
		Logger.e("inside SendSessionDetailsTask doInBackground");
		String result = null;
		// The package parameters were prepared by SessionManager before this task started.
		String allParams = TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig);
		try {
			JSONObject jo = SessionManager.getSessionDataJSON(params[0]);
			Logger.d("sending single session data: " + jo.toString(4));
			String parameters = "key=" + TellalinStorage.getStore(context).getAccessKey() + allParams + "&stat=" + URLEncoder.encode(jo.toString(), "UTF-8");
			result = HttpUtils.reqPostORPut("https://vdo.videoads.example/index.php/api/sessionTracker/track", parameters, RequestMethodType.POST);
			Logger.d("send session data with id: " + params[0].getSessionId() + ", result: " + result);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		if (TellalinUtils.hasValue(result)) {
			// On failure this removal is skipped, so the stored session data stays in place.
			SessionManager.removeSessionData(context, params[0]);
			return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, result);
		} else {
			Logger.e("Failed to send session data");
			return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, result);
		}
	}
}
