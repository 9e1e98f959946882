/*
 * Process-wide store for SDK state, backed by the application's default SharedPreferences. The
 * single instance is made on the first getInstance call and handed out until removeInstance drops
 * it. Each setter writes one key and commits it at once. Each getter reads that key with a fixed
 * fallback, mostly an empty string, false or 0, so an unset value cannot be told apart from one
 * set to that fallback. Creating the instance clears the mobile number, email, maturity rating and
 * asset value.
 */
package com.app.pokktsdk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinConstants;
import com.app.pokktsdk.util.TellalinUtils;

public class Store {

    /**
     * Preference key names. Changing one leaves the value under the old key unread, since nothing
     * here migrates it. The keys share the default preferences file with any other code that uses
     * that file.
     */
    private final String PRE_PACKAGE_INSTALL = "package_install";
    private final String PRE_POINTS = "points";
    private final String PRE_T_ID = "t_id";
    private final String PRE_WEBDIRECT = "webdirect";
    private final String PRE_APPINSTALLED = "appinstall";
    private final String PRE_APPINSTALLED_TYPE = "appinstall_type";
    private final String PRE_CLOSE_ON_SUCCESS_FLAG = "close_on_success_flag";
    private final String PRE_ASSET_VALUE = "asset_value";
    private final String PRE_MOBILE_NUMBER = "mobile_number";
    private final String PRE_EMAIL_ADDRESS = "email_address";
    private final String PRE_MATURITY_RATING = "maturity_rating";
    private final String PRE_IS_VIDEO_CAMPAIGN = "videocampaign";
    private final String PRE_VIDEO_CAMPAIGN_URL = "videocampaign_url";
    private final String PRE_IS_VIDEO_REST_API_CALLED = "restapicalled";
    private final String ACCESS_KEY = "accesskey";
    private final String GETVIDEOLIST_RESULT = "videolistresult";
    private final String PENDING_SUCCESS_PARAM = "pending_success_param";
    private final String VIDEO_VC = "video_vc";
    private final String THIRD_PARTY_USER_ID = "third_party_user_id";
    private final String APPLICATION_ID = "application_id";
    private final String OFFER_ID = "offer_id";
    private final String MAX_CACHED_VIDEOS = "max_cached_videos";
    private final String INCENTIVIZED_OPTION = "incentivized_option";
    private final String CUSTOM_SKIP_MESSAGE = "custom_skip_message";
    private final String LAST_SEEN = "last_seen";
    private final String SECURITY_KEY = "security_key";
    private final String DAILY_COUNT = "daily_count";
    private final String HOURLY_COUNT = "hourly_count";
    private final String LAST_HOUR = "last_hour";
    private final String LAST_DAY = "last_day";
    private final String NOTIFICATION_PULL_FREQUENCY = "notification_pull_frequency";
    private final String ADVERTISING_ID = "adId";
    private final String LIMITED_TRACKING = "limited_tracking";
    /**
     * The only thing kept from the context; every read and write goes through it.
     */
    private SharedPreferences pref;
    /**
     * Static, so one Store and one preferences handle serve the whole process.
     */
    private static Store store;

    private Store(Context ctx) {
        // Must be set before the setters below, which write through it.
        pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Each new instance, including one built after removeInstance, writes empty strings over
        // these four values.
        setMobileNumber("");
        setEmailAddress("");
        setMaturityRating("");
        setPreAssetValue("");
    }

    public static Store getInstance(Context ctx) {
        // The context is used only on the first call; later calls return the existing instance
        // whatever context they pass.
        return store == null ? store = new Store(ctx) : store;
    }

    public static void removeInstance() {
        // The next getInstance builds a new Store, which clears the four fields reset in the
        // constructor; every other stored key keeps its value.
        store = null;
    }

    public void setMaturityRating(String val) {
        // commit() writes synchronously on the calling thread; its boolean result is ignored here
        // and in every other setter.
        pref.edit().putString(PRE_MATURITY_RATING, val).commit();
    }

    public String getMaturityRating() {
        return pref.getString(PRE_MATURITY_RATING, "");
    }

    public void setEmailAddress(String val) {
        pref.edit().putString(PRE_EMAIL_ADDRESS, val).commit();
    }

    public String getEmailAddress() {
        return pref.getString(PRE_EMAIL_ADDRESS, "");
    }

    public void setMobileNumber(String val) {
        pref.edit().putString(PRE_MOBILE_NUMBER, val).commit();
    }

