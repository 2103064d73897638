/*
 * Forwards each progress count from the download: it records the bytes in the worker and posts an
 * ing message that carries them under the key size.
 */
package com.hj.bwfy1.download;

import android.os.Message;

final class ProgressSender implements ProgressListener {
	final DownloadWorker task;

	ProgressSender(DownloadWorker worker) {
		task = worker;
	}

	public final void onProgress(int progress) {
		task.downloadedBytes = progress;
		Message message = new Message();
		message.obj = DownloadState.ing;
		message.getData().putInt("size", progress);
		task.handler.sendMessage(message);
	}
}
