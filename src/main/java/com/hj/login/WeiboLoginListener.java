/*
 * Weibo button handler that hides the soft keyboard, gets a Weibo instance from the app key and
 * redirect URL, stores it with a new SsoHandler on the activity, and starts authorization with
 * WeiboLoginAuthListener. The SSO result reaches ssoHandler only through the last branch of
 * LoginActivity.onActivityResult.
 */
package com.hj.login;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

final class WeiboLoginListener
	implements android.view.View.OnClickListener
{
	final LoginActivity activity;

	WeiboLoginListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	public final void onClick(View view)
	{
		InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		String APP_KEY="YOUR_WEIBO_APP_KEY";
		String REDIRECT_URL="http://www.langportal.example";
		
		activity.weibo = Weibo.getInstance(APP_KEY, REDIRECT_URL);
		// The handler is kept on the activity because onActivityResult needs it to deliver
		// authorizeCallBack.
		activity.ssoHandler = new SsoHandler(activity, activity.weibo);
		activity.ssoHandler.authorize(new WeiboLoginAuthListener(activity));
	}
}
