/*
 * Checks IabResult: the message is the given text followed by the response code's description in
 * brackets, or the description alone when the text is null or blank. Unlisted codes read "Unknown
 * response code: n".
 */
package com.payment.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IabResultTest {

	@Test
	public void theTextJoinsTheMessageAndTheCodesDescription() {
		assertEquals("Purchase failed (response: User cancelled)", new IabResult(1, "Purchase failed").getMessage());
		// A blank text counts as none, so toString shows only the description after its
		// "IabResult: " prefix.
		assertEquals("IabResult: Invalid consumption attempt", new IabResult(-1010, " ").toString());
		assertEquals("Item not owned", new IabResult(8, null).getMessage());
		assertEquals("Unknown response code: 9", new IabResult(9, null).getMessage());
	}

	@Test
	public void onlyZeroIsASuccess() {
		assertTrue(new IabResult(0, "ok").isSuccess());
		for (int code : new int[] { 1, -1, -1000 }) {
			assertFalse(new IabResult(code, "x").isSuccess());
			assertTrue(new IabResult(code, "x").isFailure());
		}
	}
}
