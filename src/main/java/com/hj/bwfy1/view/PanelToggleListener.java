/*
 * Toggles the owner's menu overlay on each click. A visible overlay slides out and is hidden;
 * otherwise it is shown with the slide-in animation. Each animation starts before the visibility
 * changes.
 */
package com.hj.bwfy1.view;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.hzj.beiwaifayu.R;

final class PanelToggleListener implements View.OnClickListener
{
	private final PlayerView owner;

	PanelToggleListener(PlayerView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View v)
	{
		if (owner.menuOverlay.getVisibility() == View.VISIBLE)
		{
			owner.menuOverlay.startAnimation(AnimationUtils.loadAnimation(
					owner.library, R.anim.step_rightout));

			owner.menuOverlay.setVisibility(View.GONE);
		}
		else
		{
			owner.menuOverlay.startAnimation(AnimationUtils.loadAnimation(
					owner.library, R.anim.step_rightin));

			owner.menuOverlay.setVisibility(View.VISIBLE);
		}
	}
}
