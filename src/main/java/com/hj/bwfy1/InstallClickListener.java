/*
 * Dialog button handler bound to one UpdateDownloadTask. It reads task.file only when clicked, so
 * the file must be in place by then, and it starts the view intent from the activity that
 * task.library gives.
 */
package com.hj.bwfy1;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "安装更新": opens the downloaded apk with the package installer.
 */
final class InstallClickListener implements DialogInterface.OnClickListener {

	final UpdateDownloadTask task;
	InstallClickListener(UpdateDownloadTask updateDownloadTask) {
		task=updateDownloadTask;
	}
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(task.file), "application/vnd.android.package-archive");
		task.library.getLibrary().startActivity(intent);
	}
}
