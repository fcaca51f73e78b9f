package com.elberel.saylan.ui.fragment.base;

import com.elberel.saylan.R;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.saylan.ui.adapter.CommonAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Fragment with one pull-to-refresh list or grid that loads more when scrolled to its end. The
 * subclass inflates in initView and calls initListView or initGridView from afterView(View).
 */
public abstract class ABasePtrListFragment<T> extends BaseFragment {

    private CommonAdapter<T> mAdapter;
    private AbsListView mListView;
    private TextView mFootView;
    /**
     * False once removeFootView has run: the end of the list then loads nothing more.
     */
    private boolean mHasFootView;
    /**
     * Load-more starts only when the adapter holds at least this many items.
     */
    private int mPageSize = 20;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return initView(inflater);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        afterView(view);
    }

    /**
     * Inflates the root view; mActivity is already set.
     */
    public abstract View initView(LayoutInflater inflater);

    /**
     * Runs after the @ViewInject fields are filled from the root view.
     */
    public abstract void afterView(View view);

    /**
     * A pull-to-refresh began; the subclass calls refreshComplete on the frame when done.
     */
    public abstract void onRefresh(PtrFrameLayout ptrFrameLayout);

    /**
     * The list came to rest at its end while the footer was on.
     */
    public abstract void onLoadMore();

    /**
     * Number of adapter items in one full page (20 unless set); call before initListView.
     */
    protected void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    /**
     * Adds the load-more footer, sets the adapter and hooks up refresh and load-more. Header
     * views added before this call come first.
     */
    protected void initListView(PtrFrameLayout ptr, ListView listView, CommonAdapter<T> adapter) {
        initPtrView(ptr, listView, adapter);
    }

    /**
     * As initListView; a GridView takes no footer view, so only the load-more switch is kept.
     */
    protected void initGridView(PtrFrameLayout ptr, GridView gridView, CommonAdapter<T> adapter) {
        initPtrView(ptr, gridView, adapter);
    }

    /**
     * Puts the load-more footer back, e.g. on refresh after the last page had removed it.
     */
    protected void initFooterView() {
        if (mHasFootView) {
            return;
        }
        if (mListView instanceof ListView) {
            if (mFootView == null) {
                mFootView = new TextView(mActivity);
                mFootView.setGravity(Gravity.CENTER);
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                mFootView.setPadding(padding, padding, padding, padding);
                mFootView.setText(R.string.tx_loading_more);
            }
            ((ListView) mListView).addFooterView(mFootView, null, false);
        }
        mHasFootView = true;
    }

    /**
     * Removes the load-more footer after the last page; calling it again does nothing.
     */
    protected void removeFootView() {
        if (mListView instanceof ListView && mFootView != null) {
            ((ListView) mListView).removeFooterView(mFootView);
        }
        mHasFootView = false;
    }

    private void initPtrView(PtrFrameLayout ptr, final AbsListView listView, CommonAdapter<T> adapter) {
        mListView = listView;
        mAdapter = adapter;
        // A new view tree gets its own footer.
        mFootView = null;
        mHasFootView = false;
        initFooterView();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mHasFootView && mAdapter.getCount() >= mPageSize
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        ptr.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The list itself is checked, as it may sit below the frame's direct child.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefresh(frame);
            }
        });
    }
}
