// Stand-in for the Weibo sign-in SDK: the listener that hears how a sign-in ended.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError error);

	void onCancel();

	void onWeiboException(WeiboException exception);
}
