/*
 * Sends one GET request for a notification event on a background thread and turns its outcome into
 * a TaskResult for the callback held by BaseAsyncTask. The query starts with the event type and
 * notification id, then the uuid and timestamp, then the shared package parameters from
 * TellalinPackage. A response that hasValue accepts is a success carrying that body. An empty
 * response or an exception while building or sending the request gives a failure result.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinConstants;
import com.app.pokktsdk.util.TellalinUtils;

/**
 * Reports a notification event (shown or clicked) to the notification event tracker. Only the
 * first EventInfo argument is used.
 */
public class SendNotificationEventTask extends BaseAsyncTask<EventInfo> {

	public SendNotificationEventTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
		super(context, tellalinConfig, taskCallback);
	}

	@Override
	protected TaskResult doInBackground(EventInfo... params) {
		EventInfo eventInfo = params[0];
		try {
			StringBuilder paramBuilder = new StringBuilder();
			// Only this first parameter has no leading '&', because it follows the '?' added
			// below. The event type goes as its integer value.
			HttpUtils.appendRequestParam(paramBuilder, "event_type=", Integer.toString(eventInfo.getEventType().getValue()));
			HttpUtils.appendRequestParam(paramBuilder, "&notification_id=", eventInfo.getNotificationId());
			HttpUtils.appendRequestParamNotEmpty(paramBuilder, "&uuid=", eventInfo.getNotificationUUID());
			HttpUtils.appendRequestParamNotEmpty(paramBuilder, "&notification_timestamp=", eventInfo.getNotificationTimestamp());
			// On every run the package is prepared for this context and config before its request
			// string is appended.
			TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
			paramBuilder.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));

			String url = TellalinConstants.URL_NOTIFICATION_EVENT_REQUEST + "?" + paramBuilder;
			Logger.e("Calling notification event task with url " + url);
			String response = HttpUtils.reqGet(url);
			Logger.e("SendNotificationEventTask response is:" + response);
			// When hasValue rejects the response, control falls through to the failure result
			// below.
			if (TellalinUtils.hasValue(response)) {
				return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, response);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, "SendNotificationEventTask response is empty:: ");
	}
}
