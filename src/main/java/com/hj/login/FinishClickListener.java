/*
 * Navigation back-button handler that ends LoginActivity through finishWithResult, so the caller
 * still gets the lastResult code.
 */
package com.hj.login;

import android.view.View;

final class FinishClickListener implements View.OnClickListener
{
	final LoginActivity activity;

	FinishClickListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	public final void onClick(View view)
	{
		activity.finishWithResult();
	}
}
