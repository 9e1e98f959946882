/*
 * Maps an in-app billing response code to readable text by indexing one of two fixed arrays. Any
 * code outside both ranges falls back to a generic text that includes the code.
 */
package com.payment.util;

/**
 * Texts for in-app billing response codes: the Play billing codes 0..8 and the helper's own
 * codes -1000..-1010.
 */
public class IabHelper {

	private static final String[] BILLING_DESCRIPTIONS = {
			"OK",
			"User cancelled",
			"Billing service unavailable",
			"Billing unavailable for this API version",
			"Item unavailable",
			"Developer error: invalid arguments",
			"Error during the billing operation",
			"Item already owned",
			"Item not owned" };

	private static final String[] HELPER_DESCRIPTIONS = {
			"Billing helper error",
			"Remote exception while talking to the billing service",
			"Bad response from the billing service",
			"Purchase signature verification failed",
			"Could not send the purchase intent",
			"User cancelled the purchase",
			"Unknown purchase response",
			"Missing purchase token",
			"Unknown billing error",
			"Subscriptions not available",
			"Invalid consumption attempt" };

	public static String getResponseDesc(int code) {
		if (code >= 0 && code < BILLING_DESCRIPTIONS.length) {
			return BILLING_DESCRIPTIONS[code];
		}
		if (code <= -1000 && code > -1000 - HELPER_DESCRIPTIONS.length) {
			// Helper codes count down from -1000, so -1000 - code turns them into indexes. -1000
			// gives 0, -1005 gives 5 ("User cancelled the purchase"), and -1010 gives the last
			// index, 10.
			return HELPER_DESCRIPTIONS[-1000 - code];
		}
		// Any other code, such as 9 or -999, gets a text like "Unknown response code: 9".
		return "Unknown response code: " + code;
	}
}
