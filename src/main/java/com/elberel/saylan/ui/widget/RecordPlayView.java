/*
 * Shows a recorded audio clip as a tappable row, with a seconds label on one side and a level icon
 * on the other that cycles through three frames while the clip plays. A tap does one of four
 * things: it cancels a pending play, stops the current playback, plays the local file, or, when
 * only a file id is known, marks play as pending and asks the listener to load the file.
 * setAudioSrc later delivers the file and starts playback if the tap is still pending. A static
 * reference to the view that is playing is shared by all instances, so starting one view stops any
 * other, and losing window focus stops whichever one is playing.
 */
package com.elberel.saylan.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.ui.fragment.followsay.FollowSayPlayFragment;

import java.io.File;
import java.io.IOException;

public class RecordPlayView extends RelativeLayout implements View.OnClickListener {
    /**
     * Message code for the handler ticks that advance the level icon during playback.
     */
    private static final int MSG_UPDEATE_PLAY_LEVEL = 11;
    /**
     * Three icon frames picked by count % 3; index 2 is the resting frame shown whenever nothing
     * plays.
     */
    private static final int[] DEFAULT_LEVELS = { R.mipmap.icon_common_self_introduction_audio_level1,
            R.mipmap.icon_common_self_introduction_audio_level2, R.mipmap.icon_common_self_introduction_audio_level3 };
    /**
     * Shared by every instance: the view whose playback was last started, or null; it is stopped
     * before another view starts.
     */
    private static RecordPlayView singlePlayingView = null;
    /**
     * Current icon set; it must hold at least three entries because indexes 0 to 2 are read.
     */
    private int[] levels;
    private TextView mPlaySeconds;
    private ImageView mAudioLevel;
    /**
     * True between a tap that needs the file loaded and the arrival of that file through
     * setAudioSrc; a second tap clears it, which cancels the automatic start.
     */
    private boolean playPending;
    /**
     * Set when a load is requested and cleared by setAudioSrc, so repeated taps while waiting do
     * not request the file again.
     */
    private boolean downloading;
    /**
     * Created fresh on every start and released and nulled in stopPlay, because a released player
     * cannot be reused.
     */
    private MediaPlayer mediaPlayer;
    private File m4afile;
    private String fileid;
    private Handler handler = null;
    private OnAudioStartLoadListener onAudioStartLoadListener;
    private OnPlayStartListener onPlayStartListener;
    private FragmentManager mFragmentManager;

    public RecordPlayView(Context context) {
        this(context, null);
    }

    public RecordPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    /**
     * Builds both children in code: the label pinned left and the icon pinned right, both centred
     * vertically, with the icon on the resting frame.
     */
    private void init() {
        mPlaySeconds = new TextView(getContext());
        mPlaySeconds.setTextColor(getResources().getColor(R.color.color_txt_black));
        mPlaySeconds.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(mPlaySeconds, lp);
        mPlaySeconds.setGravity(Gravity.CENTER_VERTICAL);
        mAudioLevel = new ImageView(getContext());
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.addRule(ALIGN_PARENT_RIGHT);
        lp1.addRule(CENTER_VERTICAL);
        mAudioLevel.setImageResource(DEFAULT_LEVELS[2]);
        addView(mAudioLevel, lp1);
        levels = DEFAULT_LEVELS;
        setOnClickListener(this);
    }

    public void setSecondBackground(int resid) {
        mPlaySeconds.setBackgroundResource(resid);
    }

    public void setPlaySeconds(int seconds) {
        setPlaySeconds(seconds, false);
    }

    /** right 为 true 时秒数靠右显示 */
    public void setPlaySeconds(int seconds, boolean right) {
        // The string resource takes the seconds as its one integer argument.
        mPlaySeconds.setText(getResources().getString(R.string.tx_seconds_format_num, seconds));
        if (right) {
            LayoutParams lp = (LayoutParams) mPlaySeconds.getLayoutParams();
            // Passing 0 removes the left rule; with both left and right rules a wrap-content child
            // would stretch across the parent. No branch moves the label back, so once
            // right-aligned it stays there.
            lp.addRule(ALIGN_PARENT_LEFT, 0);
            lp.addRule(ALIGN_PARENT_RIGHT);
            mPlaySeconds.setLayoutParams(lp);
        }

    }

    public void setText(String text) {
        mPlaySeconds.setText(text);
    }

    /**
     * Clears the downloading flag; if a tap is still pending and the file exists, playback starts
     * at once, while a null or missing file just drops the pending tap.
     */
    public void setAudioSrc(File m4afile) {

        this.m4afile = m4afile;
        downloading = false;
        if (playPending) {
            playPending = false;
            if (m4afile != null && m4afile.exists()) {
                startPlay();
            }
        }
    }

    /**
     * Only stores the id and listener that onClick falls back on when there is no local file; no
     * load starts here.
     */
    public void setAudioFileid(String fileid, OnAudioStartLoadListener onAudioStartLoadListener) {
        this.fileid = fileid;
        this.onAudioStartLoadListener = onAudioStartLoadListener;
    }

