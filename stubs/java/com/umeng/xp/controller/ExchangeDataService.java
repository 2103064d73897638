// Stand-in for the app exchange (ads and "more apps") SDK: the ad data. The apps it holds are the
// static field apps (one placeholder by default); a test sets it to an empty array to have no ads.
package com.umeng.xp.controller;

public class ExchangeDataService {
	public static String[] apps = { "推荐应用" };

	public int autofill;
	public XpListenersCenter.InitializeListener initializeListener;
}
