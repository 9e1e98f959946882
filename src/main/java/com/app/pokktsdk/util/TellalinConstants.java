/*
 * Groups the SDK's shared constants: manifest meta-data and session keys, report and request keys,
 * user-facing messages, endpoint URLs, the JSON keys of the video response, cache folder prefixes
 * and default limits. Endpoints are built by string concatenation when the class loads, so
 * changing URL_DOMAIN or URL_VIDEO_REST_DOMAIN moves every URL derived from it.
 */
package com.app.pokktsdk.util;

/**
 * TellalinConstants, to store all the constants used across the SDK.
 */

public class TellalinConstants {

	// Integration options
	public static final String INTEGRATION_TYPE="integration_type";
	public static final String OFFERWALL_DELEGATE_NAME_META = "offerwallDelegate";
	public static final String VIDEO_DELEGATE_NAME_META ="videoDelegate";

	// session manager keys
	public static final String APPLICATION_ID = "application_id";
	public static final String SECURITY_KEY = "security_key";
	public static final String DEBUG_ON = "debug_on";
	public static final String AUTO_CACHE_VIDEO = "auto_cache_video";

	// Campaign Report
	public static final String INSTALL = "appinstall";
	public static final String INSTALL_OPEN = "appinstall_open";
	public static final String TRANSACTION_ID = "transaction_id";

	// Current points
	public static final String COINS = "coins";

	// Notifications
	public static final String ACTION = "tellalin_receiver";

	// Messages
	public static final String MSG_CONNECTION_ERROR = "Problem connecting to the internet. Please Check your Internet connection.";
	public static final String TRY_AGAIN = "Failed. Try again";
	public static final String MESSAGES = "message";
	public static final String VIDEO_SKIP_CONFIRM_MESSAGE = "Skipping this video will earn you NO rewards. Are you sure?";
	public static final String NO_VAST_TAG_FOUND_ERROR = "No video campaigns are available. Please come back later.";
	public static final String SERVER_NOT_AVAILABLE_MESSAGE = "Server not available. Please try again.";

	// Keys of requests
	public static final String COINS_STATUS="coin_status";

	//Url

	public static final String URL_DOMAIN="http://www.adsdk.example/mobile";

	// Offerwall
	public static final String URL_CALL_CAMPAIGN=URL_DOMAIN+"/userInfo?";

	/**
	 * Ends with "fields=" so callers append the field value directly; the "tid=" endpoint below
	 * likewise expects its value appended.
	 */
	public static final String URL_CHECK_TRANSACTION=URL_DOMAIN+"/checkTransaction?fields=";

	public static final String URL_NOTIFICATION_GET_REQUEST="http://www.adsdk.example/rewards2/notification/getNotifications";

	// Video, Survey, Calendar
	public static final String URL_VIDEO_SUCCESS=URL_DOMAIN+"/videoCampUpdate?tid=";

	public static final String URL_VIDEO_REST_ACCESS_KEY="accesskey";

	/**
	 * Ends in a slash, so each path joined to it below starts without one.
	 */
	public static final String URL_VIDEO_REST_DOMAIN="http://vdo.adsdk.example/index.php/api/";

	/**
	 * This and the message and others keys are read by Parser.parseVideoListResponse, and all
	 * three must be present in a video response or parsing fails.
	 */
	public static final String URL_VIDEO_REST_STATUS="status";

	public static final String URL_VIDEO_REST_MESSAGE="message";

	public static final String URL_VIDEO_REST_OTHERS="others";

	public static final String URL_VIDEO_REST_API_REGISTER = URL_VIDEO_REST_DOMAIN + "userInfo/register";

	public static final String URL_VIDEO_SESSION=URL_VIDEO_REST_DOMAIN+"sessionTracker/track";

	public static final String URL_VIDEO_REST_SUCCESS = URL_VIDEO_REST_DOMAIN +"videoStatus/campaign";

	public static final String URL_NOTIFICATION_EVENT_REQUEST = "http://vdo.adsdk.example/api/NotificationEventsTracker/track";

	public static final String URL_VIDEO_STATUS_REST_URL=URL_VIDEO_REST_DOMAIN + "getVideoStatus";

	public static final String URL_APP_INSTALL_INFO_REST_URL=URL_VIDEO_REST_DOMAIN + "ip";

	public static final String NULL_CONTEXT = "Context is null.";

	// Details of the campaign
	public static final int CAMPAIGN_DETAIL = 0;
	
	public static final String LOADING = "Loading...";
	public static final int SDK_VERSION_INT = 13;
	public static final String SDK_VERSION = "3.1.0";
	public static final String EXTENSION_MP4 = ".mp4";
	public static final String EXTENSION_3GP = ".3gp";
	/**
	 * Resolution levels are ordered from low to high as 0, 1 and 2.
	 */
	public static final int RESOLUTION_LOW = 0;
	public static final int RESOLUTION_MEDIUM = 1;
	public static final int RESOLUTION_HIGH = 2;

	// Cache folders names
	public static final String ImageFolderPrefix = ".PI";
	/**
	 * Each prefix starts with a dot, the Unix convention for hidden entries.
	 */
	public static final String ImagePartFolderPrefix = ".PIP";
	public static final String VideoFolderPrefix = ".PV";
	public static final String VideoPartFolderPrefix = ".PVP";
	public static final String NotiImageFolderPrefix = ".PNI";
	public static final String NotiImagePartFolderPrefix = ".PNIP";	
	
	/**
	 * Kept as strings because Parser passes them as optString fallbacks: OFFER_EXPIRY becomes the
	 * campaign's expiry days and VIDEO_CACHE_LIMIT the stored maximum of cached videos when the
	 * response omits them.
	 */
	public static final String OFFER_EXPIRY = "3";
	public static final String VIDEO_CACHE_LIMIT = "3";
	
}
