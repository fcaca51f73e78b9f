/*
 * Builds the home screen: a header assembled from five chained requests, placed above a paged
 * pull-to-refresh list of recommended readings. afterView sets up the toolbar, list and header
 * builder, then starts the chain. Each step stores its result on the builder and only then calls
 * the next; the last step builds the header, adds it to the list and requests the first page of
 * recommendations. An error or failure at any step shows an error or no-network view and stops the
 * chain, so the header is never partly built. Afterwards, refresh and load-more only re-request
 * the recommendation list. onStart reads a local database to pick the notification icon, and
 * onDestroy closes it.
 */
package com.elberel.saylan.ui.fragment.mainpage;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.DataBaseHelper;
import com.elberel.saylan.common.utils.DataBaseUtil;
import com.elberel.saylan.model.HomeTop;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.oral.OralTopic;
import com.elberel.saylan.model.oral.TopCat;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.model.user.UserInfo;
import com.elberel.saylan.netbusiness.FollowSayNetManager;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.followsay.RankingDetailActivity;
import com.elberel.saylan.ui.activity.materialhouse.MaterialHouseActivity;
import com.elberel.saylan.ui.activity.message.NotificationActivity;
import com.elberel.saylan.ui.adapter.followsay.RecommendReadAdapter;
import com.elberel.saylan.ui.fragment.base.ABasePtrListFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.elberel.saylan.ui.widget.followsay.FirstPageStudentHeaderView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐fragment
 */

public class FirstPageStudentFragment extends ABasePtrListFragment<OralRecord> implements View.OnClickListener, BaseContentLayout.OnRetryCallback, AdapterView.OnItemClickListener {
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    @ViewInject(id = R.id.fl_ptr)
    private PtrClassicFrameLayout fl_ptr;
    @ViewInject(id = R.id.lv_content)
    private ListView lv_content;
    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;
    /**
     * Page sent for active users; no code here changes it, so the chain always asks for page 1.
     */
    private Integer mActivieNativePageNum = 1;
    /**
     * Page counter of the recommendation list, shared by refresh, load-more and the failure
     * handlers that roll it back.
     */
    private int mPageNum=1;
    /**
     * Collects each header section as the request chain returns; build is called once, at the end
     * of the chain.
     */
    private FirstPageStudentHeaderView.Builder builder;
    private RecommendReadAdapter adapter;
    private FirstPageStudentHeaderView headerView;
    /**
     * Opened lazily in onStart from helper and closed in onDestroy.
     */
    private SQLiteDatabase db;
    private DataBaseHelper helper;

    @Override
    public void onStart() {
        super.onStart();
        // helper is created in afterView, so this relies on afterView having run before the first
        // onStart; the database is opened once and kept until onDestroy.
        if (db == null){
            db = helper.getReadableDatabase();
        }
        // Checked on every start, so coming back to this screen refreshes the icon.
        if (DataBaseUtil.isHaveNewNotification(db)){
            toolbar.setNavigationIcon(R.drawable.follow_say_main_title_notification_unread);
        }else{
            toolbar.setNavigationIcon(R.drawable.follow_say_main_title_notification_read);
        }
    }

    @Override
    public View initView(LayoutInflater inflater) {
        return View.inflate(mActivity, R.layout.fragment_first_page_student, null);
    }

