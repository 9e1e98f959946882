/*
 * Asks the offerwall user-info endpoint how many campaigns are available and returns that count as
 * the result text. The package is prepared with true as its last argument, its parameters are
 * joined onto the URL with res_type=json, and the request goes out as a GET.
 * Parser.getCampaignAvailableCount reads the count from the response. Failures carry "0" as their
 * text, so every returned result holds a decimal count and the result type tells success from
 * failure.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.exceptions.PokktRuntimeException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinUtils;

public class TellalinAnalyticsAPITask extends BaseAsyncTask<String> {

	public TellalinAnalyticsAPITask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
		super(context, tellalinConfig, taskCallback);
	}

	@Override
	protected TaskResult doInBackground(String... params) {
		int campaignCount;
		TaskResult result = null;
		try {
			TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, true);
			String callCampaignUrl = "https://www.videoads.example/mobile/userInfo?" + TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig)
					+ "&res_type=json";
			Logger.e("Offerwall checkCampaignAvailable callCampaignUrl is " + callCampaignUrl);
			String response = HttpUtils.reqGet(callCampaignUrl);
			Logger.e("Offerwall checkCampaignAvailable callCampaignUrl reponse is " + response);
			if (TellalinUtils.hasValue(response)) {
				// A parsed count of zero still yields success; only an empty reply or an SDK
				// exception fails.
				campaignCount = Parser.getCampaignAvailableCount(response, context);
				Logger.e("Offerwall checkCampaignAvailable callCampaignUrl campaignCount is " + campaignCount);
				Logger.e("Offerwall checkCampaignAvailable callCampaignUrl offer wall listener called !!");
				result = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, Integer.toString(campaignCount));
			} else {
				result = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, Integer.toString(0));
			}
		} catch (PokktRuntimeException e) {
			Logger.printStackTrace(e);
			result = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, Integer.toString(0));
		} catch (PokktException e) {
			Logger.printStackTrace(e);
			result = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, Integer.toString(0));
		}
		return result;
	}
}
