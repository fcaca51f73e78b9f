/*
 * Shows the teacher wallet: a header built from the user's detail record above a paged list of
 * withdrawal records. afterView starts the user-detail request and the first withdrawal request
 * side by side. When the detail arrives, the header is added and the current page is requested
 * once more. handleWithdrawData replaces the rows while mPageNum is 1 and appends them after that,
 * so pull to refresh resets to page 1 and load more moves forward one page.
 */
package com.elberel.saylan.ui.fragment.oneonone;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oto.WithdrawEntity;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.adapter.oneonone.WalletTeacherWithdrawAdapter;
import com.elberel.saylan.ui.fragment.base.ABasePtrListFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.elberel.saylan.ui.widget.oneonone.WalletTeacherHeaderView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师钱包
 */
public class WalletTeacherFragment extends ABasePtrListFragment<WithdrawEntity> implements AdapterView.OnItemClickListener,
        BaseContentLayout.OnRetryCallback {

    @ViewInject(id = R.id.lv_content)
    private ListView lv_content;
    @ViewInject(id = R.id.fl_ptr)
    private PtrClassicFrameLayout ptr;
    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;
    /**
     * The page requested last. Load more increments it before the call, and refresh sets it back
     * to 1.
     */
    private int mPageNum = 1;

    private WalletTeacherWithdrawAdapter adapter;

    /**
     * Holds the header builder until the user-detail response supplies the data to build from.
     */
    private WalletTeacherHeaderView.Builder builder;

    @Override
    public View initView(LayoutInflater inflater) {
        return View.inflate(mActivity, R.layout.fragment_wallet_teacher, null);
    }

    @Override
    public void afterView(View view) {
        // The loading state covers the list area until the first response switches it to content,
        // error or no-network.
        layout_content.showLoading();
        builder = new WalletTeacherHeaderView.Builder(mActivity);
        adapter = new WalletTeacherWithdrawAdapter(mActivity);
        initListView(ptr, lv_content, adapter);
        lv_content.setOnItemClickListener(this);
        layout_content.showLoading();
        layout_content.setOnRetryCallback(this);
        // The two requests below do not wait on each other, so either response may arrive first.
        requestUserDetail();
        requestWithdrawData(mPageNum);
    }

    private void requestUserDetail() {
        // Looks the user up by the string StringUtil.get36idFromId returns for the stored "USERID"
        // integer. Null data with no exception leaves the current state unchanged.
        OneononeNetManager.requestUserDetail(mActivity, StringUtil.get36idFromId(SPUtil.getInstance().getIntValueByKey("USERID").intValue()), new ResponseHandler<UserDetailEntity>() {
            @Override
            public void onSuccess(UserDetailEntity data, HeaderException e) {
                if (e!=null){
                    layout_content.showError();
                }else if (data!=null){
                    WalletTeacherHeaderView headerview = builder.setUserDetail(data).build();
                    lv_content.addHeaderView(headerview);
                    // With mPageNum at 1, this response replaces whatever rows are already shown.
                    requestWithdrawData(mPageNum);
                }
            }

            @Override
            public void onFailue() {
                layout_content.showNonet();
            }
        });
    }

    private void requestWithdrawData(int pageNum) {
        // Withdrawals are queried by the stored user id as a plain decimal string, not the
        // get36idFromId form, 20 rows per page.
        OneononeNetManager.withdrawQuery(mActivity, "" + SPUtil.getInstance().getIntValueByKey("USERID"), pageNum, 20,
                new ResponseHandler<String>() {
                    @Override
                    public void onSuccess(String data, HeaderException e) {
                        if (e!=null){
                            mActivity.showToast(e.getErrorMsg());
                            layout_content.showError();
                        }else {
                            // Parses the response as a JSON object and reads only its rows array;
                            // the TypeToken keeps the WithdrawEntity element type for Gson.
                            JsonObject topLevel = new JsonParser().parse(data).getAsJsonObject();
                            ArrayList<WithdrawEntity> withdrawEntities = GsonUtil.getInstance().getGson().fromJson(topLevel.get("rows").getAsJsonArray(),
                                    new TypeToken<List<WithdrawEntity>>() {
                                    }.getType());
                            handleWithdrawData(withdrawEntities);
                        }
                    }

                    @Override
                    public void onFailue() {
                        layout_content.showNonet();
                    }
                });
    }

    private void handleWithdrawData(ArrayList<WithdrawEntity> withdrawEntities) {
        if (mPageNum==1){
            adapter.clearData();
        }
        adapter.addData(withdrawEntities);
        layout_content.showContent();
    }

    @Override
    public void onRefresh(final PtrFrameLayout ptrFrameLayout) {
        // refreshComplete runs on a fixed 2000 ms timer, whenever the withdrawal response arrives.
        ptrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrameLayout.refreshComplete();
            }
        }, 2000L);
        mPageNum = 1;
        requestWithdrawData(mPageNum);
    }

    @Override
    public void onLoadMore() {
        requestWithdrawData(++mPageNum);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void OnRetry() {

    }
}
