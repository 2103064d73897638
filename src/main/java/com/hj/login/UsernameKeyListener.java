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

	public final boolean onKey(View view, int i, KeyEvent keyevent)
	{
		View view1;
		if (i == 66 && keyevent.getAction() == 1)
		{
			view1 = activity.passwordInput;
			view1.requestFocus();
		}
		return false;
	}
}
