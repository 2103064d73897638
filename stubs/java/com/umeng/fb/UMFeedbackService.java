// Stand-in for the feedback SDK: a plain dialog with a text field. Submitting it calls the app's
// listener (which fills the contact map) and keeps the text and the contact map, readable through
// getSubmittedText() and getSubmittedContact(). Nothing is sent.
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.umeng.fb.util.FeedBackListener;

import java.util.Map;

public class UMFeedbackService {
	private static FeedBackListener listener;
	private static boolean goBackButtonVisible;
	private static NotificationType notificationType;
	private static Map contactMap;
	private static String submittedText;
	private static Map submittedContact;

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		notificationType = type;
	}

	public static void setGoBackButtonVisible() {
		goBackButtonVisible = true;
	}

	public static void setFeedBackListener(FeedBackListener feedBackListener) {
		listener = feedBackListener;
	}

	public static void setContactMap(Map map) {
		contactMap = map;
	}

	public static void openUmengFeedbackSDK(final Context context) {
		final EditText input = new EditText(context);
		input.setHint("请输入您的意见");
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("意见反馈")
				.setView(input)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onSubmitFB(context instanceof Activity ? (Activity) context : null);
						}
						submittedText = input.getText().toString();
						submittedContact = contactMap;
					}
				});
		if (goBackButtonVisible) {
			builder.setNegativeButton("返回", null);
		}
		builder.show();
	}

	public static NotificationType getNotificationType() {
		return notificationType;
	}

	public static String getSubmittedText() {
		return submittedText;
	}

	public static Map getSubmittedContact() {
		return submittedContact;
	}
}
