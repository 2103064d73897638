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

	public final void onComplete(JSONObject jsonobject)
	{
		String openId = "";
        String expiresIn = "";
        String accessToken = "";
        try
        {
            openId = jsonobject.getString("openid");
            expiresIn = jsonobject.getString("expires_in");
            accessToken = jsonobject.getString("access_token");
            
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            Toast.makeText(activity, "QQ授权失败", Toast.LENGTH_SHORT).show();
            return;
        }
        AccountStore.saveOAuthToken(openId, expiresIn, accessToken, activity);
        (new ThirdPartyLoginTask(activity)).execute(new String[] {
            "qq", jsonobject.toString(), openId
        });
	}

	public final void onError(UiError uierror)
	{
		Toast.makeText(activity, (new StringBuilder("QQ授权失败")).append(uierror.toString()).toString(), Toast.LENGTH_SHORT).show();
	}
}
