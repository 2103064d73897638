/*
 * Positive-button handler for the update dialog. It dismisses the dialog, shows the library
 * progress bar and starts an UpdateDownloadTask with the URL that UpdateCheckTask parsed.
 */
package com.hj.bwfy1;

import android.content.DialogInterface;
import android.view.View;

import com.hzj.beiwaifayu.R;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final UpdateCheckTask task;

	UpdateConfirmListener(UpdateCheckTask updateCheckTask) {
		this.task = updateCheckTask;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// findViewById searches the activity's current content view, so the progress bar is found
		// only while the library layout is shown.
		task.activity.getLibrary().findViewById(R.id.library_progressbar).setVisibility(View.VISIBLE);
		UpdateDownloadTask downloadTask = new UpdateDownloadTask(task.activity, task.downloadUrl);
		downloadTask.execute();
	}
}
