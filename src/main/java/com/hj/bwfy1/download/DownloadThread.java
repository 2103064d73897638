/*
 * One thread runs per block, and several run together over one shared FileDownloader. That
 * downloader gets every chunk's byte count and new position as it arrives and saves its state
 * after each write. The thread closes its RandomAccessFile after the transfer, whether the
 * transfer ended, failed or was interrupted.
 */
package com.hj.bwfy1.download;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one block of the file with a Range request from startPos to the block's end and writes
 * it at its place in the file. Each write is reported to the downloader (bytes and position), and
 * the position saved so that a paused download resumes there. After a failure
 * getDownloadedLength() is -1, and FileDownloader starts the block again from its saved position.
 */
public final class DownloadThread extends Thread {
	private final FileDownloader downloader;
	private final URL url;
	private final RandomAccessFile file;
	private final int blockSize;
	private final int startPos;
	private final int threadId;
	private final int threadCount;
	private int downloadedLength;
	private boolean finished = false;

	public DownloadThread(FileDownloader downloader, URL url, RandomAccessFile file,
			int blockSize, int startPos, int threadId) {
		this.downloader = downloader;
		this.url = url;
		this.file = file;
		this.blockSize = blockSize;
		this.startPos = startPos;
		this.threadId = threadId;
		// Rounds up, so a partial last block still counts: a 10-byte file in 4-byte blocks gives
		// 3.
		this.threadCount = (downloader.getFileSize() + blockSize - 1) / blockSize;
	}

	@Override
	public final void run() {
		// Blocks are numbered from 1, so block n ends just before blockSize * n.
		int endPos = blockSize * threadId - 1;
		int position = startPos;
		// With blockSize 4, block 2 covers bytes 4 to 7, so a saved startPos of 8 skips the
		// request.
		if (startPos > endPos) {
			// a block restarted after its last byte had arrived
			finished = true;
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(6 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int count;
			// Checking isInterrupted before each read lets a pause stop the loop between chunks.
			while (!isInterrupted() && (count = in.read(buffer)) != -1) {
				file.write(buffer, 0, count);
				position += count;
				downloadedLength += count;
				downloader.addDownloaded(count);
				downloader.putPosition(threadId, position, threadCount);
				downloader.saveState();
			}
			in.close();
			conn.disconnect();
			// An interrupted thread leaves finished false but keeps a non-negative length, so a
			// pause is told apart from a failure.
			finished = !isInterrupted();
		} catch (Exception e) {
			e.printStackTrace();
			// The -1 marks a failure for FileDownloader, while bytes already written stay counted
			// through addDownloaded and the saved position.
			downloadedLength = -1;
		} finally {
			try {
				file.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final boolean isFinished() {
		return finished;
	}

	public final int getDownloadedLength() {
		return downloadedLength;
	}
}
