/*
 * Shows the one-on-one call records as a paged, pull-to-refresh list. requestData fetches 20
 * records per page and parses the "rows" JSON array with Gson. handeData clears the adapter when
 * the page is 1 and then appends. mPageNum is shared: refresh resets it to 1, and load-more
 * pre-increments it before requesting. Errors switch BaseContentLayout to its error or no-network
 * state, and retry calls reload(). Tapping a row opens the caller's personal page, with a
 * different page class for students.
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
import com.elberel.saylan.model.oto.OtoTalkEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.ABasePtrListActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageNativeAcitivity;
import com.elberel.saylan.ui.adapter.oneonone.CallRecordAdapter;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class CallRecordActivity extends ABasePtrListActivity<OtoTalkEntity>
        implements AdapterView.OnItemClickListener, BaseContentLayout.OnRetryCallback {

    @ViewInject(id = R.id.lv_content)
    private ListView lv_content;

    @ViewInject(id = R.id.fl_ptr)
    private PtrClassicFrameLayout fl_ptr;

    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;

    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;

    private CallRecordAdapter adapter;
    /**
     * One-based page of the latest request. handeData reads it when the response arrives to decide
     * whether to clear the list.
     */
    private int mPageNum = 1;

    public static void openThis(BaseActivity mActivity) {
        Intent intent = new Intent(mActivity, CallRecordActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_call_record;
    }

    @Override
    public void afterViewCreated() {
        initToolbar(toolbar, tv_title, getString(R.string.tx_call_record), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_content.setOnRetryCallback(this);
        // The loading state stays until the first response switches the layout to content, error
        // or no-network.
        layout_content.showLoading();

        lv_content.setOnItemClickListener(this);

        adapter = new CallRecordAdapter(this);
        initListView(fl_ptr, lv_content, adapter);

        requestData(mPageNum);
    }

    private void requestData(int pageNum) {
        // Page size is fixed at 20 records per request.
        OneononeNetManager.otoTalkQuery(this, pageNum, 20, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String data, HeaderException mHeaderException) {
                if (mHeaderException != null) {
                    // A header error shows the server message and replaces the list with the error
                    // state.
                    showToast(mHeaderException.getErrorMsg());
                    layout_content.showError();
                } else if (data != null) {
                    // Expects a top-level object whose "rows" array holds the records; the shared
                    // Gson instance maps each element to OtoTalkEntity.
                    JsonObject topLevel = new JsonParser().parse(data).getAsJsonObject();
                    List<OtoTalkEntity> otoTalkLists = GsonUtil.getInstance().getGson().fromJson(topLevel.get("rows").getAsJsonArray(), new TypeToken<List<OtoTalkEntity>>() {
                    }.getType());
                    handeData(otoTalkLists);
                } else {
                    layout_content.showError();
                }
            }

            @Override
            public void onFailue() {
                // A network failure shows the no-network state, whose retry leads to OnRetry.
                layout_content.showNonet();
            }
        });
    }

    private void handeData(List<OtoTalkEntity> otoTalkLists) {
        // For example, after a refresh (page 1) the old rows are cleared; a later load-more (page
        // 2) appends to them.
        if (mPageNum == 1) {
            adapter.clearData();
        }
        adapter.addData(otoTalkLists);
        layout_content.showContent();
    }

    @Override
    public void onRefresh(PtrFrameLayout ptrFrameLayout) {
        // The refresh indicator closes after a fixed 2000 ms, independent of when the request
        // finishes.
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                fl_ptr.refreshComplete();
            }
        }, 2000);
        mPageNum = 1;
        requestData(mPageNum);
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: at page 1 this stores 2 and then requests page 2.
        requestData(++mPageNum);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a userDetail are ignored on tap.
        OtoTalkEntity talkEntity = (OtoTalkEntity) parent.getItemAtPosition(position);
        if (talkEntity != null && talkEntity.userDetail != null) {
            // Students open the native personal page; other users open PersonalPageActivity, both
            // with the caller's user id.
            if (isStudent()) {
                PersonalPageNativeAcitivity.openThis(this, talkEntity.userDetail.userid);
            } else {
                PersonalPageActivity.openThis(this, talkEntity.userDetail.userid);
            }
        }
    }

    @Override
    public void OnRetry() {
        // Retry from the error or no-network view delegates to reload().
        reload();
    }
}
