package com.elberel.saylan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.elberel.saylan.R;
import com.elberel.saylan.service.CallFloatWindowService;
import com.elberel.saylan.ui.fragment.oneonone.CallingFragment;

/**
 * Watches ACTION_CLOSE_SYSTEM_DIALOGS while the call screen is visible (CallActivity registers it
 * in code, so the context is CallActivity). When the user leaves a running call with the home or
 * recent-apps key, the call keeps going in the floating call window (CallFloatWindowService);
 * CallingFragment removes the window when the call screen is back or the call ends.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    /**
     * Values of the "reason" extra that the system sends with ACTION_CLOSE_SYSTEM_DIALOGS.
     */
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same broadcast comes for other reasons too; only home and recent apps matter here.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // The reason extra may be missing; calling equals on the constants keeps a null reason
            // from throwing.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                // Only a running call (CallingFragment in the call screen) gets the floating window.
                if (context instanceof FragmentActivity && ((FragmentActivity) context).getSupportFragmentManager()
                        .findFragmentById(R.id.fl_container) instanceof CallingFragment) {
                    // A second home press while the window is up starts the already-running
                    // service again rather than a new instance.
                    context.startService(new Intent(context, CallFloatWindowService.class));
                }
            }
        }
    }
}
