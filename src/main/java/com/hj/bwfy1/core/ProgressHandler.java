/*
 * Turns each ProgressTask message into a UI update: the current position goes to the PlayerView as
 * time and is scaled to the seek bar's range.
 */
package com.hj.bwfy1.core;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
    final AudioPlayer player;

    ProgressHandler(AudioPlayer audioPlayer) {
        super();
        player = audioPlayer;
    }

    public final void handleMessage(Message message) {
        super.handleMessage(message);

        // release nulls mediaPlayer, so messages still queued after it are dropped.
        if (player.mediaPlayer != null) {
            int mediaPosition = player.mediaPlayer.getCurrentPosition();

            int mediaMax = player.mediaPlayer.getDuration();

            if (player.playerView != null) {
                player.playerView.setCurrentTime(mediaPosition);
            }

            // Skips the bar while the duration is not yet known; 30000 ms of 120000 on a bar with
            // max 100 gives 25.
            if (mediaMax > 0) {
                player.seekBar.setProgress(mediaPosition
                        * player.seekBar.getMax() / mediaMax);
            }

        }

    }
}
