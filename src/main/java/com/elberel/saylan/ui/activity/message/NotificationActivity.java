/*
 * Shows the message screen: a header row that sums up system notices, with chat records listed
 * below it. Each onStart starts a worker thread in run. That thread reads chat records from the
 * local database and posts them to the handler. It then queries NoticeRecord, fills the shared
 * fields and the notice list, and posts a second message so the header is redrawn on the main
 * thread. Tapping the header passes the collected notices to SystemNotificationActivity. Tapping a
 * row opens the chat for that row's user.
 */
package com.elberel.saylan.ui.activity.message;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.DataBaseHelper;
import com.elberel.saylan.common.utils.DataBaseUtil;
import com.elberel.saylan.common.utils.DateUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.model.message.ChatRecord;
import com.elberel.saylan.model.message.NoticeRecord;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.adapter.message.NotificationAdapter;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息首界面
 * headerview 为系统消息, 用NoticeRecord 表进行查询.
 * 其余 item 为聊天记录, 跳转到聊天界面. 采用聊天的表进行查询.
 *
 */
public class NotificationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Runnable {
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_notice_numbers)
    private TextView tv_notice_numbers;
    @ViewInject(id = R.id.tv_notice_time)
    private TextView tv_notice_time;
    @ViewInject(id = R.id.tv_notice_content)
    private TextView tv_notice_content;

    @ViewInject(id = R.id.listview_notification)
    private ListView listview;
    /**
     * Receives the chat list from the handler whenever a TAG_MESSAGE_CHAT_RECORD message arrives.
     */
    private NotificationAdapter adapter;

    //数据库的相关辅助类
    private DataBaseHelper helper;
    /**
     * Opened readable in initData, which runs in onCreate, so it is set before onStart's worker
     * thread reads from it.
     */
    private SQLiteDatabase database;

    /**
     * These four fields are written by analyseSystemCursor on the worker thread and read by the
     * handler once TAG_MESSAGE_NOTICE_RECOERD arrives. Zero or null means no notice row was found.
     */
    private long createtime;
    private int count;
    private int otherUserID;
    private String message;


    /**
     * Handler message codes: 100 carries the chat list in obj, while 200 carries nothing and only
     * signals that the header fields are filled.
     */
    public static final int TAG_MESSAGE_CHAT_RECORD  =  100;
    public static final int TAG_MESSAGE_NOTICE_RECOERD =  200;


    /**
     * Filled newest first by analyseSystemCursor and handed to SystemNotificationActivity when the
     * header is clicked.
     */
    private List<NoticeRecord> noticeRecordArrayList=  new ArrayList<>();
    private List<ChatRecord> chatRecordArrayList = new ArrayList<>();

    public static void openThis(BaseActivity mActivity) {
        Intent i = new Intent(mActivity, NotificationActivity.class);
        mActivity.startActivity(i);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_notification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.onEvent(this,"message_list_show");
        initView();
        initData();
    }

    private void initView() {
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setTitle("");
        tv_title.setText(getString(R.string.tx_message_notification));
        toolbar.setOverflowIcon(null);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //listview的 headerview说有关初始化
        View headerview =  LayoutInflater.from(this).inflate(R.layout.item_notice_top,null,false);
        InjectUtility.initInjectedView(this,headerview);
        // A header shifts adapter rows down by one position. getItemAtPosition accounts for this
        // and returns null for the header itself.
        listview.addHeaderView(headerview);
        headerview.setOnClickListener(this);

        //adapter的初始化
        adapter = new NotificationAdapter(this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }


    private void initData() {
        //打开数据库帮助类
        helper = new DataBaseHelper(this);
        database = helper.getReadableDatabase();

    }


    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can touch views that the worker thread must not.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case TAG_MESSAGE_CHAT_RECORD:
                    // The cast relies on run putting the result of DataBaseUtil.getListChatRecord
                    // into obj.
                    List<ChatRecord> chatRecords = (List<ChatRecord>) msg.obj;
                    //adapter 中的数据处理
                    chatRecordArrayList.clear();
                    chatRecordArrayList.addAll(chatRecords);
                    adapter.setmDataNull(chatRecordArrayList);
                    break;

                case TAG_MESSAGE_NOTICE_RECOERD:
                    //更新界面
                    initHeaderView(message,createtime,count);
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        //获取数据库信息， 然后更新界面
        noticeRecordArrayList.clear();
        Thread thread = new Thread(this);
        thread.start();

    }

    @Override
    public void run() {
        // Runs off the main thread. The chat list is posted first, so the rows can appear before
        // the notice query finishes.
        List<ChatRecord> chatRecords = DataBaseUtil.getListChatRecord(database);

        //返回消息给主线程
        Message message =  new Message();
        message.obj = chatRecords;
        message.what = TAG_MESSAGE_CHAT_RECORD;
        handler.sendMessage(message);

        //获取系统消息  通知
        Cursor  cursor_system_notices = database.query("NoticeRecord",
                null,"eventid<>?",new String[]{"20010"},null,null,"createtime DESC");
        analyseSystemCursor(cursor_system_notices);
        // Sent even when the cursor is null. In that case the fields keep the values from the
        // previous run.
        handler.sendEmptyMessage(TAG_MESSAGE_NOTICE_RECOERD);
    }

    //解析系统通知， 根据返回的cursor得到需要的信息
    private void analyseSystemCursor(Cursor cursor){
        if(cursor != null) {
            count = 0;
            createtime =0;
            otherUserID = 0;
            message =null;
            while (cursor.moveToNext()) {
                //第一个数据, 为最新的数据
                if (cursor.isFirst()) {
                    createtime = cursor.getLong(cursor.getColumnIndex("createtime"));
                    message = cursor.getString(cursor.getColumnIndex("message"));

                    //判断otherUserID
                    int sendid =  cursor.getInt(1);
                    int  receiveid =  cursor.getInt(2);
                    if(sendid == SPUtil.getInstance().getIntValueByKey("USERID")){
                        otherUserID = receiveid;
                    }else
                    {
                        otherUserID = sendid;
                    }

                }
                short s  =  cursor.getShort(cursor.getColumnIndex("status"));
                if(s == NoticeRecord.STATUS_UNREAD) count++;

                //获取系统通知列表的数据
                NoticeRecord noticeRecord = new NoticeRecord();
                // Indexes 0 to 10 assume the table's columns are in this setter order, from
                // noticeid through createtime.
                noticeRecord.setNoticeid(cursor.getLong(0));
                noticeRecord.setSendid(cursor.getInt(1));
                noticeRecord.setReceiveid(cursor.getInt(2));
                noticeRecord.setEventid(cursor.getInt(3));
                noticeRecord.setStatus(cursor.getShort(4));
                noticeRecord.setActionid(cursor.getInt(5));
                noticeRecord.setAttachid(cursor.getLong(6));
                noticeRecord.setExtvalue(cursor.getLong(7));
                noticeRecord.setMessage(cursor.getString(8));
                noticeRecord.setExpiretime(cursor.getLong(9));
                noticeRecord.setCreatetime(cursor.getLong(10));
                noticeRecordArrayList.add(noticeRecord);
            }
            //关闭游标
            cursor.close();
        }
    }


    //根据返回的数据  更新header上的数据
    private void initHeaderView(String message,Long createTime,int count){

        //判断  消息的时间
        if(createTime != 0)
        {
            tv_notice_time.setVisibility(View.VISIBLE);
            Date date =  new Date(createTime);
            String timeTxt = DateUtil.getTimestampString(date);
            tv_notice_time.setText(timeTxt);
        }else
        {
            tv_notice_time.setVisibility(View.INVISIBLE);
        }

        //设置消息内容
        if(!TextUtils.isEmpty(message))
        {
            tv_notice_content.setVisibility(View.VISIBLE);
            tv_notice_content.setText(message);
        }else
        {
            tv_notice_content.setVisibility(View.INVISIBLE);
        }

        //判断 消息条数
        if(count > 0){
            tv_notice_numbers.setVisibility(View.VISIBLE);
            tv_notice_numbers.setText(count + "");
        }else
        {
            tv_notice_numbers.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * headView 的点击事件，
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only a view with id ll_headerview reacts, so this relies on the header layout's root
            // having that id.
            case R.id.ll_headerview:
                SystemNotificationActivity.openThis(this, (Serializable) noticeRecordArrayList);
                break;
        }
    }


    /**
     *  listview 的点击事件
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns null for the header position, and the null check skips it.
        ChatRecord chatRecord = (ChatRecord) parent.getItemAtPosition(position);
        if(chatRecord != null)
        {
            // The name comes from the clicked row's displayed text, not from the ChatRecord.
            TextView textView  = (TextView) view.findViewById(R.id.tv_notice_name);
            String name  = textView.getText().toString();
            ChatActivity.openThis(this,chatRecord.getUserID(),name);
        }
    }

}
