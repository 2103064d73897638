package com.hj.bwfy1.view;

import android.content.DialogInterface;

/**
 * Forgets the rejected file and resumes the search. scanner must already exist.
 */
final class RejectClickListener implements DialogInterface.OnClickListener {
	final FileBrowserHandler handler;

	RejectClickListener(FileBrowserHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.browser.selectedFile = null;
		handler.browser.scanner.resume();
		dialog.dismiss();
	}
}
