/*
 * Base for the SDK's background tasks: a subclass fills in doInBackground to produce a TaskResult,
 * and the final onPostExecute passes that result's strings to the shared TaskCallback, choosing
 * success or failure by the result type.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;

/**
 * This class of tellalin SDK is responsible to act as a base class for all the
 * tasks to be run in background.
 */
public abstract class BaseAsyncTask<T> extends
		AsyncTask<T, Integer, TaskResult> {

	protected Context context;
	protected TellalinConfig tellalinConfig;
	protected TaskCallback taskCallback;

	public BaseAsyncTask(Context context, TellalinConfig tellalinConfig,
			TaskCallback taskCallback) {
		this.context = context;
		this.tellalinConfig = tellalinConfig;
		this.taskCallback = taskCallback;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected abstract TaskResult doInBackground(T... params);

	@Override
	protected final void onPostExecute(TaskResult result) {
		// With no callback or a null result nothing is reported, and a result type that matches
		// neither case is dropped as well.
		if (taskCallback != null && result != null) {
			switch (result.getTaskResultType()) {
			case TASK_RESULT_SUCCESS:
				taskCallback.success(context, tellalinConfig, result.getResults());
				break;
			case TASK_RESULT_FAILURE:
				taskCallback.failure(context, tellalinConfig, result.getResults());
				break;
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}
}
