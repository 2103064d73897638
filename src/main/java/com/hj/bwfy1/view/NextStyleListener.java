package com.hj.bwfy1.view;

import android.view.View;

import com.hj.bwfy1.core.AppConfig;

final class NextStyleListener implements View.OnClickListener
{
	private final PlayerView owner;
	
	NextStyleListener(PlayerView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v)
	{
		// Steps volume up through 0, 1, 2, wrapping to 0, then reloads.
		if (++AppConfig.volume > 2)
		{
			AppConfig.volume = 0;
		}
		owner.startLoading();
	}
}
