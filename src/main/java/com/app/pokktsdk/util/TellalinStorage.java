package com.app.pokktsdk.util;

import android.content.Context;

import com.app.pokktsdk.model.Store;
import com.app.pokktsdk.model.UserDetails;

/**
 * Entry point to the SDK's stored settings and user details.
 */
public class TellalinStorage {

	public static Store getStore(Context context) {
		return Store.getInstance(context);
	}

	public static UserDetails getUserDetails(Context context) {
		// Builds a new UserDetails on every call.
		return new UserDetails(context);
	}
}
