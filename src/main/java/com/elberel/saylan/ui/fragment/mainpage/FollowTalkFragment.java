/*
 * Shows the follow-say home page, with a banner header above a paged grid of oral records and a
 * title bar that leads to the material library and to notifications. Loading is chained: afterView
 * fetches the banner, and only a successful banner response resets page to 1 and requests the
 * first list page. Pull-to-refresh and load-more request list pages directly through
 * getAllOralRecords, which hands its results to setData2Adapter. The page field is shared by all
 * these paths and is rolled back on failed loads. A readable database decides which notification
 * icon is drawn; it is opened in onStart or when the fragment is shown again, and closed when the
 * fragment is hidden or destroyed.
 */
package com.elberel.saylan.ui.fragment.mainpage;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.FollowSayNetManager;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.DataBaseHelper;
import com.elberel.saylan.common.utils.DataBaseUtil;
import com.elberel.saylan.model.HomeTop;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.ui.activity.followsay.RankingDetailActivity;
import com.elberel.saylan.ui.activity.materialhouse.MaterialHouseActivity;
import com.elberel.saylan.ui.activity.message.NotificationActivity;
import com.elberel.saylan.ui.adapter.followsay.RecommendReadAdapter;
import com.elberel.saylan.ui.fragment.base.ABasePtrListFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.elberel.saylan.ui.widget.GridViewWithHeaderAndFooter;
import com.elberel.saylan.ui.widget.followsay.FollowSayHomeHeader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own retry, item-click and click listener. The content layout's retry
 * callback restarts the whole chain from the banner request.
 */
public class FollowTalkFragment extends ABasePtrListFragment<OralRecord> implements BaseContentLayout.OnRetryCallback, AdapterView.OnItemClickListener, View.OnClickListener {

    @ViewInject(id = R.id.tv_titlebar_right)
    TextView tv_titlebar_right;

    @ViewInject(id = R.id.layout_content)
    BaseContentLayout layout_content;

    @ViewInject(id = R.id.ptr_followsay_home)
    PtrClassicFrameLayout ptr;

    @ViewInject(id = R.id.gridview_followsay_home)
    GridViewWithHeaderAndFooter gridview;

    @ViewInject(id = R.id.tv_titlebar_center)
    TextView tv_titlebar_center;

    @ViewInject(id = R.id.iv_titlebar_left)
    ImageView iv_titlebar_left;

    /**
     * Added to the grid in afterView; it receives the top banners when the banner request
     * succeeds.
     */
    FollowSayHomeHeader header;
    FollowSayNetManager netApi;

    RecommendReadAdapter adapter;

    /**
     * 页面数
     */
    private Integer page = 1;

