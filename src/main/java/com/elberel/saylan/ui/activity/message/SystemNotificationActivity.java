/*
 * Shows system notices fetched from the server in a pull-to-refresh list that loads page by page.
 * afterViewCreated opens a writable database, wires the toolbar and adapter, shows the loading
 * state and requests page 1. requestData fetches one page, and handleData clears the list for page
 * 1, appends the records and removes the footer when the page is short. Tapping a notice records
 * it as read locally, then picks a target screen from its eventid and actionid. Some targets are
 * first checked with an HTTP GET so that deleted content only shows a toast. onDestroy cancels
 * outstanding requests and closes the database.
 */
package com.elberel.saylan.ui.activity.message;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.DataBaseHelper;
import com.elberel.saylan.common.utils.DataBaseUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.message.NoticeRecord;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.NoticeRecordNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.ABasePtrListActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.followsay.ChallagerCommentActivity;
import com.elberel.saylan.ui.activity.followsay.RankingDetailActivity;
import com.elberel.saylan.ui.activity.minicourse.MiniCourseDetailActivity;
import com.elberel.saylan.ui.adapter.message.SystemNoticeAdapter;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 系统通知界面
 * 数据来自于网络请求, 分页加载
 */
public class SystemNotificationActivity extends ABasePtrListActivity<NoticeRecord> implements AdapterView.OnItemClickListener, BaseContentLayout.OnRetryCallback {
    @ViewInject(id = R.id.listview_notification_system)
    private ListView listview;

    /**
     * The backing list given to SystemNoticeAdapter when it is created.
     */
    private List<NoticeRecord>  noticeRecords;

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;

    @ViewInject(id = R.id.layout_content)
    BaseContentLayout layout_content;

    @ViewInject(id = R.id.ptr_mini_course)
    PtrClassicFrameLayout ptr_mini_course;

    //数据库
    private DataBaseHelper helper;
    /**
     * Writable because onItemClick inserts or updates notice rows. It is also handed to the
     * adapter and closed in onDestroy.
     */
    private SQLiteDatabase db;

    /**
     * Intent extra key under which openThis stores the caller's serializable notice list.
     */
    private static final String TAG_NOTICE_RECORD = "NoticeRecords";

