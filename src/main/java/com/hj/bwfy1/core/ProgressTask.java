package com.hj.bwfy1.core;

import android.os.Message;

import java.util.TimerTask;

/**
 * Runs on the Timer's own thread and only posts an empty message, so UI updates happen in
 * ProgressHandler.
 */
final class ProgressTask extends TimerTask {
    final AudioPlayer player;

    ProgressTask(AudioPlayer audioPlayer) {
        super();
        player = audioPlayer;
    }

    // Skips the update while the user is dragging the seek bar.
    public final void run() {
        if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()
                && !player.seekBar.isPressed()) {
            Message message = new Message();
            player.progressHandler.sendMessage(message);
        }
    }
}
