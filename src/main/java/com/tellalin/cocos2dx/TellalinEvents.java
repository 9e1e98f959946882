/*
 * Event names that the Java handlers pass to native code as the operation argument of NotifyCPP.
 */
package com.tellalin.cocos2dx;

public class TellalinEvents {

	/**
	 * Offerwall events. The native side has to match these exact strings.
	 */
	protected static final String CoinResponseEvent = "coinResponse";
	protected static final String CoinResponseFailedEvent = "coinResponseFailed";
	protected static final String CoinResponseWithTransIdEvent = "coinResponseWithTrId";
	protected static final String CampaignAvailabilityEvent = "campaignAvailability";
	protected static final String OfferwallClosedEvent = "offerwallClosedEvent";
	
	/**
	 * Video playback events, sent by VideoEventsHandler.
	 */
	protected static final String VideoClosedEvent = "videoClosed";
	protected static final String VideoCompletedEvent = "videoCompleted";
	protected static final String VideoDisplayedEvent = "videoDisplayed";
	protected static final String VideoGratifiedEvent = "videoGratified";
	protected static final String VideoSkippedEvent = "videoSkipped";

	/**
	 * Video download events. Their payloads are the video value on success and an empty string on
	 * failure.
	 */
	protected static final String DownloadCompletedEvent = "downloadCompleted";
	protected static final String DownloadFailedEvent = "downloadFailed";
}
