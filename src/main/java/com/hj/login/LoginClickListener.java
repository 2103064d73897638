/*
 * Login button handler that checks connectivity, reads and trims both fields into the activity,
 * and validates them. It either shows a toast for the first failed rule, or starts LoginTask with
 * the credentials and records the username in the account history.
 */
package com.hj.login;

import android.view.View;
import android.widget.Toast;

import com.hj.login.utils.AccountStore;
import com.hj.login.utils.NetworkUtil;
import com.hzj.beiwaifayu.R;

final class LoginClickListener
	implements android.view.View.OnClickListener
{
	final LoginActivity activity;

	LoginClickListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	public final void onClick(View view)
	{
		// Checks run in a fixed order (empty username, empty password, username over 60 chars,
		// password over 60 chars), and only the first failure sets errorMessage.
		boolean valid = true;
		if (!NetworkUtil.isNetworkAvailable(activity))
		{
			valid = false;
			Toast.makeText(activity, "没有连接网络", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The values are trimmed, so whitespace-only input counts as empty: for example "  "
			// becomes "" and gives the username_bank message.
			activity.username = activity.usernameInput.getText().toString().trim();
			activity.password = activity.passwordInput.getText().toString().trim();
			if( (activity.username == null || "".equals(activity.username.trim())) )
			{
				valid = false; 
				activity.errorMessage = activity.getString(R.string.username_bank);
			}
			else if(activity.password == null || "".equals(activity.password.trim()) )
			{
				valid = false;
				activity.errorMessage = activity.getString(R.string.userpwd_bank);
			}
			else if(activity.username.length() > 60 || activity.username.length() <= 0)
			{
				valid = false;
				activity.errorMessage = activity.getString(R.string.username_format);
			}
			else if(activity.password.length() > 60 || activity.password.length() <= 0)
			{
				valid = false;
				activity.errorMessage = activity.getString(R.string.userpwd_format);
			}
			if(! valid )
			{
				Toast.makeText(activity, activity.errorMessage, Toast.LENGTH_SHORT).show();
			}
			else
			{
				(new LoginTask(activity)).execute(new String[] {
                    activity.username, activity.password
                });
				// Called right after the task starts, before the server's answer is known.
				AccountStore.saveAccountHistory(activity.savedAccounts, activity.username, activity);
			}
		}
	}
}
