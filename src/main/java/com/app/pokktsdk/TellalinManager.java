package com.app.pokktsdk;

import android.content.Context;
import android.content.Intent;

import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.enums.PokktIntegrationType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.notification.NotificationScheduler;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.tasks.CheckCampaignAvailableTask;
import com.app.pokktsdk.tasks.CheckTransactionOperationTask;
import com.app.pokktsdk.tasks.RemoveExpiredOffersTask;
import com.app.pokktsdk.tasks.SendEventTask;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.io.File;
import java.util.List;

/**
 * 
 *         Tellalin manager public api class helps to call appropriate methods for
 *         getting coins, getting new videos , checking pending coins etc.
 */
public class TellalinManager {

	private static boolean isInitDone = false;

	/**
	 * Initialize tellalin sdk. This will check necessary permissions to load video
	 * and remove expired offers if any
	 * 
	 * @param context
	 *            current Context, this can be application or activity context
	 * @param tellalinConfig
	 *            Configuration for tellalin sdk
	 */
	public static void initTellalin(final Context context, final TellalinConfig tellalinConfig) {
		Logger.e("tellalin is initialising...");

		try {

			TellalinUtils.checkPermissions(context);

			TellalinUtils.initGooglePlayServices(context);

			TellalinUtils.populateConfigOptionalParams(context, tellalinConfig);

			if (!SessionManager.hasSessionStarted()) {
				startSession(context, tellalinConfig);
			}

			// The flag is set only after session start, so a failure in the permission, Play
			// Services or config steps above leaves the SDK uninitialized and every guarded public
			// method returns early.
			isInitDone = true;

			// Both outcomes of the expired-offer cleanup lead to auto-caching, so caching starts
			// whether or not the removal task succeeds; it runs after isInitDone is true, which
			// cacheVideoCampaign requires.
			TaskCallback expiredCallback = new TaskCallback() {

				@Override
				public void success(Context ctx, TellalinConfig config, String[] response) {
					// cache videos
					if (tellalinConfig.isAutoCacheVideo()) {
						cacheVideoCampaign(context, tellalinConfig);
					}

				}

				@Override
				public void failure(Context ctx, TellalinConfig config, String[] response) {
					// cache videos

					if (tellalinConfig.isAutoCacheVideo()) {
						cacheVideoCampaign(context, tellalinConfig);
					}
				}

			};
			// Delete old offer entries from local storage.
			new RemoveExpiredOffersTask(context, tellalinConfig, expiredCallback).execute();


			// Recorded on every successful init, so it marks the most recent initialization time
			// in milliseconds.
			TellalinStorage.getStore(context).setLastSeen(System.currentTimeMillis());

			// Notification images from earlier runs are deleted before the scheduler is set up to
			// pull new notifications.
			cleanNotificationFolder(context, tellalinConfig);

			// Schedule notification task to fetch new notifications.
			new NotificationScheduler(context).scheduleNotificationPull();
			
			TellalinUtils.fetchGoogleAdSetting(context);


		} catch (Exception e) {
			// Any exception is logged and swallowed, so callers get no signal that init failed
			// beyond isTellalinMgrInitialized throwing later.
			Logger.printStackTrace(e);

		}

	}

