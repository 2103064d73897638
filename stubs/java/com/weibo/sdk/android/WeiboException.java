// Stand-in for the Weibo sign-in SDK: a failed call to the service.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
