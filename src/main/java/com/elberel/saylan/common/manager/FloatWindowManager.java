/*
 * Shows, updates and removes a single floating call-duration view through the system
 * WindowManager. The view, its layout params and the WindowManager live in static fields, so every
 * caller works on the same window. isCallWindowShowing and updateCallDuration act only while the
 * view exists.
 */
package com.elberel.saylan.common.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.common.utils.ScreenUtil;
import com.elberel.saylan.ui.widget.CallFloatWindowView;

public class FloatWindowManager {
    private static WindowManager mWindowManager;
    private static CallFloatWindowView mCallWindowView;
    private static WindowManager.LayoutParams mParams;

    public static void createCallWindow(Context context) {
        WindowManager windowManager = getWindowManager(context);
        // This guard means repeated calls never add a second view.
        if (mCallWindowView == null) {
            mCallWindowView = new CallFloatWindowView(context);
            // The params object is built once and kept after removal, so a re-created window
            // reuses the same params.
            if (mParams == null) {
                int screenW = ScreenUtil.getScreenWidth(BaseApp.getGlobleContext());
                int screenH = ScreenUtil.getScreenHeight(BaseApp.getGlobleContext());
                // The arguments are width, height, window type, flags and pixel format. Type and
                // flags are 0 here, and the flags are set just below.
                mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, PixelFormat.TRANSPARENT);
                mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                mParams.gravity = Gravity.LEFT | Gravity.TOP;
                // On a 1080×1920 screen the window starts at x = 980 and y = 480.
                mParams.x = screenW - 100;//起始的x在最右边,y在四分之一的位置
                mParams.y = screenH / 4;
            }
            mCallWindowView.setParams(mParams);
            windowManager.addView(mCallWindowView, mParams);
        }
    }

    public static void removeCallWindow(Context context) {
        if (mCallWindowView != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(mCallWindowView);
            // Clearing the field makes isCallWindowShowing false and lets createCallWindow add a
            // fresh view.
            mCallWindowView = null;
        }
    }

    public static boolean isCallWindowShowing() {
        return mCallWindowView != null;
    }

    public static void updateCallDuration(int duration) {
        if (mCallWindowView != null) {
            mCallWindowView.updataCallDuration(duration);
        }
    }


    public static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            // This is cached from the first context passed in and reused for every later call.
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }
}
