/*
 * Checks SessionManager's returning-user and daily, weekly and monthly unique-user flags, each
 * worked out from a date or period number kept in the shared SessionDetails. The instance
 * initializer puts a fresh SessionDetails into SessionManager's static field for every test,
 * because JUnit makes a new instance per test method, so values from one test do not carry into
 * the next.
 */
package com.app.pokktsdk.session;

import static org.junit.Assert.assertEquals;

import com.app.pokktsdk.util.DateUtils;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The returning-user and unique-user values that go with each request, over DateUtils' calendar differences. */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

	private final SessionDetails details = new SessionDetails();

	{
		ReflectionHelpers.setStaticField(SessionManager.class, "sessionDetails", details);
	}

	/** Now moved by amount of field, at hour:59. */
	private static Calendar moved(int field, int amount, int hour) {
		// Minute 59 with the given hour keeps the time inside the intended day; for example, one
		// day back at 23:59 is yesterday's last minute.
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 59);
		return c;
	}

	@Test
	public void theReturningUserIsNewUntilADayLiesBetweenVisitsAndRestartsAfter90Days() {
		assertEquals(0, SessionManager.checkRU());
		details.setReturningUserInitialDate(moved(Calendar.DATE, -1, 23).getTime());
		// Yesterday at 23:59 already makes the user returning, even when that is fewer than 24
		// hours ago.
		assertEquals(1, SessionManager.checkRU());
		details.setReturningUserInitialDate(moved(Calendar.DATE, -90, 12).getTime());
		assertEquals(1, SessionManager.checkRU());
		// After 90 days the check still gives 1 but resets the initial date to today, so the
		// difference in days drops to 0.
		assertEquals(0, DateUtils.diffInDays(details.getReturningUserInitialDate(), new Date()));
	}

	@Test
	public void theDailyValueCountsTheUserOncePerCalendarDay() {
		details.setUniqueUserForDayInfoSentOn(moved(Calendar.DATE, 0, 0).getTime());
		assertEquals(0, SessionManager.checkUUD());
		details.setUniqueUserForDayInfoSentOn(moved(Calendar.DATE, -1, 23).getTime());
		assertEquals(1, SessionManager.checkUUD());
		// The first call records today, so a second call on the same day gives 0.
		assertEquals(0, SessionManager.checkUUD());
	}

	@Test
	public void theWeeklyAndMonthlyValuesCountTheUserOncePerWeekAndMonthAcrossYears() {
		assertEquals(1, SessionManager.checkUUW());
		assertEquals(1, SessionManager.checkUUM());
		assertEquals(0, SessionManager.checkUUW());
		assertEquals(0, SessionManager.checkUUM());

		// the last day of last year: week and month numbers start again this year
		Calendar lastYear = moved(Calendar.YEAR, -1, 12);
		lastYear.set(Calendar.MONTH, Calendar.DECEMBER);
		lastYear.set(Calendar.DATE, 31);
		// Seven days back always falls in an earlier week, while December 31 of last year can
		// share a week number with a week this year, so 1 is only right if the year is taken into
		// account.
		for (Calendar sent : new Calendar[] { moved(Calendar.DATE, -7, 12), lastYear }) {
			details.setUniqueUserForWeekInfo(sent.get(Calendar.WEEK_OF_YEAR));
			details.setUniqueUserForWeekInfoSentOn(sent.getTime());
			assertEquals(1, SessionManager.checkUUW());
		}
		for (Calendar sent : new Calendar[] { moved(Calendar.MONTH, -1, 12), lastYear }) {
			// MONTH is zero-based, so adding 1 stores months as 1 to 12, the form the requests
			// carry.
			details.setUniqueUserForMonthInfo(sent.get(Calendar.MONTH) + 1);
			details.setUniqueUserForMonthInfoSentOn(sent.getTime());
			assertEquals(1, SessionManager.checkUUM());
		}
	}
}
