/*
 * Shows the student wallet: a header built from the user's detail record above a paged list of
 * purchase records. Loading is chained: afterView shows the loading state and fetches the user
 * detail, and only its success adds the header and requests the first purchase page. handleData
 * then replaces or appends rows depending on mPageNum. Pull to refresh resets to page 1, load more
 * moves to the next page, and an AlipayEvent from the global event bus reloads the activity. The
 * fragment stays registered on that bus from afterView until onDetach.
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
import com.elberel.saylan.common.event.AlipayEvent;
import com.elberel.saylan.common.manager.EventBusManager;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oto.WelletTauditEntity;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.adapter.oneonone.WalletStudentPayHistoryAdapter;
import com.elberel.saylan.ui.fragment.base.ABasePtrListFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.elberel.saylan.ui.widget.oneonone.WalletStudentHeaderView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 学生钱包
 */
public class WalletStudentFragment extends ABasePtrListFragment<WelletTauditEntity> implements
        AdapterView.OnItemClickListener,BaseContentLayout.OnRetryCallback {

    @ViewInject(id = R.id.lv_content)
    private ListView lv_content;
    @ViewInject(id = R.id.fl_ptr)
    private PtrClassicFrameLayout ptr;
    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;

    /**
     * The page requested last. A value of 1 makes handleData replace the list; any higher value
     * appends.
     */
    private int mPageNum = 1;
    private WalletStudentPayHistoryAdapter adapter;
    /**
     * Kept as a field because the header is built only when the user detail arrives, after
     * afterView has returned.
     */
    private WalletStudentHeaderView.Builder builder;

    @Override
    public View initView(LayoutInflater inflater) {
        return View.inflate(mActivity, R.layout.fragment_wallet_student, null);
    }

    @Override
    public void afterView(View view) {
        // Registered here and unregistered in onDetach; if afterView runs again while the fragment
        // is still attached, the existing registration is kept.
        if (!EventBusManager.getInstance().getGlobaEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getGlobaEventBus().register(this);
        }

        initToolbar(toolbar, tv_title, "我的钱包", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        builder = new WalletStudentHeaderView.Builder(mActivity);
        adapter = new WalletStudentPayHistoryAdapter(mActivity);
        initListView(ptr, lv_content, adapter);
        lv_content.setOnItemClickListener(this);
        layout_content.showLoading();
        layout_content.setOnRetryCallback(this);

        requstUserDetail();
    }

    private void requstUserDetail() {
        // The user detail is looked up by the string StringUtil.get36idFromId derives from the
        // stored "USERID" integer. An exception shows the error state, and null data leaves the
        // loading state in place.
        OneononeNetManager.requestUserDetail(mActivity, StringUtil.get36idFromId(SPUtil.getInstance().getIntValueByKey("USERID").intValue()), new ResponseHandler<UserDetailEntity>() {
            @Override
            public void onSuccess(UserDetailEntity data, HeaderException e) {
                if (e!=null){
                    layout_content.showError();
                }else if (data!=null){
                    WalletStudentHeaderView headerview = builder.setUserDetail(data).build();
                    // Each successful detail response adds one more header view to the list.
                    lv_content.addHeaderView(headerview);
                    requestPurchaseRecord(mPageNum);
                }
            }

            @Override
            public void onFailue() {
                layout_content.showNonet();
            }
        });
    }

    private void requestPurchaseRecord(int pageNum) {
        // Requests 20 records per page. An exception shows the error state and a toast; otherwise
        // the rows array of the JSON string is parsed into WelletTauditEntity objects.
        OneononeNetManager.walletTauditQuery(mActivity, pageNum, 20, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String data, HeaderException e) {
                if (e!=null){
                    layout_content.showError();
                    mActivity.showToast(e.getErrorMsg());
                }else {
                    JsonObject topLevel = new JsonParser().parse(data).getAsJsonObject();
                    List<WelletTauditEntity> welletTauditEntities = GsonUtil.getInstance().getGson().fromJson(topLevel.get("rows").getAsJsonArray(),
                            new TypeToken<List<WelletTauditEntity>>() {
                            }.getType());
                    handleData(welletTauditEntities);
                }
            }

            @Override
            public void onFailue() {
                layout_content.showNonet();
            }
        });
    }

    private void handleData(List<WelletTauditEntity> welletTauditEntities) {
        if (mPageNum==1){
            adapter.clearData();
        }
        adapter.addData(welletTauditEntities);
        layout_content.showContent();
    }

    @Override
    public void onRefresh(final PtrFrameLayout ptrFrameLayout) {
        // The spinner is closed by a fixed two-second timer, not by the end of the request, so it
        // can hide before or after the new page arrives.
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.refreshComplete();
            }
        }, 2000L);
        // Resetting to 1 before the request makes handleData clear the old rows when the response
        // comes back.
        mPageNum = 1;
        requestPurchaseRecord(mPageNum);
    }

    @Override
    public void onLoadMore() {
        // The incremented page number is kept whatever the result of the request.
        requestPurchaseRecord(++mPageNum);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The global event bus calls this on the main thread for each AlipayEvent while the fragment
     * is registered; the refresh is left to the activity's reload.
     */
    public void onEventMainThread(AlipayEvent event){
        mActivity.reload();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the guarded register in afterView so a detached fragment receives no further
        // events.
        EventBusManager.getInstance().getGlobaEventBus().unregister(this);
    }

    @Override
    public void OnRetry() {

    }
}
