/*
 * Maps seek bar moves to media seeks: each progress change stores a target position from the track
 * duration, and releasing the thumb seeks there. Both do nothing while no player or media player
 * exists.
 */
package com.hj.bwfy1.view;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    int seekPosition;

    final PlayerView owner;

    SeekBarListener(PlayerView playerView) {
        owner = playerView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (owner.player != null && owner.player.mediaPlayer != null) {
            // Also runs on programmatic updates; with duration 200000 and max 100, progress 25
            // gives 50000.
            seekPosition = owner.player.mediaPlayer.getDuration() * progress / seekBar.getMax();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (owner.player != null && owner.player.mediaPlayer != null) {
            owner.player.mediaPlayer.seekTo(seekPosition);
        }
    }
}
