/*
 * Listener for the feedback SDK. When the user submits feedback, it attaches a contact map holding
 * either the logged-in account name or a not-logged-in placeholder, so each submission carries who
 * sent it.
 */
package com.hj.bwfy1;

import android.app.Activity;

import com.hj.bwfy1.core.AppConfig;
import com.hj.login.utils.AccountStore;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import java.util.HashMap;
import java.util.Map;

final class FeedbackContactListener implements FeedBackListener {
	final Library library;

	FeedbackContactListener(Library library) {
		this.library = library;
	}

	@Override
	public final void onResetFB(Activity paramActivity, Map paramMap1,
			Map paramMap2) {
	}

	@Override
	public final void onSubmitFB(Activity activity) {

		Map<String, String> contact = new HashMap<String, String>();
		// AppConfig.loggedIn is set by Library's login and logout paths, and the username is read
		// from AccountStore through the Library context.
		contact.put("沪江账号", AppConfig.loggedIn ? AccountStore.getUsername(library)
				: "未登录");
		UMFeedbackService.setContactMap(contact);
	}
}
