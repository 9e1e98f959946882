/*
 * Posts user information to an endpoint chosen by the caller and reports success only when the
 * reply is non-empty.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.exceptions.PokktRuntimeException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinUtils;

public class SendUserInfoTask extends BaseAsyncTask<String> {
	public SendUserInfoTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
		super(context, tellalinConfig, taskCallback);
	}

	@Override
	protected TaskResult doInBackground(String... urlParam) {
		String response = null;
		try {
			Logger.d("sending user info: " + urlParam[0] + "?" + urlParam[1]);
			response = HttpUtils.reqPostORPut(urlParam[0], urlParam[1], RequestMethodType.POST);
			Logger.d("SendUserInfoTask response: " + response);
		} catch (PokktRuntimeException | PokktException e) {
			Logger.printStackTrace(e);
		}
		return TellalinUtils.hasValue(response) ? new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, response) : new TaskResult(
				TaskResultType.TASK_RESULT_FAILURE, "SendUserInfo response is empty:");
	}
}
