/*
 * Click listener that calls setMode(1) on the owning PlayerView, whichever view was clicked.
 */
package com.hj.bwfy1.view;

import android.view.View;

final class ModeOneClickListener implements android.view.View.OnClickListener
{
	private final PlayerView owner;
	
	ModeOneClickListener(PlayerView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View v)
	{
		owner.setMode(1);
	}
}
