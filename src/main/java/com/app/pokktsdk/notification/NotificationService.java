/*
 * A worker-thread IntentService that handles three case-insensitive intent actions. The pull
 * action fetches notifications from a remote endpoint, syncs them into tbl_notification through
 * updateNotificationTable, then schedules each one left in the list with NotificationScheduler
 * once its image is found locally, downloaded, or the download fails. The schedule action reads a
 * stored row and posts it to the tray, first passing the hourly and daily throttle kept in
 * TellalinStorage. Each posted notification carries a pending intent back to this service with the
 * click action. That click action brings the app forward when it is not in the foreground. Both
 * showing and clicking report events through SendNotificationEventTask.
 */
package com.app.pokktsdk.notification;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.exceptions.PokktRuntimeException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.DownloaderInfo;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.TellalinNotification;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.tasks.DownloadTask;
import com.app.pokktsdk.tasks.SendNotificationEventTask;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.HashGeneratorUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.Calendar;
import java.util.List;

public class NotificationService extends IntentService {

	// Used to name the worker thread, important only for debugging.
	public NotificationService() {
		super("TellalinNotificationService");
	}

	/**
	 * A null intent, a null action or an unknown action matches no branch, so nothing happens.
	 * Exceptions not caught inside a branch are logged by the outer catch.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.i("Service  Created");
		try {

			if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.app.pokktsdk.CLICKED_NOTIFICATION")) {
				Logger.i("Notification Clicked !");
				ApplicationInfo appInfo = getApplicationInfo();
				String packageName = appInfo.packageName;

				// The application activity has been killed , we need to start it again.
				Intent applicationIntent = getPackageManager().getLaunchIntentForPackage(packageName);

				// If , application is already open , no need to call this. Android will automatically
				// keep the correct screen of the user.
				boolean intentHandled = false;
				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

				// Scans running processes for one whose pkgList contains this app's package. Only
				// the first matching entry counts, because both loops break as soon as it is
				// found.
				List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

				for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
					String[] pkgList = appProcess.pkgList;

					for (String pkg : pkgList) {

						if (!pkg.equalsIgnoreCase(appInfo.packageName)) {

							continue;
						}
						intentHandled = true;

						Logger.i("appProcess.importance " + appProcess.importance);

						// A match that is not in the foreground is brought up through the launch
						// intent; a foreground match is left alone so the user stays on their
						// current screen.
						if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
							// App is running in the background.

							if (applicationIntent != null) {
								startActivity(applicationIntent);
							} else {
								Logger.e("Main Application Intent not found !");
							}
						} else {
							// app is running the foreground UI ..
							Logger.i("Application is running the foreground UI");
						}
						break;
					}
					if (intentHandled) {
						break;
					}
				}

				// No running process lists the package, so the app is started from its launch
				// intent.
				if (!intentHandled) {
					// This will start the Application .
					if (applicationIntent != null) {
						startActivity(applicationIntent);
					} else {
						Logger.e("Main Application Intent not found !");
					}
				}

				// The extra is the object put on the intent by showNotification. The config is
				// rebuilt from the stored application id and security key because this intent
				// carries none.
				TellalinNotification tellalinNotification = (TellalinNotification) intent.getSerializableExtra("NOTIFICATION");
				if (tellalinNotification != null) {
					// Send notification local click event own thread.
					EventInfo info = new EventInfo();
					info.setEventType(PokktEvents.NOTIFICATION_CLICKED);
					info.setNotificationId(tellalinNotification.getId());
					info.setNotificationUUID(tellalinNotification.getUUID());
					info.setNotificationTimestamp(tellalinNotification.getTimeStamp());
					TellalinConfig tellalinConfig = new TellalinConfig();
					tellalinConfig.setApplicationId(TellalinStorage.getStore(this).getApplicationId());
					tellalinConfig.setSecurityKey(TellalinStorage.getStore(this).getSecurityKey());
					new SendNotificationEventTask(this, tellalinConfig, null).execute(info);
				} else {
					Logger.e("Could not find the tellalin notification !");
				}
			} else if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.app.pokktsdk.PULL_NOTIFICATION")) {
				// PULL notification service is activated. It will pull the notifications and store it in DB.

				try {
					// Without a stored application id, this throws PokktException, which the catch
					// below logs, so nothing is pulled or changed.
					if (!TellalinUtils.hasValue(TellalinStorage.getStore(this).getApplicationId())) {
						throw new PokktException("Invalid Application");
					}
					final NotificationScheduler scheduler = new NotificationScheduler(this);
					TellalinConfig tellalinConfig = new TellalinConfig();
					tellalinConfig.setApplicationId(TellalinStorage.getStore(this).getApplicationId());
					tellalinConfig.setSecurityKey(TellalinStorage.getStore(this).getSecurityKey());
					// getAsRequestString wraps any failure into PokktRuntimeException, which ends
					// this pull in the catch below.
					String notificationUrl = "https://api.vendor.example/notification/getNotifications?" + getAsRequestString(this, tellalinConfig);
                    Logger.e("Notification get request url "+notificationUrl);
					String response = HttpUtils.reqGet(notificationUrl);
					// A null or empty response skips the sync completely, so stored rows are
					// neither deleted nor cancelled.
					if (TellalinUtils.hasValue(response)) {
						// Remember , this is just pulling notification.
						final List<TellalinNotification> notifications = Parser.parseNotification(response, this);

						// This must run before the loop below. It removes from the list every
						// pulled notification that is not newer than its stored copy, so only new
						// or updated ones get scheduled again.
						updateNotificationTable(notifications);

						for (final TellalinNotification notification : notifications) {

							// Each callback captures its own notification. On success, result[0]
							// is recorded as the local image path before scheduling. On failure,
							// the notification is still scheduled, just without an image.
							TaskCallback imageDownloadCallback = new TaskCallback() {

								@Override
								public void success(Context ctx, TellalinConfig config, String[] result) {
									// When the image is downloaded , update the image local location field .
									updateLocalImagePath(ctx, notification, result[0]);

									// Now , schedule this notification.
									scheduler.scheduleNotification(notification);
								}

								@Override
								public void failure(Context ctx, TellalinConfig config, String[] message) {
									// Schedule it even without the image.
									scheduler.scheduleNotification(notification);
								}
							};

							if (TellalinUtils.hasValue(notification.getImageUrl())) {
								// The image folder is derived from the application id. Whether the
								// image is present is decided by the last path segment only; for
								// example ".../img/a.jpg" is looked up as "a.jpg" in the folder
								// listing.
								String imageName = FileUtils.getFileName(this, notification.getImageUrl().trim(), FileUtils.getNotiImageFolderName(tellalinConfig.getApplicationId()), false);

								if (FileUtils.getAllFiles(this, FileUtils.getNotiImageFolderName(tellalinConfig.getApplicationId()))
										.contains(imageName.substring(imageName.lastIndexOf("/") + 1).trim())) {
									//We found the image locally ...
									// no need to download it any more ..
									updateLocalImagePath(this, notification, imageName);

									// Now , schedule this notification.
									scheduler.scheduleNotification(notification);

								} else {
									//Image url is there , download it and set when downloaded ..
									DownloaderInfo imageDownloaderInfo = new DownloaderInfo();
									imageDownloaderInfo.setUrl(notification.getImageUrl());
									imageDownloaderInfo.setDownLoadType(DownloadType.NOTIFICATION_IMAGE_DOWNLOAD);
									// The download runs as an async task, so this notification is
									// scheduled later from imageDownloadCallback, not in this loop
									// pass.
									new DownloadTask(this, tellalinConfig, imageDownloadCallback).execute(imageDownloaderInfo);
								}
							} else {
								// No image url for this , just add it .
								scheduler.scheduleNotification(notification);
							}
						}
					}

				} catch (PokktRuntimeException e) {
					Logger.printStackTrace(e);

				} catch (PokktException ee) {
					Logger.printStackTrace(ee);

				}

			} else if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.app.pokktsdk.SCHEDULE_NOTIFICATION")) {
				// At this point , we know that " We SHOULD show the notification "
				String notificationId = intent.getStringExtra("NOTIFICATION_ID");

				// The id read here must be the notification_id of a stored row; otherwise
				// showNotification only logs.
				if (TellalinUtils.hasValue(notificationId)) {
					showNotification(notificationId);

				} else {
					Logger.e("Notification id not found in scheduled notification");
				}

			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * An empty list returns at once, so an empty parse never wipes the table. Each stored row is
	 * matched case-insensitively by id against the pulled list. A matching pulled copy with a
	 * newer update time cancels the stored one in the tray and scheduler and stays in the list for
	 * rewriting. A match that is not newer is dropped from the caller's list. A stored row with no
	 * match is deleted and cancelled. Whatever remains is then written with
	 * DbManager.addOrUpdateNotification.
	 */
	private void updateNotificationTable(final List<TellalinNotification> notifications) {

		if (notifications.isEmpty()) {
			return;
		}

		DataBase db = new DataBase(this);
		Cursor c = null;
		try {
			db.open();
			NotificationScheduler scheduler = new NotificationScheduler(this);
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			c = db.query("tbl_notification", 2, null, null, null, null, null);

			if (c != null && c.getCount() > 0) {

				c.moveToFirst();

				do {
					String currentId = c.getString(c.getColumnIndex("notification_id"));
					String currentUpdatedTime = c.getString(c.getColumnIndex("update_time"));

					// The stored id must parse as an int because it is also the tray id. A
					// non-numeric id throws, and the generic catch then skips the remaining rows
					// and the writes below.
					int id = Integer.parseInt(currentId);

					boolean found = false;
					for (TellalinNotification noti : notifications) {
						if (noti.getId().equalsIgnoreCase(currentId)) {
							found = true;
							// Update times are compared as longs. For example, pulled "1700"
							// against stored "1600" counts as an update, while equal times count
							// as not newer.
							if (Long.parseLong(noti.getUpdatedTime()) > Long.parseLong(currentUpdatedTime)) {

								// This is an update , remove from scheduler , and android system tray (if it was showing in system tray) .
								notificationManager.cancel(id);
								scheduler.cancelScheduledNotifications(currentId);

							} else {
								// Not newer than the stored one , we already have it in db , no need to update.
								notifications.remove(noti);
							}
							// Breaking right after remove keeps the for-each from advancing over
							// the list it just changed.
							break;
						}
					}

					if (!found) {
						// Delete this obsolete notification and cancel them .
						db.delete("tbl_notification", "notification_id=?", new String[] { currentId });

						// Cancel them ..
						scheduler.cancelScheduledNotifications(currentId);
						notificationManager.cancel(id);
					}

				} while (c.moveToNext());
			}

			// Now we have new and updated notifications , store them ...
			for (TellalinNotification notification : notifications) {
				DbManager.addOrUpdateNotification(this, notification);
			}

		} catch (PokktRuntimeException s) {
			Logger.e(s.getMessage());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			// The cursor and the database are closed on every path, including the early limit
			// return in showNotification's similar block.
			if (c != null) {
				c.close();
			}
			db.close();
		}

	}

