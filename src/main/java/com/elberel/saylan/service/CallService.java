/*
 * Keeps a websocket for call messages open and reconnects through a Handler when connecting fails.
 * onCreate starts the first attempt. Each result either schedules another attempt via
 * TYPE_CALL_MSG or stores the open socket in BaseApp.mWebSocket and attaches NativieWsCallBack to
 * it. onDestroy clears pending messages so no reconnect runs after the service ends.
 */
package com.elberel.saylan.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.koushikdutta.async.http.WebSocket;
import com.elberel.saylan.BaseApp;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.netbusiness.CallBackHandler;
import com.elberel.saylan.netbusiness.CallManager;
import com.elberel.saylan.netbusiness.NativieWsCallBack;

public class CallService extends Service {
    /**
     * Starts the service from any context; repeated calls reuse the running instance, and
     * connecting begins in onCreate.
     */
    public static void startService(Context mActivity) {
        Intent intent = new Intent(mActivity, CallService.class);
        mActivity.startService(intent);
    }



    /**
     * Created on the thread that constructs the service, so reconnect attempts run on that
     * thread's looper.
     */
    private MyHandler myHandler = new MyHandler();
    private static final int TYPE_CALL_MSG = 100;

    public CallService() {
    }


    public void connetWebSoket() {
        CallManager.exchangeCallMsg(new CallBackHandler() {
            @Override
            public void onComplete(Exception ex, WebSocket webSocket) {
                AppLogger.w("TAG_ONEONONE", "--CallService--onComplete--->");
                if (webSocket == null) {//连接出错: tried again in 30 s, as NotificationService does
                    myHandler.sendEmptyMessageDelayed(TYPE_CALL_MSG, 30000);
                } else if (!webSocket.isOpen()) {//打开失败
                    // A socket that exists but is not open triggers an immediate retry, unlike the
                    // delayed retry after a null socket.
                    Message msg = Message.obtain();
                    msg.what = TYPE_CALL_MSG;
                    myHandler.sendMessage(msg);
                } else {
                    BaseApp.mWebSocket = webSocket;
                    webSocket.setStringCallback(new NativieWsCallBack(CallService.this));
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connetWebSoket();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // connects again.
        return START_STICKY;
    }



    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued TYPE_CALL_MSG messages stops the reconnect cycle; without this a delayed
        // retry would still fire after destruction.
        myHandler.removeCallbacksAndMessages(null);
    }


    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_CALL_MSG://重新连接
                    connetWebSoket();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
