/*
 * Shows a pull-to-refresh list of the users who bought one course, with a header view built from
 * the course passed in the fragment arguments. afterView reads the course, adds the header, hands
 * the adapter to the base list setup and requests page 1. onRefresh resets mPageNum and onLoadMore
 * advances it, and both call requstData again. requstData parses the JSON reply and takes its
 * single course row. HandlerData then clears the adapter on page 1, appends that course's buyers
 * and swaps the loading view for the content. Server errors switch the content layout to its error
 * view, and transport failures switch it to its no-network view.
 */
package com.elberel.saylan.ui.fragment.oneonone;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.elberel.saylan.R;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.adapter.oneonone.CourseBuyerListAdapter;
import com.elberel.saylan.ui.fragment.base.ABasePtrListFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.elberel.saylan.ui.widget.oneonone.CourseBuyerListHeaderView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/***
 *@class com.elberel.saylan.ui.fragment.oneonone.CourseBuyerListFragment
 *@description 购买课程用户列表
 */
public class CourseBuyerListFragment extends ABasePtrListFragment<UserDetailEntity> implements BaseContentLayout.OnRetryCallback {

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;
    @ViewInject(id = R.id.fl_ptr)
    private PtrClassicFrameLayout fl_ptr;
    @ViewInject(id = R.id.lv_content)
    private ListView lv_content;

    private CourseBuyerListAdapter adapter;
    private CourseBuyerListHeaderView headerView;
    private OtoCourseEntity mOtoCourseEntity;


    /**
     * Page sent with each request, starting at 1. HandlerData reads it to decide between replacing
     * and appending, so it must be set before requstData is called.
     */
    private int mPageNum = 1;

    @Override
    public View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_course_buyer_list, null);
    }

    @Override
    public void afterView(View target) {
        initToolbar(toolbar, tv_title, getString(R.string.tx_course_detail), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        // The loading view stays up until HandlerData calls showContent or a callback shows the
        // error or no-network view.
        layout_content.showLoading();
        layout_content.setOnRetryCallback(this);

        Bundle bundle = this.getArguments();
        // requstData dereferences this entity for its courseid, so callers must put a course under
        // this key.
        mOtoCourseEntity = bundle.getParcelable("TAG_COURSE_ENTITY");
        headerView = new CourseBuyerListHeaderView(mActivity, mOtoCourseEntity);
        // The header shows the course above the buyer rows, so list positions include one header
        // row before the adapter's items.
        lv_content.addHeaderView(headerView);
        adapter = new CourseBuyerListAdapter(mActivity);
        initListView(fl_ptr, lv_content, adapter);
        requstData(mPageNum);
    }

    private void requstData(int pageNum) {
        // Asks for page pageNum with a page size of 20. Concatenating with "" turns the numeric
        // course id into the string the call takes.
        OneononeNetManager.queryCourseDetailBuyers(mActivity, pageNum, 20, mOtoCourseEntity.courseid + "", new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object dataObj, HeaderException e) {
                if (e != null) { // 请求失败
                    mActivity.showToast(e.getErrorMsg());
                    layout_content.showError();
                } else {
                    if (dataObj != null) { // 请求成功并返回数据
                        String dataJson = (String) dataObj;
                        JsonObject jsonObject = new JsonParser().parse(dataJson).getAsJsonObject();
                        // Only a reply whose "total" is exactly 1 is accepted, because the buyers
                        // are nested inside one course row; a total of 0 or 2 shows the error
                        // view.
                        int totalNum = jsonObject.get("total").getAsInt();
                        if (totalNum == 1) {
                            // Gson needs the TypeToken to build a typed list from the "rows"
                            // array; the first element carries the page's buyers.
                            ArrayList<OtoCourseEntity> datas = GsonUtil.getInstance().getGson().fromJson(jsonObject.get("rows").getAsJsonArray(),
                                    new TypeToken<List<OtoCourseEntity>>() {
                                    }.getType());
                            HandlerData(datas.get(0));
                        } else {
                            layout_content.showError();
                        }
                    } else {
                        layout_content.showError();
                    }
                }
            }

            @Override
            public void onFailue() {
                // Called when the request itself fails rather than returning a server error.
                layout_content.showNonet();
            }
        });
    }

    private void HandlerData(OtoCourseEntity otoCourseEntity) {
        if (otoCourseEntity != null) {
            // Page 1 replaces the list and later pages append. After a refresh, mPageNum is 1 and
            // old rows are cleared; a load-more with mPageNum 2 adds rows below them.
            if (mPageNum == 1) {
                adapter.clearData();
            }
            List<UserDetailEntity> list = otoCourseEntity.buyers;
            adapter.addData(list);
        }
        // Runs even when the entity is null, so the loading view is replaced by whatever rows the
        // adapter already holds.
        layout_content.showContent();
    }

    @Override
    public void OnRetry() {

    }

    @Override
    public void onRefresh(final PtrFrameLayout frame) {
        // The pull indicator is closed after a fixed 2000 ms, whether or not the request has
        // finished by then.
        frame.postDelayed(new Runnable() {
            @Override
            public void run() {
                frame.refreshComplete();
            }
        }, 2000);
        mPageNum = 1;
        requstData(mPageNum);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request and not rolled back, so a failed load-more leaves the
        // counter on the page that failed.
        mPageNum++;
        requstData(mPageNum);
    }


}