    public static void openThis(BaseActivity mActivity, Serializable serializable) {
        Intent intent = new Intent(mActivity, SystemNotificationActivity.class);
        intent.putExtra(TAG_NOTICE_RECORD,serializable);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_system_notification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this,"notice_list_show");
    }

    @Override
    public void afterViewCreated() {
        //创建 数据库操作类
        helper = new DataBaseHelper(this);
        // Opened before the adapter is built, so adapter.db is non-null from the start.
        db = helper.getWritableDatabase();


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

        noticeRecords = new ArrayList<>();
        SystemNoticeAdapter adapter = new SystemNoticeAdapter(this, noticeRecords);
        adapter.db = db;
        initListView(ptr_mini_course, listview, adapter);
        listview.setOnItemClickListener(this);
        layout_content.setOnRetryCallback(this);

        // The loading state lasts until handleData shows the content or a failure callback shows
        // the error view.
        layout_content.showLoading();
        requestData(page);

    }

    /**
     * One-based page number shared by the refresh and load-more paths. It is reset to 1 on refresh
     * and incremented before each load-more request.
     */
    private int page = 1;

    /**
     * 请求系统消息数据
     *
     * @param page
     */
    private void requestData(int page) {
        // The request is asynchronous. A non-null HeaderException means the server answered with
        // an error whose message is shown as a toast.
        NoticeRecordNetManager.getNoticeRecordHistory(this, page, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException e) {
                if (e == null) {
                    // The cast assumes the network manager delivers an ArrayList of NoticeRecord.
                    ArrayList<NoticeRecord> list_noticeRecords = (ArrayList<NoticeRecord>) data;
                    handleData(list_noticeRecords);
                } else {
                    layout_content.showError();
                    showToast(e.getErrorMsg());
                }
            }

            @Override
            public void onFailue() {
                layout_content.showError();
            }
        });
    }

    /**
     * 处理获取到的系统消息
     *
     * @param noticeRecords
     */
    private void handleData(ArrayList<NoticeRecord> noticeRecords) {
        // A page with fewer than 20 records is treated as the last one. For example, 13 records
        // remove the footer, while exactly 20 keep it. A null list skips this check.
        if (noticeRecords != null && noticeRecords.size() < 20) {
            removeFootView();
        }
        // Page 1 replaces the list contents, and later pages are appended.
        if (page == 1) {
            mAdapter.clearData();
        }
        mAdapter.addData(noticeRecords);
        layout_content.showContent();
    }

    /**
     * 下拉刷新系统消息列表
     */
    @Override
    public void onRefresh(final PtrFrameLayout ptrFrameLayout) {
        // Reset before the request so handleData clears the old rows.
        page = 1;
        requestData(page);
        // The refresh indicator always stops after 2000 ms, whether or not the request has
        // returned.
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.refreshComplete();
            }
        }, 2000);
    }

    /**
     * 加载更多系统消息
     */
    @Override
    public void onLoadMore() {
        // Pre-increment: from page 1 this requests page 2, and page stays 2 even if that request
        // fails.
        requestData(++page);
    }



    /**
     * listview 的点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NoticeRecord noticeRecord = (NoticeRecord) parent.getItemAtPosition(position);
        if (noticeRecord != null) {
            //如果点击一次，置notice的状态为60，已读状态。
            noticeRecord.setStatus(NoticeRecord.STATUS_READED);
            mAdapter.notifyDataSetChanged();
            //如果该noticeRecord没存在于数据库，插入该行，否则，更新该行的状态
            boolean flag = DataBaseUtil.isHaveNoticeRecord(db, noticeRecord.getNoticeid());
            if (!flag) {
                DataBaseUtil.saveNoticeRecord(db, noticeRecord);
            } else {
                DataBaseUtil.updateNoticeRecordStatusByNoticeid(db, noticeRecord.getNoticeid());
            }

            AppLogger.i(noticeRecord.getEventid() + " " + noticeRecord.getActionid());

            //根据事件和动作类型跳转到对应界面
            if (((NoticeRecord.EVENT_ORALTHING == noticeRecord.getEventid()) && (NoticeRecord.ACTION_MARK == noticeRecord.getActionid()))
                    || ((NoticeRecord.EVENT_ORALTHING == noticeRecord.getEventid()) && (NoticeRecord.ACTION_PRESSMARK == noticeRecord.getActionid()))
                    || ((NoticeRecord.EVENT_ORALTHING == noticeRecord.getEventid()) && (NoticeRecord.ACTION_CREATE == noticeRecord.getActionid()))) {

                enterActivity(Url_Base + "/pipes/oral/thing/find/", noticeRecord.getAttachid());

            } else if (NoticeRecord.EVENT_ORALCOMMENT == noticeRecord.getEventid() && NoticeRecord.ACTION_CREATE == noticeRecord.getActionid()
                    || (NoticeRecord.EVENT_ORALCOMMENT == noticeRecord.getEventid() && NoticeRecord.ACTION_DING == noticeRecord.getActionid())
                    || (NoticeRecord.EVENT_ORALCOMMENT == noticeRecord.getEventid() && NoticeRecord.ACTION_COMMENT == noticeRecord.getActionid())) {
                getOralThingID(noticeRecord.getAttachid());
            } else if (noticeRecord.getActionid() == NoticeRecord.ACTION_LAUD && NoticeRecord.EVENT_ORALRECORD == noticeRecord.getEventid()) {
                enterActivity(Url_Base + "/pipes/oral/record/find/", noticeRecord.getAttachid());
            } else if (NoticeRecord.EVENT_COURSECOMMENT == noticeRecord.getEventid() && NoticeRecord.ACTION_DING == noticeRecord.getActionid()
                    || (NoticeRecord.EVENT_COURSECOMMENT == noticeRecord.getEventid() && NoticeRecord.ACTION_COMMENT == noticeRecord.getActionid())
                    || (NoticeRecord.EVENT_COURSEREPLY == noticeRecord.getEventid() && NoticeRecord.ACTION_CREATE == noticeRecord.getActionid())) {

                MiniCourseDetailActivity.openThis(this, noticeRecord.getAttachid());

            } else if (NoticeRecord.EVENT_COURSERECORD == noticeRecord.getEventid() && NoticeRecord.ACTION_LAUD == noticeRecord.getActionid()) {
                MiniCourseDetailActivity.openThis(this, noticeRecord.getAttachid());
            } else if (NoticeRecord.EVENT_COURSECOMMENT == noticeRecord.getEventid() && NoticeRecord.ACTION_CREATE == noticeRecord.getActionid()) {

                MiniCourseDetailActivity.openThis(this, noticeRecord.getAttachid());
            }
        }
    }

    /**
     * Issues a GET to uri plus the id converted by StringUtil.get36idFromId. The uri string is
     * compared again in the callback to decide which screen to open with the same id.
     */
    private void enterActivity(String uri,long id){
        NetUtil.getInstance().get(SystemNotificationActivity.this, uri + StringUtil.get36idFromId(id), null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // 请求错误
                showToast(getString(R.string.tx_net_exception));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AppLogger.i(responseString);
                // An empty body or the literal text "null" is taken to mean the content was
                // deleted.
                if (TextUtils.isEmpty(responseString) || responseString.equals("null")) {
                    showToast(getString(R.string.alert_content_delete));
                } else {
                    // Any other uri opens nothing.
                    if (uri.equals(Url_Base + "/pipes/oral/thing/find/")){
                        ChallagerCommentActivity.openThis(SystemNotificationActivity.this, id, true, false);
                    } else if (uri.equals(Url_Base + "/pipes/oral/record/find/"))
                        RankingDetailActivity.openThis(SystemNotificationActivity.this, id, null);
                }
            }
        });
    }

    /**
     * 获取评论所属的ID,判断是否被删除
     * @param assideid
     */
    private void getOralThingID(long assideid) {
        NetUtil.getInstance().get(SystemNotificationActivity.this, Url_Base + "/pipes/oral/comment/find/" + StringUtil.get36idFromId(assideid), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getString(R.string.tx_net_exception));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                AppLogger.i(responseString);
                long thingid = 0;
                if (TextUtils.isEmpty(responseString) || responseString.equals("null")) {
                    showToast(getString(R.string.alert_content_delete));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        thingid = jsonObject.getLong("thingid");
                        ChallagerCommentActivity.openThis(SystemNotificationActivity.this, thingid, true, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests issued with this activity as context are cancelled before the database they
        // might write through is closed.
        NetUtil.getInstance().cancelRequest(this);
        if (db != null)
            db.close();
        if (helper != null)
            helper.close();
    }

    /**
     * 重试 重新请求数据
     */
    @Override
    public void OnRetry() {
        // Called by layout_content after a failed load, because afterViewCreated registered this
        // activity as its retry callback.
        reload();
    }


}
