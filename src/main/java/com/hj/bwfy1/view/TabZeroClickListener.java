/*
 * Click listener that sends the owning PlayerView to page 0, whichever view was clicked.
 */
package com.hj.bwfy1.view;

import android.view.View;

final class TabZeroClickListener implements View.OnClickListener
{
	private final PlayerView owner;

	TabZeroClickListener(PlayerView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v)
	{
		owner.setPage(0);
	}
}
