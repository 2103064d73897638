/*
 * When Enter is pressed in the username field, the listener moves focus to the password field on
 * key-up only. It returns false so the key still reaches the field's own handling.
 */
package com.hj.login;

import android.view.KeyEvent;
import android.view.View;

final class UsernameKeyListener
	implements android.view.View.OnKeyListener
{
	final LoginActivity activity;
	
	UsernameKeyListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	public final boolean onKey(View view, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
		{
			activity.passwordInput.requestFocus();
		}
		return false;
	}
}
