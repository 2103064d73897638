// Stand-in for the Weibo sign-in SDK: the client that SsoHandler signs in with.
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo instance;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}
}
