// Stand-in for the feedback SDK: how a reply to a feedback would be announced.
package com.umeng.fb;

public enum NotificationType {
	AlertDialog, NotificationBar
}
