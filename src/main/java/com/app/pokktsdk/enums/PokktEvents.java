package com.app.pokktsdk.enums;

/**
 * SDK events. The value is both the event_type sent to the servers and the slot of the event in
 * SessionData.getAllEventsCount(), so it must stay within 0..22.
 */
public enum PokktEvents {
	VIDEO_EVENT_PLAY_BUTTON_CLICK(0),
	VIDEO_EVENT_IMPRESSION(1),
	VIDEO_EVENT_VIEW_CLICK(2),
	VIDEO_EVENT_BANNER_CLICK(3),
	VIDEO_EVENT_FILE_ERROR(4),
	VIDEO_EVENT_PLAY_ERROR(5),
	SURVEY_SHOWN_EVENT(6),
	CALENDAR_EVENT_ADDED(7),
	APP_INSTALLED_SUCCESS(8),
	NOTIFICATION_SHOWN(9),
	/**
	 * The values are sent as they are, so renumbering a constant changes what the server receives
	 * and which count slot it fills.
	 */
	NOTIFICATION_CLICKED(10);

	private final int value;

	PokktEvents(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
