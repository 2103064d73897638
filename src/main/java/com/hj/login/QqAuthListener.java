/*
 * Receives the QQ authorization result. On completion it reads openid, expires_in and
 * access_token, stores them through AccountStore, and starts ThirdPartyLoginTask. A missing field
 * shows a failure toast, errors show the same toast with details, and cancel does nothing.
 */
package com.hj.login;

import android.widget.Toast;

import com.hj.login.utils.AccountStore;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

final class QqAuthListener
	implements IUiListener
{
	final LoginActivity activity;
	
	QqAuthListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	public final void onCancel()
	{
	}

	public final void onComplete(JSONObject response)
	{
		String openId = "";
        String expiresIn = "";
        String accessToken = "";
        try
        {
            openId = response.getString("openid");
            expiresIn = response.getString("expires_in");
            accessToken = response.getString("access_token");
            
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            Toast.makeText(activity, "QQ授权失败", Toast.LENGTH_SHORT).show();
            // Returns before anything is stored, so a response missing any of the three fields
            // saves no token.
            return;
        }
        AccountStore.saveOAuthToken(openId, expiresIn, accessToken, activity);
        (new ThirdPartyLoginTask(activity)).execute(new String[] {
            "qq", response.toString(), openId
        });
	}

	public final void onError(UiError error)
	{
		Toast.makeText(activity, "QQ授权失败" + error, Toast.LENGTH_SHORT).show();
	}
}
