/*
 * Fetches the video campaign list from the ad server in the background and reports the outcome as
 * a TaskResult. doInBackground first requires a non-blank stored access key and app bundle name.
 * createGetVideoRequestUrl then builds a GET URL from the network type, the cache flag, locally
 * stored offer ids, the screen name, and the package and session parameters. The response goes to
 * Parser.parseVideoListResponse, and the outcome is read from the shared static
 * TellalinUtils.currentVideoCampaign rather than from a parser return value.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.exceptions.PokktRuntimeException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

public class GetVideoListTask extends BaseAsyncTask<Void> {

	public GetVideoListTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
		super(context, tellalinConfig, taskCallback);
		Logger.e("inside constructor of GetVideoListTask");
	}

	@Override
	protected TaskResult doInBackground(Void... param) {
		TaskResult result = null;
		try {
			// Both values are trimmed before the check, so a whitespace-only key or bundle name
			// counts as missing and gives the "not registered" failure without any network call.
			if (TellalinUtils.hasValue(TellalinStorage.getStore(context).getAccessKey().trim())
					&& TellalinUtils.hasValue(TellalinPackage.getTellalinPackage().appBundleName.trim())) {
				// The cache flag only decides the preroll parameter of the request.
				String requestUrl = createGetVideoRequestUrl(context, tellalinConfig, TellalinUtils.isVideoInfoInCache());
				Logger.e("GetVideoListTask requestUrl :: " + requestUrl);
				String results = HttpUtils.reqGet(requestUrl);
				Logger.e("GetVideoListTask onPostExecute results :: " + results);
				if (TellalinUtils.hasValue(results)) {
					Logger.e("before parseVideoListResponse in onPostExecute of GetVideoListTask :: ");
					Parser.parseVideoListResponse(results, context);
					// The parser is expected to set TellalinUtils.currentVideoCampaign; success is
					// judged by that static field, not by the response text.
					if (null == TellalinUtils.currentVideoCampaign) {
						result = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, "No Videos Available!!");
					} else {
						result = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, null);
					}
				} else {
					result = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, "Got no response from server");
				}
			} else {
				result = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, "User not registered or unknown application!");
			}
		} catch (PokktRuntimeException e) {
			Logger.printStackTrace(e);
			result = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, e.getMessage());
		} catch (PokktException e) {
			Logger.printStackTrace(e);
			result = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, e.getMessage());
		}
		return result;
	}

	/**
	 * Database errors while reading offers are logged and swallowed, so a URL is still returned,
	 * with offerids falling back to "0".
	 */
	private String createGetVideoRequestUrl(Context context, TellalinConfig tellalinConfig, boolean isVideoCached) throws PokktException {
		int resolution = 0;
		int preroll = 0;

		/**
		 * resolution 0 for low resolution 1 for high resolution
		 **/
		if (AndroidDeviceInfo.getNetworkClass(context).equalsIgnoreCase("Wifi")) {
			// Any other network class, including an unrecognised one, keeps resolution 0.
			resolution = 1;
		}

		/** 0 for normal video 1 for preroll video **/
		if (isVideoCached)
			preroll = 1;

		StringBuilder offerids = new StringBuilder();
		Cursor cursor = null;
		DataBase dbUtil = new DataBase(context);
		try {
			dbUtil.open();
			// Reads tbl_offer, passing "use_date" as the last argument; each row's offer_id goes
			// into a comma-separated list.
			cursor = dbUtil.query("tbl_offer", 1, null, "use_date");
			if (null != cursor && cursor.getCount() > 0) {
				// Visits each row once and stops after the last one; the count check above
				// guarantees that moveToFirst lands on a row.
				for (cursor.moveToFirst();; cursor.moveToNext()) {
					offerids.append(cursor.getString(cursor.getColumnIndex("offer_id")));
					offerids.append(",");
					if (cursor.isLast()) {
						break;
					}
				}
				// Drops the trailing comma: rows "12" and "7" build "12,7," and this turns it into
				// "12,7".
				offerids.deleteCharAt(offerids.length() - 1);
			}
		} catch (SQLException e) {
			Logger.printStackTrace(e);
			Logger.e(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			dbUtil.close();
		}

		// If there are no rows, or the query failed, the builder is empty, so the server is sent
		// offerids=0.
		if (!TellalinUtils.hasValue(offerids.toString())) {
			offerids.append("0");
		}

		String screen = tellalinConfig.getScreenName();
		if (!TellalinUtils.hasValue(screen)) {
			screen = "TellalinManager";
		}

		StringBuilder urlBuilder = new StringBuilder("https://vdo.videoads.example/index.php/api/getVideoList/user?");
		HttpUtils.appendRequestParam(urlBuilder, "key=", TellalinStorage.getStore(context).getAccessKey());
		HttpUtils.appendRequestParam(urlBuilder, "&resolution=", Integer.toString(resolution));
		HttpUtils.appendRequestParam(urlBuilder, "&preroll=", Integer.toString(preroll));
		HttpUtils.appendRequestParam(urlBuilder, "&screen=", screen);
		HttpUtils.appendRequestParam(urlBuilder, "&offerids=", offerids.toString());
		// The package is prepared just before its parameters are appended, and the session's
		// user-info string is appended last.
		TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
		urlBuilder.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));
		urlBuilder.append(SessionManager.getUserInfoRequestString());
		return urlBuilder.toString();
	}
}
