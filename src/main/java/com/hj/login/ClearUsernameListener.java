/*
 * Click handler that empties the username field of the owning LoginActivity, leaving the password
 * field and saved account history untouched.
 */
package com.hj.login;

import android.view.View;

final class ClearUsernameListener
	implements android.view.View.OnClickListener
{
	final LoginActivity activity;

	ClearUsernameListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	public final void onClick(View view)
	{
		activity.usernameInput.setText("");
	}
}
