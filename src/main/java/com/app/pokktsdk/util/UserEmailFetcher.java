package com.app.pokktsdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.app.pokktsdk.exceptions.PokktRuntimeException;

public class UserEmailFetcher {

	/**
	 * The name of the first Google account, which is its email address; null when there is none.
	 */
	public static String getEmail(Context context) throws PokktRuntimeException {
		try {
			// Only "com.google" accounts are read. The first one AccountManager returns is used.
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			return accounts.length > 0 ? accounts[0].name : null;
		} catch (SecurityException e) {
			// null means there is no account; this exception means the accounts could not be read.
			throw new PokktRuntimeException("GET_ACCOUNTS permission is needed to read the user's email");
		}
	}
}
