/*
 * Handles keys on the file browser dialog. Back dismisses the dialog, hides the browser's status
 * line and reports the state "unready" to the browser's BookView callback.
 */
package com.hj.bwfy1.view;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

final class BrowserKeyListener implements DialogInterface.OnKeyListener {
	final FileBrowserView browser;

	BrowserKeyListener(FileBrowserView fileBrowser) {
		this.browser = fileBrowser;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// Returning false keeps default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			browser.statusText.setVisibility(View.INVISIBLE);
			// The callback is the BookView given to FileBrowserView.setCallback, so that call must
			// come first.
			browser.callback.setState("unready");
		}
		return false;
	}
}
