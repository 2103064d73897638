/*
 * Reached with the "plat" and "json" extras. The screen takes a username and password, hashes the
 * password, and posts everything from a background task. If the server answers with a nonzero
 * "ret", it shows the server's "msg" and stays open for another try.
 */
package com.hj.login.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hj.login.utils.HttpUtil;
import com.hj.login.utils.NetworkUtil;
import com.hj.login.utils.PasswordCipher;
import com.hzj.beiwaifayu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Binds a QQ or Weibo id that has no account yet to an existing account. On success it returns
 * "uname" and "uid" with result code 1.
 */
public class BindActivity extends Activity {

	private String plat;
	private String json;
	private String thirdPartyId;

	private EditText usernameInput;
	private EditText passwordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind);

		plat = getIntent().getStringExtra("plat");
		json = getIntent().getStringExtra("json");
		// The id that ThirdPartyLoginTask sent: QQ's openid, Weibo's uid
		try {
			JSONObject user = new JSONObject(json);
			// QQ's id is read from "openid", and any other plat's id from "uid". A missing key or
			// unparsable JSON leaves the id empty, and the request is still sent with it.
			thirdPartyId = user.optString("qq".equals(plat) ? "openid" : "uid");
		} catch (Exception e) {
			thirdPartyId = "";
		}

		usernameInput = (EditText) findViewById(R.id.bind_username);
		passwordInput = (EditText) findViewById(R.id.bind_password);

		Button submitButton = (Button) findViewById(R.id.bind_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				submit();
			}
		});

		Button leftButton = (Button) findViewById(R.id.lessonlist_back);
		leftButton.setBackgroundDrawable(NetworkUtil.getBackButtonBackground(this));
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void submit() {
		String username = usernameInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		// Both fields are trimmed first, so a field holding only spaces counts as empty and
		// nothing is sent.
		if ("".equals(username)) {
			Toast.makeText(this, R.string.username_bank, Toast.LENGTH_SHORT).show();
		} else if ("".equals(password)) {
			Toast.makeText(this, R.string.userpwd_bank, Toast.LENGTH_SHORT).show();
		} else {
			new BindTask().execute(username, password);
		}
	}

	// Sends the binding; the result is the server's answer, or null when it can't be reached
	private class BindTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... args) {
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("plat", plat);
				params.put("uid", thirdPartyId);
				params.put("json", json);
				params.put("loginname", args[0]);
				// The password leaves only as the hex digest that PasswordCipher gives. The
				// provider's raw JSON is sent as well.
				params.put("password", PasswordCipher.encrypt(args[1]));
				// Any failure becomes null and so the network-failure toast: a failed connection,
				// a non-200 status, or a body that is not a JSON object.
				return new JSONObject(HttpUtil.request(
						"https://app.langportal.example/outapp/handle/bind.ashx", params));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response == null) {
				Toast.makeText(BindActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			} else if (response.optInt("ret", 1) != 0) {
				Toast.makeText(BindActivity.this, response.optString("msg"),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject data = response.optJSONObject("data");
				Intent result = new Intent();
				result.putExtra("uname", data.optString("uname"));
				// The uid is read as a number and returned as a string, so a missing uid becomes
				// "0".
				result.putExtra("uid", String.valueOf(data.optInt("uid")));
				setResult(1, result);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without calling setResult, so the caller gets the default
		// cancelled result instead of 1.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
