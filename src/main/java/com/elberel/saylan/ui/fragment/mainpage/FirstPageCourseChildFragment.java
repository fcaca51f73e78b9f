/*
 * Shows one tab's pull-to-refresh list of purchased courses, filtered by a status code taken from
 * the fragment arguments. afterView wires up the list and requests page 1. requestData fetches
 * pages of 20, maps the response's "rows" array and passes it to handleData, which either replaces
 * or appends the adapter contents. Refresh and retry reset the page counter to 1, load-more
 * advances it, and tapping a row opens that course's detail screen.
 */
package com.elberel.saylan.ui.fragment.mainpage;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.elberel.saylan.R;
import com.elberel.saylan.model.oto.OtocoursePurchaseEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.oneonone.CourseDetailNativeActivity;
import com.elberel.saylan.ui.adapter.oneonone.FirstPageCourseAdapter;
import com.elberel.saylan.ui.fragment.base.ABasePtrListFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class FirstPageCourseChildFragment extends ABasePtrListFragment<OtocoursePurchaseEntity> implements BaseContentLayout.OnRetryCallback,AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.fl_ptr)
    private PtrClassicFrameLayout fl_ptr;
    @ViewInject(id = R.id.lv_content)
    private ListView lv_content;

    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;
    /**
     * Page counter shared by refresh, load-more and retry; handleData reads it when a response
     * arrives to decide whether to replace or append.
     */
    private int mPageNum = 1;
    private FirstPageCourseAdapter adapter;
    /**
     * Status filter sent with every request; the parent pager sets 0, 20 or 40, and 0 is used if
     * the argument is absent.
     */
    private int mStatus = 0;

    @Override
    public View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_first_page_course_child,null);
    }

    @Override
    public void afterView(View view) {
        mStatus = getArguments().getInt(FirstPageCourseFragment.TAG_SATUSE,0);
        layout_content.showLoading();
        layout_content.setOnRetryCallback(this);
        lv_content.setOnItemClickListener(this);
        adapter  = new FirstPageCourseAdapter(mActivity);
        initListView(fl_ptr,lv_content,adapter);
        requestData(mPageNum,mStatus);
    }

    private void requestData(int pageNum,int status) {
        OneononeNetManager.coursePurchase(mActivity, status,pageNum, 20, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String data, HeaderException e) {
                // When e is non-null its message is toasted and the error view replaces the list;
                // the body is not parsed.
                if(e!=null){
                    mActivity.showToast(e.getErrorMsg());
                    layout_content.showError();
                }else{
                    JsonObject topLevel = new JsonParser().parse(data).getAsJsonObject();
                    // Only the "rows" array of the response is mapped into entities; other
                    // top-level fields are ignored.
                    List<OtocoursePurchaseEntity> otocoursePurchaseLists = (List<OtocoursePurchaseEntity>) GsonUtil.getInstance().getGson().fromJson(topLevel.get("rows").getAsJsonArray(), new TypeToken<List<OtocoursePurchaseEntity>>() {
                    }.getType());
                    handleData(otocoursePurchaseLists);
                }
            }

            @Override
            public void onFailue() {
                layout_content.showNonet();
            }
        });
    }

    private void handleData(List<OtocoursePurchaseEntity> otocoursePurchaseLists) {
        // Page 1 discards earlier rows so a refresh does not duplicate them; later pages append,
        // e.g. page 2 adds rows 21 to 40 after the first 20.
        if(mPageNum ==1){
            adapter.clearData();
        }
        adapter.addData(otocoursePurchaseLists);
        layout_content.showContent();
    }

    @Override
    public void onRefresh(PtrFrameLayout ptrFrameLayout) {
        // The refresh indicator is closed after a fixed 2000 ms, independent of when or whether
        // the request completes.
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.refreshComplete();
            }
        }, 2000);
        mPageNum=1;
        requestData(mPageNum,mStatus);
    }

    @Override
    public void onLoadMore() {
        // The counter is incremented before the call, so both the request and the later handleData
        // see the new page number.
        requestData(++mPageNum,mStatus);
    }


    @Override
    public void OnRetry() {
        mPageNum =1;
        requestData(mPageNum,mStatus);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OtocoursePurchaseEntity coursePurchaseEntity = (OtocoursePurchaseEntity) parent.getItemAtPosition(position);
        // Rows without an item are ignored; the detail screen gets the row's status and course id.
        if(coursePurchaseEntity!=null){
            CourseDetailNativeActivity.openThis(mActivity,coursePurchaseEntity.status,coursePurchaseEntity.courseid);
        }
    }
}
