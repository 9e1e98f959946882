/*
 * Tests the rules directly, calling Parser, NotificationScheduler, DbManager and the service under
 * Robolectric, with alarm lookups shared from NotificationJobsTest. notification() builds a
 * TellalinNotification in which only the repeat fields vary. show() starts the service with the
 * SCHEDULE_NOTIFICATION action, as a schedule alarm would. The limit test sets the Store's hour,
 * day and count fields by hand to put the counters at chosen points.
 */
package com.app.pokktsdk.notification;

import static com.app.pokktsdk.notification.NotificationJobsTest.alarmFor;
import static com.app.pokktsdk.notification.NotificationJobsTest.app;
import static com.app.pokktsdk.notification.NotificationJobsTest.next;
import static com.app.pokktsdk.notification.NotificationJobsTest.times;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.app.pokktsdk.model.Store;
import com.app.pokktsdk.model.TellalinNotification;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinStorage;
import com.midasgame.spectre.host.Host;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The rules the notification jobs rest on: Parser's filters, the next time of each repeat kind, the hourly and daily limits. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {

	@Test
	public void parserKeepsOnlyWhatIsMeantForThisPlatformVersionCountryAndLastSeen() throws Exception {
		Host.start();
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
		// Sim country "in" and a last-seen time 3 days and 1 hour ago. Of the day rules, min 3
		// with max 3 holds, while min 4 and max 2 both fail.
		TellalinStorage.getStore(app()).setLastSeen(System.currentTimeMillis() - (3 * 24 + 1) * 3600000L);
		String json = "[{'id':'1','platform':'Android'},{'id':'2','platform':'ios'},"
				+ "{'id':'3','app_version':'1.0'},{'id':'4','app_version':'2.0'},"
				+ "{'id':'5','country':['France','India']},{'id':'6','country':['France']},"
				+ "{'id':'7','last_seen_min_days':'3','last_seen_max_days':'3'},{'id':'8','last_seen_min_days':'4'},{'id':'9','last_seen_max_days':'2'}]";

		List<String> kept = new ArrayList<>();
		for (TellalinNotification n : Parser.parseNotification(json, app())) kept.add(n.getId());

		assertEquals(List.of("1", "3", "5", "7"), kept);
	}

	@Test
	public void eachRepeatKindIsSetForItsNextTime() {
		Host.start();
		NotificationScheduler scheduler = new NotificationScheduler(app());

		// The arguments are id, repeat kind, frequency, hour, dates and days. Here daily with
		// frequency 2 at 7:00 must repeat every two days.
		scheduler.scheduleNotification(notification("1", "daily", "2", "7", "", ""));
		// Days 2 and 4 follow Calendar's numbering, where SUNDAY is 1, so they are Monday and
		// Wednesday at 21:00.
		scheduler.scheduleNotification(notification("2", "weekly", "", "21", "", "2,4"));
		scheduler.scheduleNotification(notification("3", "monthly", "", "9", "1,15", ""));
		// Read just before the notification with no repeat kind, whose alarm must trigger within a
		// second of this time.
		long before = System.currentTimeMillis();
		scheduler.scheduleNotification(notification("4", "", "", "", "", ""));
		// Day 8 lies outside Calendar's 1 to 7, and the assertion below expects no alarm for it.
		scheduler.scheduleNotification(notification("5", "weekly", "", "9", "", "8"));

		assertAlarm("1", next(Calendar.DAY_OF_WEEK, 7), 2 * AlarmManager.INTERVAL_DAY);
		assertEquals(Set.of(next(Calendar.DAY_OF_WEEK, 21, Calendar.MONDAY), next(Calendar.DAY_OF_WEEK, 21, Calendar.WEDNESDAY)), times("2", 7 * AlarmManager.INTERVAL_DAY));
		// The monthly alarm on date 1 or 15 at 9:00 does not repeat (interval 0); the next test
		// shows it being set again when shown.
		assertAlarm("3", next(Calendar.DAY_OF_MONTH, 9, 1, 15), 0);
		ScheduledAlarm now = alarmFor("4");
		assertEquals(0, now.interval);
		assertEquals(before, now.triggerAtTime, 1000);
		assertNull(alarmFor("5"));
	}

	@Test
	public void aMonthlyOneIsSetAgainForTheSameDayNextMonthWhenShown() throws Exception {
		Host host = Host.start();
		DbManager.addOrUpdateNotification(app(), notification("7", "monthly", "", "9", "", ""));

		show(host, "7");

		Calendar expected = Calendar.getInstance(), at = Calendar.getInstance();
		expected.set(Calendar.DAY_OF_MONTH, 1);
		expected.add(Calendar.MONTH, 1);
		// Expected is the first of next month, then today's day clamped to that month's length.
		// For example, on 31 January it becomes 28 or 29 February.
		expected.set(Calendar.DAY_OF_MONTH, Math.min(at.get(Calendar.DAY_OF_MONTH), expected.getActualMaximum(Calendar.DAY_OF_MONTH)));
		at.setTimeInMillis(alarmFor("7").triggerAtTime);
		assertEquals(expected.get(Calendar.MONTH), at.get(Calendar.MONTH));
		assertEquals(expected.get(Calendar.DAY_OF_MONTH), at.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void noMoreThanSixArePostedInAnHourNorSixtyOneInADay() throws Exception {
		Host host = Host.start();
		DbManager.addOrUpdateNotification(app(), notification("8", "daily", "", "", "", ""));
		Store store = TellalinStorage.getStore(app());
		Calendar now = Calendar.getInstance();
		// The last hour is set to one other than the current hour. With that, six shows succeed
		// and the seventh is refused.
		store.setLastHour((now.get(Calendar.HOUR_OF_DAY) + 1) % 24);

		for (int i = 1; i <= 6; i++) assertNotNull("show " + i, show(host, "8"));
		assertNull(show(host, "8"));

		store.setLastHour((now.get(Calendar.HOUR_OF_DAY) + 1) % 24);
		store.setLastDay(now.get(Calendar.DATE));
		// A fresh hour again, but with 59 already counted today: one more is posted and the next
		// is refused.
		store.setDailyCount(59);
		assertNotNull(show(host, "8"));
		assertNull(show(host, "8"));

		// six at this hour of another day do not count today
		store.setLastHour(now.get(Calendar.HOUR_OF_DAY));
		store.setHourlyCount(5);
		// d % 28 + 1 is never d for any day of the month. For example, 28 gives 1 and 31 gives 4,
		// so the stored day always differs from today.
		store.setLastDay(now.get(Calendar.DATE) % 28 + 1);
		assertNotNull(show(host, "8"));
	}

	/** The schedule alarm's intent reaches the service; returns what was posted under the id. */
	static Object show(Host host, String id) {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing the tray first means a null result shows that this call posted nothing, rather
		// than finding an earlier post.
		nm.cancelAll();
		app().startService(new Intent(app(), NotificationService.class).setAction("com.app.pokktsdk.SCHEDULE_NOTIFICATION").putExtra("NOTIFICATION_ID", id));
		host.settle();
		return shadowOf(nm).getNotification(Integer.parseInt(id));
	}

	static void assertAlarm(String id, long at, long interval) {
		ScheduledAlarm a = alarmFor(id);
		assertEquals(id, at, a.triggerAtTime);
		assertEquals(id, interval, a.interval);
	}

	static TellalinNotification notification(String id, String repeatBy, String frequency, String hour, String dates, String days) {
		TellalinNotification n = new TellalinNotification();
		n.setId(id);
		n.setHeader("header " + id);
		n.setBody("body");
		n.setUpdatedTime("1");
		n.setRepeatBy(repeatBy);
		n.setFrequency(frequency);
		n.setHour(hour);
		n.setDates(dates);
		n.setDays(days);
		return n;
	}
}
