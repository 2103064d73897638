/*
 * Downloads one URL into a temporary file with several threads, each writing its own block, and
 * can resume from positions kept through DownloadDao. The constructor sends a GET to learn the
 * size and file name, then loads any saved positions. download() starts or resumes the
 * DownloadThreads, polls them every second, restarts failed ones and reports the running byte
 * total to a ProgressListener. The threads report back through addDownloaded, putPosition and
 * saveState, and the saved rows are deleted once every thread has finished.
 */
package com.hj.bwfy1.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileDownloader {

	private int threadTotal = 1; 
	private int fileSize;
	private DownloadThread[] threads;
	private File tempFile;
	private URL fileUrl;
	/**
	 * Maps thread id, counted from 1, to the absolute byte offset that thread has reached;
	 * putPosition writes it while the poll loop reads it.
	 */
	private Map threadPositions = new ConcurrentHashMap(); 
	/**
	 * Total bytes written: seeded from the saved positions on resume, then raised by
	 * addDownloaded.
	 */
	private int downloaded = 0;
	private String url;
	private int taskId;
	private int blockSize;
	private DownloadDao dao;
	
	public FileDownloader(Context ctx, String downloadUrl, File fileSaveRoot, int maxTask,int id) throws IOException {
		this.taskId=id;
		this.url = downloadUrl;
		this.dao = new DownloadDao(ctx, maxTask);  
		this.fileUrl = new URL(downloadUrl);
		if(!fileSaveRoot.exists())
		{
			fileSaveRoot.mkdirs();
		}
		// One slot per thread; the slot count is also the number of saved positions needed to
		// resume.
		this.threads = new DownloadThread[maxTask];
		
	    HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
	    conn.setConnectTimeout(6 * 1000);
	    conn.setRequestMethod("GET");
	    conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
	    conn.setRequestProperty("Accept-Language", "zh-CN");
	    conn.setRequestProperty("Referer", downloadUrl); 
	    conn.setRequestProperty("Charset", "UTF-8");
	    conn.setRequestProperty("User-Agent",	"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
	    conn.setRequestProperty("Connection", "Keep-Alive");
	    conn.connect();
	    printResponseHeader(conn);
	    // Only a 200 response is used; any other code closes the connection and throws
	    // IOException, and a missing or zero length throws as well.
	    if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
	        this.fileSize = conn.getContentLength();
	    	String filename=getFileName(conn);
	    	conn.disconnect();
	        if (this.fileSize <= 0) throw new IOException("无法获知文件大小 ");
             this.tempFile = new File(fileSaveRoot, filename+".tmp");
		     // resume from positions saved by an earlier run
		     Map savedPositions = dao.getThreadPositions(downloadUrl,id);
		     if(savedPositions.size()>0)
		     {
		    	 threadPositions.putAll(savedPositions);
               }
			// Each thread gets fileSize/threads + 1 bytes, so the blocks cover the whole file,
			// e.g. 1000 bytes and 3 threads give 334, with blocks starting at 0, 334 and 668.
			blockSize = (this.fileSize / this.threads.length)+1;
			// Saved progress counts only when every thread has a position; each adds its position
			// minus its block start, e.g. positions 100, 434 and 668 give 100 + 100 + 0 = 200.
			if(threadPositions.size()==threads.length)
			{
				for (int i = 0; i < threads.length; i++) 
				{
                   this.downloaded+=(((Integer)threadPositions.get(i+1)).intValue()-blockSize*i);
				}
			    Log.i("FileDownloader", "已经下载的长度"+ this.downloaded);
			}
	    } else{
	    	conn.disconnect();
	    	throw new IOException("服务器响应错误 ");
	    }
	}
	
	private String getFileName(HttpURLConnection conn) {
		// Takes the text after the last slash of the URL; when that is blank, it looks for a
		// Content-Disposition header and finally falls back to a random UUID name.
		String filename = this.fileUrl.toString().substring(this.fileUrl.toString().lastIndexOf('/') + 1);
		if(filename==null||"".equals(filename.trim()))
		{
			for (int i = 0;; i++) {
				String headerValue = conn.getHeaderField(i);
				if (headerValue == null) 
				break;
				String key = conn.getHeaderFieldKey(i);
				if(key!=null&&"content-disposition".equals(key.toLowerCase()))
				{
					 // The header value is lower-cased before matching, so a name found here is
					 // returned in lower case.
					 Matcher m = Pattern.compile(".*filename=(.*)").matcher(headerValue.toLowerCase());
					 if(m.find())
					 {
						 String name = m.group(1);
						 // Keeps only the text after the last slash or backslash, and rejects
						 // blank, "." and ".." names.
						 name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
						 if(!"".equals(name.trim()) && !".".equals(name.trim()) && !"..".equals(name.trim()))
						 return name;
					 }
				}
			}
			filename =  UUID.randomUUID()+ ".tmp";
		}
		return filename;
	}
	
	private static void printResponseHeader(HttpURLConnection http){
		Map<String, String> header = new LinkedHashMap<String, String>();
		// Index i runs until getHeaderField returns null; the status line has a null key, so it is
		// logged without a prefix.
		for (int i = 0;; i++) 
		{
			String headerValue = http.getHeaderField(i);
			if (headerValue == null) break;
			header.put(http.getHeaderFieldKey(i), headerValue);
		}
		for(Map.Entry<String, String> entry : header.entrySet()){
			String headerKey = entry.getKey()!=null? entry.getKey()+ ":" : "";
			Log.i("FileDownloader", headerKey + entry.getValue());
		}		
	}
	
	public final int getFileSize() {
		Log.i("FileDownloader", "getFileSize      "+this.fileSize);
		return this.fileSize;
	}
	
	/**
	 * Synchronized because every download thread adds its bytes here.
	 */
	protected final synchronized void addDownloaded(int size) {
		downloaded += size;
	}
	
	protected final void putPosition(int threadId, int position, int threads) {
		this.threadPositions.put(threadId, position);
		this.threadTotal = threads;
	}
	

	public final int download(ProgressListener listener) throws Exception{
		try {
		// Without a full set of saved positions, every thread starts at the beginning of its
		// block, e.g. 0, 334 and 668.
		if(threadPositions.size()!=threads.length)
		{
			threadPositions.clear();
		    for (int i = 0; i < threads.length; i++) 
		    {
			   this.threadPositions.put(i + 1, (blockSize) * i);
		    }
		}
			// the rows go in before the threads start: their saves update them on the same database
			this.dao.insertPositions(this.url, this.threadPositions,this.taskId);
			for (int i = 0; i < threads.length; i++)  {
				int downloadedBlock = ((Integer)threadPositions.get(i+1)).intValue()-blockSize*i;
				// A thread starts only if its block is unfinished and its position lies inside the
				// file; otherwise its slot stays null and the poll loop skips it.
				if (downloadedBlock < blockSize && ((Integer)threadPositions.get(i+1)).intValue()<this.fileSize) {
					RandomAccessFile randOut = new RandomAccessFile(this.tempFile, "rw");
					// Setting the full length first lets each thread seek into its own block
					// before the earlier bytes exist.
					if(this.fileSize>0) randOut.setLength(this.fileSize);
					randOut.seek(((Integer)threadPositions.get(i+1)).intValue());
					threads[i] = new DownloadThread(this, fileUrl, randOut, this.blockSize, ((Integer)threadPositions.get(i+1)).intValue(), i+1);
					threads[i].setPriority(7);
					threads[i].start();
				} else {
					threads[i] = null;
				}
			}
			boolean notFinished = true;
			// Polls once a second until no started thread is unfinished; progress is reported on
			// every pass, including the last one, so the listener sees the final total.
			while (notFinished) {
				Thread.sleep(1000);
				notFinished = false;
				for (int i = 0; i < threads.length; i++) {
					if (threads[i] != null && !threads[i].isFinished()) {
						notFinished = true;
						// a failed thread is restarted from its saved position
						if(threads[i].getDownloadedLength()==-1) {
							RandomAccessFile randOut = new RandomAccessFile(this.tempFile, "rw");
							randOut.seek(((Integer)threadPositions.get(i+1)).intValue());
							threads[i] = new DownloadThread(this, fileUrl, randOut, blockSize, ((Integer)threadPositions.get(i+1)).intValue(), i+1);
							threads[i].setPriority(7);
							threads[i].start();
						}
					}
				}
				if(listener!=null) listener.onProgress(this.downloaded);
			}
			// Saved positions are removed only after all threads finish; an exception skips this
			// step, so the rows stay for the next attempt.
			dao.deleteByUrl(this.url);
			
		} catch (Exception e) {
			Log.i("FileDownloader", e.toString());
			e.printStackTrace();
			// Every failure, including interrupts, reaches the caller as the same generic
			// Exception.
			throw new Exception("下载失败");
		}
		
		return this.downloaded;
	}
	
	/**
	 * Synchronized so that saves from different threads write the whole map one at a time.
	 */
	protected final synchronized void saveState() {
	        	dao.updatePositions(this.url, this.threadPositions);
 	        }     
	
	public final void stop() {
		if (this.threads != null) {	
           for (int i=0;i<this.threads.length;i++) {
				if(this.threads[i]!=null){
					// Interrupts every started thread without waiting for it; null slots are
					// skipped.
					this.threads[i].interrupt();
				}
		   }
	    }
	}

	public final String getFilePath()
	{
	    return tempFile!=null?tempFile.getPath():" ";
	}
	
}
