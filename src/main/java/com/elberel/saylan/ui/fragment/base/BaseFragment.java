package com.elberel.saylan.ui.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.InjectUtility;

/**
 * Base of the app's fragments. onCreateView takes the root from initRootView, fills the
 * @ViewInject fields from it and then calls afterView, every time the view is created.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The host activity, set in onAttach; every host is a BaseActivity.
     */
    protected BaseActivity mActivity;
    /**
     * The context passed to onAttach, held alongside mActivity.
     */
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host is not a BaseActivity. Until onAttach runs, mActivity is
        // null.
        mActivity = (BaseActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = initRootView(inflater);
        // Injection comes before afterView, so the @ViewInject fields are set there.
        InjectUtility.initInjectedView(this, rootView);
        // Runs on each view creation, so afterView work repeats when the view is rebuilt.
        afterView(rootView, savedInstanceState);
        return rootView;
    }

    /**
     * Inflates the fragment's root view; mActivity is already set.
     */
    protected abstract View initRootView(LayoutInflater inflater);

    /**
     * Runs after the @ViewInject fields are filled from the root view.
     */
    protected void afterView(View view, Bundle savedInstanceState) {
    }

    /**
     * Same as BaseActivity.initToolbar, on the host activity.
     */
    protected void initToolbar(Toolbar toolbar, TextView tvTitle, String title, View.OnClickListener backListener) {
        // Needs an attached fragment, since mActivity is null before onAttach.
        mActivity.initToolbar(toolbar, tvTitle, title, backListener);
    }
}
