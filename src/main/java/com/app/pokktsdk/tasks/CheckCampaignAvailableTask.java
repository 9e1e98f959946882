/*
 * Fetches the user info from the ad server on a background thread and reports how many campaigns
 * it lists. doInBackground prepares the shared TellalinPackage, builds the query from it and from
 * SessionManager, runs a GET and parses the count. The TaskResult it returns reaches the callback
 * through the base class's onPostExecute. Every result carries one string, the count or "0", and
 * the String params are not read.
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
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinUtils;

/**
 * 
 * This class of tellalin SDK is responsible to ask the server for user info and
 * count the campaigns available.
 * 
 * On a non-empty response it returns a success Task result carrying the
 * campaign count, otherwise a failure Task result carrying a count of zero.
 * 
 */
public class CheckCampaignAvailableTask extends BaseAsyncTask<String> {

	public CheckCampaignAvailableTask(Context context,
			TellalinConfig tellalinConfig, TaskCallback taskCallback) {
		super(context, tellalinConfig, taskCallback);
	}

	@Override
	protected TaskResult doInBackground(String... params) {
		TaskResult taskResult;
		try {
			// Runs before getAsRequestString so the request string is built from the package as
			// prepared for this context and config.
			TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, true);

			String callCampaignUrl = "https://www.adserver.example/mobile/userInfo?"
					+ TellalinPackage.getTellalinPackage().getAsRequestString(
							tellalinConfig)
					+ SessionManager.getUserInfoRequestString() + "&res_type=json";

			Logger.e("Offerwall checkCampaignAvailable callCampaignUrl is "
					+ callCampaignUrl);
			String resString = HttpUtils.reqGet(callCampaignUrl);
			Logger.e("Offerwall checkCampaignAvailable callCampaignUrl reponse is "
					+ resString);
			
			// A response that hasValue rejects is reported as failure with "0", the same as a
			// caught exception.
			if(TellalinUtils.hasValue(resString)) {
				
				int campaignCount = Parser.getCampaignAvailableCount(resString, context);
				Logger.e("Offerwall checkCampaignAvailable callCampaignUrl campaignCount is "
						+ campaignCount);

				Logger.e("Offerwall checkCampaignAvailable callCampaignUrl offer wall listener called !!");
				
				// A parsed count of 0 still yields success, so the callback can tell an empty
				// offer list apart from a failed request; a count of 3, for example, becomes
				// {"3"}.
				taskResult = new TaskResult(
						TaskResultType.TASK_RESULT_SUCCESS,
						new String[] { Integer.toString(campaignCount) });

			} else {
				taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
						new String[] { Integer.toString(0) });
			}
		} catch (PokktRuntimeException e) {
			Logger.printStackTrace(e);
			taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
					new String[] { Integer.toString(0) });
		} catch (PokktException e) {
			Logger.printStackTrace(e);
			taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
					new String[] { Integer.toString(0) });
		}

		return taskResult;
	}
}
