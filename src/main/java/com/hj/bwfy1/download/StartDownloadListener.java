/*
 * Handles the download button of the confirmation dialog: it shows the seek bar panel, resumes the
 * DownloadWorker and closes the dialog.
 */
package com.hj.bwfy1.download;

import android.content.DialogInterface;

import com.hj.bwfy1.view.BookView;

final class StartDownloadListener implements DialogInterface.OnClickListener {
	final DownloadHandler handler;

	StartDownloadListener(DownloadHandler downloadHandler) {
		handler = downloadHandler;
	}

	public final void onClick(DialogInterface dialog, int which) {
		BookView.showView(handler.task.view.getSeekBarPanel());
		handler.task.resume();
		dialog.dismiss();
	}
}
