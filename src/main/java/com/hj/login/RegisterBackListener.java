/*
 * Navigation back-button handler that finishes RegisterActivity, keeping whatever result the web
 * client has already set.
 */
package com.hj.login;

import android.view.View;

final class RegisterBackListener implements View.OnClickListener {
	final RegisterActivity activity;

	RegisterBackListener(RegisterActivity registerActivity) {
		activity = registerActivity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
