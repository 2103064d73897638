// Stand-in for the Weibo sign-in SDK: a sign-in page's error.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
