/*
 * Gathers user, device and app details into one shared holder and turns them into a query-string
 * fragment for server calls. The only instance is built eagerly and reached through
 * getTellalinPackage, so all callers read and write the same fields. reset blanks every field.
 * prepare fills most of them from device info, stored preferences and user details.
 * getAsRequestString then serialises them as "&key=value" pairs. prepare should run before
 * getAsRequestString so that the timestamp and token are current. pubMeta and source are never set
 * by prepare, so they keep whatever a caller last wrote.
 */
package com.app.pokktsdk;

import android.content.Context;

import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.exceptions.PokktRuntimeException;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.HashGeneratorUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinConstants;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;
import com.app.pokktsdk.util.UserEmailFetcher;

/**
 * Class to hold parameters that are sent to Tellalin server.
 * 
 *
 */
public class TellalinPackage {
	/**
	 * prepare refreshes these profile fields on every call. mobileNo comes from the store, and the
	 * others come from the stored user details.
	 */
	public String name = "";
	public String age = "";
	public String sex = "";
	public String mobileNo = "";

	/**
	 * prepare also reads the current value of this field when it decides where the email comes
	 * from.
	 */
	public String emailAddress = "";
	public String location = "";
	public String birthday = "";
	public String maritalStatus = "";
	public String facebookId = "";
	public String twitterHandle = "";
	public String education = "";
	public String nationality = "";
	public String employment = "";
	// Application Specific information for targeting. This information is
	// provided by publisher.
	public String pubMeta = "";

	/**
	 * After prepare, deviceId holds the IMEI, or the Android ID when the IMEI lookup is null or
	 * empty.
	 */
	public String deviceType = "";
	public String deviceId = "";
	public String deviceModel = "";
	public String osVersion = "";
	public String androidId = "";
	public String macAddress = "";
	public String carrierName = "";
	public String connectionType = "";

	public String screenWidth = "";
	public String screenHeight = "";
	public String screenDensityX = "";
	public String screenDensityY = "";
	public String screenDensityCategory = "";
	public String appBundleName = "";
	public String appVersion = "";
	public String sdkVersion = "";
	public String maturityRating = "";
	public String language = "";
	public String page = "";
	public String timestamp = "";
	public String assetValue = "";
	public String source = "";
	/**
	 * Holds the MD5 token built in prepare, or an empty string if hashing threw.
	 */
	public String token = "";
	public String thirdPartyUserId = "";
	public String advertisingId = "";

	public boolean closeOnSuccessFlag = false;
	public boolean limitAdTrackingEnabled = false;

	/**
	 * A single shared instance is created eagerly; every caller of getTellalinPackage reads and
	 * writes the same fields.
	 */
	private static TellalinPackage tellalinPackage = new TellalinPackage();

	/**
	 * Because the constructor is private, the eager static instance is the only one. Calling reset
	 * here starts every String field as "" rather than null, so the "".equals checks in prepare
	 * and the appends see empty text.
	 */
	private TellalinPackage() {
		this.reset();
	}

	public static TellalinPackage getTellalinPackage() {
		return tellalinPackage;
	}

	/**
	 * Also blanks emailAddress, so the next prepare takes the branch that may store a freshly
	 * fetched address.
	 */
	public void reset() {

		this.name = "";
		this.age = "";
		this.sex = "";
		this.mobileNo = "";
		this.emailAddress = "";
		this.location = "";
		this.birthday = "";
		this.maritalStatus = "";
		this.facebookId = "";
		this.twitterHandle = "";
		this.education = "";
		this.nationality = "";
		this.employment = "";
		this.pubMeta = "";

		this.deviceType = "";
		this.deviceId = "";
		this.deviceModel = "";
		this.osVersion = "";
		this.androidId = "";
		this.macAddress = "";
		this.carrierName = "";
		this.connectionType = "";

		this.screenWidth = "";
		this.screenHeight = "";
		this.screenDensityX = "";
		this.screenDensityY = "";
		this.screenDensityCategory = "";
		this.appBundleName = "";
		this.appVersion = "";
		this.sdkVersion = "";
		this.maturityRating = "";
		this.language = "";
		this.page = "";
		this.timestamp = "";
		this.assetValue = "";
		this.source = "";
		this.token = "";
		this.thirdPartyUserId = "";
		this.advertisingId = "";

		this.closeOnSuccessFlag = false;
		this.limitAdTrackingEnabled = false;

	}

