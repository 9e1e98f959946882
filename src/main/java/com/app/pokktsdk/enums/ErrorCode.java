/*
 * Fixed error messages for SDK setup and runtime failures. getErrorDescription returns the text
 * given with each constant, which names the missing setting, permission or service.
 */
package com.app.pokktsdk.enums;

public enum ErrorCode {
	/**
	 * Both credential messages ask for the value to be set before initialising.
	 */
	ERROR_APPLICATION_ID("Application id is missing. Set it before initialising Tellalin."),
	ERROR_SECURITY_KEY("Security key is missing. Set it before initialising Tellalin."),
	ERROR_TELLALIN_UNINITIALIZED("Tellalin is not initialised. Call initTellalin first."),
	ERROR_NO_CONNECTION("No internet connection available."),
	ERROR_DATABASE_OPEN("Could not open the Tellalin database."),
	ERROR_GOOGLEPLAY_API_EXCEPTION("Google Play services are not available on this device."),
	/**
	 * The five PERMISSSION_ERROR constants each name the manifest permission to add, in its full
	 * android.permission form.
	 */
	PERMISSSION_ERROR_INTERNET("Permission android.permission.INTERNET is missing in the manifest."),
	PERMISSSION_ERROR_READ_PHONE_STATE("Permission android.permission.READ_PHONE_STATE is missing in the manifest."),
	PERMISSSION_ERROR_ACCESS_NETWORK_STATE("Permission android.permission.ACCESS_NETWORK_STATE is missing in the manifest."),
	PERMISSSION_ERROR_WAKE_LOCK("Permission android.permission.WAKE_LOCK is missing in the manifest."),
	PERMISSSION_ERROR_WRITE_EXTERNAL_STORAGE("Permission android.permission.WRITE_EXTERNAL_STORAGE is missing in the manifest.");

	private final String errorDescription;

	ErrorCode(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public String getErrorDescription() {
		return errorDescription;
	}
}
