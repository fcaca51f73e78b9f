/*
 * Sends log lines to android.util.Log at info, debug, warning or error level, under the fixed tag
 * below unless the caller passes its own tag.
 */
package com.elberel.saylan.common.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with a default tag.
 */
public class AppLogger {

    private static final String TAG = "saylan";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Passes the throwable on so Log prints its stack trace after the message, under the default
     * tag.
     */
    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
