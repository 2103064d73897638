package com.hj.bwfy1.download;

public abstract interface ProgressListener {
	
	public abstract void onProgress(int numread);
}
