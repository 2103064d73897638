/*
 * Runs password login in the background. onPreExecute shows the shared dialog, doInBackground
 * calls LoginActivity.login with [username, password], and onPostExecute maps the returned uid
 * string either to a toast or to a stored login followed by finishWithResult.
 */
package com.hj.login;

import android.os.AsyncTask;
import android.widget.Toast;

import com.hj.login.utils.AccountStore;

public final class LoginTask extends AsyncTask
{

	final LoginActivity activity;

	public LoginTask(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	protected final Object doInBackground(Object[] credentials)
	{
        return activity.login((String) credentials[0], (String) credentials[1]);
	}

	protected final void onPostExecute(Object result)
	{
		String uid = (String) result;
		activity.progressDialog.dismiss();
		// "0" means the credentials were rejected and "-1" means the request failed; any other
		// value is taken as the uid. The password is stored along with the remember checkbox
		// state.
		if (String.valueOf(0).equals(uid))
			Toast.makeText(activity, "用户名和密码不匹配", Toast.LENGTH_SHORT).show();
		else if (String.valueOf(-1).equals(uid))
			Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show();
		else
		{
			AccountStore.saveLogin(activity.username, uid, activity.password, activity.rememberCheckBox.isChecked(), activity);
			activity.finishWithResult();
		}
	}

	protected final void onPreExecute()
	{
		activity.progressDialog.show();
	}
}
