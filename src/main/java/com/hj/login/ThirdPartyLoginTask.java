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

	private String uname;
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
	
	protected final Object doInBackground(Object aobj[])
    {
        String as[] = (String[])aobj;
        return thirdPartyLogin(as);
    }
	
	private Integer thirdPartyLogin(String as[])
    {
        int i = 1;
        try
        {
        	Map params = new HashMap();
        	this.platform = as[0];
        	this.userJson = as[1];
            String plat = as[0];
            String openId = as[2];
            params.put("plat", plat);
            params.put("uid", openId);
            String response = HttpUtil.request("https://app.langportal.example/outapp/handle/mobile.ashx", params);
            System.out.println((new StringBuilder("##")).append(response).toString());
            JSONObject respJson = new JSONObject(response);
            if(respJson.getInt("ret") != 0)
            {
                i = 0;
            } else
            {
            	JSONObject data = respJson.getJSONObject("data");
            	this.uid = String.valueOf(data.getInt("uid"));
            	this.uname = data.getString("uname");
            }
        }
        catch(Exception exception)
        {
            i = 999;
            exception.printStackTrace();
        }
        return Integer.valueOf(i);
    }

	protected final void onPostExecute(Object obj)
    {
        int i = ((Integer)obj).intValue();
        activity.progressDialog.dismiss();
        if(i == successCode)
        {
        	//保存登陆成功信息
        	AccountStore.saveLogin(uname, uid , "", false, activity);
        	LoginActivity.lastResult = 1;
			activity.finishWithResult();
        } else 
        if(i == failureCode)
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
