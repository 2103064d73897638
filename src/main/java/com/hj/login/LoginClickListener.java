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
		boolean flag = true;
		if (!NetworkUtil.isNetworkAvailable(activity))
		{
			flag = false;
			String s2 = "没有连接网络";
			Toast.makeText(activity, s2, Toast.LENGTH_SHORT).show();
		}
		else
		{
			activity.username = activity.usernameInput.getText().toString().trim();
			activity.password = activity.passwordInput.getText().toString().trim();
			if( (activity.username == null || "".equals(activity.username.trim())) )
			{
				flag =false ; 
				activity.errorMessage = activity.getString(R.string.username_bank);
			}
			else if(activity.password == null || "".equals(activity.password.trim()) )
			{
				flag = false;
				activity.errorMessage = activity.getString(R.string.userpwd_bank);
			}
			else if(activity.username.length() > 60 || activity.username.length() <= 0)
			{
				flag = false;
				activity.errorMessage = activity.getString(R.string.username_format);
			}
			else if(activity.password.length() > 60 || activity.password.length() <= 0)
			{
				flag = false;
				activity.errorMessage = activity.getString(R.string.userpwd_format);
			}
			if(! flag )
			{
				Toast.makeText(activity, activity.errorMessage, Toast.LENGTH_SHORT).show();
			}
			else
			{
				(new LoginTask(activity)).execute(new String[] {
                    activity.username, activity.password
                });
				AccountStore.saveAccountHistory(activity.savedAccounts, activity.username, activity);
			}
		}
	}
}
