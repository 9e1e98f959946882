/*
 * Reports a video or app event to the ad server as a GET request and returns the server's reply as
 * the result text. doInBackground stores its single EventInfo argument in a field.
 * notifyServerString reads that field to build the query string: common app and user parameters
 * first, then parameters chosen by event type, then the package and session parameters. Any
 * failure while building the query is rethrown as PokktRuntimeException, which doInBackground
 * catches, so every error path ends in the same failure result.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.exceptions.PokktRuntimeException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinConstants;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

public class SendEventTask extends BaseAsyncTask<EventInfo> {

	/**
	 * Set at the start of each doInBackground call; notifyServerString reads it and so must run
	 * after that assignment.
	 */
	private EventInfo eventInfo;

	public SendEventTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
		super(context, tellalinConfig, taskCallback);
	}

	@Override
	protected TaskResult doInBackground(EventInfo... params) {
		eventInfo = params[0];
		try {
			String url = "https://vdo.videoads.example/index.php/api/getVideoStatus?" + notifyServerString();
			Logger.e("Calling video event task with url " + url);
			String videoEventResponse = HttpUtils.reqGet(url);
			Logger.e("SendEventTask response is:" + videoEventResponse);
			// Only a non-empty reply counts as success, and the reply text becomes the result
			// message.
			if (TellalinUtils.hasValue(videoEventResponse)) {
				return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, videoEventResponse);
			}
		} catch (PokktRuntimeException | PokktException e) {
			Logger.printStackTrace(e);
		}
		return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, "SendEventTask response is empty:: ");
	}

	/**
	 * Returns the query string without a leading "?"; the caller prepends the endpoint and the
	 * "?".
	 */
	private String notifyServerString() throws PokktException, PokktRuntimeException {
		try {
			// eventType may be null; that case takes the general branch and sends no event_type.
			PokktEvents eventType = eventInfo.getEventType();

			StringBuilder paramBuilder = new StringBuilder();
			HttpUtils.appendRequestParam(paramBuilder, "appId=", tellalinConfig.getApplicationId());
			HttpUtils.appendRequestParam(paramBuilder, "&key=", TellalinStorage.getStore(context).getAccessKey());
			HttpUtils.appendRequestParam(paramBuilder, "&app_bundle_name=", TellalinPackage.getTellalinPackage().appBundleName);
			HttpUtils.appendRequestParam(paramBuilder, "&sdk_version=", TellalinConstants.SDK_VERSION);
			HttpUtils.appendRequestParam(paramBuilder, "&opt_userid=", TellalinStorage.getStore(context).getThirdPartyUserId());
			// An install event sends no campaign data, only the common parameters and its
			// event_type code.
			if (eventType == PokktEvents.APP_INSTALLED_SUCCESS) {
				HttpUtils.appendRequestParamNotEmpty(paramBuilder, "&event_type=", Integer.toString(eventType.getValue()));
			} else if (eventType == PokktEvents.CALENDAR_EVENT_ADDED) {
				HttpUtils.appendRequestParam(paramBuilder, "&campaign_id=", eventInfo.getVideoCampaign().getCampaignId());
				HttpUtils.appendRequestParam(paramBuilder, "&offer_id=", eventInfo.getVideoCampaign().getOfferId());
				HttpUtils.appendRequestParamNotEmpty(paramBuilder, "&event_type=", Integer.toString(eventType.getValue()));
			} else {
				HttpUtils.appendRequestParam(paramBuilder, "&campaign_id=", eventInfo.getVideoCampaign().getCampaignId());
				HttpUtils.appendRequestParam(paramBuilder, "&offer_id=", eventInfo.getVideoCampaign().getOfferId());
				HttpUtils.appendRequestParam(paramBuilder, "&status=", Integer.toString(eventInfo.getVideoStatus().getValue()));
				// The int division drops the remainder, so a current video time of 12345 is sent
				// as 12.
				HttpUtils.appendRequestParam(paramBuilder, "&watch_time=", Integer.toString(eventInfo.getCurrentVideoTime() / 1000));
				HttpUtils.appendRequestParam(paramBuilder, "&track_id=", eventInfo.getVideoCampaign().getTrackId());
				// Incentivized events send 1, all others 0.
				HttpUtils.appendRequestParam(paramBuilder, "&incent=", Integer.toString(eventInfo.isIncentivized() ? 1 : 0));
				HttpUtils.appendRequestParam(paramBuilder, "&vc=", Float.toString(eventInfo.getVideoCampaign().getVc()));
				HttpUtils.appendRequestParam(paramBuilder, "&ad_id=", eventInfo.getVideoCampaign().getAdId());
				HttpUtils.appendRequestParam(paramBuilder, "&duration=", eventInfo.getVideoCampaign().getVideoTime());
				HttpUtils.appendRequestParam(paramBuilder, "&screen=", eventInfo.getScreenName());
				HttpUtils.appendRequestParam(paramBuilder, "&ctid=", eventInfo.getVideoCampaign().getContentTargetingId());
				if (null != eventType) {
					HttpUtils.appendRequestParamNotEmpty(paramBuilder, "&event_type=", Integer.toString(eventType.getValue()));
				}
			}
			TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
			paramBuilder.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));
			paramBuilder.append(SessionManager.getUserInfoRequestString());
			return paramBuilder.toString();
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktRuntimeException("Invalid data in Request !");
		}
	}
}
