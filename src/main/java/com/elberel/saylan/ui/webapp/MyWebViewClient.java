/*
 * Keeps every navigation inside the WebView: each requested URL is loaded into the same view, and
 * returning true stops the system from handling it.
 */
package com.elberel.saylan.ui.webapp;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
	private Handler handler;

	public MyWebViewClient() {

	}

	public MyWebViewClient(Handler mHandler) {
		handler = mHandler;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
