/*
 * Drives the registration WebView: shows and hides the progress bar around page loads and reads
 * the username from the success page. It closes the activity on the success-back URL or when the
 * initial page fails, and hands links outside the site to an external viewer.
 */
package com.hj.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class RegisterWebViewClient extends WebViewClient{
	final RegisterActivity activity ;
	
	RegisterWebViewClient(RegisterActivity registerActivity){
		
		activity = registerActivity;
	}
	
	@Override
    public void onPageFinished(WebView view, String url) {
        //设置网页加载完毕,使代码加载隐藏
        
        activity.progressBar.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }
	
	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The progress bar is made visible before the success check, so it shows for every load,
        // including the success page.
        activity.progressBar.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
        // For a success URL other than the back variant, the query is split on '&' and the first
        // part containing "username=" gives the name: for example, "username=abc&x=1" gives "abc".
        // The activity is not finished here; it ends later through back or the success-back link.
        if(url.contains("https://pass.langportal.example/signup/mobile/Success.aspx?")){
        	if(url.equals("https://pass.langportal.example/signup/mobile/Success.aspx?back")){
        		
        	} else {
        		String infoStr = url.replace("https://pass.langportal.example/signup/mobile/Success.aspx?", "");
        		String infoArr[] = infoStr.split("&");
        		for(String ss : infoArr){
        			if(ss.contains("username=")){
        				activity.username = ss.replace("username=", "");
        				break;
        			}
        		}
        		Intent resultData = new Intent();
        		resultData.putExtra("userName", activity.username);
        		// Result 1 with the still-encoded name; LoginActivity URL-decodes it from
        		// "userName".
        		activity.setResult(1, resultData);
        		return ;
        	}
        }
    }
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// Only a failure of the initial registration page closes the activity; errors on other
		// pages are ignored.
		if("https://pass.langportal.example/signup/mobile/register.aspx?source=android_bwfy".equals(failingUrl)){
			Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}
	
	 @Override
     public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// The success-back URL closes the activity, and URLs containing the site's domain word
		// stay in the WebView. Everything else is opened with ACTION_VIEW and not loaded here.
		if(url.equals("https://pass.langportal.example/signup/mobile/Success.aspx?back")){
			activity.finish();
			return true;
		} else if (url.contains("langportal")){
			
			return false;
		} else
		{
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(it);
			return true;
			
		}
             

     }
}
