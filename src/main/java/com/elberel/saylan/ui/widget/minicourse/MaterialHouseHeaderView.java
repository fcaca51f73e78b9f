/*
 * A header view with two buttons that open course screens. The view handles both clicks itself.
 * The one-on-one button picks the student or native course screen from the hosting activity's
 * role. The constructor casts the context, so this view can only be created from a BaseActivity.
 */
package com.elberel.saylan.ui.widget.minicourse;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elberel.saylan.R;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.minicourse.MiniCourseActivity;
import com.elberel.saylan.ui.activity.oneonone.NativeMyCourseActivty;
import com.elberel.saylan.ui.activity.oneonone.StudentMyCourseActivity;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;

public class MaterialHouseHeaderView extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private BaseActivity mActivity;
    @ViewInject(id = R.id.bt_1on1_course)
    private Button bt_1on1_course;
    @ViewInject(id = R.id.bt_minicourse)
    private Button bt_minicourse;

    public MaterialHouseHeaderView(Context context) {
        super(context);
        mContext = context;
        // The cast throws ClassCastException for any context that is not a BaseActivity; onClick
        // relies on mActivity for both navigation and the role check.
        mActivity = (BaseActivity) context;
        initview();
    }


    private void initview() {
        View rootview = View.inflate(mContext, R.layout.item_materital_house_header_view, this);
        // The setOnClickListener calls below use the annotated button fields, so this injection
        // has to run right after inflation and before them.
        InjectUtility.initInjectedView(this, rootview);
        bt_1on1_course.setOnClickListener(this);
        bt_minicourse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_1on1_course:
                // The role is read at click time rather than at construction, so the choice
                // follows whatever isStudent returns when the button is tapped.
                if (mActivity.isStudent())
                    StudentMyCourseActivity.openThis(mActivity);
                else
                    NativeMyCourseActivty.openThis(mActivity);
                break;
            case R.id.bt_minicourse:
                MiniCourseActivity.openThis(mActivity);
                break;
        }
    }
}
