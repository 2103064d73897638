/*
 * Exchanges a third-party identity for an account in the background. It is executed with
 * [platform, user JSON, open id]; doInBackground posts plat and uid and maps the reply to 1
 * (account found), 0 (no linked account) or 999 (any exception). onPostExecute then saves the
 * login and finishes, opens BindActivity under request code 3, or shows an error toast. The
 * binding result returns through LoginActivity.onActivityResult.
 */
package com.hj.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.hj.login.sns.BindActivity;
import com.hj.login.utils.AccountStore;
import com.hj.login.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ThirdPartyLoginTask extends AsyncTask
{
	
	final LoginActivity activity;

	/**
	 * These fields start as empty strings, are filled on the background thread, and are read in
	 * onPostExecute, which AsyncTask runs after doInBackground returns.
	 */
	private String uname;
	/**
	 * onPostExecute compares the result against these two codes; 999 matches neither and falls
	 * into the error-toast branch.
	 */
	public final int successCode = 1;
	public final int failureCode = 0;
	private String uid;
	private String detail;
	private String platform;
	private String userJson;
	
	public ThirdPartyLoginTask(LoginActivity loginactivity)
	{
		uid="";
		uname="";
		detail="";
		platform="";
		userJson="";
		activity = loginactivity;		
	}
	
	protected final Object doInBackground(Object[] params)
    {
        return thirdPartyLogin((String[]) params);
    }
	
	private Integer thirdPartyLogin(String[] args)
    {
        // Starts at 1, so a ret of 0 with readable data keeps the success code without another
        // assignment.
        int result = 1;
        try
        {
        	Map params = new HashMap();
        	this.platform = args[0];
        	this.userJson = args[1];
            String plat = args[0];
            String openId = args[2];
            params.put("plat", plat);
            params.put("uid", openId);
            String response = HttpUtil.request("https://app.langportal.example/outapp/handle/mobile.ashx", params);
            System.out.println("##" + response);
            JSONObject respJson = new JSONObject(response);
            // A non-zero ret gives 0, which leads to binding; missing data fields throw and give
            // 999.
            if(respJson.getInt("ret") != 0)
            {
                result = 0;
            } else
            {
            	JSONObject data = respJson.getJSONObject("data");
            	// The uid is read as an int and kept as a string for AccountStore.saveLogin.
            	this.uid = String.valueOf(data.getInt("uid"));
            	this.uname = data.getString("uname");
            }
        }
        catch(Exception exception)
        {
            result = 999;
            exception.printStackTrace();
        }
        return Integer.valueOf(result);
    }

	protected final void onPostExecute(Object obj)
    {
        int result = (Integer) obj;
        activity.progressDialog.dismiss();
        if(result == successCode)
        {
        	//保存登陆成功信息
        	AccountStore.saveLogin(uname, uid , "", false, activity);
        	LoginActivity.lastResult = 1;
			activity.finishWithResult();
        } else 
        if(result == failureCode)
        {
            //跳转到绑定页面
        	Intent intent = new Intent(activity, BindActivity.class);
        	intent.putExtra("plat", platform);
        	intent.putExtra("json", userJson);
            activity.startActivityForResult(intent, 3);
        } else
        {
        	Toast.makeText(activity, "出错，稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

	protected final void onPreExecute()
    {
		activity.progressDialog.show();
    }

}
