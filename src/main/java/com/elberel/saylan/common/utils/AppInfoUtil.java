/*
 * Builds a client description string from the app version name, Android release, device brand and
 * model, and a pixels value from the caller. It uses one lazily created singleton guarded by
 * double-checked locking.
 */
package com.elberel.saylan.common.utils;

import android.os.Build;

import com.elberel.saylan.BaseApp;

public class AppInfoUtil {
    private static AppInfoUtil instance;
    private StringBuilder sb = new StringBuilder();

    private AppInfoUtil() {

    }

    public static AppInfoUtil getInstance() {
        if (instance == null) {
            synchronized (AppInfoUtil.class) {
                if (instance == null) {
                    instance = new AppInfoUtil();
                }
            }
        }
        return instance;
    }

    public String appInfo(String pixels) {
        // The shared builder is emptied on each call. The result has the form "talk/<version>;
        // android/<release>; <brand>/<model>; <pixels>;".
        sb.delete(0, sb.length());
        sb.append("talk/" + SystemUtility.getVersionName(BaseApp.getGlobleContext()) + ";");
        sb.append(" android/" + Build.VERSION.RELEASE + "; ");
        sb.append(Build.BRAND + "/" + Build.MODEL + "; ");
        sb.append(pixels + ";");
        return sb.toString();
    }

}
