/*
 * Handles taps on the browser list. A tapped file is checked against the expected name and
 * imported, and a tapped folder is opened in place.
 */
package com.hj.bwfy1.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.hj.bwfy1.core.ImportController;

/**
 * A clicked file is imported only if named exactly "bwfy1_" + part + ".hj", so part 2 needs
 * "bwfy1_2.hj". Other files get an error toast.
 */
final class FileItemClickListener implements AdapterView.OnItemClickListener {
	final FileBrowserView browser;

	FileItemClickListener(FileBrowserView fileBrowser) {
		this.browser = fileBrowser;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// position indexes the browser's current files array, the same array that the list was
		// last invalidated for.
		this.browser.selectedFile = this.browser.files[position];
		if (this.browser.selectedFile.isFile()) {
			String bookFileName = "bwfy1_" + browser.bookInfo.getPart() + ".hj";
			if (this.browser.selectedFile.getName().equals(bookFileName)) {
				ImportController importTask = new ImportController(browser.selectedFile, browser.callback);
				importTask.startImport();
				// Only the browser dialog is closed here; the import goes on through
				// ImportController.
				browser.getDialog().dismiss();
			} else {
				Toast.makeText(this.browser.context, "书本文件错误！", 1000).show();
			}
		} else {
			// Entries that are neither a file nor a directory, such as a path that has since
			// vanished, are ignored.
			if (this.browser.selectedFile.isDirectory()) {
				// Recording the path lets the parent button work even when the new folder lists
				// nothing.
				this.browser.currentPath = this.browser.selectedFile.getPath();
				this.browser.files = null;
				this.browser.files = this.browser.selectedFile.listFiles();
				this.browser.adapter.notifyDataSetInvalidated();
			}
		}
	}
}
