/*
 * Downloads one recorded audio file, named by the fragment arguments, into local storage and plays
 * it with a MediaPlayer controlled by a play checkbox and a seek bar. afterView fills the labels
 * from the arguments, resolves the target file with getFile and starts the download. When the
 * download succeeds the controls are enabled and, unless the file ends in ".speex", the player is
 * prepared and a Handler loop refreshes progress every 500 ms. The checkbox starts and pauses both
 * the player and that loop. Static helpers let other screens stop or pause the instance registered
 * under TAG.
 */
package com.elberel.saylan.ui.fragment.followsay;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.SystemUtility;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RecordPlayView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class FollowSayPlayFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, MediaPlayer.OnCompletionListener {
    public static final String TAG = FollowSayPlayFragment.class.getName();
    /**
     * Intro text of at most this many lines shows no expand button; longer text starts collapsed
     * to this height.
     */
    private static final int FOLLOW_CONTENT_MIN_LINES = 8;

    @ViewInject(id = R.id.btn_play_pause)
    CheckBox btnPlay;
    @ViewInject(id = R.id.record_content)
    TextView oralContent;
    @ViewInject(id = R.id.passed)
    TextView playPassed;
    @ViewInject(id = R.id.total)
    TextView total;
    @ViewInject(id = R.id.record_seekbar)
    SeekBar seekBar;
    @ViewInject(id = R.id.btn_expand)
    ImageView btn_expand;

    private File mediaFile = null;

    private MediaPlayer mMediaPlayer;

    /**
     * Each tick copies the player position in ms to the seek bar and elapsed label, then posts
     * itself again, so the loop runs until removeMessages(0) is called.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            seekBar.setProgress(mMediaPlayer.getCurrentPosition());
            // Example: position 125000 ms gives 125 s, shown as "02:05".
            playPassed.setText(String.format("%02d:%02d", mMediaPlayer.getCurrentPosition() / 1000 / 60, mMediaPlayer.getCurrentPosition() / 1000 % 60));
            mHandler.sendEmptyMessageDelayed(0, 500);
            return false;
        }
    });

    /**
     * Argument keys: the file id is both the download path suffix and the local file name,
     * REC_SECONDS is the total length in seconds, and REC_INTRO is the intro text.
     */
    public static final String REC_FILEID = "rec_fileid";
    public static final String REC_SECONDS = "rec_reconds";
    public static final String REC_INTRO = "rec_intro";

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_follow_say_play, null);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        super.afterView(view, savedInstanceState);
        mMediaPlayer = new MediaPlayer();
        playPassed.setText("00:00");
        // The total label comes from the seconds argument, not the player; 95 seconds shows as
        // "01:35".
        total.setText(String.format("%02d:%02d", getArguments().getInt(REC_SECONDS) / 60, getArguments().getInt(REC_SECONDS) % 60));
        seekBar.setOnSeekBarChangeListener(this);
        // Seek bar and play button stay disabled until the download handler enables them.
        seekBar.setEnabled(false);
        btnPlay.setOnCheckedChangeListener(this);
        btnPlay.setEnabled(false);
        mMediaPlayer.setOnCompletionListener(this);
        oralContent.setText(getArguments().getString(REC_INTRO));

        // mediaFile must be set before downloadMedia, because the response handler is built with
        // it as its target.
        mediaFile = getFile();
        downloadMedia();

        // Posting defers the check until layout, so getLineCount counts wrapped lines instead of
        // returning 0.
        oralContent.post(new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run() {
                final int lineCount = oralContent.getLineCount();
                if (lineCount <= FOLLOW_CONTENT_MIN_LINES) {
                    btn_expand.setVisibility(View.GONE);
                    //divider
                    ((ViewGroup) btn_expand.getParent()).getChildAt(5).setVisibility(View.GONE);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    oralContent.setMaxLines(FOLLOW_CONTENT_MIN_LINES);
                    btn_expand.setOnClickListener(new View.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(View v) {
                            // The direction of the toggle is chosen by comparing the current max
                            // lines with the collapsed limit; lineCount was captured at first
                            // layout.
                            if (FOLLOW_CONTENT_MIN_LINES == oralContent.getMaxLines()) {
                                oralContent.setMaxLines(lineCount);
                                btn_expand.setImageResource(R.mipmap.swyc_common_btn_pack_up);
                            } else {
                                oralContent.setMaxLines(FOLLOW_CONTENT_MIN_LINES);
                                btn_expand.setImageResource(R.mipmap.common_btn_expand);
                            }
                        }
                    });

                } else { //4.1以下版本隐藏收缩
                    btn_expand.setVisibility(View.GONE);
                    //divider
                    ((ViewGroup) btn_expand.getParent()).getChildAt(5).setVisibility(View.GONE);
                    oralContent.setMaxLines(lineCount);
                }
            }
        });

    }

    private static final int TASK_CODE_SPEEX_TO_AMR = 13;

    private void downloadMedia() {
        // The request path is the base URL plus "/dir/talk/" plus the file id, and the response
        // body is written into mediaFile.
        NetUtil.getInstance().get(mActivity, Url_Base + "/dir/talk/" + getArguments().getString(REC_FILEID), new FileAsyncHttpResponseHandler(mediaFile) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                try {
                    // If the header check throws, the method exits before the controls are
                    // enabled, so they stay disabled.
                    HeaderFilter.filtHander(headers);
                    mediaFile = file;
                    seekBar.setEnabled(true);
                    btnPlay.setEnabled(true);
                    // Files ending in ".speex" get enabled controls but no data source and no
                    // prepare.
                    if (!file.getName().endsWith(".speex")) {
                        try {
                            mMediaPlayer.setDataSource(file.getAbsolutePath());
                            mMediaPlayer.prepare();
                            // The seek bar range is the duration in ms, so player positions map
                            // onto it directly.
                            seekBar.setMax(mMediaPlayer.getDuration());
                            // The tick loop starts right after prepare, before the user presses
                            // play.
                            mHandler.sendEmptyMessageDelayed(0, 500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (HeaderException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

            }
        });
    }

    /**
     * Uses the app-specific external music directory when an SD card is present, otherwise
     * internal files storage, with the file id as the name.
     */
    public File getFile() {
        File file;

        if (SystemUtility.hasSDCard()) {
            file = new File(BaseApp.getGlobleContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC), getArguments().getString(REC_FILEID));
        } else {
            file = new File(BaseApp.getGlobleContext().getFilesDir(), getArguments().getString(REC_FILEID));
        }
        return file;
    }

    /**
     * Does nothing unless a fragment was added to this manager under TAG.
     */
    public static void stopMediaPlayer(FragmentManager fm) {
        FollowSayPlayFragment fragment = (FollowSayPlayFragment) fm.findFragmentByTag(TAG);
        if (fragment != null) {
            fragment.stopMediaPlayer();
        }
    }

    private void stopMediaPlayer() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            // The listener is detached so that unchecking does not run onCheckedChanged; the
            // rewind and reset below are done directly instead.
            btnPlay.setOnCheckedChangeListener(null);
            btnPlay.setChecked(false);
            btnPlay.setOnCheckedChangeListener(this);
            mMediaPlayer.pause();
            mMediaPlayer.seekTo(0);
            seekBar.setProgress(0);
            playPassed.setText("00:00");
            mHandler.removeMessages(0);
        }
    }

    public static void pauseMediaPlayer(FragmentManager fm) {
        FollowSayPlayFragment fragment = (FollowSayPlayFragment) fm.findFragmentByTag(TAG);
        if (fragment != null) {
            fragment.pauseMediaPlayer();
        }
    }

    private void pauseMediaPlayer() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            // Unchecking runs onCheckedChanged, which pauses and stops the ticks but keeps the
            // current position.
            btnPlay.setChecked(false);
        }
    }

    @Override
    public void onDestroyView() {
        mMediaPlayer.release();
        // Removing pending ticks stops the handler from reading the released player.
        mHandler.removeMessages(0);
        super.onDestroyView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ticks call setProgress with fromUser false, so only drags by the user seek the player.
        if (fromUser) {
            mMediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Ticks are suspended while dragging so they do not move the thumb under the finger; they
        // resume when the touch ends.
        mHandler.removeMessages(0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            mHandler.removeMessages(0);
        } else {
            // Any RecordPlayView playback is stopped and the listener notified before starting, so
            // that other audio does not play at the same time.
            RecordPlayView.stopCurrentPlay();
            if (onPlayAudioStartListener != null)
                onPlayAudioStartListener.onPlayAudioStarted();
            mMediaPlayer.start();
            mHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    private OnPlayAudioStartListener onPlayAudioStartListener;

    public void setOnPlayStartListener(OnPlayAudioStartListener onPlayAudioStartListener) {
        this.onPlayAudioStartListener = onPlayAudioStartListener;
    }

    public interface OnPlayAudioStartListener {
        void onPlayAudioStarted();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Unchecking runs onCheckedChanged, which ends the tick loop; pause is skipped because the
        // player is no longer playing.
        btnPlay.setChecked(false);
        seekBar.setProgress(0);
        playPassed.setText("00:00");
    }

}