	/**
	 * Prepares tellalin package with current parameters.
	 * 
	 * @param context
	 *            Current context.
	 * @param tellalinConfig
	 *            Configuration for tellalin sdk.
	 * @param forOfferWall
	 *            Flag to specify if offer wall is fetched or not.
	 * @throws PokktException
	 */
	public void prepare(final Context context, final TellalinConfig tellalinConfig, final boolean forOfferWall)
			throws PokktException {
		// Stays empty when UserEmailFetcher throws PokktRuntimeException, and that empty value can
		// later be written to storage below.
		String email = "";

		TellalinUtils.populateConfigOptionalParams(context, tellalinConfig);

		try {
			// If permission is not given to fetch Email ID , then it will be
			// handled in catch block properly.
			email = UserEmailFetcher.getEmail(context);
		} catch (PokktRuntimeException tellalinRuntimeException) {
			Logger.printStackTrace(tellalinRuntimeException);
		}

		Logger.e("email " + email);

		// The timestamp is read once, and the same string feeds both the token key and the
		// timestamp parameter.
		String timestamp = "" + AndroidDeviceInfo.getTimestamp();

		/**
		 * @param deviceId
		 *            variable will store both IMEI and ANDROID ID
		 *            respectively..
		 */
		deviceId = AndroidDeviceInfo.getIMEINo(context);
		// A null or zero-length IMEI falls back to the Android ID, so deviceId carries whichever
		// was found.
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = AndroidDeviceInfo.getAndroidId(context);
		}

		String md5Token = "";
		try {

			// The offerwall token always hashes the Android ID, while other requests hash
			// deviceId, which may be the IMEI. For example, with Android ID "a1", timestamp "100"
			// and security key "k", the offerwall key is "a1100k", and md5Token is the MD5 of that
			// string.
			if (forOfferWall) {
				String key = AndroidDeviceInfo.getAndroidId(context) + timestamp + tellalinConfig.getSecurityKey();
				md5Token = HashGeneratorUtils.generateMD5(key);
			} else {
				String key = deviceId + timestamp + tellalinConfig.getSecurityKey();
				md5Token = HashGeneratorUtils.generateMD5(key);
			}
			Logger.e("md5_token id " + md5Token);

		} catch (PokktRuntimeException tellalinRuntimeException) {
			// When hashing throws, md5Token stays "" and that empty token is still assigned to the
			// token field.
			Logger.printStackTrace(tellalinRuntimeException);
		}

		Logger.e("bundle publisher " + AndroidDeviceInfo.getPackageName(context));
		Logger.e("bundle current " + AndroidDeviceInfo.getPackageName(context));

		// getCoins writes the asset value and close flag to storage before opening the offerwall,
		// and getPendingCoins clears them to "" and false, so they reflect the most recent of
		// those calls.
		this.assetValue = TellalinStorage.getStore(context).getPreAssetValue();

		this.appBundleName = AndroidDeviceInfo.getPackageName(context);
		this.closeOnSuccessFlag = TellalinStorage.getStore(context).getPreCloseOnSuccessFlag();

		this.osVersion = AndroidDeviceInfo.getOsVersion();
		this.timestamp = timestamp;
		this.androidId = AndroidDeviceInfo.getAndroidId(context);

		this.macAddress = AndroidDeviceInfo.getMacAddress(context);
		this.deviceType = AndroidDeviceInfo.getDeviceType(context);
		this.connectionType = AndroidDeviceInfo.getNetworkClass(context);

		this.screenDensityX = AndroidDeviceInfo.getScreenDensityX(context);
		this.screenDensityY = AndroidDeviceInfo.getScreenDensityY(context);
		this.screenWidth = AndroidDeviceInfo.getScreenWidth(context);
		this.screenHeight = AndroidDeviceInfo.getScreenHeight(context);

		this.carrierName = AndroidDeviceInfo.getCarrierName(context);
		this.mobileNo = TellalinStorage.getStore(context).getMobileNumber();
		this.maturityRating = TellalinStorage.getStore(context).getMaturityRating();

		this.thirdPartyUserId = TellalinStorage.getStore(context).getThirdPartyUserId();

		this.screenDensityCategory = AndroidDeviceInfo.screenDensityCategory(context);
		this.appVersion = AndroidDeviceInfo.appVersion(context);
		this.sdkVersion = TellalinConstants.SDK_VERSION;
		this.deviceModel = AndroidDeviceInfo.getDeviceName();
		this.language = AndroidDeviceInfo.language();
		this.page = AndroidDeviceInfo.page();
		this.token = md5Token;

