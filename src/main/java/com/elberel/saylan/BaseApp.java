package com.elberel.saylan;

import android.app.Application;
import android.content.Context;

import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.LanguageUtil;
import com.koushikdutta.async.http.WebSocket;

/**
 * Application class: keeps the global context and the call WebSocket.
 */
public class BaseApp extends Application {

    private static Context mContext;

    /**
     * WebSocket of the call service, set by CallService once it is connected.
     */
    public static WebSocket mWebSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the two calls below because ImageLoaderUtil.init takes it, and
        // getGlobleContext returns null until this line has run.
        mContext = getApplicationContext();
        // Applies the language the user chose, then sets up the image loader.
        LanguageUtil.changeLocale();
        ImageLoaderUtil.init(mContext);
    }

    /**
     * Returns the application context.
     */
    public static Context getGlobleContext() {
        // Null until BaseApp.onCreate has run.
        return mContext;
    }
}
