/*
 * Bean for one notification whose fields are plain strings stored as given. NotificationScheduler
 * reads id, repeatBy, frequency, days, dates and hour from it to set the notification's alarms.
 */
package com.app.pokktsdk.model;

import java.io.Serializable;

/**
 * A pushed notification as pulled from the server. The id is numeric (it is also the system
 * notification id) and the updated time is epoch milliseconds; repeatBy, frequency, dates, days
 * and hour describe when it is shown.
 */
public class TellalinNotification implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * NotificationScheduler passes this to Integer.parseInt for the alarm request code, so it must
	 * be a decimal int: "42" works, while "n42" throws NumberFormatException there.
	 */
	private String id;
	private String appId;
	private String header;
	private String body;
	private String imageUrl;
	private String imageLocalPath;
	private String timeStamp;
	private String uuid;
	private String updatedTime;
	/**
	 * Matched case-insensitively against "daily", "weekly" and "monthly". Any other value, null
	 * included, gives a single alarm that does not repeat.
	 */
	private String repeatBy;
	/**
	 * Read as a whole number of days or weeks; a missing or non-numeric value, or one below 1,
	 * counts as 1. For example, weekly with "2" repeats every 14 days.
	 */
	private String frequency;
	private String dates;
	/**
	 * For weekly notifications this is a comma list of Calendar weekdays with spaces ignored, so
	 * "2, 4" sets one alarm for Monday and one for Wednesday.
	 */
	private String days;
	/**
	 * A whole hour of the day; a missing or non-numeric hour keeps the current time of day.
	 */
	private String hour;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageLocalPath() {
		return imageLocalPath;
	}

	public void setImageLocalPath(String imageLocalPath) {
		this.imageLocalPath = imageLocalPath;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public String getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}

	public String getRepeatBy() {
		return repeatBy;
	}

	public void setRepeatBy(String repeatBy) {
		this.repeatBy = repeatBy;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getDates() {
		return dates;
	}

	public void setDates(String dates) {
		this.dates = dates;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}
}
