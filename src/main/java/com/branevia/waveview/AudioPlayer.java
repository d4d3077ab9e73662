package com.branevia.waveview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

/**
 * Plays a local recording with a MediaPlayer and reports through the Handler it is given: what 0
 * when playback ends or fails (the controls reset), 1 with the position in ms and 2 with the
 * duration in ms, both as Integer in msg.obj. The position is sent every 100 ms while playing.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final int PROGRESS_INTERVAL = 100;

    private Handler handler;
    private MediaPlayer mediaPlayer;

    public AudioPlayer(Context context, Handler handler) {
        this.handler = handler;
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                sendMessage(1, mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private void sendMessage(int what, int value) {
        Message msg = handler.obtainMessage(what);
        msg.obj = Integer.valueOf(value);
        handler.sendMessage(msg);
    }

    /**
     * Starts the file at path from the beginning, ending whatever played before.
     */
    public void playUrl(String path) {
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            sendMessage(2, mediaPlayer.getDuration());
            handler.post(progressRunnable);
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer.reset();
            handler.sendEmptyMessage(0);
        }
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Pauses while playing, otherwise resumes. Returns true when playback is now paused.
     */
    public boolean pauseAndStart() {
        if (mediaPlayer == null) {
            return true;
        }
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressRunnable);
            return true;
        }
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return true;
        }
        handler.post(progressRunnable);
        return false;
    }

    /**
     * Seeks to a seek-bar progress in whole seconds.
     */
    public void seekTo(int progress) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.seekTo(progress * 1000);
            sendMessage(1, progress * 1000);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    /**
     * Releases the player; a later playUrl makes a new one.
     */
    public void recycle() {
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressRunnable);
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressRunnable);
        mp.reset();
        handler.sendEmptyMessage(0);
        return true;
    }

    /**
     * The duration in ms of the audio file at path, or 0 if it cannot be read.
     */
    public static int getDurationLocation(Context context, String path) {
        MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(new File(path)));
        if (player == null) {
            return 0;
        }
        int duration = player.getDuration();
        player.release();
        return duration;
    }
}
