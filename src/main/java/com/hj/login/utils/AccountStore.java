/*
 * Static helpers over the private "login" preferences file. Every write commits at once, and every
 * read falls back to an empty string or false when nothing was saved. The account history is one
 * comma-joined string: the caller reads it with getSavedAccounts and passes it back into
 * saveAccountHistory.
 */
package com.hj.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account, the remembered password, the names used before and the third-party
 * token, kept in one preferences file.
 */
public final class AccountStore {
	private static final String PREFS = "login";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveLogin(String username, String uid, String password,
			boolean remember, Context context) {
		// commit writes to storage before it returns, so the values survive even if the process
		// ends right after.
		prefs(context).edit()
				.putString("username", username)
				.putString("uid", uid)
				.putString("password", remember ? password : "")
				.putBoolean("remember", remember)
				.commit();
	}

	public static String getUsername(Context context) {
		return prefs(context).getString("username", "");
	}

	public static String getUserId(Context context) {
		return prefs(context).getString("uid", "");
	}

	// saveLogin keeps the password only when it is to be remembered
	public static String getPassword(Context context) {
		return prefs(context).getString("password", "");
	}

	public static boolean isRemember(Context context) {
		return prefs(context).getBoolean("remember", false);
	}

	/**
	 * Overwrites any token saved before, and nothing in this class reads these three values back.
	 */
	public static void saveOAuthToken(String openId, String expiresIn,
			String accessToken, Context context) {
		prefs(context).edit()
				.putString("openid", openId)
				.putString("expires_in", expiresIn)
				.putString("access_token", accessToken)
				.commit();
	}

	public static String getSavedAccounts(Context context) {
		return prefs(context).getString("accounts", "");
	}

	// Adds the name to the comma-separated list of names once
	public static void saveAccountHistory(String savedAccounts, String username,
			Context context) {
		String accounts;
		// Example: with "a,b" saved, adding "b" changes nothing and adding "c" stores "a,b,c".
		// With nothing saved yet, the list becomes just the name.
		if (savedAccounts == null || "".equals(savedAccounts)) {
			accounts = username;
		} else {
			// Matching is exact and case-sensitive.
			for (String name : savedAccounts.split(",")) {
				if (name.equals(username)) {
					return;
				}
			}
			accounts = savedAccounts + "," + username;
		}
		prefs(context).edit().putString("accounts", accounts).commit();
	}
}
