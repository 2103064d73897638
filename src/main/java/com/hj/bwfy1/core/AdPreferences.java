/*
 * Stores the ad date as a string in a private preferences file that is opened lazily. The handle
 * is cached in a static field, so every later call reuses the preferences from the first Context
 * passed in.
 */
package com.hj.bwfy1.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class AdPreferences {
	private static SharedPreferences prefs;

	private static void initPrefs(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("key", Context.MODE_PRIVATE);
		}
	}

	public static String getAdDate(Context context) {
		initPrefs(context);

		// Before any date is stored this returns 20000101.
		return prefs.getString("ad_date", "20000101");
	}

	public static void setAdDate(String date, Context context) {
		initPrefs(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ad_date", date);
		editor.commit();
	}
}
