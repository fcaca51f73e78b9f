/*
 * Shows one web page in a ProgressWebView. openThis starts it with the URL, title and an optional
 * JavaScript bridge name as Intent extras. onCreate reads the extras and sets up the toolbar. It
 * then configures the WebView: JavaScript on, no cache, HTML5 storage enabled by reflection,
 * network-library cookies copied in, an optional WebViewJS bridge registered, and the URL loaded
 * last. Stopping pauses audio on reading pages. Destruction releases the bridge's context, cancels
 * this activity's network requests and destroys the WebView.
 */
package com.elberel.saylan.ui.webapp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.ProgressWebView;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class CommonWebappActivity extends BaseActivity {
    @ViewInject(id = R.id.ll_webapp_rootview)
    private LinearLayout ll_webapp_rootview;
    @ViewInject(id = R.id.toolbar)
    Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    TextView tv_title;
    @ViewInject(id = R.id.pw_common_webapp_progresswebview)
    private ProgressWebView pw_common_webapp_progresswebview;

    /**
     * Intent extra keys written by openThis and read back by initData, so both sides must keep
     * using these constants.
     */
    public static String strTitleName = "titleName";
    public static String strRightStrName = "rightStrName";
    public static String strLoadUrl = "loadUrl";
    public static String strJsPatterm = "JsPatterm";
    private String jsPatterm;
    private String loadUrl;
    private WebViewJS webViewJS;
    private String  urlJsStopMedia="javascript:player.pause()";//暂停页面音频播放的js


    /**
     * No bridge name is passed, so jsPatterm stays null and addJsInterface registers nothing.
     */
    public static void openThis(BaseActivity mActivity,String url,String titleName,String titleRight){
        Intent intent=new Intent(mActivity,CommonWebappActivity.class);
        intent.putExtra(strLoadUrl,url);
        intent.putExtra(strTitleName,titleName);
        intent.putExtra(strRightStrName,titleRight);
        mActivity.startActivity(intent);
    }
    /**
     * Also passes the name under which WebViewJS is exposed to page scripts; an empty or null name
     * skips the bridge.
     */
    public static void openThis(BaseActivity mActivity,String url,String titleName,String titleRight,String jsPattern){
        Intent intent=new Intent(mActivity,CommonWebappActivity.class);
        intent.putExtra(strLoadUrl,url);
        intent.putExtra(strTitleName,titleName);
        intent.putExtra(strRightStrName,titleRight);
        intent.putExtra(strJsPatterm,jsPattern);
        mActivity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData fills loadUrl and jsPatterm, which initWebApp reads, and it
        // writes tv_title, so the injected views must already be bound when super.onCreate
        // returns.
        initData();
        initView();
        initWebApp();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_common_webapp;
    }

    private void initView(){
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        // The title is shown in tv_title instead, so the toolbar's own title is blanked.
        toolbar.setTitle("");
        toolbar.setOverflowIcon(null);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebappActivity.this.finish();
            }
        });
    }

    private void initData() {
        String titleName = getIntent().getStringExtra(strTitleName);
        getIntent().getStringExtra(strRightStrName);
        loadUrl = getIntent().getStringExtra(strLoadUrl);
        jsPatterm = getIntent().getStringExtra(strJsPatterm);
        tv_title.setText(titleName);
    }

    //把java中的一个java实例(jsObject)在javascript环境中与指定对象绑定(jsBean)
    public void addJsInterface(String jsPattern){
        AppLogger.i("-------jsPattern-----"+jsPattern);
        // With an empty or null name no bridge is created, webViewJS stays null and onDestroy
        // skips releaseContext. Page scripts reach the bridge as a global object of this name; it
        // is added before loadUrl because WebView exposes added interfaces only from the next page
        // load.
        if(!TextUtils.isEmpty(jsPattern)){
            webViewJS=new WebViewJS(CommonWebappActivity.this);
            pw_common_webapp_progresswebview.addJavascriptInterface(webViewJS, jsPattern);
        }
    }

    private void initWebApp() {
        WebSettings ws = pw_common_webapp_progresswebview.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Text without a declared charset is decoded as GBK.
        ws.setDefaultTextEncodingName("GBK");

        addJsInterface(jsPatterm);

        pw_common_webapp_progresswebview.clearCache(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                AppLogger.i("Enabling HTML5-Features");
                // Any lookup or call failure is logged and the setters after it are skipped, but
                // the page still loads.
                Method m1 = WebSettings.class.getMethod("setDomStorageEnabled",new Class[]{Boolean.TYPE});
                m1.invoke(ws, Boolean.valueOf(true));
                Method m2 = WebSettings.class.getMethod("setDatabaseEnabled",new Class[]{Boolean.TYPE});
                m2.invoke(ws, Boolean.valueOf(true));
                Method m3 = WebSettings.class.getMethod("setDatabasePath",new Class[]{String.class});
                m3.invoke(ws, "/data/data/" + getPackageName() + "/databases/");
                Method m4 = WebSettings.class.getMethod("setAppCacheMaxSize",new Class[]{Long.TYPE});
                // 8388608 bytes is 8 MB; Method.invoke widens the Integer to the long parameter.
                m4.invoke(ws, Integer.valueOf(8388608));
                Method m5 = WebSettings.class.getMethod("setAppCachePath",new Class[]{String.class});
                m5.invoke(ws, "/data/data/" + getPackageName() + "/cache/");
                Method m6 = WebSettings.class.getMethod("setAppCacheEnabled",new Class[]{Boolean.TYPE});
                m6.invoke(ws, Boolean.valueOf(true));
                AppLogger.d("Enabled HTML5-Features");
            }
            catch (NoSuchMethodException e) {
                AppLogger.e("Reflection fail", e);
            }
            catch (InvocationTargetException e) {
                AppLogger.e("Reflection fail", e);
            }
            catch (IllegalAccessException e) {
                AppLogger.e("Reflection fail", e);
            }
        }

        setCookie4WebView();
        // Set before loadUrl so link clicks on the first page already stay inside this WebView.
        pw_common_webapp_progresswebview.setWebViewClient(new MyWebViewClient());
        if(loadUrl!=null){
            AppLogger.i("-------webview---loadUrl---->"+loadUrl);
            pw_common_webapp_progresswebview.loadUrl(loadUrl);
        }
    }

    // 把网络库的cookie同步给WebView
    private void setCookie4WebView() {
        // Only name and value are copied, and every cookie is attached to Url_Base + "/" whatever
        // its own domain, path or expiry. A null list leaves the WebView's cookies untouched.
        List<Cookie> cookies = NetUtil.getInstance().getCookieStore().getCookies();
        if (null != cookies) {
            // createInstance has to run before CookieSyncManager.getInstance() below, which
            // flushes the cookies to storage.
            CookieSyncManager.createInstance(CommonWebappActivity.this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (int i = 0; i < cookies.size(); i++) {
                Cookie cookie = cookies.get(i);
                String cookieString = cookie.getName() + "=" + cookie.getValue();
                cookieManager.setCookie(Url_Base + "/", cookieString);
            }
            CookieSyncManager.getInstance().sync();
        }
    }


    //停止Js的音频播放方法
    public void stopJsMedia(){
        // Only URLs containing "/oral/reading" get the pause script; loading a javascript: URL
        // runs it in the current page instead of navigating away.
        if(loadUrl!=null){
            if(loadUrl.contains("/oral/reading")){
                AppLogger.i("-------------onStop----"+urlJsStopMedia);
                //调用js方法暂停音频播放
                pw_common_webapp_progresswebview.loadUrl(urlJsStopMedia);
            }
        }
    }

    @Override
    protected void onStop() {
        //停止Js的音频播放方法
        stopJsMedia();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webViewJS!=null){
            // Clears the bridge's references to this activity before the WebView itself is torn
            // down.
            webViewJS.releaseContext();
        }
        NetUtil.getInstance().cancelRequest(this);
        // The WebView is detached from its parent layout before destroy() so it is no longer
        // attached to a window when destroyed.
        ll_webapp_rootview.removeView(pw_common_webapp_progresswebview);
        pw_common_webapp_progresswebview.destroy();
    }
}
