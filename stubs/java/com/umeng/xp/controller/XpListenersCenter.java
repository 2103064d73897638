// Stand-in for the app exchange (ads and "more apps") SDK: the listener that is told how many ads
// were received.
package com.umeng.xp.controller;

public class XpListenersCenter {
	public interface InitializeListener {
		void onReceived(int size);
	}
}
