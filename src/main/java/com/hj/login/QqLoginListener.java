/*
 * QQ button handler that hides the soft keyboard, creates a new Tencent instance stored on the
 * activity, and starts login with scope "all" and a QqAuthListener. Storing the instance makes
 * LoginActivity.onActivityResult route later results through Tencent first.
 */
package com.hj.login;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.tauth.Tencent;

final class QqLoginListener
	implements android.view.View.OnClickListener
{
	final LoginActivity activity;

	QqLoginListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	public final void onClick(View view)
	{
		InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		activity.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		activity.tencent.login(activity, "all", new QqAuthListener(activity));
	}
}
