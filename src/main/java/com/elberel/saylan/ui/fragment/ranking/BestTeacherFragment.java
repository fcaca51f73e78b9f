/*
 * Shows a paged, pull-to-refresh list of top teachers from the static
 * RankingNetManager.getTopnativers and opens a teacher's native personal page on tap. afterView
 * registers the click and retry callbacks, gives the adapter to the base class's list handling,
 * shows loading and asks for page 1. Responses pass through handleData, which empties the adapter
 * when the page field is 1 and otherwise appends. onRefresh and OnRetry reset that field to 1 and
 * onLoadMore raises it before requesting, so the field always names the page whose answer arrives
 * next.
 */
package com.elberel.saylan.ui.fragment.ranking;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elberel.saylan.R;
import com.elberel.saylan.model.user.UserDetail;
import com.elberel.saylan.netbusiness.RankingNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.ranking.PersonalPageNativeAcitivity;
import com.elberel.saylan.ui.adapter.ranking.BestTecherAdapter;
import com.elberel.saylan.ui.fragment.base.ABasePtrListFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class BestTeacherFragment extends ABasePtrListFragment<UserDetail> implements AdapterView.OnItemClickListener, BaseContentLayout.OnRetryCallback {

    public static final String TAG = BestTeacherFragment.class.getName();

    @ViewInject(id = R.id.ptr_best_teacher)
    private PtrClassicFrameLayout ptr;

    @ViewInject(id = R.id.listview_best_teacher)
    private ListView listview;

    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;

    private BestTecherAdapter bestTecherAdapter;
    /**
     * Shared by the request callers and handleData; 1 means replace, anything higher means append.
     */
    private int page = 1;

    @Override
    public View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_best_teacher, null);
    }

    @Override
    public void afterView(View view) {
        listview.setOnItemClickListener(this);
        layout_content.setOnRetryCallback(this);
        bestTecherAdapter = new BestTecherAdapter(mActivity);
        initListView(ptr, listview, bestTecherAdapter);
        layout_content.showLoading();
        requestData(page);
    }

    /**
     * handleData reads the page field, not this parameter, so the field must already hold the
     * requested page.
     */
    private void requestData(int page) {
        RankingNetManager.getTopnativers(mActivity, page, new ResponseHandler<Object>() {

            @Override
            public void onSuccess(Object obj, HeaderException exception) {
                // A server error shows the error view and its message; existing rows stay.
                if (exception != null){
                    layout_content.showError();
                    mActivity.showToast(exception.getErrorMsg());
                }else {
                    // The payload is cast to a list of UserDetail before the content view is
                    // shown.
                    handleData((ArrayList<UserDetail>) obj);
                    layout_content.showContent();
                }
            }

            @Override
            public void onFailue() {
                // A transport failure shows the error view; its retry action calls OnRetry.
                layout_content.showError();
            }
        });
    }

    private void handleData(ArrayList<UserDetail> users) {
        // Fewer than 20 rows, e.g. 12, removes the load-more footer; a null list leaves it.
        if (users != null && users.size() < 20) {
            removeFootView();
        }
        // Page 1 clears the adapter before adding and stops a running pull-to-refresh indicator.
        if (page == 1) {
            bestTecherAdapter.clearData();
            if (ptr.isRefreshing()){
                ptr.refreshComplete();
            }
        }
        bestTecherAdapter.addData(users);
    }

    @Override
    public void onRefresh(PtrFrameLayout arg0) {
        page = 1;
        requestData(page);
    }

    @Override
    public void onLoadMore() {
        // The field is advanced first, e.g. from 3 to 4, so page 4 is fetched and appended.
        requestData(++page);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item at the tapped position opens nothing.
        UserDetail teacher = (UserDetail) parent.getItemAtPosition(position);
        if (teacher != null){
            // The user id is passed as an int through intValue().
            PersonalPageNativeAcitivity.openThis(mActivity, teacher.userid.intValue());
        }
    }

    @Override
    public void OnRetry() {
        // Back to page 1 so the next answer replaces the list, with the loading view shown again.
        page = 1;
        requestData(page);
        layout_content.showLoading();
    }
}
