/*
 * Callback that receives the total bytes downloaded so far on each poll of a download.
 */
package com.hj.bwfy1.download;

public interface ProgressListener {
	
	void onProgress(int downloaded);
}