		/** setting user info into parameters */
		if ("".equals(this.emailAddress)) {
			if ("".equals(TellalinStorage.getStore(context).getEmailAddress())) {
				TellalinStorage.getStore(context).setEmailAddress(email);
				this.emailAddress = email;
			} else {
				this.emailAddress = TellalinStorage.getStore(context).getEmailAddress();
			}
		} else {
			this.emailAddress = TellalinStorage.getStore(context).getEmailAddress();
		}
		// Every user-detail field is read through a separate getUserDetails call, so each
		// assignment takes whatever the store holds at that moment.
		this.name = TellalinStorage.getUserDetails(context).getName();
		this.age = TellalinStorage.getUserDetails(context).getAge();
		this.sex = TellalinStorage.getUserDetails(context).getSex();
		this.location = TellalinStorage.getUserDetails(context).getLocation();
		this.maritalStatus = TellalinStorage.getUserDetails(context).getMaritalStatus();
		this.birthday = TellalinStorage.getUserDetails(context).getBirthday();
		this.facebookId = TellalinStorage.getUserDetails(context).getFacebookID();
		this.twitterHandle = TellalinStorage.getUserDetails(context).getTwitterHandle();
		this.education = TellalinStorage.getUserDetails(context).getEducationInformation();
		this.nationality = TellalinStorage.getUserDetails(context).getNationality();
		this.employment = TellalinStorage.getUserDetails(context).getEmploymentStatus();
		this.advertisingId = TellalinStorage.getStore(context).getAdId();
		this.limitAdTrackingEnabled = TellalinStorage.getStore(context).isLimitedTracking();
	}

	/**
	 * Fetches tellalin package and returns its string. This is basically used for
	 * network API calls.
	 * 
	 * @param tellalinConfig
	 *            Configuration for Tellalin SDK.
	 * @return Returns packageString.
	 */
	public String getAsRequestString(TellalinConfig tellalinConfig) {
		// The required block is appended with appendRequestParam, in a fixed order starting with
		// the application id taken from the config rather than from a field of this object.
		StringBuilder requiredParams = new StringBuilder();
		HttpUtils.appendRequestParam(requiredParams, "&appId=", tellalinConfig.getApplicationId());
		HttpUtils.appendRequestParam(requiredParams, "&os_version=", osVersion);
		HttpUtils.appendRequestParam(requiredParams, "&androidID=", androidId);
		HttpUtils.appendRequestParam(requiredParams, "&app_version=", appVersion);
		HttpUtils.appendRequestParam(requiredParams, "&device_id=", deviceId);
		HttpUtils.appendRequestParam(requiredParams, "&Page=", page);
		HttpUtils.appendRequestParam(requiredParams, "&timestamp=", timestamp);
		HttpUtils.appendRequestParam(requiredParams, "&app_bundle_name=", appBundleName);
		HttpUtils.appendRequestParam(requiredParams, "&sdk_version=", sdkVersion);
		HttpUtils.appendRequestParam(requiredParams, "&token=", token);
		HttpUtils.appendRequestParam(requiredParams, "&advertisingID=", advertisingId);
		// The limit-tracking flag is sent as the text "true" or "false".
		HttpUtils.appendRequestParam(requiredParams, "&limitedTracking=", Boolean.toString(limitAdTrackingEnabled) );

		StringBuilder optionalParams = new StringBuilder();
		// Optional parameters go through appendRequestParamNotEmpty into a separate builder. That
		// builder is appended after the required block, so optional keys never come before
		// required ones.
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&mac_address=", macAddress);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&device_type=", deviceType);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&mobile_no=", mobileNo);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&email_address=", emailAddress);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&connection_type=", connectionType);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&screen_density_x=", screenDensityX);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&screen_density_y=", screenDensityY);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&swidth=", screenWidth);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&sheight=", screenHeight);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&screen_density_category=", screenDensityCategory);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&carrier_name=", carrierName);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&device_model=", deviceModel);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&language=", language);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&maturity_rating=", maturityRating);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&asset_value=", assetValue);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&pub_meta=", pubMeta);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&opt_userid=", thirdPartyUserId);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&source=", source);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&name=", name);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&age=", age);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&sex=", sex);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&location=", location);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&marital_status=", maritalStatus);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&birthday=", birthday);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&facebook_id=", facebookId);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&twitter_handle=", twitterHandle);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&education=", education);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&nationality=", nationality);
		HttpUtils.appendRequestParamNotEmpty(optionalParams, "&employment=", employment);

		// Each key literal starts with "&", so the returned string begins with "&appId=". The
		// caller must join it to a base URL or query that already has its own start.
		return requiredParams.append(optionalParams).toString();
	}

}
