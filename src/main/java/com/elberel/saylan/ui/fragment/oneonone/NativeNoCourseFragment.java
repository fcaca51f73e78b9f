/*
 * Shows the empty state of the user's course list: a toolbar whose back action finishes the
 * activity, and an apply button that opens the course list.
 */
package com.elberel.saylan.ui.fragment.oneonone;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.ui.activity.oneonone.CourseListNativeActivity;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;

/**
 * 我的课程 当前未拥有课程
 */
public class NativeNoCourseFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;

    @ViewInject(id = R.id.bt_apply_course)
    private Button bt_apply_course;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_native_no_course, null);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        initToolbar(toolbar, tv_title, getString(R.string.tx_my_course), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        // The apply button is the only click source onClick handles; the toolbar back action uses
        // its own listener above.
        bt_apply_course.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens CourseListNativeActivity from the hosting activity without closing this
            // screen.
            case R.id.bt_apply_course:
                CourseListNativeActivity.openThis(mActivity);
                break;
        }
    }
}
