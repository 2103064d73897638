package com.hj.bwfy1.view;

import android.view.View;

import com.hj.bwfy1.core.AppConfig;

final class PrevStyleListener implements View.OnClickListener
{
	private final PlayerView owner;
	
	PrevStyleListener(PlayerView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v)
	{
		// Steps volume down through 2, 1, 0, wrapping to 2, then reloads.
		if (--AppConfig.volume < 0)
		{
			AppConfig.volume = 2;
		}
		owner.startLoading();
	}
}
