/*
 * Records microphone audio to an AAC file in MPEG-4 format in the chat cache folder and reports
 * how loud it is. Callers set the context first, then call prepareAudio, which builds and starts a
 * MediaRecorder and notifies the listener on success. getVoiceLevel polls the recorder while
 * isPrepare is true. release resets and frees the recorder, and cancel also deletes the recorded
 * file. The file path and creation time stay readable after recording.
 */
package com.elberel.saylan.common.manager;

import android.content.Context;
import android.media.MediaRecorder;

import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.CommonUtil;
import com.elberel.saylan.common.utils.FileCacheUtil;

import java.io.File;

/**
 * 语音管理类
 */

public class AudioManager {
    private MediaRecorder mediaRecorder;
    private String mFilePath;//语音文件的地址
    private boolean isPrepare;
    private Long createTime;//语音文件创建时间
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public interface AudioStateListener {
        void wellPrepared();
    }

    public AudioStateListener mAudioStateListener;

    // 提供 设置接口listener的方法
    public void setOnAudioStateListener(AudioStateListener audioStateListener) {
        this.mAudioStateListener = audioStateListener;
    }

    //准备录音接口
    public void prepareAudio() {
        try {
            // Cleared first so getVoiceLevel returns 1 whenever setup has not finished or has
            // failed.
            isPrepare = false;
            createTime = System.currentTimeMillis();
            // The file name is the MD5 of the millisecond timestamp, so each recording started in
            // a different millisecond gets its own file.
            String fileName = CommonUtil.md5("" + createTime) + ".m4a";
            File file = FileCacheUtil.getChatCacheFile(context, fileName);
            this.mFilePath = file.getAbsolutePath();

            mediaRecorder = new MediaRecorder();
            //noinspection WrongConstant
            try {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//输出格式
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setAudioChannels(1);
                mediaRecorder.setAudioEncodingBitRate(16);
                mediaRecorder.setAudioSamplingRate(44100);
                mediaRecorder.setOutputFile(mFilePath);
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (Exception e) {
                AppLogger.e(e.toString());
                // On a setup failure the method returns early. isPrepare stays false and the
                // listener is not called.
                return;
            }
            isPrepare = true;
            if (mAudioStateListener != null) {
                mAudioStateListener.wellPrepared();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVoiceLevel(int maxLevel) {
        if (isPrepare) {
            try {
                // getMaxAmplitude peaks at 32767, so the level runs from 1 to maxLevel. For
                // example, with maxLevel 7 an amplitude of 16384 gives 16384*7/32768+1 = 4, and
                // 32767 gives 7.
                return mediaRecorder.getMaxAmplitude() * maxLevel / 32768 + 1;
            } catch (Exception e) {
            }
        }
        return 1;
    }

    public void release() {
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
    }

    public void cancel() {
        release();
        if (mFilePath != null) {
            File file = new File(mFilePath);
            // The file is deleted after the recorder is released. Clearing the path lets later
            // code see that no file remains.
            file.delete();
            mFilePath = null;
        }

    }
}
