/*
 * Click listener that sends the owning PlayerView to page 1, whichever view was clicked.
 */
package com.hj.bwfy1.view;

import android.view.View;

final class TabOneClickListener implements View.OnClickListener
{
	private final PlayerView owner;
	
	TabOneClickListener(PlayerView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View v)
	{
		owner.setPage(1);
	}
}
