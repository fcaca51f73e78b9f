package com.elberel.saylan.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.elberel.saylan.BaseApp;

import java.io.File;

/**
 * Device and app information: screen, storage, version, network.
 */
public class SystemUtility {

    /**
     * Screen size in pixels as "width*height", used in the user agent.
     */
    public static String getScreenPx(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // e.g. "1080*1920".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * Whether external storage is mounted.
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's cache folder, ending with a separator: external when mounted, internal otherwise.
     */
    public static String getAppCachePath() {
        Context context = BaseApp.getGlobleContext();
        // getExternalCacheDir can be null even when mounted, hence the fallback below.
        File dir = hasSDCard() ? context.getExternalCacheDir() : null;
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Ends with a separator so callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Root folder of the external storage.
     */
    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * versionName of the app, "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // NameNotFoundException is checked, so it is caught even though the app's own package
            // is asked for.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * versionCode of the app, 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Same rounding as CommonUtil.dp2px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Whether a network is connected, checked with the application context.
     */
    public static boolean isNetworkAvailable() {
        // Uses the application context, so it needs no activity but needs BaseApp.onCreate to have
        // run.
        ConnectivityManager cm = (ConnectivityManager) BaseApp.getGlobleContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A stable id of this device (ANDROID_ID).
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(BaseApp.getGlobleContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
