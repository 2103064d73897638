/*
 * Click listener that calls setMode(0) on the owning PlayerView, whichever view was clicked.
 */
package com.hj.bwfy1.view;

import android.view.View;

final class ModeZeroClickListener implements android.view.View.OnClickListener
{
	private final PlayerView owner;
	
	ModeZeroClickListener(PlayerView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View v)
	{
		owner.setMode(0);
	}
}
