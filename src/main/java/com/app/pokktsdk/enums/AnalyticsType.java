package com.app.pokktsdk.enums;

/**
 * Analytics library chosen by the game; the constant names are the strings native code sends.
 */
public enum AnalyticsType {
	/**
	 * Renaming a constant changes the string native code must send.
	 */
	MIXPANEL, FLURRY, GOOGLE_ANALYTICS
}