	/**
	 * Empties both the image folder and the partial-image folder for this application id; any
	 * exception stops the cleanup and is only logged.
	 */
	private static void cleanNotificationFolder(Context context, TellalinConfig tellalinConfig) {
		try {
			String folderName = FileUtils.getNotiImageFolderName(tellalinConfig.getApplicationId());
			String folderNamePart = FileUtils.getNotiImagePartFolderName(tellalinConfig.getApplicationId());
			List<String> fileList = FileUtils.getAllFiles(context, folderName);
			List<String> fileListPart = FileUtils.getAllFiles(context, folderNamePart);

			if (!fileList.isEmpty()) {
				for (String imagePath : fileList) {

					// Each name from getAllFiles is joined to the folder path with "/" to form the
					// full path to delete.
					FileUtils.deleteFiles(new File(FileUtils.getFilePath(context, folderName) + "/" + imagePath));
				}
			}
			if (!fileListPart.isEmpty()) {
				for (String imagePath : fileListPart) {

					FileUtils.deleteFiles(new File(FileUtils.getFilePath(context, folderNamePart) + "/" + imagePath));
				}
			}
			
	
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Never returns false: it either returns true or throws, so callers use it purely as a guard.
	 */
	public static boolean isTellalinMgrInitialized() throws PokktException {
		if (!isInitDone) {
			throw new PokktException(ErrorCode.ERROR_TELLALIN_UNINITIALIZED.getErrorDescription());
		}

		return isInitDone;

	}

	/**
	 * Method to set debug flag to true/false. This will log the sdk logs.
	 * 
	 * @param debugFlag
	 *            debug flag to show or hide the logs
	 * 
	 */
	public static void setDebug(boolean debugFlag) {
		Logger.setShouldLog(debugFlag);
	}

	/**
	 * 
	 * Method to get current session from the current context.
	 * 
	 * @param context
	 *            Current context, this can be application or activity context
	 * @param tellalinConfig
	 *            Configuration for tellalin sdk
	 * 
	 */
	public static void startSession(Context context, TellalinConfig tellalinConfig) {
		SessionManager.startSession(context, tellalinConfig);
	}

	/**
	 * 
	 * Method to stop current session. This method also make session to be in
	 * 'notactive' state.
	 * 
	 */
	public static void endSession() {
		SessionManager.endSession();
	}

	/**
	 * Method to get VC (virtual currency) offered by the video _ad
	 * 
	 * @param context
	 *            Calling activity's context.
	 * @return VC (virtual currency) offered by current video ad
	 * 
	 */
	public static float getVideoVc(Context context) {
		// Stays 0 when the SDK is not initialized, so callers cannot tell an uninitialized SDK
		// from an ad offering no currency.
		float videoVC = 0;
		try {
			isTellalinMgrInitialized();
			videoVC = TellalinUtils.getVideoVc(context);

		} catch (PokktException e) {
			Logger.printStackTrace(e);
		}
		return videoVC;
	}

	/**
	 * Method to know if video campaign is available. Use this method in
	 * integration testing if there any offers are available to be shown. Do not
	 * use this flag to check if video is available or not before playing video
	 * ad.
	 * 
	 * @return true/false to specify if campaign is available or not.
	 */
	public static boolean isVideoAvailable() {
		return TellalinState.isVideoAvailable;
	}

	/**
	 * Method to load available video campaigns from server. This should be
	 * called to cache/download available campaigns in advance from tellalin
	 * servers.
	 * 
	 * @param context
	 *            calling activity's context.
	 * @param tellalinConfig
	 *            Configuration for tellalin.
	 */
	public static void cacheVideoCampaign(final Context context, final TellalinConfig tellalinConfig) {

		// Offerwall-only integrations never cache video, and this check comes before the init
		// guard, so no error is logged for them.
		if (tellalinConfig.getIntegrationType() != PokktIntegrationType.INTEGRATION_TYPE_OFFERWALL_ONLY) {
			try {
				isTellalinMgrInitialized();

				if (!isVideoAvailable()) {

					// Only one caching run may be in flight; a second call while the lock is held
					// just logs and returns.
					if (TellalinState.acquireCacheTaskLock()) {
						TellalinUtils.startVideoCaching(context, tellalinConfig);
						
						
					} else {
						Logger.e("SDK is in process of fetching video list !!");

					}

				} else {
					Logger.i("Video is already cached !!");
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}
	}

	/**
	 * Method to play current video campaign. Use this method as soon as video
	 * campaign is cached/downloaded. This will In case of failure Tellalin SDK
	 * will send the callback to the calling activity.
	 * 
	 * @param context
	 *            calling activity's context.
	 * @param tellalinConfig
	 *            Configuration for tellalin sdk.
	 */
	public static void playVideoCampaign(Context context, TellalinConfig tellalinConfig) {
		try {
			isTellalinMgrInitialized();
			TellalinUtils.playVideo(context, tellalinConfig);
		} catch (Exception e) {
			Logger.printStackTrace(e);

		}

	}

	/**
	 * Method to get currently pending coins earned by the virtual good offer.
	 * This will call back method with transaction status and error message. In
	 * case of success response it will also send virtual currency offered for
	 * current asset.
	 * 
	 * @param context
	 *            Calling activity's context.
	 * @param tellalinConfig
	 *            Configuration for tellalin sdk.
	 */
	public static void getPendingCoins(Context context, final TellalinConfig tellalinConfig) {
		Logger.d("getting pending coins...");
		try {
			isTellalinMgrInitialized();
		} catch (PokktException e) {
			Logger.printStackTrace(e);
			return;
		}

		// Clears the asset value and close flag saved by getCoins so the transaction check does
		// not carry the last offerwall launch's values.
		TellalinStorage.getStore(context).setPreAssetValue("");
		TellalinStorage.getStore(context).setPreCloseOnSuccessFlag(false);

		// check transaction id from database
		final Context ctx = context;
		TaskCallback transactionTaskCallback = new TaskCallback() {

			@Override
			public void success(Context context, TellalinConfig tellalinConfig, String[] response) {
				
				// send callback to client
				if (DelegateFactory.getOfferwallDelegate(ctx) != null) {
					// response[0] holds the integer coin count and response[1] the settled
					// transaction ids, comma separated.
					DelegateFactory.getOfferwallDelegate(ctx).earnedCoins(Integer.valueOf(response[0]), response[1]);
				} else {
					Logger.e("getPendingCoins: CheckTransactionOperationTaskCoinResponseListener is null");
				}

				TellalinUtils.sendAnalyticsEvent(ctx, tellalinConfig, "Parsing transaction response", null);

			}

			@Override
			public void failure(Context context, TellalinConfig tellalinConfig, String[] response) {

				// send callback to client
				if (DelegateFactory.getOfferwallDelegate(ctx) != null) {
					// Sending error messages and currency received
					DelegateFactory.getOfferwallDelegate(ctx).requestFailed(response[0]);
				}

				TellalinUtils.sendAnalyticsEvent(ctx, tellalinConfig, "getPendingCoins call failed", null);

			}

		};
		new CheckTransactionOperationTask(context, tellalinConfig, transactionTaskCallback).execute();
	}

	/**
	 * Method to launch offer wall and show list of available offers. Use this
	 * method if you want to list all the available offers offered by Tellalin. In
	 * case of exception occurred Tellalin SDK will send the callback to the
	 * calling activity.
	 * 
	 * @param context
	 *            Calling activity's context.
	 * @param tellalinConfig
	 *            Configuration for tellalin sdk.
	 */
	public static void getCoins(Context context, TellalinConfig tellalinConfig) {

		// A null asset value would throw here, before the init guard runs.
		Logger.d(tellalinConfig.getOfferWallAssetValue().equals("") ? " Get Coins Called!!" : " Get Coins with asset value Called!!");

		// preserving asset and session description
		try {
			isTellalinMgrInitialized();
		} catch (PokktException e) {
			Logger.printStackTrace(e);
			return;
		}

		// Saved so that TellalinPackage.prepare can read them back into the request sent for this
		// offerwall session.
		TellalinStorage.getStore(context).setPreAssetValue(tellalinConfig.getOfferWallAssetValue());
		TellalinStorage.getStore(context).setPreCloseOnSuccessFlag(tellalinConfig.isCloseOnSuccessFlag());

		Intent webIntent = new Intent(context, ShowOfferwallActivity.class);
		webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK also lets a non-activity context start the activity.
		webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		webIntent.putExtra("firstTimeLaunch", true);
		webIntent.putExtra("tellalinConfig", tellalinConfig);
		context.startActivity(webIntent);
	}

	/**
	 * Method to check if OfferWall Campaign is available or not from the
	 * server.This method has n callback to client through method -
	 * onOfferwallCampaignCheck(boolean isOfferwallCampaignAvailable).
	 * 
	 * @param context
	 *            Calling activity's context.
	 * @param tellalinConfig
	 *            Configuration for tellalin sdk.
	 */
	public static void checkCampaignAvailable(final Context context, final TellalinConfig tellalinConfig) {
		Logger.e("Offerwall checkCampaignAvailable called");

		try {
			isTellalinMgrInitialized();
		} catch (PokktException e) {
			Logger.printStackTrace(e);
			return;
		}

		final Context ctx = context;

		TaskCallback availableCampaignTaskCallback = new TaskCallback() {

			@Override
			public void success(Context context, TellalinConfig tellalinConfig, String[] response) {

				if (DelegateFactory.getOfferwallDelegate(ctx) != null) {
					// response[0] is parsed as an offer count; any count above zero reports a
					// campaign as available.
					int count = Integer.parseInt(response[0]);
					DelegateFactory.getOfferwallDelegate(ctx).onOfferwallCampaignCheck(ctx, count > 0);
				}

				TellalinUtils.sendAnalyticsEvent(ctx, tellalinConfig, "checkCampaignAvailable success", null);
			}

			@Override
			public void failure(Context context, TellalinConfig config, String[] response) {
				if (DelegateFactory.getOfferwallDelegate(ctx) != null) {
					DelegateFactory.getOfferwallDelegate(ctx).onOfferwallCampaignCheck(ctx, false);
				}

				TellalinUtils.sendAnalyticsEvent(ctx, tellalinConfig, "checkCampaignAvailable failed", null);
			}

		};

		new CheckCampaignAvailableTask(context, tellalinConfig, availableCampaignTaskCallback).execute();
	}

	/**
	 * 
	 * Method to send app install tracking to tellalin. This will also send
	 * event_count for app_installed_success event.
	 * 
	 * @param context
	 *            Calling activity's context.
	 * @param tellalinConfig
	 *            Configuration for tellalin sdk.
	 */
	public static void sendAppInfo(Context context, TellalinConfig tellalinConfig) {

		try {
			isTellalinMgrInitialized();
		} catch (PokktException e) {
			Logger.printStackTrace(e);
			return;
		}
		// The event count is logged locally before the install event is sent, and the send task is
		// given no callback.
		SessionManager.logEventCount(context, tellalinConfig, PokktEvents.APP_INSTALLED_SUCCESS.getValue());

		EventInfo eventInfo = new EventInfo();
		eventInfo.setEventType(PokktEvents.APP_INSTALLED_SUCCESS);

		new SendEventTask(context, tellalinConfig, null).execute(eventInfo);

	}


	/**
	 * Method to export Tellalin logs.
	 * 
	 * @param context
	 *            Calling activity's context.
	 */
	public static void exportLog(Context context) {
		Logger.exportLog(context);
	}
}
