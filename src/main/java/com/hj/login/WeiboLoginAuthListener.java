/*
 * Receives the outcome of the Weibo authorization dialog for LoginActivity. On success it hands
 * the whole result to ThirdPartyLoginTask for the server sign-in, and on an error it shows a
 * toast. Cancel or an SDK exception does nothing and shows no message.
 */
package com.hj.login;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.hj.login.utils.AccountStore;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

final class WeiboLoginAuthListener
	implements WeiboAuthListener
{
	final LoginActivity activity;
	
	WeiboLoginAuthListener(LoginActivity loginactivity)
	{
		activity = loginactivity;
	}

	public final void onCancel()
	{
	}

	public final void onComplete(Bundle bundle)
	{
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        
        String uid = bundle.getString("uid");
        AccountStore.saveOAuthToken("", bundle.getString("access_token"), bundle.getString("expires_in"), activity);
        JSONObject jsonObj = new JSONObject();
        // Every bundle value is read as a string and copied into one JSON object, so the server
        // receives the whole authorization result. That JSON goes to ThirdPartyLoginTask along
        // with "sina" and the uid.
        for(String key : bundle.keySet()){
            try {
                jsonObj.put(key, bundle.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        (new ThirdPartyLoginTask(activity)).execute(new String[] {
            "sina", jsonObj.toString(), uid
        });
	}

	public final void onError(WeiboDialogError error)
	{
		Toast.makeText(activity, "新浪授权失败", Toast.LENGTH_SHORT).show();
	}

	public final void onWeiboException(WeiboException e)
	{
	}
}
