/*
 * When Enter is pressed in the password field, the listener clicks the login button on key-up
 * only, so one press starts one login. It returns false so the field still handles the key.
 */
package com.hj.login;

import android.view.KeyEvent;
import android.view.View;

final class PasswordKeyListener
	implements android.view.View.OnKeyListener
{
	final LoginActivity activity;
	
	PasswordKeyListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	public final boolean onKey(View view, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			if (event.getAction() == KeyEvent.ACTION_UP)
				activity.loginButton.performClick();
		}
		return false;
	}
}
