package com.elberel.saylan.common.utils;

import android.content.Context;

/**
 * Screen size and status bar height in pixels.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the status bar, read from the system dimension; 0 when not found.
     */
    public static int getStatusHeight(Context context) {
        // getIdentifier gives 0 when the system has no such dimension.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
