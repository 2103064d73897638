/*
 * Handles the cancel button of the download confirmation: it stops the handler's DownloadWorker,
 * refreshes the shelf covers, marks the view unready and closes the dialog.
 */
package com.hj.bwfy1.download;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
	final DownloadHandler handler;

	CancelDownloadListener(DownloadHandler downloadHandler) {
		handler = downloadHandler;
	}

	public final void onClick(DialogInterface dialog, int which) {
		DownloadWorker.stopDownload(handler.task);
		handler.task.view.getShelf().refreshAllCovers();
		handler.task.view.setState("unready");
		dialog.dismiss();
	}
}
