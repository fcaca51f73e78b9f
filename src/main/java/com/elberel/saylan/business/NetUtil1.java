/*
 * Has the same wrapper shape as NetUtil, but owns a separate AsyncHttpClient with no cookie store
 * set. Requests sent here therefore do not use NetUtil's saved cookies. getInstance builds the
 * client once with a 30-second timeout and NetConstant.User_Agent, and each overload forwards its
 * arguments unchanged.
 */
package com.elberel.saylan.business;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

//不保存cookie的网络请求工具类
public class NetUtil1 {
	/**
	 * A separate static from NetUtil.client; the two clients share no settings after construction.
	 */
	private static AsyncHttpClient client;

	private static NetUtil1 instance;

	private NetUtil1() {
		client = new AsyncHttpClient();
		client.setTimeout(30000);
		// Unlike NetUtil's constructor, this one makes no setCookieStore call.
		client.setUserAgent(NetConstant.User_Agent);
	}

	public static NetUtil1 getInstance() {
		if (client == null) {
			synchronized (NetUtil1.class) {
				// The repeated null check under the lock keeps two racing threads from each
				// creating a client.
				if (client == null) {
					instance = new NetUtil1();
				}
			}
		}
		return instance;
	}

	public void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(context, url, params, responseHandler);
	}

	public void get(Context context, String url, RequestParams params,
					AsyncHttpResponseHandler responseHandler) {
		client.get(context, url, params, responseHandler);
	}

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
	 * Takes no Context, so these requests cannot be matched by cancelRequest(context).
	 */
	public void get(String url, RequestParams params,
			BinaryHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	public void cancelRequest(Context context) {
		// Cancels only requests made through this client; requests made through NetUtil for the
		// same Context are left running.
		client.cancelRequests(context, true);
	}

}
