/*
 * Carries the SDK settings as a plain bean: each setter stores its argument as given and each
 * getter returns it, with no checks or trimming. A later null therefore replaces any initial
 * value. Every field is a String, primitive or enum, which lets the whole object serialize. The
 * fields fall into credentials, video playback options, the offerwall asset, the analytics choice
 * and keys, and the user profile.
 */
package com.app.pokktsdk;

import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.enums.PokktIntegrationType;

import java.io.Serializable;

/**
 * Settings of the SDK, passed to every call and between activities as a Serializable extra.
 * Unset strings are null (the offerwall asset value is empty); skipping is allowed, auto-caching
 * is off and analytics are off until chosen.
 */
public class TellalinConfig implements Serializable {

	/**
	 * Changing this number makes configs serialized under the old number fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String applicationId;
	private String securityKey;
	/**
	 * Enums serialize by constant name, so renaming a PokktIntegrationType constant stops configs
	 * serialized before the rename from reading back. Passing null to setIntegrationType stores
	 * null, and the getter then returns null even though the field starts at INTEGRATION_TYPE_ALL.
	 */
	private PokktIntegrationType integrationType = PokktIntegrationType.INTEGRATION_TYPE_ALL;
	private boolean autoCacheVideo;
	private boolean skipEnabled = true;
	/**
	 * Zero until set; this class attaches no unit or range to it, and negative values are stored
	 * unchanged.
	 */
	private int defaultSkipTime;
	private String customSkipMessage;
	private boolean backButtonDisabled;
	private boolean closeOnSuccessFlag;
	private boolean incentivised;
	private String screenName;
	/**
	 * Calling setOfferWallAssetValue(null) replaces this empty default with null.
	 */
	private String offerWallAssetValue = "";
	private AnalyticsType selectedAnalyticsType;
	/**
	 * Each library key is read by its delegate's init: googleAnalyticsID by
	 * GoogleAnalyticsDelegate, mixPanelProjectToken by MixPanelAnalyticsDelegate and
	 * flurryApplicationKey by FlurryAnalyticsDelegate.
	 */
	private String googleAnalyticsID;
	private String mixPanelProjectToken;
	private String flurryApplicationKey;
	/**
	 * thirdPartyUserId, emailAddress, mobileNo and maturityRating have no counterpart among the
	 * keys UserDetails stores.
	 */
	private String thirdPartyUserId;
	private String emailAddress;
	private String mobileNo;
	private String maturityRating;
	/**
	 * The fields from name to employment match the eleven keys UserDetails keeps.
	 */
	private String name;
	/**
	 * Age is held as text like the other fields; nothing here parses it, so any string is
	 * accepted.
	 */
	private String age;
	private String sex;
	private String birthday;
	private String location;
	private String maritalStatus;
	private String facebookId;
	private String twitterHandle;
	private String education;
	private String nationality;
	private String employment;

	public String getApplicationId() {
		return applicationId;
	}

	/**
	 * Stored as given, so an id with stray spaces keeps them.
	 */
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getSecurityKey() {
		return securityKey;
	}

	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
	}

	public PokktIntegrationType getIntegrationType() {
		return integrationType;
	}

	public void setIntegrationType(PokktIntegrationType integrationType) {
		this.integrationType = integrationType;
	}

	public boolean isAutoCacheVideo() {
		return autoCacheVideo;
	}

	public void setAutoCacheVideo(boolean autoCacheVideo) {
		this.autoCacheVideo = autoCacheVideo;
	}

	public boolean isSkipEnabled() {
		return skipEnabled;
	}

	/**
	 * Independent of defaultSkipTime and customSkipMessage; turning skipping off leaves those
	 * values in place.
	 */
	public void setSkipEnabled(boolean skipEnabled) {
		this.skipEnabled = skipEnabled;
	}

	public int getDefaultSkipTime() {
		return defaultSkipTime;
	}

	public void setDefaultSkipTime(int defaultSkipTime) {
		this.defaultSkipTime = defaultSkipTime;
	}

	public String getCustomSkipMessage() {
		return customSkipMessage;
	}

	public void setCustomSkipMessage(String customSkipMessage) {
		this.customSkipMessage = customSkipMessage;
	}

	public boolean isBackButtonDisabled() {
		return backButtonDisabled;
	}

	public void setBackButtonDisabled(boolean backButtonDisabled) {
		this.backButtonDisabled = backButtonDisabled;
	}

	public boolean isCloseOnSuccessFlag() {
		return closeOnSuccessFlag;
	}

	public void setCloseOnSuccessFlag(boolean closeOnSuccessFlag) {
		this.closeOnSuccessFlag = closeOnSuccessFlag;
	}

	public boolean isIncentivised() {
		return incentivised;
	}

	public void setIncentivised(boolean incentivised) {
		this.incentivised = incentivised;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getOfferWallAssetValue() {
		return offerWallAssetValue;
	}

	public void setOfferWallAssetValue(String offerWallAssetValue) {
		this.offerWallAssetValue = offerWallAssetValue;
	}

	public AnalyticsType getSelectedAnalyticsType() {
		return selectedAnalyticsType;
	}

	/**
	 * Stores only the choice; the matching library key must be set through its own setter.
	 */
	public void setSelectedAnalyticsType(AnalyticsType selectedAnalyticsType) {
		this.selectedAnalyticsType = selectedAnalyticsType;
	}

	public String getGoogleAnalyticsID() {
		return googleAnalyticsID;
	}

	public void setGoogleAnalyticsID(String googleAnalyticsID) {
		this.googleAnalyticsID = googleAnalyticsID;
	}

	public String getMixPanelProjectToken() {
		return mixPanelProjectToken;
	}

	public void setMixPanelProjectToken(String mixPanelProjectToken) {
		this.mixPanelProjectToken = mixPanelProjectToken;
	}

	public String getFlurryApplicationKey() {
		return flurryApplicationKey;
	}

	/**
	 * A null key here is passed straight to FlurryAgent.init by FlurryAnalyticsDelegate.
	 */
	public void setFlurryApplicationKey(String flurryApplicationKey) {
		this.flurryApplicationKey = flurryApplicationKey;
	}

	public String getThirdPartyUserId() {
		return thirdPartyUserId;
	}

	public void setThirdPartyUserId(String thirdPartyUserId) {
		this.thirdPartyUserId = thirdPartyUserId;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getMaturityRating() {
		return maturityRating;
	}

	public void setMaturityRating(String maturityRating) {
		this.maturityRating = maturityRating;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getTwitterHandle() {
		return twitterHandle;
	}

	public void setTwitterHandle(String twitterHandle) {
		this.twitterHandle = twitterHandle;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getEmployment() {
		return employment;
	}

	public void setEmployment(String employment) {
		this.employment = employment;
	}
}
