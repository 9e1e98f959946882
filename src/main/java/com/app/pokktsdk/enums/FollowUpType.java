package com.app.pokktsdk.enums;

/**
 * What is shown after a video ad has played.
 */
public enum FollowUpType {
	/**
	 * NONE means nothing is shown after the video.
	 */
	NONE, BANNER, SURVEY, CALENDAR
}
