/*
 * Keeps the persisted reporting state in one serializable object: the session list plus the dates
 * and counters of the returning- and unique-user reports. createNewSession creates a session and
 * appends it in one step. Every other field is a plain get/set pair, so callers decide when a
 * report is due and record it here. The session list is final and returned directly, so callers
 * add or remove sessions on the live list that gets serialized.
 */
package com.app.pokktsdk.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Everything saved between runs: the sessions not yet sent, and the dates and periods of the
 * returning- and unique-user reports. The unique-user dates start at the epoch, so the first
 * report of each period counts the user.
 */
public class SessionDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The same list for the object's lifetime, so removing sent sessions through getSessions()
	 * changes what is serialized next.
	 */
	private final List<SessionData> sessions = new ArrayList<SessionData>();
	private Date returningUserInitialDate = new Date();
	/**
	 * Starts as the very same Date object as the initial date, so both report the construction
	 * moment until a setter replaces one of them.
	 */
	private Date lastReturningUserDate = returningUserInitialDate;
	private Date uniqueUserForDayInfoSentOn = new Date(0);
	private Date uniqueUserForWeekInfoSentOn = new Date(0);
	private Date uniqueUserForMonthInfoSentOn = new Date(0);
	private int uniqueUserForWeekInfo;
	private int uniqueUserForMonthInfo;

	/**
	 * The returned session is the same object that is added to getSessions().
	 */
	public SessionData createNewSession() {
		SessionData session = new SessionData();
		// Appended at the end, so the list stays in creation order.
		sessions.add(session);
		return session;
	}

	public List<SessionData> getSessions() {
		return sessions;
	}

	public Date getReturningUserInitialDate() {
		return returningUserInitialDate;
	}

	public void setReturningUserInitialDate(Date returningUserInitialDate) {
		this.returningUserInitialDate = returningUserInitialDate;
	}

	public Date getLastReturningUserDate() {
		return lastReturningUserDate;
	}

	public void setLastReturningUserDate(Date lastReturningUserDate) {
		this.lastReturningUserDate = lastReturningUserDate;
	}

	public Date getUniqueUserForDayInfoSentOn() {
		return uniqueUserForDayInfoSentOn;
	}

	public void setUniqueUserForDayInfoSentOn(Date uniqueUserForDayInfoSentOn) {
		this.uniqueUserForDayInfoSentOn = uniqueUserForDayInfoSentOn;
	}

	public Date getUniqueUserForWeekInfoSentOn() {
		return uniqueUserForWeekInfoSentOn;
	}

	public void setUniqueUserForWeekInfoSentOn(Date uniqueUserForWeekInfoSentOn) {
		this.uniqueUserForWeekInfoSentOn = uniqueUserForWeekInfoSentOn;
	}

	public Date getUniqueUserForMonthInfoSentOn() {
		return uniqueUserForMonthInfoSentOn;
	}

	public void setUniqueUserForMonthInfoSentOn(Date uniqueUserForMonthInfoSentOn) {
		this.uniqueUserForMonthInfoSentOn = uniqueUserForMonthInfoSentOn;
	}

	public int getUniqueUserForWeekInfo() {
		return uniqueUserForWeekInfo;
	}

	public void setUniqueUserForWeekInfo(int uniqueUserForWeekInfo) {
		this.uniqueUserForWeekInfo = uniqueUserForWeekInfo;
	}

	public int getUniqueUserForMonthInfo() {
		return uniqueUserForMonthInfo;
	}

	public void setUniqueUserForMonthInfo(int uniqueUserForMonthInfo) {
		this.uniqueUserForMonthInfo = uniqueUserForMonthInfo;
	}
}