	/**
	 * The in-memory path is set before the database write, so the scheduler sees it even if
	 * opening or updating the table fails.
	 */
	private void updateLocalImagePath(Context context, TellalinNotification notification, String path) {
		DataBase db = new DataBase(context);

		try {
			notification.setImageLocalPath(path);
			db.open();
			db.update("tbl_notification", new String[] { "image_local_path" }, new String[] { path }, "notification_id=?",
					new String[] { notification.getId() });

		} catch (SQLException s) {
			Logger.printStackTrace(s);
			Logger.e(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			db.close();
		}
	}

	/**
	 * Rebuilds the notification from its stored row, applies the throttle, posts it under its
	 * numeric id, queues the next month when it repeats monthly, and sends a shown event.
	 */
	private void showNotification(String notificationId) {

		Logger.i("Show notification");
		DataBase db = new DataBase(this);
		Cursor c = null;
		try {
			db.open();

			c = db.query("tbl_notification", 2, "notification_id=?", new String[] { notificationId }, null, null, null);

			if (c != null && c.getCount() > 0) {

				// If we are exceeding system notification limit , don't show it in system tray ..................

				if (isExceedingNotificationLimit()) {
					return;
				}


				c.moveToFirst();

				TellalinNotification tellalinNotification = new TellalinNotification();

				tellalinNotification.setHeader(c.getString(c.getColumnIndex("header")));
				tellalinNotification.setBody(c.getString(c.getColumnIndex("body")));
				tellalinNotification.setImageLocalPath(c.getString(c.getColumnIndex("image_local_path")));

				tellalinNotification.setId(c.getString(c.getColumnIndex("notification_id")));

				tellalinNotification.setHeader(c.getString(c.getColumnIndex("header")));
				tellalinNotification.setUUID(c.getString(c.getColumnIndex("uuid")));
				tellalinNotification.setTimeStamp(c.getString(c.getColumnIndex("timestamp")));
				tellalinNotification.setRepeatBy(c.getString(c.getColumnIndex("repeat_by")));

				// real show
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				ApplicationInfo appInfo = getApplicationInfo();
				// The app's own icon is the small icon. setAutoCancel removes the entry from the
				// tray when it is tapped.
				NotificationCompat.Builder notification = new NotificationCompat.Builder(this).setContentTitle(tellalinNotification.getHeader()).setContentText(tellalinNotification.getBody())
						.setSmallIcon(appInfo.icon).setAutoCancel(true);

				Bitmap bitmap = null;

				if (TellalinUtils.hasValue(tellalinNotification.getImageLocalPath())) {

					// decodeFile yields null for a missing or undecodable file, and the
					// notification is then shown without the big-picture style.
					bitmap = BitmapFactory.decodeFile(tellalinNotification.getImageLocalPath());
				}

				if (bitmap != null) {

					notification.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setBigContentTitle(tellalinNotification.getHeader()).setSummaryText(tellalinNotification.getBody()));
				}

				Intent clickedIntent = new Intent(this, NotificationService.class);
				clickedIntent.setAction("com.app.pokktsdk.CLICKED_NOTIFICATION");
				clickedIntent.putExtra("NOTIFICATION", tellalinNotification);
				int id = Integer.parseInt(tellalinNotification.getId());
				// Using the notification id as request code keeps one pending intent per id.
				// FLAG_CANCEL_CURRENT replaces an older one for the same id, so the click extra
				// always holds the latest data.
				PendingIntent clickedPendingIntent = PendingIntent.getService(this, id, clickedIntent, PendingIntent.FLAG_CANCEL_CURRENT);

				if (clickedPendingIntent != null) {
					notification.setContentIntent(clickedPendingIntent);
				} else {
					Logger.e("Service intent not found");
				}

				// Notification will now look like this :

				// +-------------------------------------------+
				// | NOTI Header
				// |
				// |                Big Image
				// |
				// | WOW . you are in bi.............
				// |
				// +-------------------------------------------+

				Notification noti = notification.build();

				// Finally ..

				notificationManager.notify(id, noti);

				// The current day of the month is passed as text to schedule the next repetition.
				if ("monthly".equalsIgnoreCase(tellalinNotification.getRepeatBy())) {
					// Next repetition is next month...
					NotificationScheduler scheduler = new NotificationScheduler(this);
					scheduler.scheduleRepeatNextMonth(tellalinNotification, "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				}

				// Local shown event is sent .. right now ..
				TellalinConfig tellalinConfig = new TellalinConfig();
				tellalinConfig.setApplicationId(TellalinStorage.getStore(this).getApplicationId());
				tellalinConfig.setSecurityKey(TellalinStorage.getStore(this).getSecurityKey());

				// Sent right after posting and with a null callback, so nothing here waits for or
				// checks the result.
				EventInfo info = new EventInfo();
				info.setEventType(PokktEvents.NOTIFICATION_SHOWN);
				info.setNotificationId(tellalinNotification.getId());
				info.setNotificationUUID(tellalinNotification.getUUID());
				info.setNotificationTimestamp(tellalinNotification.getTimeStamp());
				new SendNotificationEventTask(this, tellalinConfig, null).execute(info);

			} else {
				// It could have been a repetition of this notification was updated . anyways , silent exit
				Logger.e("Notification not found");
			}

		} catch (SQLException s) {
			Logger.e(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}

	}

	/**
	 * Every call counts one attempt, including blocked ones. The first attempt in a new hour sets
	 * the hourly count to 0, and each later one in the same hour and day adds 1. The count
	 * therefore passes 5 on the seventh attempt, which is blocked. The daily count works the same
	 * way with a limit of 60, so the 62nd attempt of the day is blocked. The daily count only
	 * moves when the hourly check passes.
	 */
	private boolean isExceedingNotificationLimit() {

        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DATE);
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);

		int lastDay = TellalinStorage.getStore(this).getLastDay();
		int dailyCount = TellalinStorage.getStore(this).getDailyCount();

		int lastHour = TellalinStorage.getStore(this).getLastHour();
		int hourlyCount = TellalinStorage.getStore(this).getHourlyCount();

		// First let check the hour itself; the same hour of another day starts a new count.

		if (currentHour == lastHour && today == lastDay) {
			hourlyCount = hourlyCount + 1;
			TellalinStorage.getStore(this).setHourlyCount(hourlyCount);
		} else {
			hourlyCount = 0;
			TellalinStorage.getStore(this).setLastHour(currentHour);
			TellalinStorage.getStore(this).setHourlyCount(hourlyCount);
		}

		if (TellalinStorage.getStore(this).getHourlyCount() > 5) {
			Logger.e("Trying to schedule more than 5 notification in one hour");
			return true;
		}

		// Now check the daily count.

		if (today == lastDay) {
			dailyCount = dailyCount + 1;
			TellalinStorage.getStore(this).setDailyCount(dailyCount);
		} else {
			dailyCount = 0;
			TellalinStorage.getStore(this).setLastDay(today);
			TellalinStorage.getStore(this).setDailyCount(dailyCount);
		}

		if (TellalinStorage.getStore(this).getDailyCount() > 60) {

			Logger.e("Trying to schedule more than 64 notification in one day");
			return true;
		}

		return false;
	}

	/**
	 * Uses the IMEI as device id, falling back to the Android id when the IMEI is null or empty.
	 * The token is the MD5 of device id + timestamp + security key, and the same device id and
	 * timestamp are sent next to it. prepare must run before the package's getAsRequestString. Any
	 * exception is logged and rethrown as PokktRuntimeException with a generic message.
	 */
	public String getAsRequestString(Context context, TellalinConfig tellalinConfig) throws PokktRuntimeException {
		try {
			String timeStamp = Long.toString(AndroidDeviceInfo.getTimestamp());
			String deviceId = AndroidDeviceInfo.getIMEINo(context);

			if (deviceId == null || deviceId.length() == 0) {
				deviceId = AndroidDeviceInfo.getAndroidId(context);
			}

			String hashKey = deviceId + timeStamp + tellalinConfig.getSecurityKey();

			String md5Token = HashGeneratorUtils.generateMD5(hashKey);

			Logger.i("md5_token id " + md5Token);
			StringBuilder requiredParamsString = new StringBuilder();
			HttpUtils.appendRequestParam(requiredParamsString, "app_id=", tellalinConfig.getApplicationId());
			HttpUtils.appendRequestParam(requiredParamsString, "&os_id=", deviceId);
			HttpUtils.appendRequestParam(requiredParamsString, "&token=", md5Token);
			HttpUtils.appendRequestParam(requiredParamsString, "&timestamp=", timeStamp);
			TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
			requiredParamsString.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));
			requiredParamsString.append(SessionManager.getUserInfoRequestString());
			return requiredParamsString.toString();
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktRuntimeException("Invalid data in Pull Notification Request !");
		}
	}
}
