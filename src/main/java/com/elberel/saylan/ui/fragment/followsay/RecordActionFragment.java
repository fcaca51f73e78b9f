/*
 * Records microphone audio into a timestamped .m4a file, then lets the user play it back, retake
 * it, or upload it. The single int record_state decides what each tap of the record button does
 * next. One Handler runs three self-reposting loops: the elapsed-time counter, the mic level
 * lights and the playback wheel; each loop stops when its messages are removed or its media object
 * becomes null. A successful upload may rename the local file to the returned file id, then hands
 * that id and recordSeconds to the listener; detaching stops active audio and removes pending
 * messages.
 */
package com.elberel.saylan.ui.fragment.followsay;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.FileCacheUtil;
import com.elberel.saylan.model.UploadResult;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.ProgressWheel;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class RecordActionFragment extends BaseFragment implements
		View.OnClickListener {

	public static final String TAG = RecordActionFragment.class.getSimpleName();

	/**
	 * The record button cycles INIT → RECORDING → RECORD_COMPLETE → PLAYING → RECORD_COMPLETE;
	 * UPLOADING and UPLOAD_OK are set only by the upload and cancel paths. handleFragmentDetach
	 * relies on the numeric order, treating the values 1 to 4 as active.
	 */
	private static final int RECORD_STATE_INIT = 0;
	private static final int RECORD_STATE_RECORDING = 1;
	private static final int RECORD_STATE_RECORD_COMPLETE = 2;
	private static final int RECORD_STATE_PLAYING = 3;
	private static final int RECORD_STATE_UPLOADING = 4;
	private static final int RECORD_STATE_UPLOAD_OK = 5;

	private static final int MSG_UPDATE_RECORD_TIME = 111;
	private static final int MSG_UPDATE_MIC_STATE = 112;
	private static final int MSG_UPDATE_WHEEL_PROGRESS = 113;

	private static final int TASK_CODE_UPLOAD_RECORD = 10;

	@ViewInject(id = R.id.btn_collapse)
	View expandbtn;

	@ViewInject(id = R.id.btn_record)
	ImageButton recordbtn;
	@ViewInject(id = R.id.recording_time)
	TextView recordingTime;

	@ViewInject(id = R.id.left_rec_light)
	View leftLight;
	@ViewInject(id = R.id.right_rec_light)
	View rightLight;
	@ViewInject(id = R.id.btn_retake)
	View btnRetake;
	@ViewInject(id = R.id.btn_upload)
	View btnUpload;
	@ViewInject(id = R.id.btn_cancel)
	View btnCancel;
	@ViewInject(id = R.id.progress_wheel)
	ProgressWheel progressWheel;
	@ViewInject(id = R.id.upload_progress)
	ProgressBar uploadProgress;

	/**
	 * Names have one-second resolution, so each recording file is named by the second it was
	 * started.
	 */
	private static final String FILE_PATH_FORMAT = "yyyyMMddkkmmss";

	private int record_state = RECORD_STATE_INIT;

	/**
	 * Incremented once per time tick, reset to 0 on retake, and reported to the listener as the
	 * duration.
	 */
	private int recordSeconds;
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Formats as minutes and seconds, e.g. 75 becomes "01:15", then reposts itself every
			// 1000 ms until doRecordComplete or detach removes the message.
			if (MSG_UPDATE_RECORD_TIME == msg.what) {
				recordSeconds++;
				recordingTime.setText(String.format("%02d:%02d",
						recordSeconds / 60, recordSeconds % 60));
				mHandler.sendMessageDelayed(
						Message.obtain(mHandler, MSG_UPDATE_RECORD_TIME), 1000);
			} else if (MSG_UPDATE_MIC_STATE == msg.what) {
				if (null != mediaRecorder) {
					// getMaxAmplitude gives the peak since the previous call; it is converted to
					// 20·log10, so 10000 gives 80 dB, and a peak of 0 or 1 leaves volume at 0.
					int voice = mediaRecorder.getMaxAmplitude();
					double volume = 0;
					if (voice / 1.0 > 1) {
						volume = 20 * Math.log10(voice / 1.0);
					}
					int targetWidth = getLightWidth((int) volume);
					ViewGroup.LayoutParams lp = leftLight.getLayoutParams();
					lp.width = targetWidth;
					leftLight.setLayoutParams(lp);
					lp = rightLight.getLayoutParams();
					lp.width = targetWidth;
					rightLight.setLayoutParams(lp);
					// Repeats every 300 ms only while mediaRecorder is non-null, so releasing the
					// recorder also ends this loop.
					mHandler.sendMessageDelayed(
							Message.obtain(mHandler, MSG_UPDATE_MIC_STATE), 300);
				}
			} else if (MSG_UPDATE_WHEEL_PROGRESS == msg.what) {
				if (mediaPlayer != null) {
					// Wheel max is the player duration in milliseconds, so the current position
					// maps directly onto it.
					progressWheel.setProgress(mediaPlayer
							.getCurrentPosition());
					mHandler.sendMessageDelayed(
							Message.obtain(mHandler, MSG_UPDATE_WHEEL_PROGRESS),
							200);
				}
			}
			return true;
		}

		// Picks a band of maxWidth and returns maxWidth minus that band, so louder input gives
		// narrower lights. With maxWidth 100: 20 dB gives 75, 50 dB gives 50, 82 dB gives 25, and
		// 90 dB gives 0. Exactly 30 dB falls into the lowest band.
		private int getLightWidth(int db) {
			AppLogger.d("getLightWidth() db:" + db);
			int maxWidth = getResources().getDimensionPixelSize(
					R.dimen.dimen_31dp);
			int returnWidth = maxWidth / 4;
			if (db < 80 && db > 30) {
				returnWidth = maxWidth / 2;
			} else if (db >= 80 && db < 85) {
				returnWidth = maxWidth / 4 * 3;
			} else if (db >= 85) {
				returnWidth = maxWidth;
			}

			return maxWidth - returnWidth;
		}
	});

	@Override
	protected View initRootView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_record_action, null);
	}

	@Override
	protected void afterView(View root, Bundle savedInstance) {
		super.afterView(root, savedInstance);
		initEvent();
	}

	private void initEvent() {
		recordbtn.setOnClickListener(this);
		expandbtn.setOnClickListener(this);
		btnRetake.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onDetach() {
		// 结束所有状态的音频
		handleFragmentDetach();
		super.onDetach();
	}

	/**
	 * Cleanup runs only in states 1 to 4. In INIT and UPLOAD_OK the file is left alone, while in
	 * RECORD_COMPLETE an unsent recording is deleted. The player is stopped only if it is
	 * currently playing, and all three message loops are cleared in every state.
	 */
	private void handleFragmentDetach() {
		if (record_state >= RECORD_STATE_RECORDING
				&& record_state <= RECORD_STATE_UPLOADING) {
			if (null != mediaRecorder) {
				try {
					mediaRecorder.stop();
					mediaRecorder.release();
					mediaRecorder = null;
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				}
			}
			if (null != mediaPlayer && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer = null;
			}
			if (null != m4afile && m4afile.exists()) {
				m4afile.delete();
				m4afile = null;
			}
		}
		mHandler.removeMessages(MSG_UPDATE_MIC_STATE);
		mHandler.removeMessages(MSG_UPDATE_RECORD_TIME);
		mHandler.removeMessages(MSG_UPDATE_WHEEL_PROGRESS);
	}

	@Override
	public void onClick(View v) {
		// Retake, upload and cancel set record_state before running their handlers. Cancel returns
		// to RECORD_COMPLETE so the record button plays the clip again.
		switch (v.getId()) {
		case R.id.btn_collapse:
			handleClickCollapse();
			break;
		case R.id.btn_record:
			handleClickRecord();
			break;
		case R.id.btn_retake:
			record_state = RECORD_STATE_INIT;
			handleClickRetake();
			break;
		case R.id.btn_upload:
			record_state = RECORD_STATE_UPLOADING;
			handleClickUpload();
			break;
		case R.id.btn_cancel:
			record_state = RECORD_STATE_RECORD_COMPLETE;
			handleClickCancel();
			break;
		default:
			break;
		}
	}

	private void handleClickUpload() {
		// Hides retake and upload, shows cancel and the progress bar, and posts the file as the
		// "m4afile" parameter. A FileNotFoundException from put is only logged.
		String url = Url_Base + "/pipes/upload/talk";
		RequestParams params;
		try {
			btnRetake.setVisibility(View.GONE);
			btnUpload.setVisibility(View.GONE);
			btnCancel.setVisibility(View.VISIBLE);
			uploadProgress.setVisibility(View.VISIBLE);
			params = new RequestParams();
			params.put("m4afile", m4afile);
			NetUtil.getInstance().post(mActivity, url, params,
					new TextHttpResponseHandler() {

						@Override
						public void onFailure(int status, Header[] headers,
								String responseString, Throwable throwable) {
							// Failure only shows a toast, and record_state stays at UPLOADING.
							mActivity.showToast(getString(R.string.tx_net_exception));
						}

						@Override
						public void onSuccess(int status, Header[] headers,
								String resultInfo) {
							AppLogger.i("------handleClickUpload-----responseString-------"
									+ resultInfo);
							// 返回数据处理
							UploadResult result = GsonUtil.getInstance()
									.getGson()
									.fromJson(resultInfo, UploadResult.class);
							// A null result or success == false leaves the state and UI unchanged.
							if (null != result && result.success) {
								// 上传成功
								record_state = RECORD_STATE_UPLOAD_OK;
								// 此时需要改变本地file.name
								if (null != m4afile && !m4afile.getName().equals(result.fileid)) {
									// The new path is built by replacing the file name inside the
									// absolute path with fileid. Clearing m4afile afterwards stops
									// retake and detach from deleting the renamed file.
									m4afile.renameTo(new File(m4afile
											.getAbsolutePath()
											.replace(m4afile.getName(),
													result.fileid)));
									m4afile = null;
								}
								if (null != listener) {
									listener.onRecordUploadOk(result.fileid,
											recordSeconds);
									listener.onActionCollapsed(false);
								}
							}
						}

						@Override
						public void onProgress(long bytesWritten,
								long totalSize) {
							super.onProgress(bytesWritten, totalSize);
							// Percentage of bytes sent, e.g. 512000 of 1024000 gives 50.
							int progress = (int) (bytesWritten * 1.0 / totalSize * 100);
							uploadProgress.setProgress(progress);
						}
					});

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void handleClickCancel() {
		btnRetake.setVisibility(View.VISIBLE);
		btnUpload.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.GONE);
		uploadProgress.setVisibility(View.GONE);
		// Cancels requests that NetUtil tracks under mActivity.
		NetUtil.getInstance().cancelRequest(mActivity);
	}

	private void handleClickRecord() {
		// In UPLOADING and UPLOAD_OK the default branch makes the record button do nothing.
		switch (record_state) {
		case RECORD_STATE_INIT:
			record_state = RECORD_STATE_RECORDING;
			doRecording();
			break;
		case RECORD_STATE_RECORDING:
			record_state = RECORD_STATE_RECORD_COMPLETE;
			doRecordComplete();
			break;
		case RECORD_STATE_RECORD_COMPLETE:
			record_state = RECORD_STATE_PLAYING;
			doPlayRecord();
			break;
		case RECORD_STATE_PLAYING:
			record_state = RECORD_STATE_RECORD_COMPLETE;
			doStopPlaying();
			break;
		default:
			break;
		}
	}

	/**
	 * stop() is called only while playing, but release() always runs; the UI then returns to the
	 * completed-recording layout with the play icon.
	 */
	private void doStopPlaying() {
		if (null != mediaPlayer) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		btnRetake.setVisibility(View.VISIBLE);
		btnUpload.setVisibility(View.VISIBLE);
		progressWheel.setVisibility(View.GONE);
		recordbtn.setImageResource(R.mipmap.follow_say_btn_record_play);
		mHandler.removeMessages(MSG_UPDATE_WHEEL_PROGRESS);
	}

	private void doPlayRecord() {
		// If the file is missing, no player is created, but the button and wheel still switch to
		// the playing layout.
		if (null != m4afile && m4afile.exists()) {
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(m4afile.getAbsolutePath());
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// Natural end of playback goes through the same path as a manual
								// stop, after resetting the wheel and state.
								progressWheel.setProgress(0);
								record_state = RECORD_STATE_RECORD_COMPLETE;
								doStopPlaying();
							}
						});
				// prepare() is synchronous, so getDuration is available for the wheel max right
				// afterwards.
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
			progressWheel.setProgress(0);
			progressWheel.setMax(mediaPlayer.getDuration());
			mHandler.sendMessageDelayed(
					Message.obtain(mHandler, MSG_UPDATE_WHEEL_PROGRESS), 200);
		}
		recordbtn.setImageResource(R.mipmap.follow_say_btn_record_stop);
		btnRetake.setVisibility(View.GONE);
		btnUpload.setVisibility(View.GONE);
		progressWheel.setVisibility(View.VISIBLE);
	}

	private void doRecordComplete() {
		if (null != mediaRecorder) {
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
				// e.g. when stopped right after starting. The finally block still releases the
				// recorder.
				mediaRecorder.stop();
			} catch (RuntimeException ise) {
				ise.printStackTrace();
			} finally {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
		mHandler.removeMessages(MSG_UPDATE_RECORD_TIME);
		mHandler.removeMessages(MSG_UPDATE_MIC_STATE);
		expandbtn.setEnabled(true);
		leftLight.setVisibility(View.GONE);
		rightLight.setVisibility(View.GONE);
		if (recordSeconds == 0) {
			// 不足1秒的也给1s
			recordSeconds = 1;
			recordingTime.setText(String.format("%02d:%02d",
					recordSeconds / 60, recordSeconds % 60));
		}
		btnRetake.setVisibility(View.VISIBLE);
		btnUpload.setVisibility(View.VISIBLE);
		recordbtn.setImageResource(R.mipmap.follow_say_btn_record_play);
	}

	private String createFilePath(String ext) {
		// The file is placed by FileCacheUtil under the timestamp name plus ext, e.g. ".m4a".
		return FileCacheUtil.getTalkCacheFile(getActivity(), DateFormat.format(
				FILE_PATH_FORMAT, System.currentTimeMillis()) + ext)
				.getAbsolutePath();
	}

	/**
	 * Non-null only from doRecording until the recording completes or the fragment detaches; the
	 * mic loop checks it.
	 */
	private MediaRecorder mediaRecorder;
	private File m4afile;

	private void doRecording() {
		recordingTime.setText(String.format("%02d:%02d", 0, 0));
		recordbtn.setImageResource(R.mipmap.follow_say_btn_record_recording);
		btnRetake.setVisibility(View.GONE);
		btnUpload.setVisibility(View.GONE);
		leftLight.setVisibility(View.VISIBLE);
		rightLight.setVisibility(View.VISIBLE);
		progressWheel.setVisibility(View.GONE);
		// 录音时不可以收缩界面
		expandbtn.setEnabled(false);
		String file = createFilePath(".m4a");
		m4afile = new File(file);
		// An IllegalStateException here is reported as a permission problem. The finally block
		// also runs after either catch; if createNewFile left no file, it aborts before prepare.
		try {
			m4afile.createNewFile();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 选择音频格式：DEFAULT，THREE_GPP，MPEG_4，RAW_AMR
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// 设置编码格式：DEAFULT，AMR_NB，AMR_WB,AAC_ADTS
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// 单声道
			mediaRecorder.setAudioChannels(1);
			mediaRecorder.setAudioSamplingRate(44100);
			mediaRecorder.setOutputFile(m4afile.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			mActivity.showToast(BaseApp.getGlobleContext().getString(
					R.string.tx_permision_denied));
			if (null != mediaRecorder) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
			failRecording();
			return;
		} finally {
			if (!m4afile.exists()) {
				mActivity.showToast(getString(R.string.create_audio_file_fail));
				failRecording();
				return;
			}
		}
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
			// The time tick first fires after one second, while the mic level is sampled
			// immediately.
			mHandler.sendMessageDelayed(
					Message.obtain(mHandler, MSG_UPDATE_RECORD_TIME), 1000);
			mHandler.sendMessage(Message.obtain(mHandler, MSG_UPDATE_MIC_STATE));
		} catch (IOException e) {
			e.printStackTrace();
			mActivity.showToast(getString(R.string.cant_access_recorder));
			failRecording();
		}
	}

	/**
	 * Resets to INIT and reuses the retake reset, which also deletes any partly created file.
	 */
	private void failRecording() {
		record_state = RECORD_STATE_INIT;
		handleClickRetake();
	}

	/**
	 * Clears the counter and the UI and deletes the file, but keeps the m4afile reference, which
	 * is replaced on the next recording.
	 */
	private void handleClickRetake() {
		recordSeconds = 0;
		recordingTime.setText(R.string.tx_press_record);
		leftLight.setVisibility(View.VISIBLE);
		rightLight.setVisibility(View.VISIBLE);
		btnRetake.setVisibility(View.GONE);
		btnUpload.setVisibility(View.GONE);
		progressWheel.setVisibility(View.GONE);
		recordbtn.setImageResource(R.mipmap.follow_say_btn_record_normal);
		if (null != m4afile && m4afile.exists()) {
			m4afile.delete();
		}
	}

	private void handleClickCollapse() {
		if (null != listener) {
			listener.onActionCollapsed(true);
		}
	}

	/**
	 * May be null; every call through it is guarded.
	 */
	private IFollowSayActionListener listener;

	public void setOnActionListener(IFollowSayActionListener listener) {
		this.listener = listener;
	}

	/**
	 * onActionCollapsed gets true from the collapse button and false after a successful upload.
	 */
	public interface IFollowSayActionListener {
		public void onActionCollapsed(boolean animate);

		/**
		 * 录音上传成功
		 * 
		 * @param fileid
		 * @param durationSeconds
		 */
		public void onRecordUploadOk(String fileid, int durationSeconds);
	}

	/**
	 * Non-null from doPlayRecord until doStopPlaying or detach; the wheel loop runs only while it
	 * is set.
	 */
	private MediaPlayer mediaPlayer;
}
