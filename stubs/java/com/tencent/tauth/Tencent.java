// Stand-in for the QQ sign-in SDK: login() completes at once, with no screen, for an openid of
// this device's own (a UUID made on the first sign-in and kept in the SharedPreferences
// "tencent_standin"), so the same device always signs in as the same user.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final String PREFS = "tencent_standin";
	private static final String EXPIRES_IN = "7776000";

	private final Context context;

	private Tencent(Context context) {
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(context);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String openId = prefs.getString("openid", null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString("openid", openId).commit();
		}
		try {
			// Both values are made here: access_token is random on each call and expires_in is
			// fixed, whereas the real SDK returns those the QQ service grants.
			JSONObject response = new JSONObject();
			response.put("openid", openId);
			response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			response.put("expires_in", EXPIRES_IN);
			listener.onComplete(response);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage()));
		}
	}

	/** Starts no screen of its own, so no result is ever its to handle. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void setAvatar(Activity activity, Bundle params) {
		Log.d("SignInStandIn", "avatar " + params.getString("picture"));
	}
}
