package com.hj.login;

import android.view.View;

final class RegisterBackListener implements View.OnClickListener {
	final RegisterActivity activity;

	RegisterBackListener(RegisterActivity loginactivity) {
		activity = loginactivity;
	}

	@Override
	public final void onClick(View paramAnonymousView) {
		activity.finish();
	}
}
