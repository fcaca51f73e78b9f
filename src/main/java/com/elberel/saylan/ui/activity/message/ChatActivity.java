/*
 * Shows a voice chat with one user, built from a local SQLite store and from server downloads, and
 * records, stores and uploads the user's own clips. onCreate loads a chat record for the user ID
 * passed by openThis. It then fills the TreeSet behind the list adapter from the message and
 * messageself tables, and fetches any attached chat id not yet stored. A background thread started
 * in onStart polls the static DataBaseUtil.isChatUpdate flag every 200 ms and hands a newly loaded
 * record to the main-thread handler, which reruns that load. Tapping a row plays its clip and
 * marks received clips read; a finished recording is saved, shown and posted. onStop ends the
 * poller and onDestroy closes the database.
 */
package com.elberel.saylan.ui.activity.message;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.R;
import com.elberel.saylan.common.manager.MediaManager;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.CommonUtil;
import com.elberel.saylan.common.utils.DataBaseHelper;
import com.elberel.saylan.common.utils.DataBaseUtil;
import com.elberel.saylan.common.utils.FileCacheUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.message.BaseMessage;
import com.elberel.saylan.model.message.ChatRecord;
import com.elberel.saylan.model.message.MessageSelf;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.adapter.message.RecoderAdapter;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.AudioRecorderButton;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.TreeSet;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Runnable is implemented so that run() is the body of the poll thread built on this activity in
 * onStart, while the recorder and item-click interfaces route finished recordings to onFinish and
 * row taps to onItemClick.
 */
public class ChatActivity extends BaseActivity implements AudioRecorderButton.AudioFinishRecorderListener, AdapterView.OnItemClickListener, Runnable {

    private ListView listView_chat;
    // 消息列表的适配器
    private RecoderAdapter recoderAdapter;

    /**
     * Opened writable in onCreate and used both on the main thread and on the poll thread inside
     * run; it is closed and nulled in onDestroy.
     */
    private SQLiteDatabase db;
    // 聊天中的所有消息
    private TreeSet<BaseMessage> messages;
    // 聊天的ID
    private int userID;
    // 存放聊天相关数据内部列表
    private List<Long> chatids;
    //对方语音的动画图片
    private ImageView imageView1;
    //自己语音的动画图片
    private ImageView imageView2;
    /**
     * Replaced on the main thread by handler message 0. Its attach ids drive initData, and its
     * user ID becomes the receiver of outgoing clips in onFinish.
     */
    private ChatRecord chatRecord;
    /**
     * Set false when onFinish finds no network or an upload fails, and true when an upload
     * succeeds.
     */
    private boolean isSend = true;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    /**
     * Holds the running poll thread, or null when none runs, so that onStart starts at most one at
     * a time.
     */
    private Thread thread;
    /**
     * Loop condition for run. It is set true in onCreate and onStart and false in onStop.
     */
    private boolean flagThread;
    private DataBaseHelper helper;
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;

