/*
 * Toggles playback on the owner's player from a single button, using needsResume as the playing
 * flag and swapping the button's icon between play and pause to match.
 */
package com.hj.bwfy1.view;

import android.view.View;
import android.widget.Toast;

import com.hj.bwfy1.core.StateDrawableFactory;
import com.hzj.beiwaifayu.R;

final class PlayPauseListener implements View.OnClickListener
{
	private final PlayerView owner;
	
	PlayPauseListener(PlayerView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View v)
	{
		// A true needsResume means playback was started here, so this click pauses it and shows
		// the play icon.
		if (owner.needsResume)
		{
			v.setBackgroundDrawable(StateDrawableFactory
					.createStateDrawable(owner.library, R.drawable.play,
							R.drawable.play2));
			owner.player.pause();
			owner.needsResume = false;
		}
		else
		{
			// The icon switches to pause only when the player exists and starts.
			if (owner.player == null)
			{
				Toast.makeText(owner.library, R.string.initNotFinished, Toast.LENGTH_SHORT).show();
			}
			else
			{
				v.setBackgroundDrawable(StateDrawableFactory
						.createStateDrawable(owner.library, R.drawable.pause,
								R.drawable.pause2));
				owner.player.play();
				owner.needsResume = true;
			}
		}
	}
}
