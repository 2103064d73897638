/*
 * Register button handler. With a network connection it opens RegisterActivity under request code
 * 1, which LoginActivity.onActivityResult matches to fill in the new username; without one it only
 * shows a toast.
 */
package com.hj.login;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.hj.login.utils.NetworkUtil;

final class RegisterClickListener implements View.OnClickListener
{
	final LoginActivity activity;

	RegisterClickListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	public final void onClick(View view)
	{
		if (!NetworkUtil.isNetworkAvailable(this.activity))
		{
			Toast.makeText(this.activity, "没有连接网络", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent(this.activity, RegisterActivity.class);
			this.activity.startActivityForResult(intent, 1);
		}	
		
	}
}
