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

	public final boolean onKey(View view, int i, KeyEvent keyevent)
	{
		if (i == 66)
		{
			if (keyevent.getAction() == 1)
				activity.loginButton.performClick();
		}
		return false;
	}
}
