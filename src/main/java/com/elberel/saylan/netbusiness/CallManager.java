/*
 * Sends the call-related requests to the server. Three GET calls go through the shared NetUtil
 * client and hand the raw response text to a ResponseHandler. A websocket connection reports its
 * outcome to a CallBackHandler. Each HTTP callback runs the response headers through
 * HeaderFilter.filtHander before reporting. A HeaderException becomes onSuccess with a null body
 * plus the exception, while a transport failure calls onFailue with no detail. The websocket
 * request carries only cookies that NetUtil already holds.
 */
package com.elberel.saylan.netbusiness;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.WebSocket;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.List;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class CallManager {

    /**
     * Requests the course chat cost; for channelName "abc" and teacherId "7" the URL is Url_Base +
     * "/pipes/user/coursechatcost/channelname:abc/7".
     */
    public static void courseChatCost(Context context,String channelName,String teacherId,final ResponseHandler<String> responseHandler){
        NetUtil.getInstance().get(context,Url_Base + "/pipes/user/coursechatcost/channelname:"+channelName+ "/"+teacherId, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The header check runs first, so a rejected response never delivers its body,
                    // only the exception.
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(responseString,null);
                } catch (HeaderException e) {
                    e.printStackTrace();
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * Same flow as courseChatCost against the "/pipes/user/cost/channelname:" path, keeping the
     * channel-then-teacher path layout.
     */
    public static void chatCost(Context context,String channelName,String teacherId,final ResponseHandler<String> responseHandler){
        NetUtil.getInstance().get(context,Url_Base + "/pipes/user/cost/channelname:"+channelName+ "/"+teacherId, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(responseString,null);
                } catch (HeaderException e) {
                    e.printStackTrace();
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    /**
     * Only teacherId goes into the path; the handler is typed Object, but onSuccess receives the
     * response String or null.
     */
    public static void userCall(Context context,String teacherId,final ResponseHandler<Object> responseHandler){
        NetUtil.getInstance().get(context,Url_Base + "/pipes/user/call/" + teacherId, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.onFailue();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    HeaderFilter.filtHander(headers);
                    responseHandler.onSuccess(responseString,null);
                } catch (HeaderException e) {
                    e.printStackTrace();
                    responseHandler.onSuccess(null, e);
                }
            }
        });
    }

    // Copies the session cookies of the HTTP client onto the websocket request
    private static void addCookies(AsyncHttpRequest webSocketRequest){
        // A null request is ignored, and an empty cookie list leaves the request untouched.
        if(webSocketRequest !=null){
            List<Cookie> cookies = NetUtil.getInstance().getCookies();
            if(!cookies.isEmpty()){
                for (Cookie cookie : cookies) {
                    // Only non-empty JSESSIONID and UNF cookies are copied. JSESSIONID goes out as
                    // a Cookie header, while UNF goes in its own header whose value keeps the
                    // "UNF=" prefix.
                    if("JSESSIONID".equals(cookie.getName()) && !TextUtils.isEmpty(cookie.getValue())){
                        webSocketRequest.setHeader("Cookie",cookie.getName()+"="+cookie.getValue());
                    }else if("UNF".equals(cookie.getName()) && !TextUtils.isEmpty(cookie.getValue())){
                        webSocketRequest.setHeader("UNF",cookie.getName()+"="+cookie.getValue());
                    }
                }
            }
        }
    }

    public static void exchangeCallMsg(final CallBackHandler handler){
        AsyncHttpRequest webSocketRequest = new AsyncHttpRequest(Uri.parse(Url_Base + "/pipes/ws/studentsend"),"GET");
        // Cookies are attached before the request is given to websocket(), which receives an empty
        // string as its protocol.
        addCookies(webSocketRequest);
        AsyncHttpClient.getDefaultInstance().websocket(webSocketRequest, "", new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception e, WebSocket webSocket) {
                // Both branches forward to the handler, and the error branch also logs under
                // TAG_ONEONONE, so callers must check e before using webSocket.
                if (e != null) {
                    e.printStackTrace();
                    AppLogger.e("TAG_ONEONONE", e.getMessage());
                    handler.onComplete(e, webSocket);
                    return;
                }
                handler.onComplete(e, webSocket);
            }
        });
    }
}
