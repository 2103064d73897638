// Stand-in for the app exchange (ads and "more apps") SDK: its global display switches, which the
// stand-in keeps but does not act on.
package com.umeng.xp.common;

public class ExchangeConstants {
	public static boolean full_screen;
	public static boolean TIPS_DOWNLOAD;
}
