// Stand-in for the app exchange (ads and "more apps") SDK: puts a blank placeholder ad into a
// layout, and makes a view open the list of the apps that ExchangeDataService holds.
package com.umeng.xp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.xp.controller.ExchangeDataService;

public class ExchangeViewManager {
	private final Context context;
	private final ExchangeDataService dataService;

	public ExchangeViewManager(Context context, ExchangeDataService dataService) {
		this.context = context;
		this.dataService = dataService;
	}

	/** Adds the banner to layout; the service's listener, set after this call, hears the ad count. */
	public void addView(ViewGroup layout, int style, String... keywords) {
		final int count = ExchangeDataService.apps.length;
		if (count > 0) {
			TextView ad = new TextView(context);
			ad.setText("广告");
			ad.setGravity(Gravity.CENTER);
			ad.setTextColor(Color.DKGRAY);
			ad.setBackgroundColor(Color.LTGRAY);
			// Below the layout's own views, so a close button stays on top.
			layout.addView(ad, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (dataService.initializeListener != null) {
					dataService.initializeListener.onReceived(count);
				}
			}
		});
	}

	/** Shows the drawable on view; a click on it opens the "more apps" list. No view, nothing to do. */
	public void addView(int style, View view, Drawable drawable) {
		if (view == null) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		}
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("更多应用");
				if (ExchangeDataService.apps.length > 0) {
					builder.setItems(ExchangeDataService.apps, null);
				} else {
					builder.setMessage("暂无推荐");
				}
				builder.setNegativeButton("返回", null).show();
			}
		});
	}
}
