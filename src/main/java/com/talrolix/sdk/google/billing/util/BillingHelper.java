/*
 * Offers a static logWarn hook taking a tag and warning text.
 */
package com.talrolix.sdk.google.billing.util;

public class BillingHelper {

	public static void logWarn(String TAG, String warning) {
	}
}
