/*
 * Plays one local audio file with MediaPlayer, using a seconds label on the left and a level icon
 * on the right. A click does one of four things. It cancels a pending play, or stops current
 * playback. It plays an existing file, first pausing the follow-say video if a FragmentManager was
 * given. Otherwise it marks play as pending and asks the listener once to fetch the file, and
 * setAudioSrc starts it later if still pending. A static singlePlayingView keeps at most one
 * instance playing, and a handler animates the icon during playback.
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

/**
 * 天蓝图的词条语音播放view
 *
 * setAudioFileid(传入OnAudioStartLoadListener)->onAudioLoadStart(开始下载音频)->setAudioSrc(停止下载音频)
 */
public class BlueRecordPlayView extends RelativeLayout implements View.OnClickListener{
    private static final int MSG_UPDEATE_PLAY_LEVEL = 11;
    private TextView mPlaySeconds;
    private ImageView mAudioLevel;
    /**
     * Drawables cycled during playback; levels[2] is also the idle image, so any array given to
     * setAudioLevels needs at least three entries.
     */
    private static final int[] DEFAULT_LEVELS = {
            R.mipmap.ic_common_self_introduction_audio_level1_blue,
            R.mipmap.ic_common_self_introduction_audio_level2_blue,
            R.mipmap.ic_common_self_introduction_audio_level3_blue,
    };
    private int[] levels;
    private File m4afile;
    private MediaPlayer mediaPlayer;
    /**
     * Set when the user clicks before the file is available; a second click clears it, which
     * cancels the automatic start in setAudioSrc.
     */
    private boolean playPending;  //Waiting for data and playing
    /**
     * Blocks repeated download requests while one is outstanding; only setAudioSrc clears it.
     */
    private boolean downloading;

    private FragmentManager mFragmentManager;

    /**
     * Shared by all instances: startPlay stops whichever view is stored here, and stopPlay clears
     * it only if it still points to itself.
     */
    private static BlueRecordPlayView singlePlayingView = null;//当前播放的控件

    ///////////////////////////////////////////////////////////////////////////////////////////
    //  上下文来自 {@link #setAudioFileid} 方法
    //////////////////////////////////////////////////////////////////////////////////////////
    private String fileid;
    private OnAudioStartLoadListener onAudioStartLoadListener;
    public interface OnAudioStartLoadListener{
        void onAudioLoadStart();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //  上下文来自 {@link #setOnPlayStartListener} 方法
    //////////////////////////////////////////////////////////////////////////////////////////
    private OnPlayStartListener onPlayStartListener;
    public interface OnPlayStartListener{
        void onPlayStarted();
    }



    public BlueRecordPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BlueRecordPlayView(Context context) {
        this(context, null);
    }

    public BlueRecordPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Child views are built in code; the icon starts at DEFAULT_LEVELS[2], the same idle image
     * stopPlay restores.
     */
    private void init(){
        mPlaySeconds = new TextView(getContext());
        mPlaySeconds.setTextColor(getResources().getColor(R.color.color_blue_00cdff));
        mPlaySeconds.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(mPlaySeconds, lp);
        mPlaySeconds.setGravity(Gravity.CENTER_VERTICAL);

        mAudioLevel = new ImageView(getContext());
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        mAudioLevel.setImageResource(DEFAULT_LEVELS[2]);
        addView(mAudioLevel, lp);

        levels = DEFAULT_LEVELS;

        setOnClickListener(this);
    }

    public void setSecondBackground(int resid){
        mPlaySeconds.setBackgroundResource(resid);
    }

    public void setPlaySeconds(int seconds) {
        setPlaySeconds(seconds, false);
    }

    public void setPlaySeconds(int seconds, boolean right){
        mPlaySeconds.setText(getResources().getString(R.string.tx_seconds_format_num, seconds));

        if(right){
            LayoutParams lp = (LayoutParams)mPlaySeconds.getLayoutParams();
            // Passing 0 removes the left rule; with both edge rules RelativeLayout would stretch
            // the label across the view.
            lp.addRule(ALIGN_PARENT_LEFT, 0);
            lp.addRule( ALIGN_PARENT_RIGHT);
            mPlaySeconds.setLayoutParams(lp);
        }
    }


    /**
     * Set mPlaySeconds TextView display text
     * @param text
     */
    public void setText(String text){
        mPlaySeconds.setText(text);
    }

