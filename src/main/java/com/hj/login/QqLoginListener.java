package com.hj.login;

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
		InputMethodManager inputmethodmanager = (InputMethodManager)activity.getSystemService("input_method");
		inputmethodmanager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
		
		activity.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		activity.tencent.login(activity, "all", new QqAuthListener(activity));
	}
}
