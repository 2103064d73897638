/*
 * Receives the exchange ad count after loading. It shows the banner container when ads arrived and
 * none was shown today, and hides it with GONE when none arrived.
 */
package com.hj.bwfy1.core;

import android.view.View;
import android.view.ViewGroup;

import com.umeng.xp.controller.XpListenersCenter;

final class AdVisibilityListener implements XpListenersCenter.InitializeListener {
	final AdBanner adBanner;
	final ViewGroup adView;

	AdVisibilityListener(AdBanner banner, ViewGroup view) {
		adBanner = banner;
		adView = view;
	}

	public final void onReceived(int size) {
		if (size > 0) {
			// With ads but one already shown today, visibility is left as it was.
			if (!adBanner.isAdShownToday()) {
				adView.setVisibility(View.VISIBLE);
			}
		} else {
			adView.setVisibility(View.GONE);
		}
	}

	public final void onStartRequestData(int size) {
	}
}