    /**
     * Holds only the page most recently returned by the server. Each successful load replaces it
     * before it is appended to the adapter.
     */
    List<OralRecord> recordLists;
    /**
     * helper lives from onCreate to onDestroy. db is opened on demand and set back to null
     * whenever it is closed, so onStart can tell whether it must reopen it.
     */
    private DataBaseHelper helper;
    private SQLiteDatabase db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new DataBaseHelper(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reopen only when closed, since the database may still be open from an earlier onStart or
        // from onHiddenChanged.
        if (db == null) {
            db = helper.getReadableDatabase();
        }
        if (DataBaseUtil.isHaveNewNotification(db)) {
            iv_titlebar_left.setBackgroundResource(R.drawable.follow_say_main_title_notification_unread);
        } else {
            iv_titlebar_left.setBackgroundResource(R.drawable.follow_say_main_title_notification_read);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
            db = null;
        }
        // helper is closed after db and then dropped, so nothing may use it after onDestroy.
        helper.close();
        helper = null;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_follow_talk, null);
    }

    @Override
    public void afterView(View rootView) {
        tv_titlebar_center.setText(R.string.tx_follow_say);
        tv_titlebar_right.setOnClickListener(this);
        tv_titlebar_right.setText(R.string.material_house);
        iv_titlebar_left.setOnClickListener(this);
        netApi = new FollowSayNetManager();
        header = new FollowSayHomeHeader(mActivity);
        gridview.addHeaderView(header);
        layout_content.setOnRetryCallback(this);
        gridview.setOnItemClickListener(this);
        adapter = new RecommendReadAdapter(mActivity);
        initGridView(ptr, gridview, adapter);
        // The loading state stays up until the first list page arrives, or until an error or
        // no-network state replaces it.
        layout_content.showLoading();
        getHomeTopBanner();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 隐藏时关闭数据库，显示时刷新通知图标
        if (hidden) {
            if (db != null) {
                db.close();
                db = null;
            }
        } else {
            // Reopened each time the fragment becomes visible, so the icon reflects notifications
            // that arrived while it was hidden.
            db = helper.getReadableDatabase();
            if (DataBaseUtil.isHaveNewNotification(db)) {
                iv_titlebar_left.setBackgroundResource(R.drawable.follow_say_main_title_notification_unread);
            } else {
                iv_titlebar_left.setBackgroundResource(R.drawable.follow_say_main_title_notification_read);
            }
        }
    }

    /**
     * 顶部的广告
     */
    private void getHomeTopBanner() {
        netApi.getHomeTopBanner(mActivity, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException error) {
                //判断初始化网络是否返回异常
                if (error != null) {
                    //返回错误提示用户刷新
                    mActivity.showToast(error.getErrorMsg());
                    // A banner error stops the chain here. The list is not requested, and the
                    // error state lets OnRetry start again from the banner.
                    layout_content.showError();
                    return;
                }
                HomeTop homeTop = (HomeTop) data;
                header.setHomeTopBanner(homeTop.topbanners);
                //获取下面的list列表
                page = 1;
                getAllOralRecords(page);
            }

            @Override
            public void onFailue() {
                layout_content.showNonet();
            }
        });
    }

    private void getAllOralRecords(Integer currentpage) {
        netApi.getAllOralRecords(mActivity, currentpage, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException error) {
                if (error != null) {
                    // The rollback applies only while this request is still the current page. For
                    // example, if page 3 fails while page is 3, page returns to 2 and the next
                    // load-more asks for 3 again. If a refresh has already set page to 1, the
                    // stale failure leaves it alone. Page 1 is never rolled back.
                    if (currentpage > 1 && currentpage.equals(page)) {
                        page = currentpage - 1;
                    }
                    mActivity.showToast(error.getErrorMsg());
                    layout_content.showError();
                    return;
                }
                recordLists = (ArrayList<OralRecord>) data;
                // A page with fewer than 20 records is treated as the last one, so the footer is
                // removed. A null result skips this check.
                if (recordLists != null && recordLists.size() < 20) {
                    removeFootView();
                }
                setData2Adapter();
            }

            @Override
            public void onFailue() {
                if (currentpage > 1 && currentpage.equals(page)) {
                    page = currentpage - 1;
                }
                layout_content.showNonet();
            }
        });
    }

    private void setData2Adapter() {
        AppLogger.i("-----setData2Adapter-------page--" + page);
        // Page 1 replaces the grid contents and ends the pull-to-refresh and loading states; later
        // pages are only appended.
        if (page == 1) {
            AppLogger.i("-----setData2Adapter-------page--" + page);
            adapter.clearData();
            ptr.refreshComplete();
            layout_content.showContent();
        }
        adapter.addData(recordLists);
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request and is rolled back if the request
        // fails.
        getAllOralRecords(++page);
    }

    @Override
    public void OnRetry() {
        getHomeTopBanner();
    }

    @Override
    public void onRefresh(PtrFrameLayout frame) {
        // Refresh skips the banner request and reloads only the first list page.
        page = 1;
        getAllOralRecords(page);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the network requests registered under the host activity once the fragment is
        // detached.
        NetUtil.getInstance().cancelRequest(mActivity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OralRecord oralRecord = (OralRecord) parent.getItemAtPosition(position + 2);
        //跳转到详细页面
        RankingDetailActivity.openThis(mActivity, oralRecord.oralid, oralRecord.title);
    }

    @Override
    public void onClick(View v) {
        // The left icon opens notifications, and the right title text opens the material library.
        switch (v.getId()) {
            case R.id.tv_titlebar_right:
                MaterialHouseActivity.openThis(mActivity);
                break;
            case R.id.iv_titlebar_left:
                Intent intent = new Intent(getContext(), NotificationActivity.class);
                startActivity(intent);
                break;
        }
    }
}
