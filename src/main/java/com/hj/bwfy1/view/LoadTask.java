/*
 * Runs PlayerView.loadData on a background thread. Back on the UI thread, a result of 0 dismisses
 * the loading dialog and calls goBack, and any other value calls populateLessons.
 */
package com.hj.bwfy1.view;

import android.os.AsyncTask;

public final class LoadTask extends AsyncTask<Object, Integer, Integer>
{
	private final PlayerView owner;
	
	public LoadTask(PlayerView owner)
	{
		this.owner = owner;
	}
	
	@Override
	protected final Integer doInBackground(Object... p)
	{
		return owner.loadData();
	}

	@Override
	protected final void onPostExecute(Integer result)
	{
		if (result == 0)
		{
			owner.loadingDialog.dismiss();
			owner.goBack();
		}
		else
		{
			owner.populateLessons();
			
			super.onPostExecute(result);
		}
	}
}
