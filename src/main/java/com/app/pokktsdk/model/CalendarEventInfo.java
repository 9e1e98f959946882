/*
 * Bean holding one calendar follow-up. Its setters store strings as given and parse nothing, so
 * the time format and recurrence values are not checked here. Being Serializable, it can travel as
 * an intent extra or in any object stream.
 */
package com.app.pokktsdk.model;

import java.io.Serializable;

/**
 * Calendar follow-up of a video campaign. Times are "yyyy-MM-dd HH:mm"; frequency and count form
 * the recurrence rule.
 */
public class CalendarEventInfo implements Serializable {

	/**
	 * Changing this number makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	private String bannerSource;
	private String frequency;
	/**
	 * Kept as a string like frequency; no number is parsed here.
	 */
	private String frequencyCount;
	/**
	 * Start and end are separate strings; nothing here makes sure the end comes after the start.
	 */
	private String startTime;
	private String endTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBannerSource() {
		return bannerSource;
	}

	public void setBannerSource(String bannerSource) {
		this.bannerSource = bannerSource;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getFrequencyCount() {
		return frequencyCount;
	}

	public void setFrequencyCount(String frequencyCount) {
		this.frequencyCount = frequencyCount;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
