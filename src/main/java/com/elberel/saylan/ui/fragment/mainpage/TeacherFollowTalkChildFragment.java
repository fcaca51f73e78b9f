/*
 * Shows one type of Stuthing items in a pull-to-refresh grid, paged by page number. afterView
 * requests page 1 for the type given through setType, so setType must be called before the view is
 * built; refresh and retry reset to page 1, and load-more advances it. Each response replaces
 * studyThings, and handleData clears the adapter on page 1 and appends on later pages. Tapping an
 * item opens its comment screen by thing id.
 */
package com.elberel.saylan.ui.fragment.mainpage;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.elberel.saylan.R;
import com.elberel.saylan.model.Stuthing;
import com.elberel.saylan.netbusiness.FollowSayNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.followsay.ChallagerCommentActivity;
import com.elberel.saylan.ui.adapter.followsay.TeacherFollowTalkChildAdapter;
import com.elberel.saylan.ui.fragment.base.ABasePtrListFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.elberel.saylan.ui.widget.GridViewWithHeaderAndFooter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class TeacherFollowTalkChildFragment extends ABasePtrListFragment<Stuthing> implements BaseContentLayout.OnRetryCallback, AdapterView.OnItemClickListener {

    View rootView;
    @ViewInject(id = R.id.ptr_teacher_unevaluated)
    private PtrClassicFrameLayout ptr;
    @ViewInject(id = R.id.gridview_teacher_unevaluated)
    private GridViewWithHeaderAndFooter gridview;
    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;

    private List<Stuthing> studyThings;
    private TeacherFollowTalkChildAdapter adapter;
    /**
     * 1-based page; handleData reads this field to decide whether to clear the grid.
     */
    private int page = 1;
    /**
     * Request type sent with every page; 0 until setType is called.
     */
    private int type = 0;

    FollowSayNetManager followSayApi;
    @Override
    public View initView(LayoutInflater inflater) {
        rootView = View.inflate(mActivity, R.layout.fragment_teacher_unevaluated,null);
        return rootView;
    }

    @Override
    public void afterView(View view) {
        layout_content.setOnRetryCallback(this);
        gridview.setOnItemClickListener(this);
        adapter = new TeacherFollowTalkChildAdapter(mActivity);
        initGridView(ptr,gridview,adapter);
        layout_content.showLoading();

        // Uses the type set before the view was created; a later setType affects only the next
        // refresh, load-more or retry.
        requestData(page, type);
    }

    public void setType(int type){
        this.type = type;
    }

    private void requestData(final int page, final int type){
        FollowSayNetManager.getOralThingsByType(mActivity, page, type, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object obj, HeaderException exception) {
                if (exception != null) {
                    mActivity.showToast(exception.getErrorMsg());
                    layout_content.showError();
                } else {
                    // A null result is skipped by handleData, which leaves the loading or current
                    // state as it is.
                    studyThings = (List<Stuthing>) obj;
                    handleData();
                }
            }

            @Override
            public void onFailue() {
                layout_content.showError();
            }
        });
    }

    private void handleData(){
        if(studyThings != null){
            if(this.page == 1){
                adapter.clearData();
                ptr.refreshComplete();
                layout_content.showContent();
            }
            // A page with fewer than 20 items is treated as the last one: 12 items removes the
            // footer, 20 keeps it.
            if(studyThings.size() < 20){
                removeFootView();
            }
            adapter.addData(studyThings);
            layout_content.showContent();
        }
    }

    @Override
    public void onRefresh(PtrFrameLayout ptrFrameLayout) {
        this.page = 1;
        requestData(this.page, type);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, so handleData sees a value above 1 and appends
        // instead of clearing.
        this.page++;
        requestData(this.page, type);
    }

    @Override
    public void OnRetry() {
        this.page = 1;
        requestData(this.page, type);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the comment screen for the tapped item's thingid; a position with no item opens
        // nothing.
        Stuthing stuThing = (Stuthing) parent.getItemAtPosition(position);
        if(stuThing != null){
            ChallagerCommentActivity.openThis(mActivity, stuThing.thingid,true,false);
        }
    }
}
