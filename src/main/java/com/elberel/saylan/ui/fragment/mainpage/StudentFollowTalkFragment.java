/*
 * Builds the student-side follow-say home screen: a pull-to-refresh list whose header is filled by
 * a strict chain of network calls, and whose rows are one category of records per page. initData
 * starts the chain at the top banner. Each success callback starts the next request (great
 * comment, active natives, recommended reading, mini courses, categories) before handing its own
 * result to the header view, so one failure stops every later step and shows an error state. The
 * category list then drives paging: recordPage indexes oralCategories, and each refresh or
 * load-more fetches that single category's records. A readable database opened in onStart and
 * closed in onDestroy decides which notification icon the toolbar shows.
 */
package com.elberel.saylan.ui.fragment.mainpage;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.DataBaseHelper;
import com.elberel.saylan.common.utils.DataBaseUtil;
import com.elberel.saylan.model.HomeTop;
import com.elberel.saylan.model.minicourse.CourseRecord;
import com.elberel.saylan.model.oral.OralCategory;
import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.user.UserInfo;
import com.elberel.saylan.netbusiness.FollowSayNetManager;
import com.elberel.saylan.netbusiness.MiniCourseNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.MainActivity;
import com.elberel.saylan.ui.activity.materialhouse.MaterialHouseActivity;
import com.elberel.saylan.ui.activity.message.NotificationActivity;
import com.elberel.saylan.ui.activity.minicourse.MiniCourseActivity;
import com.elberel.saylan.ui.adapter.followsay.CategoryRecordAdapter;
import com.elberel.saylan.ui.fragment.base.ABasePtrListFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.elberel.saylan.ui.widget.followsay.StudentFollowSayHeaderView;
import com.elberel.saylan.ui.widget.tabbar.CommomTabBar;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * 跟我说界面
 */
