/*
 * Every get and post in the app goes through one shared loopj AsyncHttpClient. getInstance builds
 * it lazily, one time only: it sets a timeout and the user agent, then attaches a
 * PersistentCookieStore tied to the app context, so cookies are kept on the device between runs
 * and sent on later requests. Each get and post overload passes its arguments straight to the
 * client. The overloads differ only in the handler type. Requests made with a Context can be
 * cancelled as a group through cancelRequest.
 */
package com.elberel.saylan.netbusiness;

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

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.List;

public class NetUtil {

    /**
     * This is static but set only by the private constructor, which runs once, under the lock in
     * getInstance.
     */
    private static AsyncHttpClient client;

    //持久化的cookie
    public static PersistentCookieStore cookieStore;

    /**
     * volatile makes sure a thread that sees a non-null instance also sees the client and cookie
     * store the constructor set up.
     */
    private static volatile NetUtil instance;

    private NetUtil() {

        //超时设置
        client = new AsyncHttpClient();
        // The library takes milliseconds, so this is a 30-second timeout.
        client.setTimeout(30 * 1000);
        // User_Agent is copied here once, and later changes to NetUrlConstant.User_Agent do not
        // affect the client.
        client.setUserAgent(NetUrlConstant.User_Agent);
        //设置cookie的持久化
        cookieStore = new PersistentCookieStore(BaseApp.getGlobleContext());
        // Once the store is attached, the client saves cookies from responses into it and sends
        // them back, which is how later requests keep the session a login set up.
        client.setCookieStore(cookieStore);
    }

    /**
     * Creation is guarded by checking instance, which is assigned only after the constructor has
     * set up the client.
     */
    public static NetUtil getInstance() {
        // The first check skips the lock on every call after the instance exists.
        if (instance == null) {
            synchronized (NetUtil.class) {
                // This is checked again inside the lock, because another thread may have made the
                // instance while this one was waiting.
                if (instance == null) {
                    instance = new NetUtil();
                }
            }
        }
        return instance;
    }

    /**
     * cookieStore stays null until getInstance has run, so this does nothing before then.
     */
    public void removeAllCookies() {
        if (cookieStore != null) {
            cookieStore.clear();
        }
    }

    public PersistentCookieStore getCookieStore() {
        return cookieStore;
    }

    /**
     * This returns null, not an empty list, when the store is not yet built, so callers must check
     * for null.
     */
    public List<Cookie> getCookies() {
        if (cookieStore == null) {
            return null;
        } else {
            return cookieStore.getCookies();
        }
    }

    /**
     * The context tags the request, so cancelRequest with the same context can stop it.
     */
    public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(context, url, params, responseHandler);
    }

    public void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(context, url, params, responseHandler);
    }
    
    public void get(Context context, String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        client.get(context, url, params, responseHandler);
    }
    
    /**
     * This sends no parameters. The handler writes the response body to a file.
     */
    public void get(Context context,String url,FileAsyncHttpResponseHandler responseHandler){
        client.get(context, url, responseHandler);
    }

    public void post(Context context, String url, RequestParams params, TextHttpResponseHandler responseHandler) {
        client.post(context, url, params, responseHandler);
    }
    
    public void get(Context context, String url, RequestParams params, TextHttpResponseHandler responseHandler) {
        client.get(context, url, params, responseHandler);
    }
      
    public void post(Context context, String url, RequestParams params, BaseJsonHttpResponseHandler responseHandler) {
        client.post(context, url, params, responseHandler);
    }
    
    public void get(Context context, String url, RequestParams params, BaseJsonHttpResponseHandler responseHandler) {
        client.get(context, url, params, responseHandler);
    }

    /**
     * No Context is passed, so this request is not among those cancelRequest(context) stops for a
     * given Context.
     */
    public void get(String url, RequestParams params, BinaryHttpResponseHandler res) {
        client.get(url, params, res);
    }

    /**
     * The true flag lets requests already running for this context be interrupted, as well as
     * queued ones.
     */
    public void cancelRequest(Context context) {
        client.cancelRequests(context, true);
    }
}
