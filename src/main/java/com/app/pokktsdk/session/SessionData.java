/*
 * Holds one session's figures as serializable, mutable state. The id and creation time are fixed
 * when the object is built. Last activity, end time and the totals change only through the
 * setters, and event counts change in place through the array that the getter returns.
 */
package com.app.pokktsdk.session;

import com.app.pokktsdk.util.AndroidDeviceInfo;

import java.io.Serializable;
import java.util.UUID;

/**
 * One usage session. Times are AndroidDeviceInfo timestamps; the end time is -1 while the session
 * is open. Event counts are indexed by PokktEvents values.
 */
public class SessionData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A new random UUID string for each instance, which serialization keeps.
	 */
	private final String sessionId = UUID.randomUUID().toString();
	private final long creationTime = AndroidDeviceInfo.getTimestamp();
	/**
	 * Starts equal to the creation time, so a session with no recorded activity spans zero
	 * milliseconds.
	 */
	private long lastActivityTime = creationTime;
	private long endTime = -1;
	private int totalVideoWatchedCount;
	private float totalPointsEarned;
	/**
	 * Fixed at 23 slots, so an index outside 0..22 throws ArrayIndexOutOfBoundsException.
	 */
	private final int[] allEventsCount = new int[23];

	/**
	 * Package-private, so only session-package code such as SessionDetails.createNewSession builds
	 * sessions.
	 */
	SessionData() {
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public long getLastActivityTime() {
		return lastActivityTime;
	}

	public void setLastActivityTime(long lastActivityTime) {
		this.lastActivityTime = lastActivityTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getTotalVideoWatchedCount() {
		return totalVideoWatchedCount;
	}

	public void setTotalVideoWatchedCount(int totalVideoWatchedCount) {
		this.totalVideoWatchedCount = totalVideoWatchedCount;
	}

	public float getTotalPointsEarned() {
		return totalPointsEarned;
	}

	public void setTotalPointsEarned(float totalPointsEarned) {
		this.totalPointsEarned = totalPointsEarned;
	}

	public int[] getAllEventsCount() {
		return allEventsCount;
	}
}
