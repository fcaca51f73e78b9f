/*
 * Holds a websocket to the server's listen pipe, stores each incoming notice in the local database
 * and posts a system notification for new ones. webSocketBuild opens the socket with session
 * cookies; on failure the handler retries after 30 seconds. On success, one background thread
 * (this Runnable) sends "{}" every 30 seconds and asks the handler to reconnect whenever the
 * socket is closed. Each received JSON string becomes a NoticeRecord; saveNotification inserts it
 * once per notice id and then sendNotification picks a path by event and action. Some paths first
 * query the server, so that deleted content gives a toast instead of a notification.
 */
package com.elberel.saylan.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.WebSocket;
import com.loopj.android.http.PersistentCookieStore;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.DataBaseHelper;
import com.elberel.saylan.common.utils.DataBaseUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.common.utils.ToastUtil;
import com.elberel.saylan.model.message.NoticeRecord;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.ui.activity.followsay.ChallagerCommentActivity;
import com.elberel.saylan.ui.activity.followsay.RankingDetailActivity;
import com.elberel.saylan.ui.activity.message.ChatActivity;
import com.elberel.saylan.ui.activity.minicourse.MiniCourseDetailActivity;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class NotificationService extends Service implements Runnable {

    /**
     * Written by the connect callback and read by the keep-alive thread; onDestroy sets it to
     * null, which ends the thread's loop.
     */
    private WebSocket webSocket;
    private NotificationManager notificationManager;
    /**
     * Created in onCreate, used for each notice by saveNotification, and closed in onDestroy.
     */
    private DataBaseHelper helper;

    private int count = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        getApplicationContext();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        helper = new DataBaseHelper(getApplicationContext());
        webSocketBuild();
    }

    private void webSocketBuild() {
        // Every reconnect rebuilds the request to the same listen endpoint, including a fresh read
        // of the cookie store.
        AsyncHttpRequest request = new AsyncHttpRequest(Uri.parse(Url_Base + "/pipes/ws/listen"), "GET");
        // 设置Cookie
        PersistentCookieStore cookieStore = NetUtil.getInstance().getCookieStore();
        List<Cookie> cookies = cookieStore.getCookies();
        if (!cookies.isEmpty()) {
            for (Cookie cookie : cookies) {
                // Only JSESSIONID and UNF cookies with non-empty values are copied: JSESSIONID
                // into the Cookie header and UNF into its own header, both as "name=value".
                if ("JSESSIONID".equals(cookie.getName()) && !TextUtils.isEmpty(cookie.getValue())) {
                    request.setHeader("Cookie", cookie.getName() + "=" + cookie.getValue());
                } else if ("UNF".equals(cookie.getName()) && !TextUtils.isEmpty(cookie.getValue())) {
                    request.setHeader("UNF", cookie.getName() + "=" + cookie.getValue());
                }
            }
        }
        // The library's shared client instance; the lookups in enterActivity and getThingID use it
        // as well.
        final AsyncHttpClient client = AsyncHttpClient.getDefaultInstance();

        client.websocket(request, "", new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {
                // A delayed retry is scheduled here only while no keep-alive thread exists; once
                // that thread runs, it requests reconnection itself.
                if (ex != null) {
                    ex.printStackTrace();
                    AppLogger.d(ex.toString());
                    if (NotificationService.this.thread == null) {
                        handler.sendEmptyMessageDelayed(0, 30000);
                    }
                    return;
                }

                NotificationService.this.webSocket = webSocket;
                // The keep-alive thread is started once; later reconnects only replace the
                // webSocket field that it reads.
                if( NotificationService.this.thread == null){
                    thread = new Thread(NotificationService.this);
                    thread.start();
                }
                webSocket.setStringCallback(new WebSocket.StringCallback() {  //接收消息
                    public void onStringAvailable(String s) {
                        try {
                            // Each message is expected to be a JSON object; a parse error is
                            // logged and the message dropped without being stored.
                            if( s!=null && s !="") {
                                JSONObject json = new JSONObject(s);
                                NoticeRecord noticeRecord = new NoticeRecord();
                                noticeRecord.from(json);
                                saveNotification(noticeRecord);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Bound to the thread that creates the service, so webSocketBuild runs on that thread whether
     * the request came from the connect callback or from the keep-alive thread. Every message,
     * whatever its what value, triggers a rebuild.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            webSocketBuild();
        }
    };

    private Thread thread = null;

    @Override
    public void run() {
        // The loop keeps going while the field is non-null. It still sends right after requesting
        // a reconnect, because the field changes only when the new connection completes.
        while (webSocket!=null) {                                // 不断的向服务器发送空消息，保证不断网
            if (!webSocket.isOpen()){
                handler.sendEmptyMessage(0);
            }
            webSocket.send("{}");
            AppLogger.i("send");
            try {
                // 30000 ms matches the retry delay used after connect errors.
                Thread.sleep(30000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void isSendNotification(NoticeRecord record){
                sendNotification(record);
    }

    /**
     * 根据事件类型和动作类型发送对应的通知
     *
     * @param noticeRecord
     */
    private void sendNotification(NoticeRecord noticeRecord) {
        // Chat messages notify at once and open ChatActivity with the sender id. Oral-thing and
        // oral-record events first check that the content exists (enterActivity), oral-comment
        // events first fetch their parent thing id (getThingID), and course events notify at once.
        // Event and action pairs not listed post nothing, although saveNotification has already
        // stored the record.
        if (noticeRecord.getEventid() == NoticeRecord.EVENT_CHATMESSAGE) {
            Intent chatIntent = new Intent(this, ChatActivity.class);
            int userID = noticeRecord.getSendid();
            AppLogger.i("send"+userID);
            chatIntent.putExtra("userID", noticeRecord.getSendid());
            CharSequence tickerText = getString(R.string.notice_new_message);
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setTicker(tickerText)
                    .setContentTitle(tickerText)
                    .setSmallIcon(R.mipmap.icon_notification_send)
                    .setContentText(noticeRecord.getMessage()).getNotification();
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // FLAG_CANCEL_CURRENT discards any earlier pending intent with request code 0, so the
            // click carries the newest sender id.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    chatIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // 设置通知信息的单击意图
            notification.contentIntent = contentIntent;
            // Every path posts under id 1, so each new notification replaces the previous one
            // instead of stacking.
            notificationManager.notify(1, notification);
        }
        else if( NoticeRecord.EVENT_ORALTHING == noticeRecord.getEventid() && NoticeRecord.ACTION_MARK == noticeRecord.getActionid()){
            // The three oral-thing actions share this path; enterActivity tells them apart from
            // record lookups by comparing this exact URL string.
            String StrUrl = Url_Base + "/pipes/oral/thing/find/";
            enterActivity(StrUrl, noticeRecord);
        }
        else if(NoticeRecord.EVENT_ORALTHING == noticeRecord.getEventid() && NoticeRecord.ACTION_PRESSMARK == noticeRecord.getActionid()){
            String StrUrl = Url_Base + "/pipes/oral/thing/find/";
            enterActivity(StrUrl, noticeRecord);
        }
        else if(NoticeRecord.EVENT_ORALTHING == noticeRecord.getEventid() && NoticeRecord.ACTION_CREATE == noticeRecord.getActionid()){
            String StrUrl = Url_Base + "/pipes/oral/thing/find/";
            enterActivity(StrUrl, noticeRecord);
        }

        else if(NoticeRecord.EVENT_ORALCOMMENT == noticeRecord.getEventid() && NoticeRecord.ACTION_CREATE == noticeRecord.getActionid()){  //直接去挑战详情
            getThingID(noticeRecord);
        }
        else if(NoticeRecord.EVENT_ORALCOMMENT == noticeRecord.getEventid() && NoticeRecord.ACTION_DING == noticeRecord.getActionid()){  //直接去挑战详情
            getThingID(noticeRecord);
        }
        else if(NoticeRecord.EVENT_ORALCOMMENT == noticeRecord.getEventid() && NoticeRecord.ACTION_COMMENT == noticeRecord.getActionid()){  //直接去挑战详情
            getThingID(noticeRecord);
        }
        else if(noticeRecord.getActionid() == NoticeRecord.ACTION_LAUD && NoticeRecord.EVENT_ORALRECORD == noticeRecord.getEventid()){
            // Record "laud" uses the record lookup path, which leads to getRecordNotification.
            String StrUrl = Url_Base + "/pipes/oral/record/find/";
            enterActivity(StrUrl, noticeRecord);
        }


        else if(NoticeRecord.EVENT_COURSECOMMENT == noticeRecord.getEventid() && NoticeRecord.ACTION_DING == noticeRecord.getActionid()){  // 微课跳转
            // Course events need no server lookup; the attach id is passed straight on as the
            // course id.
            getWeikeNotification(noticeRecord);
        }
        else if(NoticeRecord.EVENT_COURSECOMMENT == noticeRecord.getEventid() && NoticeRecord.ACTION_COMMENT == noticeRecord.getActionid()){  // 微课跳转
            getWeikeNotification(noticeRecord);
        }
        else if(NoticeRecord.EVENT_COURSEREPLY == noticeRecord.getEventid() && NoticeRecord.ACTION_CREATE == noticeRecord.getActionid()){  // 微课跳转
            getWeikeNotification(noticeRecord);
        }

        else if(NoticeRecord.EVENT_COURSERECORD == noticeRecord.getEventid() && NoticeRecord.ACTION_LAUD == noticeRecord.getActionid()){  // 微课跳转
            getWeikeNotification(noticeRecord);
        }
        else if(NoticeRecord.EVENT_COURSECOMMENT == noticeRecord.getEventid() && NoticeRecord.ACTION_CREATE == noticeRecord.getActionid()){  // 微课跳转
            getWeikeNotification(noticeRecord);
        }
    }

    /**
     * 查询内容是否存在，存在则按地址类型发送通知，否则提示内容已删除
     * @param StrUrl
     * @param noticeRecord
     */
    private void enterActivity(final String StrUrl, final NoticeRecord noticeRecord) {
        AppLogger.i(""+noticeRecord.getAttachid());
        // The numeric attach id is converted with StringUtil.get36idFromId before being appended
        // to the lookup path.
        Uri uri = Uri.parse(StrUrl + StringUtil.get36idFromId(noticeRecord.getAttachid()));
        AsyncHttpRequest request = new AsyncHttpRequest(uri, "GET");
        // 设置Cookie
        PersistentCookieStore cookieStore = NetUtil.getInstance().getCookieStore();
        List<Cookie> cookies = cookieStore.getCookies();
        if (!cookies.isEmpty()) {
            for (Cookie cookie : cookies) {
                if ("JSESSIONID".equals(cookie.getName()) && !TextUtils.isEmpty(cookie.getValue())) {
                    request.setHeader("Cookie", cookie.getName() + "=" + cookie.getValue());
                }
                if ("UNF".equals(cookie.getName()) && !TextUtils.isEmpty(cookie.getValue())) {
                    request.setHeader("UNF", cookie.getName() + "=" + cookie.getValue());
                }
            }
        }
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse asyncHttpResponse, String s) {
                // An empty body or the literal "null" means the content is gone and produces a
                // toast. On a non-empty body, StrUrl must equal one of the two strings passed from
                // sendNotification, otherwise nothing is posted.
                if(s !=null && !s.isEmpty() && !s.equals("null")){
                    if(StrUrl.equals(Url_Base + "/pipes/oral/thing/find/")){
                        getCommentNotification(noticeRecord, noticeRecord.getAttachid());
                    }
                    else if(StrUrl.equals(Url_Base + "/pipes/oral/record/find/")){
                        getRecordNotification(noticeRecord, noticeRecord.getAttachid());
                    }

                }
                else{
                    ToastUtil.showCustomToast(NotificationService.this, getString(R.string.alert_content_delete));
                }
            }
        });
    }

    private void getThingID(final NoticeRecord noticeRecord) {
        AppLogger.i(""+noticeRecord.getAttachid());
        // A comment notice refers to the comment itself; the "thingid" field of the fetched JSON
        // gives the challenge that the notification opens.
        Uri uri = Uri.parse(Url_Base + "/pipes/oral/comment/find/" + StringUtil.get36idFromId(noticeRecord.getAttachid()));
        AsyncHttpRequest request = new AsyncHttpRequest(uri, "GET");
        // 设置Cookie
        PersistentCookieStore cookieStore = NetUtil.getInstance().getCookieStore();
        List<Cookie> cookies = cookieStore.getCookies();
        if (!cookies.isEmpty()) {
            for (Cookie cookie : cookies) {
                if ("JSESSIONID".equals(cookie.getName()) && !TextUtils.isEmpty(cookie.getValue())) {
                    request.setHeader("Cookie", cookie.getName() + "=" + cookie.getValue());
                }
                if ("UNF".equals(cookie.getName()) && !TextUtils.isEmpty(cookie.getValue())) {
                    request.setHeader("UNF", cookie.getName() + "=" + cookie.getValue());
                }
            }
        }
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse asyncHttpResponse, String s) {
                AppLogger.i(s);
                if(s !=null && !s.isEmpty() && !s.equals("null")){
                    long time = -1;
                    try {
                        JSONObject json = new JSONObject(s);
                        // A body without a numeric "thingid" throws JSONException, and no
                        // notification is posted.
                        time = json.getLong("thingid");
                        getCommentNotification(noticeRecord, time);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                else{
                    ToastUtil.showCustomToast(NotificationService.this, getString(R.string.alert_content_delete));
                }
            }
        });
    }


    /**
     * Course notification: the click opens MiniCourseDetailActivity with the attach id as
     * "strCourseId".
     */
    private void getWeikeNotification(NoticeRecord noticeRecord) {
        CharSequence tickerText = getString(R.string.notice_new_message);
        Notification notification = new Notification.Builder(getApplicationContext())
                .setTicker(tickerText)
                .setContentTitle(tickerText)
                .setSmallIcon(R.mipmap.icon_notification_send)
                .setContentText(noticeRecord.getMessage()).getNotification();
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(this, MiniCourseDetailActivity.class);
        intent.putExtra("strCourseId", noticeRecord.getAttachid());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The click does not open the activity directly. It sends a broadcast with action
        // com.elberel.talk.UPDATE_STATUS that carries the activity intent under "realIntent" and
        // the notice id under "noticeid".
        Intent realIntent = new Intent();
        realIntent.setAction("com.elberel.talk.UPDATE_STATUS");
        realIntent.putExtra("realIntent", intent);
        realIntent.putExtra("noticeid", noticeRecord.getNoticeid());
        // Broadcast pending intents match on action and request code, not on extras. So all three
        // builders share one pending intent, and FLAG_UPDATE_CURRENT overwrites its extras with
        // the latest notice.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,
                realIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 设置通知信息的单击意图
        notification.contentIntent = contentIntent;
        notificationManager.notify(1, notification);
    }


    /**
     * time holds the thing id, either the attach id from enterActivity or the "thingid" from
     * getThingID, and is passed on as "oral_thing_id".
     */
    private void getCommentNotification(NoticeRecord noticeRecord, long time) {
        CharSequence tickerText = getString(R.string.notice_new_message);
        Notification notification = new Notification.Builder(getApplicationContext())
                .setTicker(tickerText)
                .setContentTitle(tickerText)
                .setSmallIcon(R.mipmap.icon_notification_send)
                .setContentText(noticeRecord.getMessage()).getNotification();
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent intent=new Intent(this,ChallagerCommentActivity.class);
        intent.putExtra("oral_thing_id", time);
        intent.putExtra("from_expert_detail", true);
        intent.putExtra("StrisFromRankingDetail", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent realIntent = new Intent();
        realIntent.setAction("com.elberel.talk.UPDATE_STATUS");
        realIntent.putExtra("realIntent", intent);
        realIntent.putExtra("noticeid", noticeRecord.getNoticeid());
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,
                realIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 设置通知信息的单击意图
        notification.contentIntent = contentIntent;
        notificationManager.notify(1, notification);
    }

    /**
     * Record notification: the click leads to RankingDetailActivity with the attach id as
     * "strOralId", through the same broadcast wrapper.
     */
    private void getRecordNotification(NoticeRecord noticeRecord, long time){
        CharSequence tickerText = getString(R.string.notice_new_message);
        Notification notification = new Notification.Builder(getApplicationContext())
                .setTicker(tickerText)
                .setContentTitle(tickerText)
                .setSmallIcon(R.mipmap.icon_notification_send)
                .setContentText(noticeRecord.getMessage()).getNotification();
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent intent=new Intent(this,RankingDetailActivity.class);
        intent.putExtra("strOralId", noticeRecord.getAttachid());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent realIntent = new Intent();
        realIntent.setAction("com.elberel.talk.UPDATE_STATUS");
        realIntent.putExtra("realIntent", intent);
        realIntent.putExtra("noticeid", noticeRecord.getNoticeid());
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,
                realIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 设置通知信息的单击意图
        notification.contentIntent = contentIntent;
        notificationManager.notify(1, notification);
    }

    /**
     * 将未读通知插入到未读通知表中，如果已有该记录就不插入
     *
     * @param noticeRecord
     */
    private void saveNotification(NoticeRecord noticeRecord) {
        // A notice whose id is already stored is ignored, so a message delivered again after a
        // reconnect does not notify twice. The chat-update flag is set and a notification sent
        // only when the insert returns a row id other than -1.
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean flag = DataBaseUtil.isHaveNoticeRecord(db, noticeRecord.getNoticeid());
        if (!flag) {
            long l = DataBaseUtil.saveNoticeRecord(db, noticeRecord);
            if (l != -1) {
                // 更新聊天列表
                DataBaseUtil.isChatUpdate = true;
                isSendNotification(noticeRecord);
            }
        }
        // The database is closed after each message; the next getWritableDatabase call reopens it.
        db.close();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        AppLogger.i("onDestroy");
        // Pending reconnect messages are removed first so that none of them rebuilds the socket
        // after teardown.
        handler.removeCallbacksAndMessages(null);
        if (webSocket != null){
            webSocket.close();
            webSocket = null;
            // Setting webSocket to null makes the keep-alive loop exit at its next check.
            thread =null;
        }
        if (helper != null){
            helper.close();
            helper = null;
        }
        super.onDestroy();
    }
}
