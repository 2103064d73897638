/*
 * Login screen that wires its username and password fields, buttons and QQ/Weibo entries to small
 * listener classes, which reach back into its package-private fields. Password login runs from
 * LoginClickListener, which validates input and starts LoginTask; LoginTask calls login() off the
 * UI thread and, on success, stores the account and calls finishWithResult. Registration, QQ and
 * Weibo sign-in and account binding come back here through onActivityResult. The static lastResult
 * carries the outcome to the caller, and finishWithResult resets it after each use.
 */
package com.hj.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hj.login.utils.AccountStore;
import com.hj.login.utils.HttpUtil;
import com.hj.login.utils.NetworkUtil;
import com.hj.login.utils.PasswordCipher;
import com.hj.login.utils.URLSpan;
import com.hzj.beiwaifayu.R;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity {
	
	/**
	 * Static outcome code shared with the tasks: 1 after a successful login, 0 when the server
	 * rejects the credentials, and -1 by default or after an exception; finishWithResult sends it
	 * and then resets it.
	 */
	public static int lastResult = -1;
	/**
	 * Account names split out of savedAccounts for the autocomplete dropdown; stays null when
	 * nothing is saved.
	 */
	private String[] history = null;
	/**
	 * Comma-separated saved account names as read from AccountStore; LoginClickListener hands it
	 * back to saveAccountHistory together with the new username.
	 */
	String savedAccounts = null;
	
	
	AutoCompleteTextView usernameInput;//用户名输入框
	EditText passwordInput;//密码输入框
	
	Button loginButton;//登陆按钮
	Button showPwdButton;//是否显示密码
	CheckBox rememberCheckBox;//记住密码
	
	private Button clearButton;//清除用户名
	
	private TextView forgetPwdText;//忘记密码
	private Button registerButton;// 注册按钮
	//第三方登陆
	private Button qqButton;
	private Button sinaButton;
	
	
	/**
	 * Set by LoginClickListener from the trimmed input and read again by LoginTask when it stores
	 * the successful login.
	 */
	String username;//用户名
	String password;//密码
	/**
	 * Filled by LoginClickListener with the message for the first validation rule that failed,
	 * then shown in a toast.
	 */
	String errorMessage;
	ProgressDialog progressDialog;//等待提示框
	
	/**
	 * Created by WeiboLoginListener; onActivityResult forwards results to it only from its last
	 * branch.
	 */
	SsoHandler ssoHandler;
	
	/**
	 * Created on the QQ button click; once it is non-null, onActivityResult offers every result to
	 * it first.
	 */
	Tencent tencent;
	Weibo weibo;
	
	/**
	 * Starts true, matching the masked field; PasswordToggleListener flips it together with the
	 * field's transformation and the button icon.
	 */
	boolean passwordHidden = true;

	/**
	 * Listeners are built during field initialisation with a reference to this activity; they
	 * touch views only when clicked, which happens after onCreate has assigned them.
	 */
	View.OnClickListener loginClickListener = new LoginClickListener(
			LoginActivity.this);

	// 取消登陆
	View.OnClickListener cancelClickListener = new CancelClickListener(
			LoginActivity.this);

	// 点击 眼睛按钮
	View.OnClickListener showPwdClickListener = new PasswordToggleListener(
			LoginActivity.this);

	// 点击注册
	View.OnClickListener registerClickListener = new RegisterClickListener(
			LoginActivity.this);

	/**
	 * Always uses result code 1 and puts the outcome in the "result" extra, so the caller has to
	 * read success from the extra. lastResult is reset only after the extra is filled, so the next
	 * session starts again at -1.
	 */
	public void finishWithResult() {
		Intent resultData = new Intent();
		resultData.putExtra("result", lastResult);
		setResult(1, resultData);
		finish();
		lastResult = -1;
	}

	/**
	 * Builds the dropdown from the saved accounts. For example, "a,b" gives ["a","b"] and "a"
	 * gives ["a"]. A null or empty value leaves the field without an adapter, and threshold 1
	 * shows suggestions from the first typed character.
	 */
	public void initAutoComplete() {
		savedAccounts = AccountStore.getSavedAccounts(this);
		if (savedAccounts != null && !"".equals(savedAccounts)) {
			if (savedAccounts.indexOf(",") == -1) {// 如果没有,则说明只有一个保存的用户信息
				history = new String[1];
				history[0] = savedAccounts;
			} else {
				history = savedAccounts.split(",");
			}

			ArrayAdapter adapter = new ArrayAdapter(LoginActivity.this,
					android.R.layout.simple_dropdown_item_1line, history);
			usernameInput.setThreshold(1);
			usernameInput.setAdapter(adapter);
		}
	}

	/**
	 * Runs on LoginTask's background thread and returns a string code that LoginTask maps to a
	 * toast or a stored login: the server's uid on success, "0" when Success is not 1, and "-1"
	 * when the request or the JSON parsing throws. The password is passed through
	 * PasswordCipher.encrypt before it is sent.
	 */
	public String login(String username, String password) {
		String uid = String.valueOf(-1);
		try {
			Map<String, String> params = new HashMap();
			params.put("loginname", username);
			params.put("password", PasswordCipher.encrypt(password));
			String response = HttpUtil.request(
					"https://pass.langportal.example/signup/api/login.aspx", params);
			JSONObject json = new JSONObject(response);
			// Only Success == 1 counts as a login, and the uid is then read from the nested Result
			// object.
			if (json.getInt("Success") == 1) {
				JSONObject data = json.getJSONObject("Result");
				uid = data.getString("uid");
				lastResult = 1;
			} else {
				lastResult = 0;
				uid = String.valueOf(0);
			}

		} catch (Exception e) {
			// uid keeps its initial "-1" here, which LoginTask shows as a network failure.
			e.printStackTrace();
			lastResult = -1;
		}
		return uid;
	}

	/**
	 * The first branch runs only when a Tencent instance exists and did not consume the result.
	 * That branch always returns, so after a QQ login attempt the registration and Weibo branches
	 * below are not reached for unconsumed results.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		if ((tencent != null) && (!tencent.onActivityResult(requestCode, resultCode, data))) {
			if (data != null) {
                try {
                    // Request 2 passes the picked image URI to Tencent as the avatar; any
                    // exception, including a missing URI, is swallowed.
                    if (requestCode == 2) {
                        Uri originalUri = data.getData();
                        Bundle params = new Bundle();
                        params.putString("picture", originalUri.toString());
                        tencent.setAvatar(this, params);
                    }
                }
                catch (Exception e) {
                	// 忽略异常
                }
                
                try {
                    // Request 3 is the binding screen started by ThirdPartyLoginTask; here any
                    // returned data, whatever the result code, saves the bound account with an
                    // empty password and closes the screen as a success.
                    if (requestCode == 3) {
                        AccountStore.saveLogin(data.getStringExtra("uname"),
                        		data.getStringExtra("uid"), "",
                                false, LoginActivity.this);
                        lastResult = 1;
                        finishWithResult();
                    }
                } catch (Exception e) {
                	// 忽略异常
                }
            }
			return;
		}
		
		// Request 1 is RegisterActivity. The name arrives URL-encoded from the web page, so it is
		// decoded into the username field and the password is cleared for the user to type.
		if ((resultCode == 1) && (requestCode == 1)) {// 注册成功后 获取用户名 并在用户名框
														// 存储
			String userName = data.getStringExtra("userName");
			usernameInput.setText(URLDecoder.decode(userName));// 解码
			passwordInput.setText("");
		} else if (resultCode == 1 && requestCode == 3) {
			AccountStore.saveLogin(data.getStringExtra("uname"),
					data.getStringExtra("uid"), "", false,
					LoginActivity.this);
			lastResult = 1;
			finishWithResult();
		} else if (ssoHandler != null) {
			// All other results go to the Weibo SSO handler, once Weibo login has been started.
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log);
		//输入控件
		usernameInput = (AutoCompleteTextView) findViewById(R.id.etLoginUsername);
		usernameInput.setThreshold(1);// 输入多少个字符以后开始显示自动补全内容
		passwordInput = (EditText) findViewById(R.id.etPwd);
		//按钮
		registerButton = (Button) findViewById(R.id.btnRegist);
		loginButton = (Button) findViewById(R.id.btnLogin);
		showPwdButton = (Button) findViewById(R.id.btnShowPwd);
		clearButton = (Button) findViewById(R.id.btnClear);
		//多选框
		rememberCheckBox = (CheckBox) findViewById(R.id.login_remember_info);
		//弹框
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在登录，请稍候");
		progressDialog.setIndeterminate(true);
		
		//文本标签及样式
		forgetPwdText = (TextView) findViewById(R.id.tvForgetPWD);
		SpannableString forgetPwdSS = new SpannableString("忘记密码了？");
		// A single clickable span covers the whole label; without LinkMovementMethod set below,
		// taps would not reach the span.
		forgetPwdSS.setSpan(new URLSpan(
				"http://pass.langportal.example/uc/getpwd", this), 0, forgetPwdSS
				.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		forgetPwdSS.setSpan(new ForegroundColorSpan(
				Color.parseColor("#666666")), 0, forgetPwdSS.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		forgetPwdText.setText(forgetPwdSS);
		forgetPwdText.setTextColor(0xff666666);
		forgetPwdText.setMovementMethod(LinkMovementMethod.getInstance());
		//图标按钮
		qqButton = (Button)findViewById(R.id.logQQ);
        sinaButton = (Button)findViewById(R.id.logSina);
        
		//按钮点击事件
		registerButton.setOnClickListener(registerClickListener);
		loginButton.setOnClickListener(loginClickListener);
        //edittext监听事件
        usernameInput.setOnKeyListener(new UsernameKeyListener(this) );
        passwordInput.setOnKeyListener(new PasswordKeyListener(this) );
        //是否显示密码按钮
        showPwdButton.setOnClickListener(showPwdClickListener);
        //删除用户名按钮
        clearButton.setOnClickListener(new ClearUsernameListener(this) );
        //qq登陆
        qqButton.setOnClickListener(new QqLoginListener(this) );
        //sina登陆
        sinaButton.setOnClickListener(new WeiboLoginListener(this));
        
        //初始化用户名和密码
        String savedUsername = AccountStore.getUsername(this);
        // The stored username and password are filled in, with the cursor placed after the
        // username.
        usernameInput.setText(savedUsername);
        usernameInput.setSelection(usernameInput.length());
        
        passwordInput.setText(AccountStore.getPassword(this));
        
        // The restored checkbox state is read again by LoginTask to decide whether the password is
        // stored.
        rememberCheckBox.setChecked(AccountStore.isRemember(this));
        
        usernameInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Called after usernameInput is assigned, because it attaches the adapter to that field.
        initAutoComplete();
        
      //导航栏
        Button leftButton = (Button)findViewById(R.id.lessonlist_back);
        leftButton.setBackgroundDrawable(NetworkUtil.getBackButtonBackground(this));
        leftButton.setOnClickListener(new FinishClickListener(this));
        
	}

	/**
	 * The Back key reports the current lastResult through finishWithResult and still passes the
	 * event on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}
}
