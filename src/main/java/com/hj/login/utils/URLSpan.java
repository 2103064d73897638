/*
 * A span for clickable text that keeps its address and context. When the link is tapped, it asks
 * the system for any activity that can view that address.
 */
package com.hj.login.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

// A link that opens its address in the browser
public class URLSpan extends ClickableSpan {
	private final String url;
	private final Context context;

	public URLSpan(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