    /**
     * Shows the new set's resting frame at once; left=true mirrors what setPlaySeconds does for
     * the label, moving the icon to the left edge.
     */
    public void setAudioLevels(boolean left, int[] levels) {
        this.levels = levels;
        mAudioLevel.setImageResource(levels[2]);
        if (left) {
            LayoutParams lp = (LayoutParams) mAudioLevel.getLayoutParams();
            lp.addRule(ALIGN_PARENT_RIGHT, 0);
            lp.addRule(ALIGN_PARENT_LEFT);
            mAudioLevel.setLayoutParams(lp);
        }
    }

    /**
     * Used only to pause the follow-say player before this view starts its own playback.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * Branches are tried in order: cancel a pending load, stop active playback, play an existing
     * file, and only then request a load by file id. Example: the first tap with only a fileid
     * sets playPending and requests a load; a second tap before setAudioSrc clears playPending, so
     * the arriving file is not auto-played.
     */
    @Override
    public void onClick(View v) {
        if (playPending) {
            playPending = false;
        } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (null != mediaPlayer) {
                stopPlay();
            }
        } else if (m4afile != null && m4afile.exists()) {
            if(mFragmentManager!=null){
                FollowSayPlayFragment.pauseMediaPlayer(mFragmentManager);
            }
            startPlay();
        } else if (fileid != null) {
            playPending = true;
            if (!downloading) {
                downloadAudioFile();
            }
        }

    }

    /**
     * Fetches nothing itself; it flags the request and calls the listener, and playback follows
     * only if setAudioSrc is later called with an existing file.
     */
    private void downloadAudioFile() {
        downloading = true;
        if (onAudioStartLoadListener != null) {
            onAudioStartLoadListener.onAudioLoadStart();
        }

    }

    /**
     * Callers make sure mediaPlayer is non-null. Pending ticks are removed before the icon is
     * reset; otherwise a queued tick would overwrite the resting frame.
     */
    private void stopPlay() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (handler != null) {
            handler.removeMessages(MSG_UPDEATE_PLAY_LEVEL);
        }
        mediaPlayer.release();
        mediaPlayer = null;
        mAudioLevel.setImageResource(levels[2]);
        // Clears the shared reference only if it points here, so stopping an older view does not
        // clear a newer one.
        ensureOnlySelfStopped();
    }

    /**
     * Stops any other playing view first. prepare() runs synchronously on the calling thread. If
     * setting the source or preparing throws IOException, the error is printed and no icon ticks
     * are scheduled.
     */
    private void startPlay() {
        // 确保同时只有一个在播放
        ensureOnlyOnePlaying();
        if (onPlayStartListener != null) {
            onPlayStartListener.onPlayStarted();
        }

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(m4afile.getAbsolutePath());
            // When the clip ends on its own, stopPlay releases the player and restores the resting
            // icon.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();

            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (MSG_UPDEATE_PLAY_LEVEL == msg.what) {
                        // msg.obj is a running tick count: counts 0, 1, 2, 3 show frames 0, 1, 2,
                        // 0. Each tick reposts itself 500 ms later with count + 1 until stopPlay
                        // removes the messages.
                        int count = (Integer) msg.obj;
                        // 循环切换音量图标
                        int level = count % 3;
                        mAudioLevel.setImageResource(levels[level]);
                        handler.sendMessageDelayed(
                                Message.obtain(handler, MSG_UPDEATE_PLAY_LEVEL, Integer.valueOf(count + 1)), 500);
                    }
                    return false;
                }
            });
            // The first tick comes 300 ms after start, at frame 0.
            handler.sendMessageDelayed(Message.obtain(handler, MSG_UPDEATE_PLAY_LEVEL, Integer.valueOf(0)), 300);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void stop() {
        if (mediaPlayer != null) {
            stopPlay();
        }
    }

    private void ensureOnlySelfStopped() {
        if (singlePlayingView == this) {
            singlePlayingView = null;
        }
    }

    /**
     * The previous view's stop releases its player and clears the shared reference through
     * ensureOnlySelfStopped, before this view takes its place.
     */
    private void ensureOnlyOnePlaying() {
        if (singlePlayingView != null) {
            singlePlayingView.stop();
        }
        singlePlayingView = this;
    }

    /**
     * Static way to stop whichever view is playing without holding a reference to it.
     */
    public static void stopCurrentPlay() {
        if (singlePlayingView != null) {
            singlePlayingView.stop();
            singlePlayingView = null;
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus stops the globally playing view, which may be a different instance from
        // this one.
        if (!hasWindowFocus) {
            stopCurrentPlay();
        }
    }
    /**
     * Called once per load request from downloadAudioFile.
     */
    public interface OnAudioStartLoadListener {
        void onAudioLoadStart();
    }

    /**
     * Fired in startPlay before the new player is created.
     */
    public interface OnPlayStartListener {
        void onPlayStarted();
    }

    public void setOnPlayStartListener(OnPlayStartListener l) {
        onPlayStartListener = l;
    }

}
