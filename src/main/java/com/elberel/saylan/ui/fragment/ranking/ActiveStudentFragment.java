/*
 * Shows a paged, pull-to-refresh list of top students from RankingNetManager.getTopstudents and
 * opens a student's personal page when a row is tapped. afterView hands the adapter to the base
 * class's list handling, shows the loading state and requests page 1. Each successful response
 * goes through handleData, which clears the adapter on page 1 and appends otherwise. The page
 * field is shared state: onRefresh and OnRetry reset it to 1, onLoadMore advances it before
 * requesting, and handleData reads it to decide whether to clear.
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
import com.elberel.saylan.ui.activity.ranking.PersonalPageActivity;
import com.elberel.saylan.ui.adapter.ranking.ActiveStudentAdapter;
import com.elberel.saylan.ui.fragment.base.ABasePtrListFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class ActiveStudentFragment extends ABasePtrListFragment<UserDetail> implements AdapterView.OnItemClickListener, BaseContentLayout.OnRetryCallback {

    public static final String TAG = ActiveStudentFragment.class.getName();

    @ViewInject(id = R.id.ptr_active_student)
    private PtrClassicFrameLayout ptr;

    @ViewInject(id = R.id.listview_active_student)
    private ListView listview;

    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;

    private RankingNetManager netApi;
    private ActiveStudentAdapter adapter;

    /**
     * Page number of the latest request; 1 means the list is rebuilt rather than appended to.
     */
    private int page = 1;

    @Override
    public View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_active_student, null);
    }

    @Override
    public void afterView(View view) {
        adapter = new ActiveStudentAdapter(mActivity);
        initListView(ptr, listview, adapter);
        layout_content.showLoading();
        listview.setOnItemClickListener(this);
        layout_content.setOnRetryCallback(this);
        requestData(page);
    }

    /**
     * The parameter only selects what to fetch, while handleData reads the field, so callers set
     * the field first, as onRefresh, onLoadMore and OnRetry do.
     */
    private void requestData(int page) {
        netApi.getTopstudents(mActivity, page, new ResponseHandler<Object>() {

            @Override
            public void onSuccess(Object obj, HeaderException exception) {
                // A server-reported error shows its message and the error view; the adapter keeps
                // its rows.
                if (exception != null){
                    mActivity.showToast(exception.getErrorMsg());
                    layout_content.showError();
                }else {
                    // The payload is cast to a list of UserDetail, and the content view appears
                    // once the rows are added.
                    handleData((ArrayList<UserDetail>) obj);
                    layout_content.showContent();
                }
            }

            @Override
            public void onFailue() {
                // Transport failures only show the error view, whose retry callback comes back to
                // OnRetry.
                layout_content.showError();
            }
        });

    }

    private void handleData(ArrayList<UserDetail> users) {
        // A batch shorter than 20 rows, e.g. 7 users, removes the load-more footer; a null list
        // leaves it in place.
        if (users != null && users.size() < 20){
            removeFootView();
        }
        // On page 1 old rows are dropped before the new ones are added, and a pull-to-refresh
        // still spinning is ended.
        if (page == 1){
            adapter.clearData();
            if (ptr.isRefreshing()){
                ptr.refreshComplete();
            }
        }
        adapter.addData(users);
    }

    @Override
    public void onRefresh(PtrFrameLayout arg0) {
        page = 1;
        requestData(page);
    }

    @Override
    public void onLoadMore() {
        // Pre-increment moves the field before the call, e.g. 1 becomes 2 and page 2 is fetched,
        // so handleData appends.
        requestData(++page);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter view; a null item opens nothing.
        UserDetail user = (UserDetail) parent.getItemAtPosition(position);
        if (user == null) {
            return;
        }
        PersonalPageActivity.openThis(mActivity, user.userid);
    }

    @Override
    public void OnRetry() {
        // Restarting from page 1 makes the answer replace the list, and the content layout returns
        // to loading.
        page = 1;
        requestData(page);
        layout_content.showLoading();
    }
}