    /**
     * Built on the main thread with its default looper. Message 0 carries a ChatRecord from the
     * poll thread and reruns initData with it. Message 1 only redraws the list and scrolls to the
     * last row.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                chatRecord = (ChatRecord) msg.obj;
                initData();
            } else if (msg.what == 1) {
                recoderAdapter.notifyDataSetChanged();
                listView_chat.setSelection(messages.size() - 1);
            }
        }
    };

    /**
     * The chat partner's id and display name travel as the "userID" and "name" extras. onCreate
     * falls back to 0 when "userID" is absent.
     */
    public static void openThis(BaseActivity mActivity, Integer userid, String username) {
        Intent intent = new Intent(mActivity, ChatActivity.class);
        intent.putExtra("userID", userid);
        intent.putExtra("name", username);
        mActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //友盟统计
        MobclickAgent.onEvent(this, "im_chat_show");
        listView_chat = (ListView) findViewById(R.id.listview_chat);
        messages = new TreeSet<BaseMessage>();
        helper = new DataBaseHelper(this);
        db = helper.getWritableDatabase();

        chatRecord = new ChatRecord();
        flagThread = true;
        Intent intent = getIntent();
        userID = intent.getIntExtra("userID", 0);
        AppLogger.i("create" + userID);
        String name = intent.getStringExtra("name");
        // The adapter wraps the same TreeSet instance, so every later add or clear on messages
        // shows once notifyDataSetChanged runs.
        recoderAdapter = new RecoderAdapter(this, messages);
        listView_chat.setAdapter(recoderAdapter);
        listView_chat.setOnItemClickListener(this);
        initView(name);
        // The record is loaded synchronously for userID before initData reads its attach ids.
        // Clearing isChatUpdate afterwards stops the poller from repeating a load this one already
        // covers.
        DataBaseUtil.setChatRecord(db, userID, chatRecord);
        DataBaseUtil.isChatUpdate = false;

        initData();
        // The recorder button reports each finished clip to onFinish through the listener set
        // here.
        AudioRecorderButton button = (AudioRecorderButton) findViewById(R.id.button_send_message);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_dialog);
        button.setDialogManager(linearLayout, this);
        button.setContext();
        button.setAudioFinishRecorderListener(this);
    }

    private void initView(String name) {
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOverflowIcon(null);
        tv_title.setText(name);
    }

    @Override
    protected void onStart() {
        super.onStart();
        flagThread = true;
        // onStop nulls thread after joining it, so each return to the foreground starts a new poll
        // thread.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_chat;
    }

    @Override
    public void run() {

        // Ends when onStop sets flagThread false. The interrupt sent there cuts short the 200 ms
        // sleep.
        while (flagThread) {

            if (DataBaseUtil.isChatUpdate) {
                AppLogger.i("run111");
                DataBaseUtil.isChatUpdate = false;
                // A new local record is filled here and only passed to the handler, so the
                // chatRecord field is swapped on the main thread.
                ChatRecord chatRecord = new ChatRecord();

                DataBaseUtil.setChatRecord(db, userID, chatRecord);
                Message message = new Message();
                message.what = 0;
                message.obj = chatRecord;
                handler.sendMessage(message);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        }


    }

    private void initData() {
        // Loads the stored clips first, then, when online, asks setMessage about each attach id;
        // that method downloads only the ids not yet in the message table.
        chatids = chatRecord.getAttachids();
        for (Long chatid : chatids) {
            StringUtil.get36idFromId(chatid);
        }
        //获取语音消息
        getMessageFromDataBase(messages);
        if (CommonUtil.isNetworkConnected(this)) {
            getMessage(chatids);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // 判断接受到的Item是消息还是留言
        if (recoderAdapter.getItem(position) instanceof com.elberel.saylan.model.message.Message) {
            //设置前一次的图片为最初状态
            if (imageView1 != null) {
                // Returns the previously animated left icon to its static frame and forgets it, so
                // only the tapped row animates.
                imageView1.setBackgroundResource(R.mipmap.im_conversation_ic_audio_left_level3);
                imageView1 = null;
            }
            if (imageView2 != null) {
                imageView2.setBackgroundResource(R.mipmap.im_conversation_ic_audio_right_level3);
            }
            imageView1 = (ImageView) view.findViewById(R.id.image_chat_sound_other);
            //播放动画
            imageView1.setBackgroundResource(R.drawable.chat_image_sound_other);
            AnimationDrawable animation = (AnimationDrawable) imageView1.getBackground();
            animation.start();
            com.elberel.saylan.model.message.Message message = (com.elberel.saylan.model.message.Message) recoderAdapter.getItem(position);
            //根据chat36id获取语音文件名
            String chat36id = message.getChat36id();
            // The file name is the MD5 of chat36id plus ".m4a", the same name setMessage uses when
            // it caches a downloaded clip.
            String path = getExternalCacheDir() + "/chat/" + CommonUtil.md5(chat36id) + ".m4a";
            //监听播放完成销毁动画
            MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    imageView1.setBackgroundResource(R.mipmap.im_conversation_ic_audio_left_level3);
                }
            });
            chatRecord.getAttachids();
            // chat36id is parsed as a base-36 number, for example "z" gives 35 and "10" gives 36.
            // A string with characters outside 0-9 and a-z throws NumberFormatException.
            Long chatID = Long.parseLong(message.getChat36id(), 36);
            //更改数据库中对应Id的消息状态
            DataBaseUtil.updateMessageStatus(db, chat36id);
            //更新列表中学习事件的状态
            DataBaseUtil.updateNoticeRecordStatus(db, chatID);
            //重新获取列表
            messages.clear();
            // Reloads the set from the database so the row marked read above comes back with its
            // new status.
            getMessageFromDataBase(messages);
            //隐藏未读状态
            TextView str = (TextView) view.findViewById(R.id.txt_chat_status);
            str.setVisibility(View.GONE);
        } else if (recoderAdapter.getItem(position) instanceof MessageSelf) {
            if (imageView2 != null) {
                imageView2.setBackgroundResource(R.mipmap.im_conversation_ic_audio_right_level3);
                imageView2 = null;
            }
            if (imageView1 != null) {
                imageView1.setBackgroundResource(R.mipmap.im_conversation_ic_audio_left_level3);
            }
            imageView2 = (ImageView) view.findViewById(R.id.image_chat_sound_me);
            //播放动画
            imageView2.setBackgroundResource(R.drawable.chat_image_sound_me);
            AnimationDrawable animation = (AnimationDrawable) imageView2.getBackground();
            animation.start();
            MessageSelf message = (MessageSelf) recoderAdapter.getItem(position);
            //获取语音文件路径
            String path = message.getFilePath();
            //监听播放完成销毁动画
            MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    imageView2.setBackgroundResource(R.mipmap.im_conversation_ic_audio_right_level3);
                }
            });
        }

    }


    private void getMessage(List<Long> chatids) {
        // Converts each numeric attach id to its base-36 string before the lookup and possible
        // download.
        for (Long chatid : chatids) {
            String idFromId = StringUtil.get36idFromId(chatid);
            setMessage(idFromId);
        }
    }


    private void setMessage(final String chat36id) {
        Cursor cursor = null;
        try {
            // Looks up a received message by its base-36 id to decide whether it is already
            // stored.
            cursor = db.query("message", null, "chat36id=?", new String[]{chat36id + ""}, null, null, null);
            // A stored id needs no download, so only a list refresh is posted.
            if (cursor.moveToNext()) {
                handler.sendEmptyMessage(1);
                return;

            }
            final com.elberel.saylan.model.message.Message message = new com.elberel.saylan.model.message.Message();
            // The creation time is the local clock when the download starts, not a value from the
            // server.
            message.setCreatetime(System.currentTimeMillis());
            // Downloads the clip body from the read endpoint for this id. Sender, receiver and
            // length come back in response headers, read in onSuccess.
            NetUtil.getInstance().get(this, Url_Base + "/pipes/chat/read/" + chat36id, null, new FileAsyncHttpResponseHandler(this) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    //获取接收到的语音文件，并保存
                    String name = CommonUtil.md5(chat36id) + ".m4a";
                    File chatCacheFile = FileCacheUtil.getChatCacheFile(ChatActivity.this, name);
                    FileInputStream fileInputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileInputStream = new FileInputStream(file);
                        fileOutputStream = new FileOutputStream(chatCacheFile);
                        // Copies the temporary download into the chat cache in 1024-byte chunks
                        // until read returns -1.
                        byte[] b = new byte[1024];
                        int len;
                        while ((len = fileInputStream.read(b)) != -1) {
                            fileOutputStream.write(b, 0, len);
                        }
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } finally {
                        try {
                            if (fileInputStream != null) {
                                fileInputStream.close();
                            }
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Headers are logged to help check the values read below.
                    for (int i = 0; i < headers.length; i++) {
                        AppLogger.d(headers[i].getName() + "..." + headers[i].getValue());
                    }
                    message.setChat36id(chat36id);
                    // Sender, receiver and seconds are read by header name, in whatever order the
                    // headers come.
                    for (Header header : headers) {
                        // The header values go through Integer.parseInt, so a non-numeric value
                        // throws NumberFormatException in this callback.
                        if ("sendid".equals(header.getName()))
                            message.setSendid(Integer.parseInt(header.getValue()));
                        if ("receiveid".equals(header.getName()))
                            message.setReceiveid(Integer.parseInt(header.getValue()));
                        if ("seconds".equals(header.getName()))
                            message.setSeconds(Integer.parseInt(header.getValue()));
                    }
                    // The message is shown first and then stored, so a later setMessage call for
                    // the same id finds the row and skips the download.
                    messages.add(message);
                    handler.sendEmptyMessage(1);
                    DataBaseUtil.saveMessage(db, message);
                }
            });
        } finally {
            // The cursor is closed right after the request is queued; the download callback runs
            // later and does not use it.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //  从本地数据库中读取收到的和自己发送的语音消息
    private void getMessageFromDataBase(TreeSet<BaseMessage> messages) {
        Cursor cursor = null;
        // userID is the chat partner. Received rows match on their sendid and the user's own rows
        // match on their receiveid.
        int sendid = userID;
        messages.clear();
        // Received clips keep their status and chat36id, which onItemClick needs to play them and
        // mark them read.
        cursor = db.query("message", null, "sendid=?", new String[]{sendid + ""}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                com.elberel.saylan.model.message.Message message = new com.elberel.saylan.model.message.Message();
                message.setSendid(cursor.getInt(cursor.getColumnIndex("sendid")));
                message.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
                message.setSeconds(cursor.getInt(cursor.getColumnIndex("seconds")));
                message.setReceiveid(cursor.getInt(cursor.getColumnIndex("receiveid")));
                message.setStatus(cursor.getShort(cursor.getColumnIndex("status")));
                message.setChat36id(cursor.getString(cursor.getColumnIndex("chat36id")));
                messages.add(message);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // The user's own clips keep their local filePath, which onItemClick plays directly.
        cursor = db.query("messageself", null, "receiveid=?", new String[]{sendid + ""}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MessageSelf messageself = new MessageSelf();
                messageself.setCreatetime(cursor.getLong(cursor.getColumnIndex("createtime")));
                messageself.setSeconds(cursor.getInt(cursor.getColumnIndex("seconds")));
                messageself.setReceiveid(cursor.getInt(cursor.getColumnIndex("receiveid")));
                messageself.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));

                messages.add(messageself);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

    }


    // 录音结束时设置页面的状态，将数据录入数据库并发送给对方
    @Override
    public void onFinish(float seconds, Long createTime, String filePath) {
        // The float length is cut down and then raised by one, so 2.4 s gives 3 and exactly 3.0 s
        // gives 4.
        int time = (int) seconds + 1;
        MessageSelf messageSelf = new MessageSelf();
        messageSelf.setCreatetime(createTime);
        messageSelf.setSeconds(time);
        messageSelf.setFilePath(filePath);
        // The receiver comes from the loaded chat record, not from the intent's userID.
        messageSelf.setReceiveid(chatRecord.getUserID());
        DataBaseUtil.saveMessageSelf(db, messageSelf);
        messages.add(messageSelf);

        recoderAdapter.notifyDataSetChanged();
        listView_chat.setSelection(messages.size() - 1);//将listView定位到底部

        // This local name hides the int field and holds the receiver id in base-36 form for the
        // upload URL.
        String userID = StringUtil.get36idFromId(chatRecord.getUserID());
        if (CommonUtil.isNetworkConnected(this))
            sendMessage(userID, time, filePath);
        else isSend = false;
    }

    private void sendMessage(String userID, int time, final String filePath) {
        RequestParams requestParams = new RequestParams();
        try {
            // If the file is missing the exception is only logged, and the request still goes out
            // without a file part.
            requestParams.put("file", new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The clip length rides in the path as "seconds:" followed by the rounded value from
        // onFinish.
        NetUtil.getInstance().post(this, Url_Base + "/pipes/chat/send/" + userID + "/seconds:" + time, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AppLogger.d(responseString);
                if (headers != null) {
                    for (int i = 0; i < headers.length; i++) {
                        AppLogger.d(headers[i].getName() + "..." + headers[i].getValue());
                    }
                }
                isSend = false;

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                isSend = true;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the poll loop and waits for its current pass to finish before going on.
        flagThread = false;
        if (thread != null) {
            // The interrupt wakes run from its sleep, so join waits at most for the current pass
            // rather than a full 200 ms.
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Cleared so the next onStart builds a new thread instead of reusing one that has
        // finished.
        thread = null;


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed last, after the poll thread has ended in onStop and queued messages are dropped.
        handler.removeCallbacksAndMessages(null);
        if (db != null) {
            db.close();
            db = null;
        }
        // The helper is closed after the database it opened.
        if (helper != null) {
            helper.close();
            helper = null;
        }
        MediaManager.release();   //释放资源MediaPlayer；

    }


}
