/*
 * Plays a short local audio clip on tap, with a seconds label and a level image that animates
 * during playback. A tap is handled by state: it cancels a pending request, stops current
 * playback, plays the file already set, or, given a file id, marks a pending play and notifies the
 * load listener. Once setAudioSrc supplies the file, a pending play starts. A static reference
 * shared by all instances keeps at most one view playing.
 */
package com.elberel.saylan.ui.widget.tabbar;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.R;

import java.io.File;
import java.io.IOException;

public class RecordPlayViewMini extends RelativeLayout implements View.OnClickListener {

	public static interface OnAudioStartLoadListener {
		void onAudioLoadStart();
	}

	public static interface OnPlayStartListener {
		void onPlayStarted();
	}

	private ImageView mAudioLevel;
	private TextView mPlaySeconds;

	/**
	 * Local audio file; null until setAudioSrc is called.
	 */
	private File m4afile;
	/**
	 * True from the load request until setAudioSrc, so repeated taps don't notify the load
	 * listener again.
	 */
	private boolean downloading;
	/**
	 * Set when a tap asks to play before the file exists; setAudioSrc consumes it.
	 */
	private boolean playPending;

	private MediaPlayer mediaPlayer;

	private int[] levels;

	/**
	 * Index 2 is the idle image; stopPlay and init show it.
	 */
	private static final int[] DEFAULT_LEVELS = new int[] { R.mipmap.icon_common_self_introduction_audio_level1,
			R.mipmap.icon_common_self_introduction_audio_level2, R.mipmap.icon_common_self_introduction_audio_level3, };

	private String fileid;
	private OnAudioStartLoadListener onAudioStartLoadListener;

	private static final int MSG_UPDEATE_PLAY_LEVEL = 11;

	public ImageView getmAudioLevel() {
		return mAudioLevel;
	}

	public RecordPlayViewMini(Context context) {
		this(context, null);
	}

	public RecordPlayViewMini(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecordPlayViewMini(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {

		mPlaySeconds = new TextView(getContext());
		mPlaySeconds.setTextColor(getResources().getColor(R.color.color_txt_black));
		mPlaySeconds.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		RelativeLayout.LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(mPlaySeconds, lp);
		mPlaySeconds.setGravity(Gravity.CENTER_VERTICAL);

		mAudioLevel = new ImageView(getContext());

		RelativeLayout.LayoutParams lp1 = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		mAudioLevel.setBackgroundResource(DEFAULT_LEVELS[2]);
		addView(mAudioLevel, lp1);
		levels = DEFAULT_LEVELS;

		this.setOnClickListener(this);
	}

	public void setSecondBackground(int rid) {
		mPlaySeconds.setBackgroundResource(rid);
	}

	public void setPlaySeconds(int num) {
		setPlaySeconds(num, false);
	}

	/**
	 * With right set, the label moves to the parent's right; false leaves its current alignment
	 * unchanged.
	 */
	public void setPlaySeconds(int num, boolean right) {
		mPlaySeconds.setText(getResources().getString(R.string.tx_seconds_format_num, num));
		if (right) {
			RelativeLayout.LayoutParams lp = (LayoutParams) mPlaySeconds.getLayoutParams();
			// A rule value of 0 removes the rule, so the two alignments don't conflict.
			lp.addRule(ALIGN_PARENT_LEFT, 0);
			lp.addRule(ALIGN_PARENT_RIGHT);
			mPlaySeconds.setLayoutParams(lp);
		}
	}

	public void setText(String text) {
		mPlaySeconds.setText(text);
	}

	/**
	 * Plays only if a tap is pending and the file exists; otherwise it just stores the file.
	 */
	public void setAudioSrc(File src) {
		m4afile = src;
		downloading = false;
		if (playPending) {
			playPending = false;
			if (src != null && src.exists()) {
				startPlay();
			}
		}
	}

	public void setAudioFileid(String fileid, OnAudioStartLoadListener loadListener) {
		this.fileid = fileid;
		this.onAudioStartLoadListener = loadListener;
	}

	/**
	 * The array needs at least three entries, since index 2 is read here and in stopPlay.
	 */
	public void setAudioLevels(boolean left, int[] levels) {
		this.levels = levels;
		mAudioLevel.setBackgroundResource(levels[2]);
		if (left) {
			RelativeLayout.LayoutParams lp = (LayoutParams) mAudioLevel.getLayoutParams();
			lp.addRule(ALIGN_PARENT_RIGHT, 0);
			lp.addRule(ALIGN_PARENT_LEFT);
			mAudioLevel.setLayoutParams(lp);
		}
	}

	@Override
	public void onClick(View v) {
		// A second tap while waiting for the file cancels the pending play, but the load already
		// requested is not undone.
		if (playPending) {
			playPending = false;
		} else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			if (mediaPlayer != null) {
				stopPlay();
			}
		} else if (m4afile != null && m4afile.exists()) {
			startPlay();
		} else {
			// Audio not found locally yet
			if (fileid != null) {
				playPending = true;
				if (!downloading) {
					downloadAudioFile();
				}
			}
		}
	}

	/**
	 * Only flags the load and notifies the listener; nothing here fetches the file.
	 */
	private void downloadAudioFile() {
		downloading = true;
		if (onAudioStartLoadListener != null) {
			onAudioStartLoadListener.onAudioLoadStart();
		}
	}

	/**
	 * Requires a non-null player. It releases the player, restores the idle image and drops the
	 * shared reference only if it points to this view.
	 */
	private void stopPlay() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mediaPlayer = null;

		mAudioLevel.setBackgroundResource(levels[2]);
		ensureOnlySelfStopped();
	}

	private void startPlay() {
		// Stops any other view's playback first and registers this one as the current player.
		ensureOnlyOnePlaying();

		if (this.onPlayStartListener != null) {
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
			// Synchronous prepare on a local file; on IOException the stack trace is printed and
			// no animation starts.
			mediaPlayer.prepare();
			mediaPlayer.start();

			mAudioLevel.setBackgroundResource(R.drawable.minicourse_recordplay);
			// The drawable resource must be an AnimationDrawable, or this cast throws.
			AnimationDrawable animation = (AnimationDrawable) mAudioLevel.getBackground();
			animation.start();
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

	private void ensureOnlyOnePlaying() {
		if (singlePlayingView != null) {
			singlePlayingView.stop();
		}
		singlePlayingView = this;
	}

	/**
	 * Shared across all instances; it holds the one view currently playing, or null.
	 */
	public static RecordPlayViewMini singlePlayingView = null;

	public static void stopCurrentPlay() {
		if (singlePlayingView != null) {
			singlePlayingView.stop();
			singlePlayingView = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Losing window focus stops whichever view is playing, not only this one.
		if (!hasWindowFocus) {
			stopCurrentPlay();
		}
	}

	private OnPlayStartListener onPlayStartListener;

	public void setOnPlayStartListener(OnPlayStartListener onPlayStartListener) {
		this.onPlayStartListener = onPlayStartListener;
	}
}
