/*
 * Records app usage sessions, keeps them in a private app file through Java serialization, uploads
 * stored past sessions and works out returning and unique-user flags for request strings.
 * startSession must run first: it loads the saved SessionDetails or makes a new one, sends each
 * stored session, then creates the active session and saves. The counter methods change the active
 * session and rewrite the whole file after every change. The check methods change the dates held
 * in sessionDetails in memory only, so those changes reach the file with the next save.
 */
package com.app.pokktsdk.session;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.tasks.SendSessionDetailsTask;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DateUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

	private static final String SAVED_SESSION_FILE_NAME = "savedTellalinSession";
	/**
	 * Only ever set to true in this class, so setup runs at most once per process.
	 */
	private static AtomicBoolean sessionStarted = new AtomicBoolean(false);
	private static SessionDetails sessionDetails = null;
	private static SessionData activeSession = null;

	/**
	 * The stored sessions are sent before the new active session is created, so the new session is
	 * never among those sent at start.
	 */
	public static synchronized void startSession(Context context, TellalinConfig config) {

		Logger.d("starting session manager...");

		if (sessionStarted.get()) {
			return;
		}

		// The early return above is only a fast path. compareAndSet makes sure only one caller
		// runs the setup; the methods that use the session hold the same lock, so they wait
		// until the setup is done.
		if (sessionStarted.compareAndSet(false, true)) {

			// Leaves sessionDetails null when the file is missing or unreadable, which the null
			// check below turns into a fresh SessionDetails.
			readExistingSessionDetails(context);

			if (sessionDetails == null) {
				Logger.d("creating new session details...");
				sessionDetails = new SessionDetails();
			}

			if (sessionDetails.getSessions().size() > 0) {
				sendSessionDataToServer(context, config);
			}

			Logger.d("creating new session data...");
			activeSession = sessionDetails.createNewSession();
			// Saving straight away keeps the new session on disk even if no counter is ever
			// updated.
			saveCurrentSessionDetails(context);
		}
	}

	/**
	 * The end time is set in memory only, so it reaches the file with the next save made by
	 * another method.
	 */
	public static synchronized void endSession() {
		if (hasSessionStarted()) {
			activeSession.setEndTime(AndroidDeviceInfo.getTimestamp());
		}
	}

	/**
	 * Reads the flag without taking the class lock.
	 */
	public static boolean hasSessionStarted() {
		return sessionStarted.get();
	}

	/**
	 * A missing file is the normal first-run case. Any other failure, such as bad data or a class
	 * mismatch, is logged and leaves sessionDetails null.
	 */
	private static void readExistingSessionDetails(Context context) {
		sessionDetails = null;
		ObjectInputStream input = null;
		FileInputStream fileIn = null;

		try {
			Logger.d("reading session-details...");

			fileIn = context.openFileInput(SAVED_SESSION_FILE_NAME);
			input = new ObjectInputStream(fileIn);
			sessionDetails = (SessionDetails) input.readObject();

		} catch (FileNotFoundException ex) {
			Logger.d("no existing session found!");
		} catch (Exception e) {
			Logger.printStackTrace("Error reading saved session details! ", e);
		} finally {
			// Closing the object stream also closes the file stream under it. The file stream is
			// closed directly only when the object stream was never built.
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			} else if (fileIn != null) {
				try {
					fileIn.close();
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			}
		}

	}

	/**
	 * openFileOutput with MODE_PRIVATE replaces the file, so each call writes the whole
	 * SessionDetails again. flush comes before sync so the buffered bytes are in the file before
	 * they are forced to disk. Failures are only logged.
	 */
	private static void saveCurrentSessionDetails(Context context) {
		ObjectOutputStream output = null;
		try {
			Logger.d("saving session-details...");

			FileOutputStream out = context.openFileOutput(SAVED_SESSION_FILE_NAME, Context.MODE_PRIVATE);
			output = new ObjectOutputStream(out);
			output.writeObject(sessionDetails);
			output.flush();
			out.getFD().sync();
		} catch (Exception e) {
			Logger.printStackTrace("Error saving session-details! ", e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			}
		}
	}

	private static void sendSessionDataToServer(Context context, TellalinConfig config) {
		Logger.d("sending session data...");
		Logger.d("total sessions to send: " + sessionDetails.getSessions().size());

		if (sessionDetails.getSessions().size() == 0) {
			return;
		}

		// a copy: a sent session is removed from the list by its task's thread
		for (final SessionData session : sessionDetails.getSessions().toArray(new SessionData[0])) {

			try {
				sendSingleSession(context, session, config);
			} catch (PokktException e) {
				Logger.printStackTrace(e);
			}
		}
	}

	/**
	 * When no access key is stored, the user is registered first and the session is sent from the
	 * success callback. On failure, only the first message is logged and nothing here removes the
	 * session.
	 */
	private static void sendSingleSession(final Context context, final SessionData session, final TellalinConfig config)
			throws PokktException {

		// Compared by reference, so only the very object held as activeSession is skipped.
		if (session == activeSession) {
			Logger.e("Active Session");
			return;
		} else {
			String accessKey = "";
			// The access key is trimmed, so a key of blanks only is judged by hasValue after
			// trimming.
			if (TellalinStorage.getStore(context).getAccessKey() != null) {
				accessKey = TellalinStorage.getStore(context).getAccessKey().trim();
			}

			TellalinPackage.getTellalinPackage().prepare(context, config, false);

			if (TellalinUtils.hasValue(accessKey)) {
				new SendSessionDetailsTask(context, config, null).execute(session);
			} else {

				TellalinUtils.registerUser(context, config, new TaskCallback() {
					public void success(Context ctx, TellalinConfig cfg, String[] message) {
						// Uses the outer context and config, not the ctx and cfg the callback
						// receives.
						new SendSessionDetailsTask(context, config, null).execute(session);
					}

					public void failure(Context ctx, TellalinConfig cfg, String[] message) {
						Logger.e(message[0]);
					}
				});

			}
		}

	}

	/**
	 * List.remove matches by equals and drops only the first match. The file is then rewritten
	 * without that session.
	 */
	public static void removeSessionData(Context context, SessionData session) {
		Logger.d("removing session with id: " + session.getSessionId());

		sessionDetails.getSessions().remove(session);
		saveCurrentSessionDetails(context);
	}

	/**
	 * Number of days after which the returning-user initial date is reset.
	 */
	protected static final long RETURNING_USER_RESET_TIME = 90;

	/**
	 * Returns 0 (new user) if no days lie between the initial and the last returning-user date, otherwise 1.
	 * 
	 * The initial date is reset to now once the difference reaches RETURNING_USER_RESET_TIME days.
	 */
	public static int checkRU() {
		// Needs sessionDetails, so it fails with a NullPointerException before startSession has
		// run. The difference is taken before the last date is moved to now, so it compares the
		// initial date with the date of the previous call. For example, initial date 10 days
		// before the last date gives 1. A gap of 95 days also gives 1 and moves the initial date
		// to now.
		int returningUser = 1;

		long diff = DateUtils.diffInDays(sessionDetails.getReturningUserInitialDate(),
				sessionDetails.getLastReturningUserDate());

		sessionDetails.setLastReturningUserDate(new Date());

		if (diff == 0) {
			Logger.d("its a non-returning(new) user!");
			returningUser = 0;
		} else if (diff >= RETURNING_USER_RESET_TIME) {
			sessionDetails.setReturningUserInitialDate(new Date());
			Logger.d("returning-user value reset to: " + sessionDetails.getReturningUserInitialDate());
		} else {
			Logger.d("its a returning user!");
		}

		return returningUser;
	}

	/**
	 * Returns 1 and records today if the daily unique-user info was last sent one or more days ago, otherwise 0.
	 */
	public static int checkUUD() {
		int uud = 1;

		// Example: last sent yesterday gives 1 and records now, and a second call the same day
		// then gives 0.
		long days = DateUtils.diffInDays(sessionDetails.getUniqueUserForDayInfoSentOn(), new Date());

		if (days >= 1) {
			sessionDetails.setUniqueUserForDayInfoSentOn(new Date());
			Logger.d("daily-unique-user value reset to: " + sessionDetails.getUniqueUserForDayInfoSentOn());
		} else {
			uud = 0;
		}

		return uud;
	}

	/**
	 * Returns 1 and records the current week if the weekly unique-user info was last sent in an earlier year or
	 * month, or the current week of year is past the recorded one; otherwise 0.
	 */
	public static int checkUUW() {

		int uuw = 0;

		// Index 0 holds the years part and index 1 the months part.
		int[] yearsAndMonths = DateUtils.diffInParts(sessionDetails.getUniqueUserForWeekInfoSentOn(), new Date());
		int currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
		int lastKnownWeek = sessionDetails.getUniqueUserForWeekInfo();

		// Example: recorded week 10 and current week 11 gives 1. A lower week number on its own,
		// as after the year turns, gives 1 only through the year or month part.
		if (yearsAndMonths[0] > 0 || (yearsAndMonths[1] > 0) || (currentWeek > lastKnownWeek)) {
			uuw = 1;
			sessionDetails.setUniqueUserForWeekInfo(currentWeek);
			sessionDetails.setUniqueUserForWeekInfoSentOn(new Date());

			Logger.d("weekly-unique-user value reset to: " + sessionDetails.getUniqueUserForWeekInfoSentOn());
		}

		return uuw;
	}

	/**
	 * Returns 1 and records the current month if the monthly unique-user info was last sent in an earlier year, more
	 * than one month part ago, or the current month is past the recorded one; otherwise 0.
	 */
	public static int checkUUM() {
		int uum = 0;
		int[] yearsAndMonths = DateUtils.diffInParts(sessionDetails.getUniqueUserForMonthInfoSentOn(), new Date());
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, the scale stored by
		// setUniqueUserForMonthInfo. Example: recorded 3 and current 4 gives 1.
		int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int lastKnownMonth = sessionDetails.getUniqueUserForMonthInfo();

		if (yearsAndMonths[0] > 0 || yearsAndMonths[1] > 1 || currentMonth > lastKnownMonth) {
			sessionDetails.setUniqueUserForMonthInfo(currentMonth);

			uum = 1;
			sessionDetails.setUniqueUserForMonthInfoSentOn(new Date());
			Logger.d("weekly-unique-user value reset to: " + sessionDetails.getUniqueUserForMonthInfoSentOn());
		}

		return uum;
	}

	// --------------- Session specific --------------------------------------

	public static synchronized void increaseVideoWatchedCount(Context context, TellalinConfig config) {
		if (!hasSessionStarted())
			SessionManager.startSession(context, config);

		Logger.d("increasing video watched count...");
		activeSession.setTotalVideoWatchedCount(activeSession.getTotalVideoWatchedCount() + 1);
		activeSession.setLastActivityTime(AndroidDeviceInfo.getTimestamp());
		saveCurrentSessionDetails(context);
	}

	public static synchronized void updateTotalRevenue(Context context, TellalinConfig config, float value) {
		if (!hasSessionStarted())
			SessionManager.startSession(context, config);

		Logger.d("updating total revenue by : " + value + "...");
		activeSession.setTotalPointsEarned(activeSession.getTotalPointsEarned() + value);
		activeSession.setLastActivityTime(AndroidDeviceInfo.getTimestamp());
		saveCurrentSessionDetails(context);
	}

	public static synchronized void logEventCount(Context context, TellalinConfig config, int eventNo) {
		if (!hasSessionStarted())
			SessionManager.startSession(context, config);

		Logger.d("logging event : " + eventNo + "...");
		// eventNo must be a valid index of the counts array, or an ArrayIndexOutOfBoundsException
		// is thrown.
		activeSession.getAllEventsCount()[eventNo]++;
		activeSession.setLastActivityTime(AndroidDeviceInfo.getTimestamp());
		saveCurrentSessionDetails(context);
	}

	/**
	 * Gives an empty string before any session has started. Each check both reads and updates the
	 * stored dates, so a second call on the same day gives uud=0. None of these updates are saved
	 * here.
	 */
	public static synchronized String getUserInfoRequestString() {

		String userInfoString = "";
		if (hasSessionStarted()) {
			StringBuilder builder = new StringBuilder();

			final String RU = "&ru=";
			final String UUD = "&uud=";
			final String UUD_n = "&uud_n=";

			final String UUW = "&uuw=";
			final String UUW_n = "&uuw_n=";

			final String UUM = "&uum=";
			final String UUM_n = "&uum_n=";

			HttpUtils.appendRequestParam(builder, RU, checkRU() + "");
			HttpUtils.appendRequestParam(builder, UUD, checkUUD() + "");
			// Appended after checkUUD, so it carries the date that call may have just recorded.
			// The week and month values below follow the same order.
			HttpUtils.appendRequestParam(builder, UUD_n, sessionDetails.getUniqueUserForDayInfoSentOn().getTime() + "");

			HttpUtils.appendRequestParam(builder, UUW, checkUUW() + "");
			HttpUtils.appendRequestParam(builder, UUW_n, sessionDetails.getUniqueUserForWeekInfo() + "");

			HttpUtils.appendRequestParam(builder, UUM, checkUUM() + "");
			HttpUtils.appendRequestParam(builder, UUM_n, sessionDetails.getUniqueUserForMonthInfo() + "");

			userInfoString = builder.toString();
		}

		return userInfoString;
	}

	/**
	 * If a JSONException occurs, the fields put so far are returned.
	 */
	public static JSONObject getSessionDataJSON(SessionData session) {
		JSONObject jo = new JSONObject();
		try {
			// falls back to the last activity time while the session has no end time
			final long endTime = session.getEndTime() != -1 ? session.getEndTime() : session.getLastActivityTime();

			jo.put("s_id", session.getSessionId().toString());
			// Example for s_d: creation 1000, last activity 5000 and end time -1 give s_d 4000.
			// s_et still reports -1 in that case.
			jo.put("s_ct", session.getCreationTime()); // timeStamp
			jo.put("s_lt", session.getLastActivityTime()); // timeStamp
			jo.put("s_et", session.getEndTime()); // timeStamp
			jo.put("s_d", endTime - session.getCreationTime());
			jo.put("s_tvc", session.getTotalVideoWatchedCount());
			jo.put("s_pe", session.getTotalPointsEarned());

			JSONObject joe = new JSONObject();
			// All event count
			joe.put("0", session.getAllEventsCount()[0]);
			joe.put("1", session.getAllEventsCount()[1]);
			joe.put("2", session.getAllEventsCount()[2]);
			joe.put("3", session.getAllEventsCount()[3]);
			joe.put("4", session.getAllEventsCount()[4]);
			joe.put("5", session.getAllEventsCount()[5]);
			joe.put("6", session.getAllEventsCount()[6]);
			joe.put("7", session.getAllEventsCount()[7]);
			joe.put("8", session.getAllEventsCount()[8]);
			joe.put("9", session.getAllEventsCount()[9]);
			joe.put("10", session.getAllEventsCount()[10]);
			joe.put("11", session.getAllEventsCount()[11]);
			joe.put("12", session.getAllEventsCount()[12]);
			joe.put("13", session.getAllEventsCount()[13]);
			joe.put("14", session.getAllEventsCount()[14]);
			joe.put("15", session.getAllEventsCount()[15]);
			joe.put("16", session.getAllEventsCount()[16]);
			joe.put("17", session.getAllEventsCount()[17]);
			joe.put("18", session.getAllEventsCount()[18]);
			joe.put("19", session.getAllEventsCount()[19]);
			joe.put("20", session.getAllEventsCount()[20]);
			joe.put("21", session.getAllEventsCount()[21]);
			joe.put("22", session.getAllEventsCount()[22]);
			jo.put("s_ec", joe);
		} catch (JSONException e) {
			Logger.printStackTrace(e);
		}

		return jo;

	}
}
