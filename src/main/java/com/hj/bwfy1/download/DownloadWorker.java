/*
 * Downloads one book on its own thread, using a FileDownloader with three threads. run() connects,
 * sets the progress bar maximum to the file size and posts makeSure to DownloadHandler. It then
 * blocks until resume() lets it continue or stopDownload() ends it. Progress goes out through
 * ProgressSender, and connection failures are posted as connectFailed.
 */
package com.hj.bwfy1.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.core.NetworkUtil;
import com.hj.bwfy1.view.BookView;

import java.io.File;
import java.io.IOException;

public final class DownloadWorker implements Runnable 
{  
	Context context;
	SeekBar progressBar;
	BookView view;
	private int threadNum;
	private FileDownloader downloader;  
	private Thread thread;  
	/**
	 * Cleared only by resume(); run() keeps waiting while it is true.
	 */
	private boolean waiting = true;
	/**
	 * Cleared by stopDownload() so that run() returns from its wait without downloading.
	 */
	boolean active = true;
	Handler handler = new DownloadHandler(this);
    long downloadedBytes;
    String filePath;
	
	public DownloadWorker(Context context, BookView view) {  
        this.context = context;
        this.progressBar = view.getProgressBar();
        this.view = view;
        this.threadNum = 3;
    }
	 
	public final void start(){  
		thread = new Thread(this);
		thread.start();
    }  
	  
	public final synchronized void resume(){  
		waiting = false;
		notify();
    }   
	  
    /**
     * Stops the downloader's threads and interrupts this worker's thread, which also ends a wait
     * in run() through InterruptedException.
     */
    public final void stop(){
    	if(downloader!=null)
    	{
    	 downloader.stop();
    	 downloader = null;
    	}
    	if(thread!=null)
    	{
    	 thread.interrupt();
    	 thread = null;
    	}
    }
    
    /**
     * Ends a worker that waits at the size prompt: its run() returns without downloading.
     */
    public static void stopDownload(DownloadWorker worker) {
    	synchronized (worker) {
    		worker.active = false;
    		worker.notify();
    	}
    }

    public final float getProgress() {
		// Fraction of bytes done, e.g. 512000 bytes against a 1024000 maximum gives 0.5; it is
		// meaningful only after run() has set the maximum to the file size.
		return (float)this.downloadedBytes/(float)this.progressBar.getMax();
	}

    public final void run() {
    	try 
    	{
    		if(NetworkUtil.hasSdCard())
    		downloader = new FileDownloader(this.context, view.getBook().url, new File(AppConfig.appRoot), this.threadNum,view.getBook().getPart());
    		else
				downloader = new FileDownloader(this.context, view.getBook().url, Environment.getDownloadCacheDirectory(), this.threadNum,view.getBook().getPart());
    		filePath=downloader.getFilePath();
			this.progressBar.setMax(downloader.getFileSize());
		} 
    	catch (IOException e) {
			Message message = new Message();
			message.obj = DownloadState.connectFailed;
			handler.sendMessage(message);
			e.printStackTrace();
			return;
		}
		Message message = new Message();
		message.obj = DownloadState.makeSure;
		handler.sendMessage(message);
		// wait until resume() is called or the worker is deactivated
		 synchronized(this){
         try {
			// active is rechecked after every wake-up, so a notify from stopDownload ends run(),
			// while one from resume ends the loop.
			while(waiting){
				 if(active == false) return;
				 wait();
			 }
		} catch (InterruptedException e) 
		{
			e.printStackTrace();
			return;
		}
		 }
		try {
			downloader.download(new ProgressSender(this));       
		} catch (Exception e) {
			// a pause (stop()) clears downloader before it interrupts the download: no failure to report
			if (downloader == null) return;
			Message msgg = new Message();
            msgg.obj = DownloadState.connectFailed;
            handler.sendMessage(msgg);
		}
    }  

}
