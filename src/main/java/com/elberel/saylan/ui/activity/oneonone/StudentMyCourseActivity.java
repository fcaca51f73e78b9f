/*
 * Lists the logged-in student's purchases from OneononeNetManager.queryPurchase, PAGE_SIZE at a
 * time. Each answer arrives as a raw JSON string, and its "rows" array is unpacked with the shared
 * Gson. requestData, handleData and the refresh and load-more callbacks share mPageNum: a refresh
 * sets it to 1 so handleData clears the adapter, and load more increments it so rows are appended.
 * Tapping a row opens CourseDetailStudentActivity with that purchase's course id and purchase id.
 */
package com.elberel.saylan.ui.activity.oneonone;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.elberel.saylan.R;
import com.elberel.saylan.model.oto.OtocoursePurchaseEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.ABasePtrListActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.adapter.oneonone.StudentMyCourseAdapter;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 我的课程 (student): the courses this student bought, 20 per page; a row opens the student's
 * course detail for that purchase.
 */
public class StudentMyCourseActivity extends ABasePtrListActivity<OtocoursePurchaseEntity>
        implements AdapterView.OnItemClickListener, BaseContentLayout.OnRetryCallback {

    /**
     * Each request asks for this many rows, and handleData compares each page's size against it to
     * detect the last page.
     */
    private static final int PAGE_SIZE = 20;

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

    private StudentMyCourseAdapter adapter;
    /**
     * This is the page last asked for. handleData reads it to decide between replacing and
     * appending rows.
     */
    private int mPageNum = 1;

    public static void openThis(BaseActivity mActivity) {
        Intent intent = new Intent(mActivity, StudentMyCourseActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_student_my_course;
    }

    @Override
    public void afterViewCreated() {
        initToolbar(toolbar, tv_title, getString(R.string.tx_my_course), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_content.setOnRetryCallback(this);
        layout_content.showLoading();

        lv_content.setOnItemClickListener(this);
        adapter = new StudentMyCourseAdapter(this);
        initListView(fl_ptr, lv_content, adapter);

        requestData(mPageNum);
    }

    private void requestData(int pageNum) {
        // The purchases of the logged-in user; the session identifies the student.
        OneononeNetManager.queryPurchase(this, pageNum, PAGE_SIZE, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException e) {
                if (e != null) {
                    showToast(e.getErrorMsg());
                    layout_content.showError();
                } else if (data != null) {
                    // The answer is a JSON string holding an object. Only its "rows" array is read
                    // and turned into a list of purchase entities.
                    JsonObject topLevel = new JsonParser().parse((String) data).getAsJsonObject();
                    List<OtocoursePurchaseEntity> purchases = GsonUtil.getInstance().getGson().fromJson(
                            topLevel.get("rows").getAsJsonArray(), new TypeToken<List<OtocoursePurchaseEntity>>() {
                            }.getType());
                    handleData(purchases);
                } else {
                    // A success with no data shows the error view, which offers OnRetry.
                    layout_content.showError();
                }
            }

            @Override
            public void onFailue() {
                layout_content.showNonet();
            }
        });
    }

    private void handleData(List<OtocoursePurchaseEntity> purchases) {
        // Example: a refresh sets mPageNum to 1, so the old rows are cleared; page 2 and later
        // pages are appended below them.
        if (mPageNum == 1) {
            adapter.clearData();
        }
        adapter.addData(purchases);
        // A short page is the last one: no more load-more after it.
        if (purchases.size() < PAGE_SIZE) {
            // Example: with PAGE_SIZE 20, a page of 20 rows keeps the load-more footer and a page
            // of 13 removes it.
            removeFootView();
        }
        // The loading or error view gives way to the list once any page has arrived.
        layout_content.showContent();
    }

    @Override
    public void onRefresh(final PtrFrameLayout ptrFrameLayout) {
        // The pull indicator is closed after a fixed 2000 ms, like the other list screens.
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.refreshComplete();
            }
        }, 2000);
        // The page is reset before the request, so the answer replaces the list instead of
        // extending it.
        mPageNum = 1;
        requestData(mPageNum);
    }

    @Override
    public void onLoadMore() {
        // The pre-increment asks for the page after the last one requested.
        requestData(++mPageNum);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading the item through the parent keeps positions right when the list has header or
        // footer views. A row with no purchase behind it gives null and is skipped.
        OtocoursePurchaseEntity purchase = (OtocoursePurchaseEntity) parent.getItemAtPosition(position);
        if (purchase != null) {
            CourseDetailStudentActivity.openThis(this, purchase.courseid, purchase.purchaseid);
        }
    }

    @Override
    public void OnRetry() {
        reload();
    }
}
