/*
 * Reacts on the handler's thread to DownloadState messages from a DownloadWorker. connectFailed
 * pauses the view with a toast, makeSure asks for confirmation with the file size, and ing moves
 * the progress bar. When progress reaches the bar's maximum, a .tmp file is renamed without its
 * suffix and handed to a new ImportController.
 */
package com.hj.bwfy1.download;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.hj.bwfy1.core.ImportController;
import com.hzj.beiwaifayu.R;

import java.io.File;
import java.text.DecimalFormat;

final class DownloadHandler extends Handler {
	final DownloadWorker task;

	DownloadHandler(DownloadWorker worker) {
		super();
		task = worker;
	}

	public final void handleMessage(Message message) {
		// message.obj must carry a DownloadState.
		switch ((DownloadState) message.obj) {
		case connectFailed:
			task.view.pauseDownload();
			Toast.makeText(task.context,
					task.context.getResources().getText(R.string.connectFailed),
					Toast.LENGTH_SHORT).show();
			break;

		case makeSure:
			AlertDialog.Builder builder = new AlertDialog.Builder(task.context);
			builder.setPositiveButton("下载", new StartDownloadListener(this));
			builder.setNegativeButton("取消", new CancelDownloadListener(this));
			// The bar's max holds the file size in bytes. Formatting to two decimals and parsing
			// back rounds it, so 5242880 bytes prints as 5.0M.
			float size = task.progressBar.getMax() / 1048576f;
			DecimalFormat df = new DecimalFormat("########.00 ");
			double roundedSize = Double.parseDouble(df.format(size));
			builder.setMessage("该文件的大小为 " + roundedSize + "M，立即下载？");
			// Not cancelable, so the dialog closes only through its two buttons.
			builder.setCancelable(false);
			builder.show();
			break;

		case ing:
			int downloaded = message.getData().getInt("size");
			task.progressBar.setProgress(downloaded);
			// Only a progress exactly equal to the maximum counts as complete.
			if (task.progressBar.getMax() == downloaded) {
				Toast.makeText(
						task.context,
						task.context.getResources()
								.getText(R.string.downloadComplete),
						Toast.LENGTH_SHORT).show();
				if (task.filePath.endsWith(".tmp")) {
					File fileOld = new File(task.filePath);
					// Cuts the four-character .tmp suffix, so book.hj.tmp becomes book.hj.
					File fileNew = new File(task.filePath.substring(0,
							task.filePath.length() - 4));
					fileOld.renameTo(fileNew);

					task.view.setState("importing");

					ImportController importer = new ImportController(fileNew,
							task.view);
					importer.startImport();
					Toast.makeText(
							task.context,
							task.context.getResources().getText(
									R.string.beginToImport), Toast.LENGTH_SHORT)
							.show();
				} else
					Toast.makeText(
							task.context,
							task.context.getResources().getText(
									R.string.fileIsNotComplete),
							Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
