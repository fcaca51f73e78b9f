/*
 * Shows a paged, pull-to-refresh list of course records loaded through MiniCourseNetManager, with
 * separate empty-state views for students and non-students. afterViewCreated wires the views and
 * requests page 1. onRefresh resets to page 1 and onLoadMore moves to the next page, and both go
 * through requestData. Its callback either shows an empty state, only for an empty first page, or
 * passes the records to handleData, which replaces the adapter contents on page 1 and appends them
 * otherwise. Non-students get a header at list position 0, so item clicks shift the position by
 * one. A RESULT_OK from the detail screen removes the returned index from the adapter.
 */
package com.elberel.saylan.ui.activity.minicourse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.model.minicourse.CourseRecord;
import com.elberel.saylan.netbusiness.MiniCourseNetManager;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.ABasePtrListActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.adapter.minicourse.MiniCourseAdapter;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.elberel.saylan.ui.widget.minicourse.MiniCourseHeader;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MiniCourseActivity extends ABasePtrListActivity<CourseRecord> implements View.OnClickListener, BaseContentLayout.OnRetryCallback, AdapterView.OnItemClickListener {
    @ViewInject(id = R.id.toolbar)
    Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    TextView tv_title;
    @ViewInject(id = R.id.tv_titlebar_right)
    TextView tv_right;

    @ViewInject(id = R.id.ptr_mini_course)
    PtrClassicFrameLayout ptr_mini_course;
    @ViewInject(id = R.id.list_view_material)
    ListView list_view;
    @ViewInject(id = R.id.layout_content)
    BaseContentLayout layout_content;
    @ViewInject(id = R.id.add_materisal_empty)
    ImageView add_materisal;
    @ViewInject(id = R.id.weike_student_empty)
    RelativeLayout weike_student;

    /**
     * Replaced by each non-empty response before it is handed to handleData; the adapter keeps the
     * accumulated rows.
     */
    private List<CourseRecord> list;
    /**
     * Current page number; handleData reads this field to decide between replacing and appending.
     */
    private int page = 1;
    private MiniCourseHeader header;
    /**
     * Request code used both to open the detail screen and to recognise its result in
     * onActivityResult.
     */
    private static int CODE_DETAIL = 100;

    @ViewInject(id = R.id.weike_teacher_empty)
    RelativeLayout weike_teacher;


    public static void openThis(BaseActivity mActivity) {
        Intent intent = new Intent(mActivity, MiniCourseActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_mini_course;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, including after returning from another screen. When the list
        // has data, it restores the list and hides both empty views; an empty state is kept.
        if (!mAdapter.getmDatas().isEmpty()) {
            ptr_mini_course.setVisibility(View.VISIBLE);
            weike_student.setVisibility(View.INVISIBLE);
            weike_teacher.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterViewCreated() {
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setOnClickListener(this);
        toolbar.setTitle("");
        toolbar.setOverflowIcon(null);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiniCourseActivity.this.finish();
            }
        });
        tv_title.setText(R.string.tx_material);
        tv_right.setText(R.string.tx_feedback);
        tv_right.setOnClickListener(this);
        header = new MiniCourseHeader(this);
        // The header is added only for non-students, which is why onItemClick subtracts one from
        // the position in that case.
        if (!isStudent()) {
            list_view.addHeaderView(header);
        }
        add_materisal.setOnClickListener(this);
        list = new ArrayList<>();
        MiniCourseAdapter adapter = new MiniCourseAdapter(this, list);
        initListView(ptr_mini_course, list_view, adapter);
        list_view.setOnItemClickListener(this);
        layout_content.setOnRetryCallback(this);
        // The loading state stays until the callback switches to content, error or an empty view.
        layout_content.showLoading();
        requestData(page);
        //友盟统计微课单
        MobclickAgent.onEvent(this,"minicourse_sheet");
    }

    /**
     * 请求微课单列表
     *
     * @param page
     */
    private void requestData(int page) {
        MiniCourseNetManager.getAllMiniCourse(this, page, new ResponseHandler<ArrayList<CourseRecord>>() {
            @Override
            public void onSuccess(ArrayList<CourseRecord> data, HeaderException e) {
                // A non-null HeaderException inside onSuccess is a server-reported error: show the
                // error layout and its message.
                if (e != null) {
                    layout_content.showError();
                    showToast(e.getErrorMsg());
                } else {
                    // Only an empty first page shows an empty view. An empty later page goes to
                    // handleData, where size 0 is below 20 and the load-more footer is removed.
                    if (data.isEmpty()&&page==1){
                        ptr_mini_course.setVisibility(View.INVISIBLE);
                        if (isStudent()){
                            weike_student.setVisibility(View.VISIBLE);
                        }else{
                            weike_teacher.setVisibility(View.VISIBLE);
                        }
                    }else{
                        list = data;
                        handleData(list);
                    }
                }
            }

            @Override
            public void onFailue() {
                // A request failure shows the error layout, whose retry button calls OnRetry.
                layout_content.showError();
            }
        });
    }

    /**
     * 将数据传送到ListView中
     *
     * @param courseRecords
     */
    private void handleData(List<CourseRecord> courseRecords) {
        // A page with fewer than 20 records is treated as the last one. For example, 12 records
        // removes the footer so no further page is requested.
        if (courseRecords != null && courseRecords.size() < 20) {
            removeFootView();
        }
        // Page 1 replaces whatever was shown, so a refresh does not duplicate rows.
        if (page == 1) {
            mAdapter.clearData();
        }
        mAdapter.addData(courseRecords);
        layout_content.showContent();
    }

    @Override
    public void onRefresh(PtrFrameLayout ptrFrameLayout) {
        // Reset first so handleData clears old rows when the response arrives.
        page = 1;
        requestData(page);
        // The refresh indicator is dismissed after a fixed 2000 ms, independent of when the
        // request completes.
        ptrFrameLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 接口调用完成后，必须要调用此方法，否则ui会一直显示“正在刷新”
                ptrFrameLayout.refreshComplete();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Pre-increment stores the new page in the field before the request, so handleData sees a
        // page other than 1 and appends.
        requestData(++page);
    }

    @Override
    public void onClick(View v) {
        // The toolbar also uses this listener, but its id matches no case, so toolbar clicks fall
        // through with no action.
        switch (v.getId()) {
            case R.id.add_materisal_empty:
                //增加微课单
                Intent intent = new Intent(this, MiniCoursePostActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_titlebar_right:
                //意见反馈
                go2FeedBackActivity();
                break;
        }
    }

    @Override
    public void OnRetry() {
        reload();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests made with this activity so their callbacks do not update
        // destroyed views.
        NetUtil.getInstance().cancelRequest(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Students have no header, so the list position is the data index.
        if (isStudent()){
            MiniCourseDetailActivity.openThisForResult(this, ((CourseRecord) mAdapter.getmDatas().get(position)).getCourseid(), CODE_DETAIL, position);
        }else{
            // position 0 is the header view
            if (position < 1) {
                return;
            }
            // For example, position 3 in a non-student list is data index 2. That index is passed
            // to the detail screen and comes back in onActivityResult.
            MiniCourseDetailActivity.openThisForResult(this, ((CourseRecord) mAdapter.getmDatas().get(position-1)).getCourseid(), CODE_DETAIL, position-1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == CODE_DETAIL) {
            // If the extra is missing, index 0 is used, so the first course would be removed.
            int position = data.getIntExtra("position", 0);
            // Removes the course at the index the detail screen returned, so that index must match
            // the one it was given.
            mAdapter.getmDatas().remove(position);
            mAdapter.notifyDataSetChanged();
        }
    }
}
