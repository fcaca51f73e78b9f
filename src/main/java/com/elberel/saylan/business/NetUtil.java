/*
 * Wraps one shared AsyncHttpClient that keeps cookies in the library's PersistentCookieStore, so
 * cookies the server sets are saved and sent on later requests through this wrapper. getInstance
 * builds the client once with a 30-second timeout and the User-Agent from NetConstant. Each
 * get/post overload forwards to the client call that takes the matching handler type, and
 * cancelRequest cancels requests by the Context they were started with. The cookie store is also a
 * public static field, so clearing it affects every later request sent here.
 */
package com.elberel.saylan.business;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.BaseApp;

public class NetUtil {
    /**
     * Public and static, assigned only by the constructor; it stays null until the first
     * getInstance call.
     */
    public static PersistentCookieStore cookieStore;
    /**
     * Also serves as getInstance's flag: non-null means the single instance has already been
     * built.
     */
    private static AsyncHttpClient client;

    private static NetUtil instance;

    private NetUtil() {
        client = new AsyncHttpClient();
        // 30000 ms, that is, 30 seconds.
        client.setTimeout(30000);
        client.setUserAgent(NetConstant.User_Agent);
        cookieStore = new PersistentCookieStore(BaseApp.getGlobleContext());
        client.setCookieStore(cookieStore);
    }

    public static NetUtil getInstance() {
        // The second check inside the lock stops two threads that both saw null from each building
        // a client.
        if (client == null) {
            synchronized (NetUtil.class) {
                if (client == null) {
                    instance = new NetUtil();

                }
            }
        }
        return instance;
    }

    public void removeAllCookies() {
        if (cookieStore != null) {
            // Empties the saved cookies, so the next request carries none until the server sets
            // new ones.
            cookieStore.clear();
        }
    }
    public PersistentCookieStore getCookieStore() {
        return  cookieStore;}
    public void post(Context context, String url, RequestParams params,
                     AsyncHttpResponseHandler responseHandler) {
        client.post(context, url, params, responseHandler);
    }

    public void get(Context context, String url, RequestParams params,
                    AsyncHttpResponseHandler responseHandler) {
        client.get(context, url, params, responseHandler);
    }

    /**
     * Java picks the overload by the handler's static type, so each handler class reaches the
     * client call written for it.
     */
    public void get(Context context, String url, RequestParams params,
                    JsonHttpResponseHandler responseHandler) {
        client.get(context, url, params, responseHandler);
    }


    public void get(Context context, String url,
                    FileAsyncHttpResponseHandler responseHandler) {
        client.get(context, url, responseHandler);
    }

    public void post(Context context, String url, RequestParams params,
                     TextHttpResponseHandler responseHandler) {
        client.post(context, url, params, responseHandler);
    }

    public void get(Context context, String url, RequestParams params,
                    TextHttpResponseHandler responseHandler) {
        client.get(context, url, params, responseHandler);
    }

    public void post(Context context, String url, RequestParams params,
                     BaseJsonHttpResponseHandler responseHandler) {
        client.post(context, url, params, responseHandler);
    }

    public void get(Context context, String url, RequestParams params,
                    BaseJsonHttpResponseHandler responseHandler) {
        client.get(context, url, params, responseHandler);
    }

    /**
     * Takes no Context, so cancelRequest(context) has no Context to match these downloads by.
     */
    public void get(String url, RequestParams params,
                    BinaryHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

    public void cancelRequest(Context context) {
        // Passing true lets requests already running be interrupted, not only those still waiting
        // to start.
        client.cancelRequests(context, true);
    }


}
