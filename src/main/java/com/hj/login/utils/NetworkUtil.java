package com.hj.login.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hj.bwfy1.core.StateDrawableFactory;
import com.hzj.beiwaifayu.R;

public final class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// The title bar's back button: go_back, go_back2 while pressed
	public static Drawable getBackButtonBackground(Context context) {
		return StateDrawableFactory.createStateDrawable(context,
				R.drawable.go_back, R.drawable.go_back2);
	}
}
