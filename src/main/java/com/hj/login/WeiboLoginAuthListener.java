package com.hj.login;

import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.hj.login.utils.AccountStore;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.util.Iterator;
import java.util.Set;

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
        InputMethodManager inputmethodmanager = (InputMethodManager)activity.getSystemService("input_method");
        inputmethodmanager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
        
        String uid = bundle.getString("uid");
        AccountStore.saveOAuthToken("", bundle.getString("access_token"), bundle.getString("expires_in"), activity);
        Set set = bundle.keySet();
        JSONObject jsonObj = new JSONObject();
        for(Iterator iterator = set.iterator(); iterator.hasNext();){
            
            String key =(String)iterator.next();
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

	public final void onError(WeiboDialogError weibodialogerror)
	{
		Toast.makeText(activity, "新浪授权失败", Toast.LENGTH_SHORT).show();
	}

	public final void onWeiboException(WeiboException weiboexception)
	{
	}
}
