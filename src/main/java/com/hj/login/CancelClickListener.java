/*
 * Click handler that closes the login screen through LoginActivity.finishWithResult, so the caller
 * still receives the current lastResult code.
 */
package com.hj.login;

import android.view.View;

final class CancelClickListener
	implements android.view.View.OnClickListener
{
	final LoginActivity activity;

	CancelClickListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	public final void onClick(View view)
	{
		activity.finishWithResult();
	}
}
