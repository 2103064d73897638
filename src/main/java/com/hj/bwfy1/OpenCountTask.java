/*
 * Counts app launches in the DownloadSettings preferences in the background, after running
 * statistics and, when a network is available, the error-log check. On the twentieth launch it
 * returns 1 without saving, and onPostExecute then asks the user to share the app and resets the
 * counter to 0.
 */
package com.hj.bwfy1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.hj.bwfy1.core.NetworkUtil;
import com.hzj.beiwaifayu.R;

public final class OpenCountTask extends AsyncTask
{
	final Library library;
	
	@Override
	protected final Object doInBackground(Object[] params) 
	{
		library.statistics();
		if(NetworkUtil.isNetworkAvailable(library.getLibrary()))
		{
		   library.checkErrorLog();
		}
		SharedPreferences pref=library.getLibrary().getSharedPreferences("DownloadSettings", Context.MODE_PRIVATE);
		int currentOpenTimes = pref.getInt("openTimes", 0);
		int openTimes=1+currentOpenTimes;
		// With a stored 19, openTimes is 20: the count is not saved here but reset to 0 in
		// onPostExecute, so the prompt comes back every twenty launches.
		if(openTimes==20)
		{
			return 1;
		}
		else
		{
		SharedPreferences.Editor editor=pref.edit();
		editor.putInt("openTimes", openTimes);
		editor.commit();
		return 0;
		}
	}
	@Override
	protected final void onPostExecute(Object result) {
		if ( (Integer) result == 1)
		{
			SharedPreferences pref=library.getLibrary().getSharedPreferences("DownloadSettings", Context.MODE_PRIVATE);
            new AlertDialog.Builder(library.getLibrary())
            .setMessage("分享该应用给大家？")
            .setPositiveButton(R.string.Confirm,  new ShareClickListener(this))
            .setNegativeButton(R.string.Cancel, null).show();
            SharedPreferences.Editor editor = pref.edit();
    		editor.putInt("openTimes", 0);
    		editor.commit(); 
		}
	}

	public OpenCountTask(Library library) {
		super();
		this.library = library;
	}
}
