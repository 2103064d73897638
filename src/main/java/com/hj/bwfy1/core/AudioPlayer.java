/*
 * Wraps one MediaPlayer for lesson audio. setSources loads a track, and play prepares it once per
 * source and starts a ProgressTask every second; ProgressHandler turns its messages into seek bar
 * and time updates. playTrack switches between the two stored sources, and completion is forwarded
 * to PlayerView.handleAction. setView must come before the first play, because play writes the
 * duration to playerView.
 */
package com.hj.bwfy1.core;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.SeekBar;

import com.hj.bwfy1.view.PlayerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;

public final class AudioPlayer implements MediaPlayer.OnCompletionListener {
    SeekBar seekBar;
    PlayerView playerView;
    /**
     * True after a new source is set and before it is prepared; play uses it to prepare and
     * schedule the progress task only once per source.
     */
    private boolean needsPrepare = true;

    /**
     * setSources fills index 0 with the current source and index 1 with the next one.
     */
    private String[] sources;

    public MediaPlayer mediaPlayer;

    /**
     * Created on the constructing thread, so messages sent from the Timer thread are handled on
     * that thread's looper.
     */
    Handler progressHandler = new ProgressHandler(this);
    private Timer progressTimer = new Timer();

    public AudioPlayer(SeekBar seekBar) {

        this.seekBar = seekBar;

        sources = new String[3];

        // A failure is only logged, leaving mediaPlayer null if the constructor itself threw.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
        } catch (Exception e) {
            Log.e("Error", "init media error");
        }

    }

    private void setSource(File source) {
        try {
            FileInputStream fin = new FileInputStream(source);
            // reset returns the player to the idle state that setDataSource requires, whatever
            // state the previous track left it in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fin.getFD());
            fin.close();

            // Set only after the source was accepted; on an exception needsPrepare keeps its
            // earlier value.
            needsPrepare = true;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares only once per source (a failed prepare starts nothing, and the next call prepares
     * again), then formats the duration as mm:ss, so 125000 ms gives
     * "02:05". A zero is padded onto the minutes and cut again at three characters, so 12 minutes
     * shows "12".
     */
    public final void play() {
        if (needsPrepare) {
            try {
                mediaPlayer.prepare();

                int duration = mediaPlayer.getDuration();

                String min = ("0" + duration / (60 * 1000));
                if (min.length() == 3) {
                    min = min.substring(1);
                }
                String second = (duration / 1000) % 60 < 10 ? ("0" + duration / 1000 % 60)
                        : ("" + duration / 1000 % 60);
                String durationStr = min + ":" + second;

                playerView.setDurationText(durationStr);

            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            ProgressTask task = new ProgressTask(this);
            // Runs at once and then every 1000 ms on the Timer thread.
            progressTimer.schedule(task, 0, 1000);

            needsPrepare = false;
        }

        mediaPlayer.start();
    }

    public final void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public final void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // Cancelling the timer first stops progress updates from reaching a released player.
            progressTimer.cancel();
            mediaPlayer.release();
            // With the field null, pause, release, ProgressTask and ProgressHandler all treat the
            // player as gone.
            mediaPlayer = null;
        }
    }

    /**
     * Stops playback and replaces the cancelled Timer, because a cancelled Timer cannot schedule
     * again. It then loads and plays sources[index] when index is at most 1; larger values only
     * stop.
     */
    public final void playTrack(int index) {

        mediaPlayer.stop();

        progressTimer.cancel();
        progressTimer = new Timer();

        if (index <= 1) {
            setSource(new File(sources[index]));
            play();
        }

    }

    public final void onCompletion(MediaPlayer mp) {
        playerView.handleAction();
    }

    public final void setView(PlayerView playerView) {
        this.playerView = playerView;
    }

    /**
     * Loads source at once but starts nothing; nextSource is only stored for playTrack(1).
     */
    public final void setSources(String source, String nextSource) {
        setSource(new File(source));

        sources[1] = nextSource;
        sources[0] = source;

    }

}
