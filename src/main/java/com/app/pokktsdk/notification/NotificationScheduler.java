package com.app.pokktsdk.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.app.pokktsdk.model.TellalinNotification;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Sets the alarms that start NotificationService: the periodic pull, and one alarm per
 * notification (per listed day for a weekly one) whose request code is the notification's numeric id.
 */
public class NotificationScheduler {

	private final Context context;
	private final AlarmManager alarmManager;

	public NotificationScheduler(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Pulls now and then every notification pull frequency minutes (60 when not positive).
	 */
	public void scheduleNotificationPull() {
		int minutes = TellalinStorage.getStore(context).getNotificationFrequency();
		// Worked example: 30 minutes gives 30 × 60 × 1000 = 1,800,000 ms. A value of 0 or less
		// uses 3,600,000 ms.
		long interval = (minutes > 0 ? minutes : 60) * 60 * 1000L;
		Intent intent = new Intent(context, NotificationService.class).setAction("com.app.pokktsdk.PULL_NOTIFICATION");
		// RTC does not wake the device, and starting at now pulls at once. Request code 0 makes a
		// new schedule replace the earlier pull alarm.
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval,
				PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		Logger.i("Notification pull scheduled every " + interval / 60000 + " minutes");
	}

	/**
	 * Sets the alarm for the first coming start of hour "hour" (0-23; now when empty) on an allowed
	 * day: any day for "daily" or no repeat_by, each day of "days" for "weekly" (1 = Sunday ... 7 =
	 * Saturday; an alarm each), a date of "dates" for "monthly" (day of month); an empty list allows every day.
	 * Daily and weekly alarms repeat every "frequency" days or weeks (1 when empty); monthly ones
	 * are set once and NotificationService sets the next month's when it shows them.
	 */
	public void scheduleNotification(TellalinNotification notification) {
		String repeatBy = notification.getRepeatBy();
		// An unreadable frequency, or one below 1, becomes 1; for example "0" or "x" means every
		// 1.
		int every = Math.max(1, toInt(notification.getFrequency(), 1));
		int field = Calendar.DAY_OF_MONTH;
		String allowed = null;
		long interval = 0;
		if ("daily".equalsIgnoreCase(repeatBy)) {
			// For example, a daily frequency of 2 gives 2 × 86,400,000 = 172,800,000 ms.
			interval = every * AlarmManager.INTERVAL_DAY;
		} else if ("weekly".equalsIgnoreCase(repeatBy)) {
			field = Calendar.DAY_OF_WEEK;
			interval = every * 7 * AlarmManager.INTERVAL_DAY;
			if (TellalinUtils.hasValue(notification.getDays())) {
				// Each listed weekday gets its own alarm, told apart by day. A non-numeric day or
				// one outside 1-7 never matches, so it is logged and skipped.
				for (String day : notification.getDays().replace(" ", "").split(","))
					schedule(notification, field, day, interval, toInt(day, 0));
				return;
			}
		} else if ("monthly".equalsIgnoreCase(repeatBy)) {
			// No interval is set, so this is a single alarm on the first allowed date.
			allowed = notification.getDates();
		}
		// Daily, weekly without days, monthly and any other repeatBy arrive here.
		schedule(notification, field, allowed, interval, 0);
	}

	private void schedule(TellalinNotification notification, int field, String allowed, long interval, int day) {
		Calendar time = Calendar.getInstance();
		long now = time.getTimeInMillis();
		int hour = toInt(notification.getHour(), -1);
		if (hour >= 0) {
			time.set(Calendar.HOUR_OF_DAY, hour);
			time.set(Calendar.MINUTE, 0);
			time.set(Calendar.SECOND, 0);
			time.set(Calendar.MILLISECOND, 0);
		}
		// Moves forward one day at a time until the time is not in the past and the field value is
		// allowed. For example, hour 9 at 10:00 on a Monday with days "2" gives next Monday at
		// 09:00.
		for (int days = 0; time.getTimeInMillis() < now || !isAllowed(allowed, time.get(field)); days++) {
			// A list no day can match, such as "32", ends here and nothing is scheduled.
			if (days > 366) {
				Logger.e("No day to schedule notification " + notification.getId() + " on");
				return;
			}
			time.add(Calendar.DATE, 1);
		}

		PendingIntent pendingIntent = showIntent(notification.getId(), day);
		if (interval > 0) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), interval, pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
		}
		Logger.i("Notification " + notification.getId() + " scheduled at " + time.getTime() + (interval > 0 ? ", repeating every " + interval / AlarmManager.INTERVAL_DAY + " days" : ""));
	}

	/**
	 * Sets the notification once more for day dayOfMonth of next month (its last day when the
	 * month is shorter), at the current time of day.
	 */
	public void scheduleRepeatNextMonth(TellalinNotification notification, String dayOfMonth) {
		Calendar time = Calendar.getInstance();
		time.set(Calendar.DAY_OF_MONTH, 1);
		time.add(Calendar.MONTH, 1);
		// dayOfMonth must be a whole number. For example, 31 in January gives 28 or 29 February.
		time.set(Calendar.DAY_OF_MONTH, Math.min(Integer.parseInt(dayOfMonth.trim()), time.getActualMaximum(Calendar.DAY_OF_MONTH)));
		// The same request code and DAY_0 as the first monthly alarm, so
		// cancelScheduledNotifications finds this one too.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), showIntent(notification.getId(), 0));
		Logger.i("Notification " + notification.getId() + " scheduled again at " + time.getTime());
	}

	public void cancelScheduledNotifications(String notificationId) {
		// Day 0 plus weekdays 1 to 7 covers every alarm schedule can set for this id.
		for (int day = 0; day <= 7; day++) {
			PendingIntent pendingIntent = showIntent(notificationId, day);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}

	/** The show alarm's intent; day (a weekday, else 0) tells a weekly notification's alarms apart. */
	private PendingIntent showIntent(String notificationId, int day) {
		Intent intent = new Intent(context, NotificationService.class).setAction("com.app.pokktsdk.SCHEDULE_NOTIFICATION")
				.addCategory("DAY_" + day).putExtra("NOTIFICATION_ID", notificationId);
		return PendingIntent.getService(context, Integer.parseInt(notificationId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static boolean isAllowed(String list, int day) {
		// Tokens must match exactly once spaces are removed: "1, 15" allows 1 and 15 but not 5. A
		// list without a value allows every day.
		return !TellalinUtils.hasValue(list) || Arrays.asList(list.replace(" ", "").split(",")).contains(Integer.toString(day));
	}

	/**
	 * Server values that are missing or not whole numbers read as fallback.
	 */
	private static int toInt(String value, int fallback) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