    public String getMobileNumber() {
        return pref.getString(PRE_MOBILE_NUMBER, "");
    }

    public void setAppInstalledType(String val) {
        pref.edit().putString(PRE_APPINSTALLED_TYPE, val).commit();
    }

    public String getAppInstalledType() {
        return pref.getString(PRE_APPINSTALLED_TYPE, "");
    }

    public void setAppInstall(boolean val) {
        pref.edit().putBoolean(PRE_APPINSTALLED, val).commit();
    }

    public boolean getAppInstall() {
        return pref.getBoolean(PRE_APPINSTALLED, false);
    }

    public void setWebdirect(boolean val) {
        pref.edit().putBoolean(PRE_WEBDIRECT, val).commit();
    }

    public boolean getWebdirect() {
        return pref.getBoolean(PRE_WEBDIRECT, false);
    }

    public void setTransactionId(String val) {
        pref.edit().putString(PRE_T_ID, val).commit();
    }

    public String getTransactionId() {
        return pref.getString(PRE_T_ID, "");
    }

    public void setPackageInstall(String val) {
        // Logs the value before storing it.
        Logger.e("setPackage_install " + val);
        pref.edit().putString(PRE_PACKAGE_INSTALL, val).commit();
    }

    public String getPackageInstall() {
        return pref.getString(PRE_PACKAGE_INSTALL, "");
    }

    /**
     * Points are stored as a string; nothing here parses them as a number.
     */
    public void setPoints(String val) {
        pref.edit().putString(PRE_POINTS, val).commit();
    }

    public String getPoints() {
        return pref.getString(PRE_POINTS, "");
    }

    public boolean getPreCloseOnSuccessFlag() {
        return pref.getBoolean(PRE_CLOSE_ON_SUCCESS_FLAG, false);
    }

    public void setPreCloseOnSuccessFlag(boolean preCloseOnSuccessFlag) {
        pref.edit().putBoolean(PRE_CLOSE_ON_SUCCESS_FLAG, preCloseOnSuccessFlag).commit();
    }

    public String getPreAssetValue() {
        return pref.getString(PRE_ASSET_VALUE, "");
    }

    public void setPreAssetValue(String preAssetValue) {
        pref.edit().putString(PRE_ASSET_VALUE, preAssetValue).commit();
    }

    public boolean getIsVideoCampaign() {
        return pref.getBoolean(PRE_IS_VIDEO_CAMPAIGN, false);
    }

    public void setIsVideoCampaign(boolean val) {
        pref.edit().putBoolean(PRE_IS_VIDEO_CAMPAIGN, val).commit();
    }

    public void setVideoCampaignUrl(String val) {
        pref.edit().putString(PRE_VIDEO_CAMPAIGN_URL, val).commit();
    }

    public String getVideoCampaignUrl() {
        return pref.getString(PRE_VIDEO_CAMPAIGN_URL, "");
    }

    public boolean getIsVideoRestApiCalled() {
        return pref.getBoolean(PRE_IS_VIDEO_REST_API_CALLED, false);
    }

    public void setIsVideoRestApiCalled(boolean val) {
        pref.edit().putBoolean(PRE_IS_VIDEO_REST_API_CALLED, val).commit();
    }

    public String getAccessKey() {
        return pref.getString(ACCESS_KEY, "");
    }

    public void setAccessKey(String val) {
        pref.edit().putString(ACCESS_KEY, val).commit();
    }

    public String getVideoListResult() {
        return pref.getString(GETVIDEOLIST_RESULT, "");
    }

    /**
     * Held as one string under a single key; a new value replaces the whole previous one.
     */
    public void setVideoListResult(String val) {
        pref.edit().putString(GETVIDEOLIST_RESULT, val).commit();
    }

    public String getPendingSuccessParam() {
        return pref.getString(PENDING_SUCCESS_PARAM, "");
    }

    public void setPendingSuccessParam(String val) {
        pref.edit().putString(PENDING_SUCCESS_PARAM, val).commit();
    }

    public float getVideoVC() {
        // Falls back to 0 when nothing has been stored.
        return pref.getFloat(VIDEO_VC, 0);
    }

    public void setVideoVC(float val) {
        pref.edit().putFloat(VIDEO_VC, val).commit();
    }

    public String getThirdPartyUserId() {
        return pref.getString(THIRD_PARTY_USER_ID, "");
    }

