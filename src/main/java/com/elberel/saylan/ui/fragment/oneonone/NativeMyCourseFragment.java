/*
 * Lists the current user's courses in a pull-to-refresh list. The list starts from entities passed
 * in the "TAG_COURSE_ENTITIES" argument and appends further pages from the server on load more.
 * onLoadMore bumps mPageNum and calls requestData, which parses the JSON response's total and rows
 * and hands the rows to HandlerData. On an error, mPageNum is rolled back and the content layout
 * switches to its error or no-network state. Tapping a row opens the course detail for that
 * entity's status and courseid, and the title bar's right text opens the course list.
 */
package com.elberel.saylan.ui.fragment.oneonone;

import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.oneonone.CourseDetailNativeActivity;
import com.elberel.saylan.ui.activity.oneonone.CourseListNativeActivity;
import com.elberel.saylan.ui.adapter.oneonone.NativeMyCourseAdapter;
import com.elberel.saylan.ui.fragment.base.ABasePtrListFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程列表
 */
public class NativeMyCourseFragment extends ABasePtrListFragment<OtoCourseEntity> implements View.OnClickListener,
        BaseContentLayout.OnRetryCallback, AdapterView.OnItemClickListener {
    private NativeMyCourseAdapter adapter;
    @ViewInject(id = R.id.lv_content)
    private ListView lv_content;
    @ViewInject(id = R.id.fl_ptr)
    private PtrClassicFrameLayout fl_ptr;
    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id=R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    /**
     * The current page number, starting at 1; onLoadMore increments it before requesting.
     */
    private int mPageNum = 1;

    @Override
    public View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_native_my_course, null);
    }

    @Override
    public void afterView(View view) {
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        toolbar.setOverflowIcon(null);
        tv_title.setText(getString(R.string.tx_my_course));
        tv_titlebar_right.setText(getString(R.string.tx_new));
        tv_titlebar_right.setOnClickListener(this);

        layout_content.setOnRetryCallback(this);
        lv_content.setOnItemClickListener(this);

        // The first page comes from the caller rather than the network, so mPageNum starts at 1
        // and the first load more asks for page 2.
        ArrayList<OtoCourseEntity> otoCourseLists = getArguments().getParcelableArrayList("TAG_COURSE_ENTITIES");
        adapter = new NativeMyCourseAdapter(mActivity);
        initListView(fl_ptr, lv_content, adapter);
        adapter.addData(otoCourseLists);
    }

    @Override
    public void onRefresh(PtrFrameLayout ptrFrameLayout) {
    }

    @Override
    public void onLoadMore() {
        // The increment happens before the request and is rolled back when the request fails,
        // so a failed load retries that page on the next try.
        requestData(++mPageNum);
    }

    private void requestData(int pageNum) {
        // The user id is read from SPUtil under "USERID" and sent as a string; the page size is 20
        // and the two trailing arguments are fixed values.
        OneononeNetManager.queryMyCourseComplex(mActivity, "" + SPUtil.getInstance().getIntValueByKey("USERID"), pageNum
                , 20, 1, 6, new ResponseHandler<Object>() {
                    @Override
                    public void onSuccess(Object data, HeaderException e) {
                        if (e != null) {
                            mPageNum--;
                            mActivity.showToast(e.getErrorMsg());
                            layout_content.showError();
                        } else if (data != null) {
                            // The response arrives as a raw JSON string with a top-level total
                            // count and a rows array. A total of zero or less shows the error
                            // state rather than an empty list, and the adapter is left unchanged.
                            String responseStr = (String) data;
                            JsonObject topLevel = new JsonParser().parse(responseStr).getAsJsonObject();
                            int total = topLevel.get("total").getAsInt();
                            if (total>0) {
                                // Gson needs the anonymous TypeToken subclass to keep the
                                // List<OtoCourseEntity> element type at runtime; without it the
                                // rows would be read as generic maps.
                                ArrayList<OtoCourseEntity> otoCourseEntities = GsonUtil.getInstance().getGson().fromJson(topLevel.get("rows").getAsJsonArray(),
                                        new TypeToken<List<OtoCourseEntity>>() {
                                        }.getType());
                                HandlerData(otoCourseEntities);
                            } else {
                                layout_content.showError();
                            }
                        } else {
                            layout_content.showError();
                        }
                    }

                    @Override
                    public void onFailue() {
                        mPageNum--;
                        layout_content.showNonet();
                    }
                });
    }

    /**
     * Clears the adapter only when the current page is 1, so a first-page response replaces the
     * rows and every later page is appended after them; in both cases the content view is shown.
     */
    private void HandlerData(ArrayList<OtoCourseEntity> otoCourseEntities) {
        if (mPageNum == 1) {
            adapter.clearData();
        }
        adapter.addData(otoCourseEntities);
        layout_content.showContent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_titlebar_right:
                // The right title-bar text opens the full course list.
                CourseListNativeActivity.openThis(mActivity);
                break;
        }
    }

    @Override
    public void OnRetry() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's status and courseid are handed to CourseDetailNativeActivity; a null
        // item opens nothing.
        OtoCourseEntity otoCourseEntity = (OtoCourseEntity) parent.getItemAtPosition(position);
        if (otoCourseEntity!=null){
            CourseDetailNativeActivity.openThis(mActivity,otoCourseEntity.status,otoCourseEntity.courseid);
        }
    }
}