    /**
     * Set the audiofile to playing,stop download and set downloading to false
     * @param m4afile
     */
    public void setAudioSrc(File m4afile){
        this.m4afile = m4afile;
        downloading = false;

        // A file that arrives with no pending click, or after the user cancelled, is only stored
        // for the next click. A null or missing file clears the pending flag without playing.
        if(playPending){
            playPending = false;
            if(m4afile != null && m4afile.exists()){
                startPlay();
            }
        }
    }

    public void setAudioFileid(String fileid, OnAudioStartLoadListener onAudioStartLoadListener) {
        this.fileid = fileid;
        this.onAudioStartLoadListener = onAudioStartLoadListener;
    }

    public void setAudioLevels(boolean left, int[] levels) {
        this.levels = levels;
        mAudioLevel.setImageResource(levels[2]);

        if(left){
            LayoutParams lp = (LayoutParams)mAudioLevel.getLayoutParams();
            // Moves the icon to the left edge; the right rule is removed by passing 0.
            lp.addRule(ALIGN_PARENT_RIGHT, 0);
            lp.addRule( ALIGN_PARENT_LEFT);
            mAudioLevel.setLayoutParams(lp);
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View v) {
        if(playPending){
            playPending = false;
        }else if(mediaPlayer != null && mediaPlayer.isPlaying()){
            if(mediaPlayer != null){
                stopPlay();
            }
        }else if(m4afile != null && m4afile.exists()){
            //让词条视频（视频）播放暂停
            if (mFragmentManager != null) {
                // Pauses the follow-say video so it does not play together with this audio.
                FollowSayPlayFragment.pauseMediaPlayer(mFragmentManager);
            }
            startPlay();
        }else if(fileid != null) {
            playPending = true;
            if(!downloading) {
                // Later clicks while downloading only re-arm playPending.
                downloadAudioFile();
            }
        }
    }

    private void downloadAudioFile() {
        downloading = true;
        //audioLoadStartListener
        if(onAudioStartLoadListener != null){
            onAudioStartLoadListener.onAudioLoadStart();
        }
    }

    private void stopPlay() {
        // Callers make sure mediaPlayer is non-null: stop() checks it, and onCompletion fires on a
        // live player.
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        if(handler != null) {
            handler.removeMessages(MSG_UPDEATE_PLAY_LEVEL);
        }
        mediaPlayer.release();
        mediaPlayer = null;
        // Restores the idle image once the animation messages are removed.
        mAudioLevel.setImageResource(levels[2]);
        ensureOnlySelfStopped();
    }

    private void startPlay(){
        // Stops any other playing view before this one creates its player.
        ensureOnlyOnePlaying();
        if (onPlayStartListener != null) {
            onPlayStartListener.onPlayStarted();
        }

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(m4afile.getAbsolutePath());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                }
            });
            // prepare() is synchronous and blocks the calling thread until the file is ready; a
            // read failure goes to the IOException handler and no animation starts.
            mediaPlayer.prepare();
            mediaPlayer.start();

            //start update levels
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if(MSG_UPDEATE_PLAY_LEVEL == msg.what){
                        int count = (Integer)msg.obj;
                        // count starts at 0 and rises by one per tick, so the icon shows
                        // levels[0], [1], [2], [0] and so on every 500 ms after an initial 300 ms
                        // delay.
                        int level = count % 3;
                        mAudioLevel.setImageResource(levels[level]);
                        BlueRecordPlayView.this.handler.sendMessageDelayed(Message.obtain(BlueRecordPlayView.this.handler, MSG_UPDEATE_PLAY_LEVEL, Integer.valueOf(count + 1)), 500);
                    }
                    return false;
                }
            });
            handler.sendMessageDelayed(Message.obtain(handler,MSG_UPDEATE_PLAY_LEVEL, Integer.valueOf(0)), 300);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private Handler handler = null;

    public void stop() {
        if(mediaPlayer != null){
            stopPlay();
        }
    }

    private void ensureOnlySelfStopped(){
        if(singlePlayingView == this){
            singlePlayingView = null;
        }
    }

    private void ensureOnlyOnePlaying(){
        if(singlePlayingView != null){
            singlePlayingView.stop();
        }
        singlePlayingView = this;
    }

    /**
     * Stops whichever view is playing; any instance losing window focus calls it, so leaving the
     * window silences playback.
     */
    public static void stopCurrentPlay(){
        if(singlePlayingView != null){
            singlePlayingView.stop();
            singlePlayingView = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if(!hasWindowFocus){
            stopCurrentPlay();
        }
    }

    /**
     * Notified in startPlay before the player is created, even when the file then fails to load.
     */
    public void setOnPlayStartListener(OnPlayStartListener onPlayStartListener) {
        this.onPlayStartListener = onPlayStartListener;
    }
}
