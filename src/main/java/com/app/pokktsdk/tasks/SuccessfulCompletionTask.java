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
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

/**
 * POSTs a pending completion report: params[0] is the URL and params[1] the request body. Once
 * the server answers, the stored pending report is cleared so it is not sent again.
 */
public class SuccessfulCompletionTask extends BaseAsyncTask<String> {

	public SuccessfulCompletionTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
		super(context, tellalinConfig, taskCallback);
	}

	@Override
	protected TaskResult doInBackground(String... params) {
		String response = null;
		try {
			Logger.d("sending completion report: " + params[0] + "?" + params[1]);
			response = HttpUtils.reqPostORPut(params[0], params[1], RequestMethodType.POST);
			Logger.d("SuccessfulCompletionTask response: " + response);
		} catch (PokktRuntimeException | PokktException e) {
			Logger.printStackTrace(e);
		}
		if (TellalinUtils.hasValue(response)) {
			TellalinStorage.getStore(context).setPendingSuccessParam("");
			return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, response);
		}
		return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, "SuccessfulCompletionTask response is empty:");
	}
}
