/*
 * Dialog button handler bound to one UpdateDownloadTask: a click only hides the progress bar on
 * the activity that task.library gives, and the bar keeps its layout space.
 */
package com.hj.bwfy1;

import android.content.DialogInterface;
import android.view.View;

import com.hzj.beiwaifayu.R;

final class CancelInstallListener implements DialogInterface.OnClickListener {
	
	final UpdateDownloadTask task;
	CancelInstallListener(UpdateDownloadTask updateDownloadTask) {
		task=updateDownloadTask;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		task.library.getLibrary().findViewById(R.id.library_progressbar).setVisibility(View.INVISIBLE);
	}
}
