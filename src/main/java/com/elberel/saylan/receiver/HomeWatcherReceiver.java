package com.elberel.saylan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elberel.saylan.common.utils.AppLogger;

/**
 * Watches ACTION_CLOSE_SYSTEM_DIALOGS while the call screen is visible (CallActivity registers it
 * in code), to tell when the user leaves the call with the home or recent-apps key. The call
 * itself keeps running; CallActivity restarts CallService when it is destroyed.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                AppLogger.i("HomeWatcherReceiver", "home key pressed during call");
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                AppLogger.i("HomeWatcherReceiver", "recent apps key pressed during call");
            }
        }
    }
}
