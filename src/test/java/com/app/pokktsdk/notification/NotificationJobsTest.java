/*
 * Runs the pull, store, schedule, show and tap paths of the notification service against
 * StandInServers and Robolectric's alarm and notification shadows. pulled() starts and initialises
 * a Host, checks that the pull alarm is set, and fires it once. The static helpers find alarms by
 * notification id, fire them, read tbl_notification rows and filter request URIs.
 * NotificationRulesTest reuses several of them. The served notification list is static, so @After
 * clears what a test set.
 */
package com.app.pokktsdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.app.pokktsdk.util.DataBase;
import com.midasgame.spectre.host.Host;
import com.midasgame.spectre.host.StandInServers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The pushed-notification jobs, from initTellalin and the device's alarms and taps, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

	@After
	public void serveTheDataAgain() {
		StandInServers.setNotifications(null);
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A new run of the app, initialised, with the pull alarm fired once. */
	static Host pulled() {
		Host host = Host.start();
		host.run("setApplicationId app1");
		host.run("setSecurityKey key1");
		// Init must set the pull alarm, due at once and repeating every 3600000 ms, aimed at
		// NotificationService with the PULL_NOTIFICATION action.
		assertTrue(host.run("initTellalin").contains("alarm set: due, every 3600000 ms, service act=com.app.pokktsdk.PULL_NOTIFICATION cmp=" + NotificationService.class.getName()));
		host.run("alarm");
		return host;
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarm set for this notification id (or the pull alarm for "PULL"), or null. */
	static ScheduledAlarm alarmFor(String id) {
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			android.content.Intent i = shadowOf(a.operation).getSavedIntent();
			// Notification alarms carry the id as the NOTIFICATION_ID extra. The pull alarm has no
			// such extra and is matched by its action ending in ".PULL_NOTIFICATION", which is how
			// alarmFor("PULL") finds it.
			if (id.equals(i.getStringExtra("NOTIFICATION_ID")) || i.getAction().endsWith("." + id + "_NOTIFICATION")) return a;
		}
		return null;
	}

	/** The times of the alarms set for this notification id that repeat at this interval. */
	static Set<Long> times(String id, long interval) {
		Set<Long> times = new HashSet<>();
		for (ScheduledAlarm a : alarms().getScheduledAlarms())
			if (id.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("NOTIFICATION_ID")) && a.interval == interval) times.add(a.triggerAtTime);
		return times;
	}

	/** The device fires this alarm; returns the notification then posted under the id, if any. */
	static Notification fire(Host host, String id) {
		alarms().fireAlarm(alarmFor(id));
		host.settle();
		// settle() lets the service finish its work. "PULL" posts nothing to look up; any other
		// id, parsed as an int, is the tray id.
		return id.equals("PULL") ? null : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(id));
	}

	/** notification_id=update_time of each stored row. */
	static List<String> rows() {
		DataBase db = new DataBase(app());
		db.open();
		List<String> rows = new ArrayList<>();
		// Sorted by notification_id; columns 1 and 2 are the id and its update time.
		try (Cursor c = db.query("tbl_notification", 2, null, "notification_id")) {
			while (c.moveToNext()) rows.add(c.getString(1) + "=" + c.getString(2));
		}
		db.close();
		return rows;
	}

	static List<String> requests(String path) {
		List<String> found = new ArrayList<>();
		for (StandInServers.Request r : StandInServers.REQUESTS)
			if (r.uri().startsWith(path)) found.add(r.uri());
		return found;
	}

	@Test
	public void pullStoresTheNotificationsWithTheirImageAndSchedulesThem() {
		// Counted first because REQUESTS keeps growing across tests and runs.
		int images = requests("/media/notification.png").size();
		pulled();

		assertTrue(requests("/notification/getNotifications?app_id=app1&").size() > 0);
		// Each update time is the insertdatetime converted to epoch milliseconds in the device's
		// default zone.
		assertEquals(List.of("301=" + insertTime("2024-05-01 09:00:00"), "302=" + insertTime("2024-05-02 09:00:00")), rows());
		assertEquals(images + 1, requests("/media/notification.png").size());
		File folder = new File(app().getFilesDir(), ".PNI_app1");
		// The pull makes one image request and leaves exactly one file in .PNI_app1.
		assertEquals(1, folder.list().length);
		assertNotNull(alarmFor("301"));
		assertNotNull(alarmFor("302"));
	}

	@Test
	public void scheduleSetsTheNextTimeOfTheNotificationsHourAndDays() {
		pulled();

		ScheduledAlarm daily = alarmFor("301");
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
		// 301 repeats daily at hour 10, so its alarm is the first 10:00 that is not in the past.
		assertEquals(next(Calendar.DAY_OF_WEEK, 10), daily.triggerAtTime);
		// a weekly notification gets an alarm on each listed day
		assertEquals(Set.of(next(Calendar.DAY_OF_WEEK, 18, Calendar.SUNDAY), next(Calendar.DAY_OF_WEEK, 18, Calendar.SATURDAY)), times("302", 7 * AlarmManager.INTERVAL_DAY));
	}

	@Test
	public void showPostsTheNotificationWithItsPictureAndSendsTheShownEvent() {
		Host host = pulled();
		String shown = "/api/NotificationEventsTracker/track?event_type=9&notification_id=301&uuid=";
		int events = requests(shown).size();

		Notification n = fire(host, "301");

		assertEquals("Daily bonus", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your daily coins are waiting.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
		assertEquals(events + 1, requests(shown).size());
	}

	@Test
	public void tapStartsTheGameWhenAwayAndSendsTheClickedEvent() {
		Host host = pulled();
		fire(host, "301");
		// "leave" puts the game in the background, so the tap must start AppActivity.
		host.run("leave");

		List<String> out = host.run("tap 301");

		assertTrue(out.toString(), out.contains("started activity: act=android.intent.action.MAIN cmp=com.midasgame.spectre.AppActivity"));
		assertTrue(requests("/api/NotificationEventsTracker/track?event_type=10&notification_id=301&").size() > 0);
	}

	@Test
	public void laterPullUpdatesNewerWithdrawsMissingAndLeavesUnchanged() {
		Host host = pulled();
		fire(host, "301");
		fire(host, "302");
		// The new list keeps 301 with a later insertdatetime and drops 302.
		StandInServers.setNotifications("[{'id':'301','header':'Daily bonus','image':'https://api.vendor.example/media/notification.png',"
				+ "'repeat_by':'daily','hour':'10','insertdatetime':'2024-06-01 12:30:00'}]");

		int images = requests("/media/notification.png").size();
		fire(host, "PULL");

		// No new image request is made for the updated 301.
		assertEquals(images, requests("/media/notification.png").size());
		assertEquals(List.of("301=" + insertTime("2024-06-01 12:30:00")), rows());
		assertNull(alarmFor("302"));
		NotificationManager tray = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(tray).getNotification(302));
		// Both notifications shown earlier are removed from the tray, and 302 also loses its
		// alarm.
		assertNull(shadowOf(tray).getNotification(301));
		ScheduledAlarm updated = alarmFor("301");
		assertNotNull(updated);

		fire(host, "PULL");
		// A pull with no change leaves the 301 alarm as the very same object.
		assertTrue(alarmFor("301") == updated);
	}

	static String insertTime(String text) {
		// LocalDateTime.parse needs a 'T' between date and time, so the space is swapped before
		// converting to epoch milliseconds in the default zone.
		return Long.toString(java.time.LocalDateTime.parse(text.replace(' ', 'T')).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
	}

	/** The first coming start of this hour on a day whose field (day of week or month) is one of these (any when none). */
	static long next(int field, int hour, int... days) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Adds a day at a time until the time is not before now and, when days are given, the
		// field matches one of them. For example, called at 11:00 for hour 10, the first pass
		// moves to 10:00 tomorrow.
		while (c.getTimeInMillis() < now || days.length > 0 && java.util.Arrays.stream(days).noneMatch(d -> d == c.get(field)))
			c.add(Calendar.DATE, 1);
		return c.getTimeInMillis();
	}
}