    public void setThirdPartyUserId(String thirdPartyUserId) {
        pref.edit().putString(THIRD_PARTY_USER_ID, thirdPartyUserId).commit();
    }

    public String getApplicationId() {
        return pref.getString(APPLICATION_ID, "");
    }

    public void setApplicationId(String applicationId) {
        pref.edit().putString(APPLICATION_ID, applicationId).commit();
    }

    public String getOfferId() {
        return pref.getString(OFFER_ID, "");
    }

    public void setOfferId(String val) {
        pref.edit().putString(OFFER_ID, val).commit();
    }

    public String getIncentivisedOption() {
        return pref.getString(INCENTIVIZED_OPTION, "");
    }

    public void setIncentivisedOption(String incentivisedOption) {
        pref.edit().putString(INCENTIVIZED_OPTION, incentivisedOption).commit();
    }

    public String getCustomSkipMessage() {
        return pref.getString(CUSTOM_SKIP_MESSAGE, "");
    }

    public void setCustomSkipMessage(String skipMessage) {
        pref.edit().putString(CUSTOM_SKIP_MESSAGE, skipMessage).commit();
    }

    public void setMaxCachedVideos(String maxCachedVideos) {
        // A value that fails hasValue is skipped, so the previously stored value, or the default
        // below, stays in effect.
        if (TellalinUtils.hasValue(maxCachedVideos))
            pref.edit().putString(MAX_CACHED_VIDEOS, maxCachedVideos).commit();
    }

    public String getMaxCachedVideos() {
        // Falls back to TellalinConstants.VIDEO_CACHE_LIMIT when unset; the count is kept as a
        // string.
        return pref.getString(MAX_CACHED_VIDEOS, TellalinConstants.VIDEO_CACHE_LIMIT);
    }

    public long getLastSeen() {
        // When the key was never set, the current time is returned, so a first reader sees "now"
        // rather than 0; two such reads taken a second apart differ by about 1000 ms.
        return pref.getLong(LAST_SEEN, System.currentTimeMillis());
    }

    public void setLastSeen(long time) {
        pref.edit().putLong(LAST_SEEN, time).commit();
    }

    public String getSecurityKey() {
        return pref.getString(SECURITY_KEY, "");
    }

    public void setSecurityKey(String value) {
        // Same guard as setMaxCachedVideos: a value that fails hasValue neither overwrites nor
        // clears the stored key.
        if (TellalinUtils.hasValue(value)) {
            pref.edit().putString(SECURITY_KEY, value).commit();
        }
    }

    /**
     * The counters and their hour and day markers are separate keys, each defaulting to 0; nothing
     * here ties them together or resets a count when a marker changes.
     */
    public int getDailyCount() {
        return pref.getInt(DAILY_COUNT, 0);
    }

    public int getHourlyCount() {
        return pref.getInt(HOURLY_COUNT, 0);
    }

    public int getLastHour() {
        return pref.getInt(LAST_HOUR, 0);
    }

    public int getLastDay() {
        return pref.getInt(LAST_DAY, 0);
    }

    public void setDailyCount(int value) {
        pref.edit().putInt(DAILY_COUNT, value).commit();
    }

    public void setHourlyCount(int value) {
        pref.edit().putInt(HOURLY_COUNT, value).commit();
    }

    public void setLastHour(int value) {
        pref.edit().putInt(LAST_HOUR, value).commit();
    }

    public void setLastDay(int value) {
        pref.edit().putInt(LAST_DAY, value).commit();
    }

    public void setNotificationFrequency(int value) {
        pref.edit().putInt(NOTIFICATION_PULL_FREQUENCY, value).commit();
    }

    public int getNotificationFrequency() {
        // Defaults to 60 when nothing has been stored.
        return pref.getInt(NOTIFICATION_PULL_FREQUENCY, 60);
    }

    public void setLimitedTracking(boolean value){
        // The tracking flag and advertising ID are stored as given; nothing here reads them from
        // the platform.
        pref.edit().putBoolean(LIMITED_TRACKING, value).commit();
    }

    public boolean isLimitedTracking(){
        return pref.getBoolean(LIMITED_TRACKING, false);
    }

    public void setAdId(String value){
        pref.edit().putString(ADVERTISING_ID, value).commit();
    }

    public String getAdId(){
        return pref.getString(ADVERTISING_ID, "");
    }
}
