/*
 * Login-side wrappers over the shelf code. The network check delegates as it is, and the back
 * button background is built fresh on each call from two drawables.
 */
package com.hj.login.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.hj.bwfy1.core.StateDrawableFactory;
import com.hzj.beiwaifayu.R;

public final class NetworkUtil {

	// The same check as the shelf's
	public static boolean isNetworkAvailable(Context context) {
		return com.hj.bwfy1.core.NetworkUtil.isNetworkAvailable(context);
	}

	// The title bar's back button: go_back, go_back2 while pressed
	public static Drawable getBackButtonBackground(Context context) {
		return StateDrawableFactory.createStateDrawable(context,
				R.drawable.go_back, R.drawable.go_back2);
	}
}
