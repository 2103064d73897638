/*
 * Stateless static checks on the device: whether a network is connected, which type it is, and
 * whether external storage is mounted. The text sizes are picked from AppConfig.screenWidth
 * through one shared step table.
 */
package com.hj.bwfy1.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Network and storage checks, and the text sizes (sp) that step with the screen width.
 */
public final class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A known network that is not yet connected, such as one still connecting, counts as
		// unavailable.
		return info != null && info.isConnected();
	}

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The active network's type name, such as "WIFI" or "MOBILE", or "none". */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null ? "none" : info.getTypeName();
	}

	public static int getTabTextSize() {
		return stepByWidth(new int[]{12, 14, 16, 17, 18, 20});
	}

	public static int getDefaultTextSize() {
		return stepByWidth(new int[]{12, 14, 16, 17, 18, 20});
	}

	public static int getTextSize() {
		return stepByWidth(new int[]{14, 16, 18, 19, 20, 22});
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service, both callers treat the device as having no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	// The same width steps as SettingDialog's default line spacing: 240, 320, 480, 540, 800.
	private static int stepByWidth(int[] sizes) {
		int width = AppConfig.screenWidth;
		int[] steps = {240, 320, 480, 540, 800};
		// The first step at or above the width picks the size, so a width of 480 gives index 2 and
		// 18sp from getTextSize. Any width over 800 falls to the sixth entry, so every table needs
		// one more size than there are steps.
		for (int i = 0; i < steps.length; i++) {
			if (width <= steps[i])
				return sizes[i];
		}
		return sizes[steps.length];
	}
}