    @Override
    public void afterView(View view) {
        helper = new DataBaseHelper(BaseApp.getGlobleContext());
        // Starts with the read icon; onStart switches it to unread when the database reports new
        // notifications.
        toolbar.setNavigationIcon(R.drawable.follow_say_main_title_notification_read);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationActivity.openThis(mActivity);
            }
        });
        // Pull-to-refresh ignores mostly horizontal drags, so sideways swipes inside the list are
        // not taken as a pull.
        fl_ptr.disableWhenHorizontalMove(true);
        toolbar.setOverflowIcon(null);
        tv_title.setText(getString(R.string.tx_home));
        tv_titlebar_right.setText(R.string.material_house);
        tv_titlebar_right.setOnClickListener(this);
        layout_content.showLoading();
        layout_content.setOnRetryCallback(this);
        adapter = new RecommendReadAdapter(mActivity);
        initListView(fl_ptr,lv_content,adapter);
        builder = new FirstPageStudentHeaderView.Builder(mActivity);
        lv_content.setOnItemClickListener(this);
        // Only the first step is called here; each later step is started from the previous step's
        // success callback.
        requestHomeBanner();
    }

    private void requestHomeBanner() {
        FollowSayNetManager.getHomeTopBanner(mActivity, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException e) {
                if (e != null) {
                    mActivity.showToast(e.getErrorMsg());
                    layout_content.showError();
                } else {
                    // This response arrives already converted to a HomeTop, unlike the string
                    // responses of the other steps.
                    HomeTop homeTop = (HomeTop) data;
                    AppLogger.w("TAG_ONEONONE", homeTop.toString());
                    builder.setHomeBanner(homeTop.topbanners);
                    requestTopic();
                }
            }

            @Override
            public void onFailue() {
                layout_content.showNonet();
            }
        });
    }

    //榜单
    private void requestTopic() {
        FollowSayNetManager.topcatQuery(mActivity, 1, 5, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String data, HeaderException e) {
                if (e != null) {
                    mActivity.showToast(e.getErrorMsg());
                    layout_content.showError();
                } else {
                    JsonObject topLevel = new JsonParser().parse(data).getAsJsonObject();
                    List<TopCat> topcatLists = (List<TopCat>) GsonUtil.getInstance().getGson().fromJson(topLevel.get("rows").getAsJsonArray(), new TypeToken<List<TopCat>>() {
                    }.getType());
                    builder.setTopCat(topcatLists);

                    requestActiveNativeData();
                }
            }

            @Override
            public void onFailue() {
                layout_content.showNonet();
            }
        });

    }

    //请求活跃用户
    private void requestActiveNativeData() {
        FollowSayNetManager.getActiveNative(mActivity, mActivieNativePageNum, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException e) {
                if (e != null) {
                    mActivity.showToast(e.getErrorMsg());
                    layout_content.showError();
                } else {
                    // A null result is treated like an error, and onFailue here shows the error
                    // view instead of the no-network view used by the other steps.
                    if (data != null) {
                        List<UserInfo> userInfos = (ArrayList<UserInfo>) data;
                        builder.setActiveNative(userInfos);
                        requestOneonOneNative();
                    } else {
                        layout_content.showError();
                    }

                }
            }

            @Override
            public void onFailue() {
                layout_content.showError();
            }
        });

    }

    private void requestOneonOneNative() {
        FollowSayNetManager.queryUser(mActivity, 1, 20, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String data, HeaderException e) {
                if (e != null) {
                    mActivity.showToast(e.getErrorMsg());
                    layout_content.showError();
                } else {
                    JsonObject topLevel = new JsonParser().parse(data).getAsJsonObject();
                    List<UserDetailEntity> userDetailEntities = (List<UserDetailEntity>) GsonUtil.getInstance().getGson().fromJson(topLevel.get("rows").getAsJsonArray(), new TypeToken<List<UserDetailEntity>>() {
                    }.getType());
                    builder.setOneononeNativeUsers(userDetailEntities);
                    requestContentTopic();
                }
            }

            @Override
            public void onFailue() {
                layout_content.showNonet();
            }
        });

    }

    private void requestContentTopic() {
        FollowSayNetManager.oraltopicQuery(mActivity, 1, 20, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String data, HeaderException e) {
                if (e != null) {
                    mActivity.showToast(e.getErrorMsg());
                    layout_content.showError();
                } else {
                    JsonObject topLevel = new JsonParser().parse(data).getAsJsonObject();
                    List<OralTopic> topics = (List<OralTopic>) GsonUtil.getInstance().getGson().fromJson(topLevel.get("rows").getAsJsonArray(), new TypeToken<List<OralTopic>>() {
                    }.getType());
                    builder.setContentTopic(topics);
                    // All five sections are set by this point, so the header is built once and
                    // added above the list before the first page of recommendations is requested.
                    headerView = builder.build();
                    lv_content.addHeaderView(headerView);
                    requestRecommendFollowSay(mPageNum);
                }
            }

            @Override
            public void onFailue() {
                layout_content.showNonet();
            }
        });
    }

    private void requestRecommendFollowSay(int pageNum) {
        FollowSayNetManager.getRecommendReading(mActivity, pageNum, 20, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException e) {
                // Errors on the list show a toast; a first-page error also shows the content layout,
                // so the header and earlier content stay on screen.
                if (e != null) {
                    // The pageNum == mPageNum check skips the rollback when the counter has moved
                    // on meanwhile; e.g. if load-more sent page 3 and a refresh then reset the
                    // counter to 1, a late page-3 error leaves it at 1.
                    if (pageNum > 1 && pageNum == mPageNum) {
                        mPageNum--;
                    }
                    mActivity.showToast(e.getErrorMsg());
                    if (pageNum == 1) {
                        layout_content.showContent();
                    }
                } else {
                    // An empty first page shows the header above an empty list; an empty later
                    // page changes nothing.
                    if (data != null) {
                        List<OralRecord> oralRecords = (List<OralRecord>) data;
                        handleAdapterData(oralRecords);
                    } else if (pageNum == 1) {
                        layout_content.showContent();
                    }
                }
            }

            @Override
            public void onFailue() {
                // Same rollback as the error branch; the no-network view is shown whichever page
                // failed.
                if (pageNum > 1 && pageNum == mPageNum) {
                    mPageNum--;
                }
                layout_content.showNonet();
            }
        });
    }

    private void handleAdapterData(List<OralRecord> oralRecords) {
        // Whether to replace or append is decided by the counter when the response arrives, not by
        // the page the response belongs to.
        if(mPageNum==1){
            adapter.clearData();
        }
        adapter.addData(oralRecords);
        layout_content.showContent();
    }


    @Override
    public void onRefresh(PtrFrameLayout ptrFrameLayout) {
        // The refresh indicator is closed after a fixed 2000 ms, whether or not the request has
        // completed.
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.refreshComplete();
            }
        }, 2000);
        // Only the recommendation list is reloaded; the header built by the request chain stays as
        // it is.
        mPageNum=1;
        requestRecommendFollowSay(mPageNum);
    }

    @Override
    public void onLoadMore() {
        // The counter is raised before the request and lowered again if it fails, so that page is
        // asked for again.
        requestRecommendFollowSay(++mPageNum);
    }


    @Override
    public void OnRetry() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (db != null){
            db.close();
            db = null;
        }
        helper.close();
        helper = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the title bar's right text registers this listener, so other ids are ignored.
            case R.id.tv_titlebar_right:
                MaterialHouseActivity.openThis(mActivity);
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the header returns a null item, because addHeaderView without data stores null
        // for it, so the null check skips header taps.
        OralRecord oralRecord = (OralRecord) parent.getItemAtPosition(position);
        if(oralRecord!=null){
            RankingDetailActivity.openThis(mActivity, oralRecord.oralid, oralRecord.title);
        }
    }
}
