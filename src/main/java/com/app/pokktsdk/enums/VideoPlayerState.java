package com.app.pokktsdk.enums;

/**
 * Player state; the value is sent to the server as the video status.
 */
public enum VideoPlayerState {
	/**
	 * The values are reported to the server, so renumbering them changes the statuses it receives.
	 */
	INCOMPLETE(0), PLAYING(1), PAUSED(2), COMPLETE(3), SKIPPED(4);

	private final int value;

	VideoPlayerState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
