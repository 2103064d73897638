/*
 * Restarts playback from the beginning. It hides the cancel, back and next buttons, and when a
 * player exists it seeks the media player to 0, plays and shows the pause icon. The playback bar
 * is shown in every case.
 */
package com.hj.bwfy1.view;

import android.view.View;

import com.hj.bwfy1.core.StateDrawableFactory;
import com.hzj.beiwaifayu.R;

final class PlayRestartListener implements View.OnClickListener
{
	private final PlayerView owner;
	
	PlayRestartListener(PlayerView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View v)
	{
		PlayerView.hideView(owner.cancelButton);
		PlayerView.hideView(owner.backButton);
		PlayerView.hideView(owner.nextButton);

		if (owner.player != null)
		{
			owner.player.mediaPlayer.seekTo(0);
			owner.player.play();
			owner.needsResume = true;
			owner.playButton.setBackgroundDrawable(StateDrawableFactory
					.createStateDrawable(owner.library, R.drawable.pause,
							R.drawable.pause2));
		}
		owner.playbackBar.setVisibility(View.VISIBLE);
	}
}
