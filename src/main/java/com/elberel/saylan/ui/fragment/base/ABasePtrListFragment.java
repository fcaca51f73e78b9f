package com.elberel.saylan.ui.fragment.base;

import com.elberel.saylan.R;

import android.database.DataSetObserver;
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
     * False once removeFootView has run, until a refresh: the end of the list then loads nothing
     * more.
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
        // mPageSize is read on every footer and scroll check, so a later change applies from the
        // next one.
        mPageSize = pageSize;
    }

    /**
     * Adds the load-more footer, sets the adapter and hooks up refresh and load-more. Header
     * views added before this call come first.
     */
    protected void initListView(PtrFrameLayout ptr, ListView listView, CommonAdapter<T> adapter) {
        // Call once per view. mActivity must be set, since the footer is created with it.
        initPtrView(ptr, listView, adapter);
    }

    /**
     * As initListView; a GridView takes no footer view, so only the load-more switch is kept.
     */
    protected void initGridView(PtrFrameLayout ptr, GridView gridView, CommonAdapter<T> adapter) {
        // showFootView does nothing for a grid, but mHasFootView still gates load-more.
        initPtrView(ptr, gridView, adapter);
    }

    /**
     * Puts the load-more footer back; a pull-to-refresh does so before onRefresh.
     */
    protected void initFooterView() {
        // Before initPtrView only the flag changes, and initPtrView sets it to true again.
        mHasFootView = true;
        showFootView();
    }

    /**
     * Removes the load-more footer after the last page; calling it again does nothing.
     */
    protected void removeFootView() {
        mHasFootView = false;
        showFootView();
    }

    /**
     * The footer is in the list while more may follow and the list holds a full page, so a
     * short or empty list shows no "Loading more".
     */
    private void showFootView() {
        // Nothing to do for a GridView, or before initPtrView has set the list.
        if (!(mListView instanceof ListView)) {
            return;
        }
        ListView listView = (ListView) mListView;
        // With the default page size, 19 items show no footer and 20 do.
        boolean show = mHasFootView && mAdapter.getCount() >= mPageSize;
        // Any other footer makes the count nonzero, so this relies on mFootView being the list's
        // only footer.
        if (show && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(mFootView, null, false);
        } else if (!show) {
            // ListView.removeFooterView returns false when the footer is absent, so repeated calls
            // are harmless.
            listView.removeFooterView(mFootView);
        }
    }

    private void initPtrView(PtrFrameLayout ptr, final AbsListView listView, CommonAdapter<T> adapter) {
        mListView = listView;
        mAdapter = adapter;
        // A new view tree gets its own footer, added before the adapter so that the list wraps it.
        mHasFootView = true;
        if (listView instanceof ListView) {
            mFootView = new TextView(mActivity);
            mFootView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            mFootView.setPadding(padding, padding, padding, padding);
            mFootView.setText(R.string.tx_loading_more);
            ((ListView) listView).addFooterView(mFootView, null, false);
        }
        listView.setAdapter(adapter);
        // Removes the footer at once if the adapter holds less than a page.
        showFootView();
        // Keeps the footer in step with every notifyDataSetChanged on this adapter.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showFootView();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last row visible. With 20 items plus
                // the footer, getCount is 21 and the last position is 20. After removeFootView
                // nothing fires until a refresh.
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
                // The footer comes back before onRefresh, so a refreshed list can page again after
                // its last page.
                initFooterView();
                onRefresh(frame);
            }
        });
    }
}
