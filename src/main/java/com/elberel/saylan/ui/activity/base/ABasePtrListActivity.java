package com.elberel.saylan.ui.activity.base;

import com.elberel.saylan.R;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.saylan.ui.adapter.CommonAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Screen with one pull-to-refresh list that loads more when scrolled to its footer. The subclass
 * sets up its views in afterViewCreated and calls initListView there.
 */
public abstract class ABasePtrListActivity<T> extends BaseActivity {

    /**
     * The adapter given to initListView.
     */
    protected CommonAdapter<T> mAdapter;

    private ListView mListView;
    private TextView mFootView;
    /**
     * False once removeFootView has run, until a refresh: the end of the list then loads nothing
     * more.
     */
    private boolean mHasFootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the layout is set and the injected views are filled.
        afterViewCreated();
    }

    /**
     * Runs at the end of onCreate, once the layout is set and the @ViewInject fields are filled.
     */
    public abstract void afterViewCreated();

    /**
     * A pull-to-refresh began; the subclass calls refreshComplete on the frame when done.
     */
    public abstract void onRefresh(PtrFrameLayout ptrFrameLayout);

    /**
     * The list came to rest with its load-more footer shown.
     */
    public abstract void onLoadMore();

    /**
     * Adds the load-more footer, sets the adapter and hooks up refresh and load-more. Header
     * views must be added before this call.
     */
    protected void initListView(PtrFrameLayout ptr, final ListView listView, CommonAdapter<T> adapter) {
        mListView = listView;
        mAdapter = adapter;
        mFootView = new TextView(this);
        mFootView.setGravity(Gravity.CENTER);
        // 12dp in pixels, e.g. 36 px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mFootView.setPadding(padding, padding, padding, padding);
        mFootView.setText(R.string.tx_loading_more);
        // added before the adapter, so that the list wraps it
        listView.addFooterView(mFootView, null, false);
        mHasFootView = true;
        listView.setAdapter(adapter);
        // Takes the footer straight off again while the adapter holds fewer than 20 items.
        showFootView();
        // Every data change re-evaluates the footer, so it appears as soon as a full page has been
        // loaded.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showFootView();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once removeFootView has run, the end of the list loads nothing more.
                if (scrollState == SCROLL_STATE_IDLE && listView.getFooterViewsCount() > 0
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
                // a refresh starts from the first page: the footer comes back
                mHasFootView = true;
                showFootView();
                // Runs after the footer has been restored, so the first page fills a list that can
                // load more.
                onRefresh(frame);
            }
        });
    }

    /**
     * Removes the load-more footer after the last page; calling it again does nothing.
     */
    protected void removeFootView() {
        mHasFootView = false;
        showFootView();
    }

    /**
     * The footer is in the list while more may follow and the list holds a full page of 20, so a
     * short or empty list shows no "Loading more".
     */
    private void showFootView() {
        // removeFootView before initListView only clears the flag.
        if (mListView == null) {
            return;
        }
        // E.g. 19 items show no footer, 20 do.
        boolean show = mHasFootView && mAdapter.getCount() >= 20;
        // Counts every footer, so a footer added by a subclass would keep this one from coming
        // back.
        if (show && mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mFootView, null, false);
        } else if (!show) {
            // Removing a footer that is not in the list does nothing.
            mListView.removeFooterView(mFootView);
        }
    }
}
