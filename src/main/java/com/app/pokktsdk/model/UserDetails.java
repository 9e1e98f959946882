/*
 * Stores each profile field as one string under its own key in the private "tellalin_user_details"
 * preferences. Every getter reads through get and every setter writes through set, so this object
 * caches nothing. Instances opened on the same file in one process see each other's writes.
 */
package com.app.pokktsdk.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's profile as the publisher last set it, kept in its own preferences file; unset
 * values read as empty strings.
 */
public class UserDetails {

	/**
	 * These key strings are the names the values are stored under; renaming one leaves values
	 * saved under the old name unread.
	 */
	private static final String NAME = "name";
	private static final String AGE = "age";
	private static final String SEX = "sex";
	private static final String LOCATION = "location";
	private static final String MARITAL_STATUS = "marital_status";
	private static final String BIRTHDAY = "birthday";
	private static final String FACEBOOK_ID = "facebook_id";
	private static final String TWITTER_HANDLE = "twitter_handle";
	/**
	 * Some public method names differ from their keys: getFacebookID uses "facebook_id",
	 * getEducationInformation uses "education" and getEmploymentStatus uses "employment".
	 */
	private static final String EDUCATION = "education";
	private static final String NATIONALITY = "nationality";
	private static final String EMPLOYMENT = "employment";

	private final SharedPreferences pref;

	public UserDetails(Context context) {
		pref = context.getSharedPreferences("tellalin_user_details", Context.MODE_PRIVATE);
	}

	private String get(String key) {
		return pref.getString(key, "");
	}

	private void set(String key, String value) {
		// commit writes to disk before returning, on the calling thread, and each setter commits
		// on its own, so filling all eleven fields writes eleven times. A null value removes the
		// key, after which the getter returns "".
		pref.edit().putString(key, value).commit();
	}

	public String getName() {
		return get(NAME);
	}

	public void setName(String value) {
		set(NAME, value);
	}

	public String getAge() {
		return get(AGE);
	}

	public void setAge(String value) {
		set(AGE, value);
	}

	public String getSex() {
		return get(SEX);
	}

	public void setSex(String value) {
		set(SEX, value);
	}

	public String getLocation() {
		return get(LOCATION);
	}

	public void setLocation(String value) {
		set(LOCATION, value);
	}

	public String getMaritalStatus() {
		return get(MARITAL_STATUS);
	}

	public void setMaritalStatus(String value) {
		set(MARITAL_STATUS, value);
	}

	public String getBirthday() {
		return get(BIRTHDAY);
	}

	public void setBirthday(String value) {
		set(BIRTHDAY, value);
	}

	public String getFacebookID() {
		return get(FACEBOOK_ID);
	}

	public void setFacebookID(String value) {
		set(FACEBOOK_ID, value);
	}

	public String getTwitterHandle() {
		return get(TWITTER_HANDLE);
	}

	public void setTwitterHandle(String value) {
		set(TWITTER_HANDLE, value);
	}

	public String getEducationInformation() {
		return get(EDUCATION);
	}

	public void setEducationInformation(String value) {
		set(EDUCATION, value);
	}

	public String getNationality() {
		return get(NATIONALITY);
	}

	public void setNationality(String value) {
		set(NATIONALITY, value);
	}

	public String getEmploymentStatus() {
		return get(EMPLOYMENT);
	}

	public void setEmploymentStatus(String value) {
		set(EMPLOYMENT, value);
	}
}
