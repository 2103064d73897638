// Stand-in for the feedback SDK: the app's hook into the feedback form.
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {
	void onResetFB(Activity activity, Map contactMap, Map remarkMap);

	void onSubmitFB(Activity activity);
}
