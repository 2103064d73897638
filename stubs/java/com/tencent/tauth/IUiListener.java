// Stand-in for the QQ sign-in SDK: the listener that hears how a sign-in ended.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
