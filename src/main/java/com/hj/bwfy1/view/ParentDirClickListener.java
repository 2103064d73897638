/*
 * Moves the file browser up one folder and stops at the external storage root.
 */
package com.hj.bwfy1.view;

import android.view.View;

import com.hj.bwfy1.core.AppConfig;

import java.io.File;

final class ParentDirClickListener implements View.OnClickListener {
	final FileBrowserView browser;

	ParentDirClickListener(FileBrowserView fileBrowser) {
		this.browser = fileBrowser;
	}

	@Override
	public final void onClick(View view) {
		String path;
		// The folder shown is found from the first entry's parent; currentPath is used only when
		// files is null or empty.
		if ((browser.files != null) && (browser.files.length > 0))
			path = browser.files[0].getParent();
		else
			path = browser.currentPath;
		if (AppConfig.externalRoot == null)
			return;
		// At the root nothing changes, e.g. while the root is listed, files[0]'s parent equals
		// AppConfig.externalRoot.
		if (path.equals(AppConfig.externalRoot))
			return;
		File parent = new File(path).getParentFile();
		browser.files = null;
		// The parent's listing replaces files, and invalidating the adapter redraws the list.
		browser.files = parent.listFiles();
		browser.adapter.notifyDataSetInvalidated();
	}
}
