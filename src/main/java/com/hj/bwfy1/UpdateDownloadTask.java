/*
 * Downloads an update file in the background with FileDownloader. It saves to AppConfig.appRoot
 * when an SD card is present and to the download cache directory otherwise.
 * DownloadCompleteListener renames the file and sets result to 1 once all bytes have arrived.
 * onPostExecute then offers to install, or shows a failure toast and hides the progress bar.
 */
package com.hj.bwfy1;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.core.NetworkUtil;
import com.hj.bwfy1.download.FileDownloader;
import com.hzj.beiwaifayu.R;

import java.io.File;

public final class UpdateDownloadTask extends AsyncTask
{
	final Library library;
	String url;
	FileDownloader downloader;
    /**
     * filePath and fileSize are filled before the download starts, so DownloadCompleteListener can
     * compare progress against the size and rename the file.
     */
    String filePath;
    int fileSize;
    int result = 0;
    File file;
    
    public UpdateDownloadTask(Library library,String url) 
    {
    	super();
		this.library = library;
		this.url = url;
	}
    
	@Override
    protected final Object doInBackground(Object[] params) 
    {
		try {
			if(NetworkUtil.hasSdCard())
		  downloader = new FileDownloader(library.context, url, new File(AppConfig.appRoot), 3,0);
			else
			  downloader = new FileDownloader(library.context, url, new File(Environment.getDownloadCacheDirectory().getPath()), 3,0);
		  filePath=downloader.getFilePath();
		  fileSize=downloader.getFileSize();
			downloader.download(new DownloadCompleteListener(this));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// Any exception leaves result at 0, which onPostExecute reports as a failure.
		return result;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
			if((Integer)result==1)
			{ 
				AlertDialog.Builder  builder=new AlertDialog.Builder(library.getLibrary());
				builder.setMessage(library.getLibrary().getResources().getString(R.string.sureToUpdate));
				builder.setPositiveButton("安装更新", new InstallClickListener(this));
				builder.setNegativeButton("取消", new CancelInstallListener(this));
				builder.show();
			} 
			else {
				try
				{
				Toast.makeText(library.getLibrary(), "下载失败,请检查网络或sd卡。", Toast.LENGTH_SHORT).show();
				library.getLibrary().findViewById(R.id.library_progressbar).setVisibility(View.INVISIBLE);
			}catch(Exception e)
				{}
		};	
	}
}
