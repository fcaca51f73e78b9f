/*
 * Press-and-hold button that records voice through AudioManager and shows progress through
 * DialogManager. A long click marks the button ready and prepares the recorder. When AudioManager
 * reports it is prepared, the handler shows the dialog, sets isRecording and starts a thread that
 * adds 0.1 s to mtime every 100 ms and requests a voice-level refresh. On release the take is
 * either discarded as too short or cancelled, or finished and reported to the listener.
 * setDialogManager must be called before the first touch ends, because reset and every release
 * path use dialogManager.
 */
package com.elberel.saylan.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.elberel.saylan.R;
import com.elberel.saylan.common.manager.AudioManager;
import com.elberel.saylan.common.manager.DialogManager;
import com.elberel.saylan.common.utils.AppLogger;

public class AudioRecorderButton extends Button {
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;
    /**
     * Measured in pixels, not dp, beyond the top or bottom edge before a move counts as
     * cancelling.
     */
    private static final int DISTANCE_Y_CANCEL = 50;
    private int mCurstate = STATE_NORMAL;
    private Boolean isRecording = false;//是否正在录音
    private DialogManager dialogManager;
    private AudioManager audioManager;//创建录音文件的工具类
    /**
     * Duration in seconds, advanced only by the polling thread in 0.1 s steps and zeroed in reset.
     */
    private float mtime;//计算时长
    private boolean mReady;//是否触发onlongclick

    private static final int MSG_AUDIO_PREPARED = 0X110;
    private static final int MSG_VOICE_CHANGED = 0X111;
    private static final int MSG_DIALOG_DIMISS = 0X112;
    public AudioRecorderButton(Context context) {
        this(context, null);

    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = new AudioManager();
        audioManager.setOnAudioStateListener(new AudioManager.AudioStateListener() {
            @Override
            public void wellPrepared() {
                mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Recording waits for the long press; a short tap ends with mReady false, so
                // ACTION_UP only resets.
                mReady = true;
                audioManager.prepareAudio();
                AppLogger.i("onLongClick");
                return false;
            }
        });

    }

    /**
     * Ends at its next loop check after reset clears isRecording. It posts messages instead of
     * touching views, so dialog updates run on the handler's thread.
     */
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRecording) {
                try {
                    mtime += 0.1f;
                    mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
                    Thread.sleep(100);//每0.1秒刷新一次音量
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    };
    /**
     * Bound to the Looper of the thread that builds the view, so messages from AudioManager's
     * callback and from the polling thread are handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //准备完毕,开始录音
                case MSG_AUDIO_PREPARED:
                    // If the finger was lifted before preparation finished, reset has already
                    // cleared mReady and this late callback is ignored.
                    if (mReady) {
                        dialogManager.showDialog();
                        //开始录制
                        isRecording = true;
                        AppLogger.i("MSG_AUDIO_PREPARED");
                        new Thread(mGetVoiceLevelRunnable).start();
                    }
                    break;
                //根据录音级别来改变音柱图标
                case MSG_VOICE_CHANGED:
                    dialogManager.updateVoiceLevel(audioManager.getVoiceLevel(6));
                    break;

                case MSG_DIALOG_DIMISS:
                    dialogManager.disMissDialog();
                    break;
            }
        }

        ;
    };

    /**
     * 获取音频文件生成时间，文件路径回调接口
     */
    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, Long createTime, String filepath);
    }

    private AudioFinishRecorderListener audioFinishRecorderListener;

    /**
     * 设置dialogManager，每次调用都会新建一个dialog
     */
    public void setDialogManager(View target, Context context) {
        dialogManager = new DialogManager(target, context);
    }

    public void setContext() {
        audioManager.setContext(getContext());

    }


    public void setAudioFinishRecorderListener(AudioFinishRecorderListener audioFinishRecorderListener) {
        this.audioFinishRecorderListener = audioFinishRecorderListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                changeState(STATE_RECORDING);
                break;
            case MotionEvent.ACTION_MOVE:
                // Before recording has begun, moves leave the state unchanged.
                if (isRecording) {//根据x，y的坐标，判断是否想要取消
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mReady) {
                    reset();
                    return super.onTouchEvent(event);
                }
                //当没有prepared或者时间太短时，不录音
                if (!isRecording || mtime < 0.6f) {
                    dialogManager.disMissDialog();
                    dialogManager.tooShort();
                    audioManager.cancel();
                    AppLogger.i("ACTION_UP");
                } else if (mCurstate == STATE_RECORDING) {
                    //正常录制结束
                    dialogManager.disMissDialog();
                    audioManager.release();
                    if (audioFinishRecorderListener != null) {
                        audioFinishRecorderListener.onFinish(mtime, audioManager.getCreateTime(), audioManager.getFilePath());
                    }
                } else if (mCurstate == STATE_WANT_TO_CANCEL) {
                    dialogManager.disMissDialog();
                    audioManager.cancel();
                }
                // Every release path resets, so the next press starts with mtime 0, mReady false
                // and the normal look.
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Without mReady no recorder was prepared, so only the state is reset.
                if (mReady) {
                    dialogManager.disMissDialog();
                    audioManager.cancel();
                }
                reset();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 根据x y的坐标判断是否想要取消
     */
    private boolean wantToCancel(int x, int y) {
        // Horizontally there is no margin: any x outside the width cancels. Example: on a 100 px
        // tall button, y = -51 or y = 151 cancels, while y = -50 still counts as inside.
        if (x < 0 || x > getWidth()) {
            return true;

        }
        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }
        return false;
    }

    private void reset() {
        AppLogger.i("reset");
        isRecording = false;
        mtime = 0;
        mReady = false;
        changeState(STATE_NORMAL);


    }

    private void changeState(int stateRecording) {
        // Calls with the current state do nothing, so MOVE events redraw only when the finger
        // crosses the cancel boundary.
        if (mCurstate != stateRecording) {
            mCurstate = stateRecording;
            switch (stateRecording) {
                case STATE_NORMAL:
                    setText(R.string.tx_press_say);
                    setBackgroundResource(R.drawable.im_conversation_bg_audio_send_normal);
                    dialogManager.disMissDialog();
                    break;
                case STATE_RECORDING:
                    setText(R.string.tx_normal_finish);
                    setBackgroundResource(R.drawable.im_conversation_bg_audio_send_pressed);
                    // Pressing down before preparation only changes the button look; the dialog
                    // appears later from MSG_AUDIO_PREPARED.
                    if (isRecording) {
                        dialogManager.showDialog();
                    }
                    break;
                case STATE_WANT_TO_CANCEL:
                    setText(R.string.tx_normal_cancel_send);
                    setBackgroundResource(R.drawable.im_conversation_bg_audio_send_pressed);
                    dialogManager.wantToCancel();
                    break;

            }
        }
    }
}
