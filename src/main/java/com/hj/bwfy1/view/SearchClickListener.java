/*
 * Search button handler. It shows the status line and creates a new FileScanner for the browser,
 * stored in its scanner field.
 */
package com.hj.bwfy1.view;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
	final FileBrowserView browser;

	SearchClickListener(FileBrowserView fileBrowser) {
		this.browser = fileBrowser;
	}

	@Override
	public final void onClick(View view) {
		browser.statusText.setVisibility(View.VISIBLE);
		browser.scanner = new FileScanner(browser);
	}
}
