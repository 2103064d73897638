/*
 * Finishes an update download: once the reported byte count equals the task's file size, it
 * renames the temporary file by cutting its last four characters and sets the task's result to 1.
 */
package com.hj.bwfy1;

import com.hj.bwfy1.download.ProgressListener;

import java.io.File;

final class DownloadCompleteListener implements ProgressListener {

	final UpdateDownloadTask task;
	DownloadCompleteListener(UpdateDownloadTask updateDownloadTask) {
		task=updateDownloadTask;
	}
	public final void onProgress(int progress) {
		if(task.fileSize==progress)
		{
		          // whole file arrived: drop the ".tmp" suffix
		          File sourceFile=new File(task.filePath);
		          task.file=new File(task.filePath.substring(0,task.filePath.length()-4));
		          sourceFile.renameTo(task.file);
				  task.result=1;
         }
	}
}
