/*
 * Shows a floating call window and updates it once per second with the elapsed call time. The
 * first start creates a CountTimer, whose constructor makes sure the window exists; later starts
 * reuse the same timer. onDestroy cancels the timer, so the ticks stop.
 */
package com.elberel.saylan.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.common.manager.FloatWindowManager;

public class CallFloatWindowService extends Service {

    private CountTimer mCountTimer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mCountTimer == null) {
            // Integer.MAX_VALUE milliseconds is about 24.8 days, so in practice the timer ends
            // only when it is cancelled.
            mCountTimer = new CountTimer(Integer.MAX_VALUE, 1000);
            mCountTimer.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 通话计时，并在悬浮窗中显示通话时长
    class CountTimer extends CountDownTimer {
        /**
         * Counts ticks; with the 1000 ms interval this equals the elapsed seconds.
         */
        private int mCallDuration = 0;

        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            if (!FloatWindowManager.isCallWindowShowing()) {
                FloatWindowManager.createCallWindow(BaseApp.getGlobleContext());
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 每隔1秒通知悬浮按钮更新一次数据
            mCallDuration++;
            FloatWindowManager.updateCallDuration(mCallDuration);
        }

        @Override
        public void onFinish() {
        }
    }

}
