package com.elberel.saylan.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts.
 */
public class ToastUtil {

    /**
     * Shows the text on the main thread, so services may call it from a network thread.
     */
    public static void showCustomToast(final Context context, final String text) {
        // Toast needs a Looper thread; posting lets any thread call this, and the toast shows
        // after this returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
