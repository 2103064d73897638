/*
 * Holds only its PlayerView and no other state, so one instance can serve any number of views.
 */
package com.hj.bwfy1.view;

import android.view.View;

/**
 * Every click on this view calls owner.goBack.
 */
final class GoBackClickListener implements View.OnClickListener
{
	private final PlayerView owner;

	GoBackClickListener(PlayerView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View v)
	{
		owner.goBack();
	}
}
