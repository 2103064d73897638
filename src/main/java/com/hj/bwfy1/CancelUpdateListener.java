/*
 * Negative-button handler for the update dialog built in UpdateCheckTask; it only dismisses the
 * dialog and never reads the stored task.
 */
package com.hj.bwfy1;

import android.content.DialogInterface;

final class CancelUpdateListener implements DialogInterface.OnClickListener {
	final UpdateCheckTask task;

	CancelUpdateListener(UpdateCheckTask updateCheckTask) {
		this.task = updateCheckTask;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
