/*
 * Shows the registration web page in a WebView with JavaScript enabled. RegisterWebViewClient
 * watches navigation, toggles progressBar, takes the registered username from the success URL, and
 * sets the result that LoginActivity reads under request code 1. username and progressBar are
 * package-private so the client can reach them.
 */
package com.hj.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.hj.login.utils.NetworkUtil;
import com.hzj.beiwaifayu.R;

public class RegisterActivity extends Activity{
	
	private WebView webView;
	 /**
	  * Shown by the client on every page start and hidden when the page finishes.
	  */
	 ProgressBar progressBar;

	 /**
	  * Set by the client from the success URL's username parameter and returned under "userName".
	  */
	 String username = null;
	 
	 private  String pendingUrl = null;
	 
	 /**
	  * Created during field initialisation and attached in onCreate before the first loadUrl, so
	  * the initial page load is already observed.
	  */
	 private WebViewClient webViewClient = new RegisterWebViewClient(this);
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.log_register);
		
		webView = (WebView)this.findViewById(R.id.webView);
    	webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    	progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
    	//webview 设置
    	WebSettings webSettings = webView.getSettings();
    	webSettings.setJavaScriptEnabled(true);
    	webSettings.setPluginsEnabled(true);
    	webSettings.setNeedInitialFocus(false);
    	
    	//导航栏
        findViewById(R.id.lessonlist_title);
        Button leftButton = (Button)findViewById(R.id.lessonlist_back);
        leftButton.setBackgroundDrawable(NetworkUtil.getBackButtonBackground(this));
        leftButton.setOnClickListener(new RegisterBackListener(this));
        
        webView.setWebViewClient(webViewClient);
        webView.loadUrl("https://pass.langportal.example/signup/mobile/register.aspx?source=android_bwfy");
        
	}
	
	/**
	 * 捕获物理按键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 物理返回键
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
}