public class StudentFollowTalkFragment extends ABasePtrListFragment<ArrayList<OralRecord>>
        implements View.OnClickListener, BaseContentLayout.OnRetryCallback{

    /**
     * Switches between the loading, error, no-network and content states; this fragment is its
     * retry callback.
     */
    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;

    @ViewInject(id = R.id.listview_content)
    private ListView listview_content;

    @ViewInject(id = R.id.framelayout_ptr_claissic)
    private PtrClassicFrameLayout ptr;

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;

    /**
     * These three page numbers are never changed in this class, so the active-native, reading and
     * mini-course header requests always ask for page 1.
     */
    private Integer activeNativePage = 1;
    private StudentFollowSayHeaderView headerView;
    private int recommentReadingPageNum = 1;
    private int miniCoursePage = 1;

    private CategoryRecordAdapter adapter;
    /**
     * Index into oralCategories of the category last requested; 0 makes the next successful result
     * rebuild the list, and higher values append to it.
     */
    private int recordPage = 0; //详情Adapter所在位置

    /**
     * Used as the item count for both the recommended-reading and the mini-course header requests.
     */
    private final int HOME_RECORD_COUNT = 4; //首页最新动态显示数量

    /**
     * Null until getHometopCategorys succeeds; while it is null getCategorySize reports -1, which
     * blocks both paging paths.
     */
    private ArrayList<OralCategory> oralCategories;

    //database
    private DataBaseHelper helper;
    private SQLiteDatabase db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is built with the application context, not the activity; the database itself
        // is opened later, in onStart.
        helper = new DataBaseHelper(BaseApp.getGlobleContext());
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the screen becomes visible, so the handle is opened once and
        // reused until onDestroy closes it.
        if(db == null){
            db = helper.getReadableDatabase();
        }

        // Checked on every start, so the icon is refreshed whenever the screen returns; initView
        // sets the read icon as the default before the first check.
        if(DataBaseUtil.isHaveNewNotification(db)){
            toolbar.setNavigationIcon(R.drawable.follow_say_main_title_notification_unread);
        }else{
            toolbar.setNavigationIcon(R.drawable.follow_say_main_title_notification_read);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the database before the helper that opened it; helper is then nulled, so this
        // instance cannot reopen it.
        if(db != null){
            db.close();
            db = null;
        }

        helper.close();
        helper = null;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        return View.inflate(mActivity, R.layout.fragment_student_follow_talk, null);
    }

    @Override
    public void afterView(View view) {

        // Views must exist before the first request, because every callback in the chain writes to
        // headerView, adapter or layout_content.
        initView();
        initData();

    }

    /**
     * 刷新数据
     * @param ptrFrameLayout
     */
    @Override
    public void onRefresh(PtrFrameLayout ptrFrameLayout) {
        // The footer is rebuilt because loading the last category removes it.
        removeFootView();
        initFooterView();

        // Refresh reloads only the category records, starting from the first category; the header
        // chain runs again only through OnRetry. Page 0 makes handleListViewData clear the adapter
        // when the result arrives.
        recordPage = 0;
        getCategoryDetailDeta(recordPage);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // With 3 categories, load-more fetches index 1, then 2, and stops once recordPage is 2;
        // with no category list the size is -1, so 0 < -2 is false and nothing is requested.
        if(recordPage < getCategorySize()-1) {
            recordPage++;
            getCategoryDetailDeta(recordPage);
        }

    }

    private void initView() {

        //标题处理
        toolbar.setNavigationIcon(R.drawable.follow_say_main_title_notification_read);//通知按钮
        // The navigation icon doubles as the notification button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //通知
                NotificationActivity.openThis(mActivity);
            }
        });
        toolbar.setOverflowIcon(null);
        tv_title.setText(getString(R.string.tx_follow_say));//中间显示的主题
        tv_titlebar_right.setText(R.string.material_house);//右侧显示
        tv_titlebar_right.setOnClickListener(this);//资料屋

        // The only showContent calls are in getCategoryDetailDeta, so loading stays up until
        // category records arrive or a step fails.
        layout_content.showLoading();
        layout_content.setOnRetryCallback(this);

        // The header goes in before initListView attaches the adapter; the banner, great comment,
        // active natives, reading and mini-course results are all drawn into it.
        headerView = new StudentFollowSayHeaderView(mActivity);
        listview_content.addHeaderView(headerView);

        setPageSize(1);
        adapter = new CategoryRecordAdapter(mActivity);
        initListView(ptr, listview_content, adapter);
    }

    /**
     * 获取数据
     */
    private void initData() {
        // Starts the request chain at its first link; OnRetry calls this again to rebuild
        // everything.
        getHomeTopBanner();
    }

    /**
     * 获取跟我说界面顶部数据信息
     */
    private void getHomeTopBanner(){
        FollowSayNetManager.getHomeTopBanner(mActivity, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object obj, HeaderException exception) {
                // A server error stops the chain here. On success the next request is fired first,
                // and the banner is drawn while it is in flight.
                if (exception != null) {
                    mActivity.showToast(exception.getErrorMsg());
                    layout_content.showError();
                } else {
                    getGreatComment();

                    HomeTop homeTop = (HomeTop) obj;
                    headerView.setHomeTopBanner(homeTop.topbanners);
                }
            }

            @Override
            public void onFailue() {
                // Only this first step shows the no-network state on a transport failure; every
                // later step shows the generic error layout.
                layout_content.showNonet();
            }
        });
    }

    /**
     * 获取本月最后之星
     */
    private void getGreatComment(){
        FollowSayNetManager.getGreatComment(mActivity, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object obj, HeaderException exception) {
                if(exception != null){
                    layout_content.showError();
                    mActivity.showToast(exception.getErrorMsg());
                }else{
                    getActiveNativeData();

                    // The result is cast to Long, the student id the header uses for the great
                    // comment.
                    Long studentId = (Long) obj;
                    headerView.setGreatComment(studentId);
                }
            }

            @Override
            public void onFailue() {
                layout_content.showError();
            }
        });
    }

    /**
     * 获取活跃校区集合
     */
    private void getActiveNativeData(){
        FollowSayNetManager.getActiveNative(mActivity, activeNativePage, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object obj, HeaderException exception) {
                if(exception != null){
                    mActivity.showToast(exception.getErrorMsg());
                    layout_content.showError();
                }else {
                    // A null list ends the chain with the error layout; a non-null one, even if
                    // empty, lets it continue.
                    if(obj != null) {
                        ArrayList<UserInfo> userInfos = (ArrayList<UserInfo>) obj;
                        getRecommendReading(recommentReadingPageNum);

                        headerView.handleActiveNativeData(userInfos);
                    }else{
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

    /**
     * 获取推荐好文章
     */
    private void getRecommendReading(int page){
        FollowSayNetManager.getRecommendReading(mActivity, page, HOME_RECORD_COUNT,
                new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object obj, HeaderException exception) {
                if(exception != null){
                    mActivity.showToast(exception.getErrorMsg());
                    layout_content.showError();
                }else {
                    if(obj != null) {
                        getMiniCourse();

                        ArrayList<OralRecord> oralRecords = (ArrayList<OralRecord>) obj;
                        headerView.handleRecommendReadingData(oralRecords);
                    }else{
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

    /**
     * 获取小课堂
     */
    private void getMiniCourse(){
        // Asks for the same count of 4 as the reading request; this handler is typed, so the
        // result needs no cast.
        MiniCourseNetManager.getAllMiniCourse(mActivity, miniCoursePage, HOME_RECORD_COUNT,
                new ResponseHandler<ArrayList<CourseRecord>>() {
            @Override
            public void onSuccess(ArrayList<CourseRecord> courseRecords, HeaderException exception) {
                if (exception != null) {
                    layout_content.showError();
                    mActivity.showToast(exception.getErrorMsg());
                } else {
                    if(courseRecords != null) {
                        getHometopCategorys();

                        headerView.handleMiniCourseData(courseRecords);
                    }else{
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

    //类别信息
    private void getHometopCategorys() {
        FollowSayNetManager.hometopCategorys(mActivity, new ResponseHandler<Object>() {

            @Override
            public void onSuccess(Object obj, HeaderException exception) {
                if (exception != null) {
                    layout_content.showError();
                    mActivity.showToast(exception.getErrorMsg());
                } else {
                    // The list is not checked for null or empty here; getCategoryDetailDeta checks
                    // recordPage against its size before indexing it.
                    oralCategories = (ArrayList<OralCategory>) obj;

                    // The adapter receives the categories before any records, then records are
                    // requested for the category at the current recordPage.
                    adapter.setOralCategories(oralCategories);

                    getCategoryDetailDeta(recordPage);
                }
            }

            @Override
            public void onFailue() {
                layout_content.showError();
            }
        });
    }

    /**
     * 获取最新的动态数量
     * @return 最新动态数量
     */
    private int getCategorySize(){
        // Returning -1 rather than 0 for a missing list keeps onLoadMore's test false and makes
        // getCategoryDetailDeta return at once, since 0 >= -1.
        int size = -1;
        if(oralCategories != null){
            size = oralCategories.size();
        }
        return size;
    }

    //类别详情
    private void getCategoryDetailDeta(final int recordPage) {

        // Stops when there is no category at this index: a null list only ends the spinner, while
        // a loaded list that is empty or exhausted also shows the content.
        if(recordPage >= getCategorySize()){
            if(ptr.isRefreshing()){
                ptr.refreshComplete();
            }
            if(oralCategories != null){
                layout_content.showContent();
            }
            return;
        }

        FollowSayNetManager.getHometoprecords(mActivity, oralCategories.get(recordPage).categoryid,
                new ResponseHandler<Object>() {
                    @Override
                    public void onSuccess(Object obj, HeaderException exception) {
                        // The parameter shadows the field, so this checks the index this request
                        // was made for; index 2 of 3 categories removes the footer.
                        if(recordPage == getCategorySize()-1){
                            removeFootView();
                        }

                        // This ends the pull-to-refresh spinner on both success and server error.
                        // onFailue ends it on a network failure.
                        if(ptr.isRefreshing()){
                            ptr.refreshComplete();
                        }
                        if (exception != null) {
                            mActivity.showToast(exception.getErrorMsg());
                            // When earlier rows are already shown, a failed page only toasts; the
                            // error layout replaces the list only if nothing has loaded yet.
                            if(adapter.getCount() == 0){
                                layout_content.showError();
                            }
                        } else {
                            ArrayList<OralRecord> oralRecords = (ArrayList<OralRecord>) obj;

                            handleListViewData(oralRecords);
                            layout_content.showContent();
                        }
                    }

                    @Override
                    public void onFailue() {
                        if(ptr.isRefreshing()){
                            ptr.refreshComplete();
                        }
                        if(adapter.getCount() == 0){
                            layout_content.showError();
                        }
                    }
                });
    }

    /**
     * 处理跟我说详细数据
     * @param oralRecords 跟我说动态数据
     */
    private void handleListViewData(ArrayList<OralRecord> oralRecords) {
        // Each adapter item is one category's whole record list, so the result is wrapped as a
        // single item.
        ArrayList<ArrayList<OralRecord>> oralRecordList = new ArrayList<>();
        oralRecordList.add(oralRecords);

        // Reads the field, not the request's index: page 0 replaces everything, and later pages
        // append after the earlier categories.
        if (recordPage == 0) {
            adapter.clearData();
        }

        adapter.addData(oralRecordList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_right: //资料屋
                MaterialHouseActivity.openThis(mActivity);
                break;
            // The last two cases fire only for views that have this fragment set as their
            // listener. The tab switch casts mActivity, so it needs MainActivity as host, and it
            // clicks tab index 1.
            case R.id.tv_more_active_teacher: //最活跃班级，更多
                CommomTabBar.TabView tabView = ((MainActivity) mActivity).tabbar_common.getTabView(1);
                tabView.performClick();
                break;
            case R.id.tv_more_minicource: //mini课堂，更多
                MiniCourseActivity.openThis(mActivity);
                break;
            default:
                break;
        }
    }

    @Override
    public void OnRetry() {
        // Retry restarts from the banner request, so every header section and the category list
        // are fetched again.
        layout_content.showLoading();
        initData();
    }
}
