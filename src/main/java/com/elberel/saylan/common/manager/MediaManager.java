package com.elberel.saylan.common.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.elberel.saylan.common.utils.AppLogger;

/**
 * 语音播放管理类: one shared MediaPlayer, so starting a sound stops the previous one.
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;

    /**
     * Plays the local file at path; listener is called when playback ends.
     */
    public static void playSound(String path, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // A failed file leaves the player in the error state; reset it so the next call works.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener as well, so
                    // the caller's listener also runs after an error.
                    mp.reset();
                    return false;
                }
            });
        } else {
            // reset stops any sound still playing and returns the player to idle, which
            // setDataSource needs.
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            AppLogger.e("playSound failed: " + path, e);
        }
    }

    //释放资源
    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // The next playSound builds a new player.
            mMediaPlayer = null;
        }
    }
}
