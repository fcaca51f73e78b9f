package com.elberel.saylan.ui.fragment.oneonone;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.model.oto.OtoCourseInfoEntity;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.oneonone.CourseDetailNativeActivity;
import com.elberel.saylan.ui.dialog.CourseListConfirmDialog;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;

import java.text.DecimalFormat;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 申请课程: a teacher applies to teach a course from a course template. Created by
 * CourseDetailNativeActivity with either the template (TAG_COURSE_INFO), which can be applied for,
 * or a course already applied for (TAG_COURSE_ENTITY, status 10), which waits for review.
 */
public class CourseApplyFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;

    @ViewInject(id = R.id.iv_poster)
    private ImageView iv_poster;
    @ViewInject(id = R.id.tv_course_title)
    private TextView tv_course_title;
    @ViewInject(id = R.id.tv_course_duration)
    private TextView tv_course_duration;
    @ViewInject(id = R.id.tv_course_price)
    private TextView tv_course_price;
    @ViewInject(id = R.id.tv_course_introduce)
    private TextView tv_course_introduce;

    @ViewInject(id = R.id.bt_apply)
    private Button bt_apply;

    /**
     * The template shown; with TAG_COURSE_ENTITY it is the applied course's otoCourseInfo.
     */
    private OtoCourseInfoEntity mOtoCourseInfoEntity;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_course_apply, null);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        initToolbar(toolbar, tv_title, getString(R.string.tx_course_detail), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        // The keys are the activity's constants; only one of the two arguments is set.
        OtoCourseEntity otoCourseEntity = getArguments().getParcelable(CourseDetailNativeActivity.TAG_COURSE_ENTITY);
        // Only an applied course carries a course entity; its template is in otoCourseInfo, so
        // both modes fill the page from the same fields below.
        if (otoCourseEntity != null) {
            mOtoCourseInfoEntity = otoCourseEntity.otoCourseInfo;
        } else {
            mOtoCourseInfoEntity = getArguments().getParcelable(CourseDetailNativeActivity.TAG_COURSE_INFO);
        }

        // With neither argument the views keep their layout defaults.
        if (mOtoCourseInfoEntity != null) {
            ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + mOtoCourseInfoEntity.poster, iv_poster,
                    ImageLoaderUtil.getMaterialDisplayOptions());
            // The duration is divided as integers and truncates: 1800 seconds shows 30, and 90
            // seconds shows 1. A price of 1999 shows ￥19.99.
            tv_course_title.setText(mOtoCourseInfoEntity.enname);
            // duration is in seconds, shown in minutes
            tv_course_duration.setText(getString(R.string.tx_duration_minutes, mOtoCourseInfoEntity.duration / 60L));
            // price is in cents
            tv_course_price.setText("￥" + new DecimalFormat("#0.00").format(mOtoCourseInfoEntity.price / 100.0));
            tv_course_introduce.setText(mOtoCourseInfoEntity.encontent);
        }

        if (otoCourseEntity != null) {
            // Already applied (status 10): the course waits for review and cannot be applied again.
            showApplied();
        } else {
            // Only the template mode gets a listener. In the applied mode the button is disabled
            // and has none.
            bt_apply.setOnClickListener(this);
        }
    }

    /**
     * The button stays disabled for the life of this page, so a second apply cannot start from
     * here.
     */
    private void showApplied() {
        bt_apply.setText(R.string.oneonone_course_applied);
        bt_apply.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_apply:
                // A new dialog on each tap. Its confirm listener is set in code, not in the
                // arguments.
                ApplyConfirmDialog dialog = new ApplyConfirmDialog();
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This runs after the dialog has dismissed itself; see
                        // ApplyConfirmDialog.onClick.
                        apply();
                    }
                });
                // CourseListConfirmDialog is a framework DialogFragment.
                dialog.show(mActivity.getFragmentManager(), "CourseListConfirmDialog");
                break;
        }
    }

    /**
     * Creates the teacher's course from the template; it then waits for review.
     */
    private void apply() {
        // Each callback hides the spinner again, so every end of the request clears it.
        mActivity.showLoading(true);
        OneononeNetManager.createOtoCourse(mActivity, mOtoCourseInfoEntity.courseinfoid, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException e) {
                mActivity.showLoading(false);
                // A header error wins over any data. With neither, only the spinner is hidden and
                // the page stays open.
                if (e != null) {
                    mActivity.showToast(e.getErrorMsg());
                } else if (data != null) {
                    mActivity.showToast(getString(R.string.oneonone_course_apply_success));
                    // On success the page is closed rather than switched to the applied state.
                    mActivity.finish();
                }
            }

            @Override
            public void onFailue() {
                mActivity.showLoading(false);
                mActivity.showToast(getString(R.string.tx_net_exception));
            }
        });
    }

    /**
     * CourseListConfirmDialog whose confirm button closes the dialog and runs the listener; the
     * base dialog only toasts on confirm. After a restore the listener is gone and confirm just
     * closes it.
     */
    public static class ApplyConfirmDialog extends CourseListConfirmDialog {

        private View.OnClickListener mOnConfirmListener;

        public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
            mOnConfirmListener = onConfirmListener;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bt_confirm) {
                // The dialog closes first in every case, so confirm ends it even when no listener
                // is set.
                dismiss();
                if (mOnConfirmListener != null) {
                    mOnConfirmListener.onClick(v);
                }
            } else {
                // Every other button keeps the base dialog's handling.
                super.onClick(v);
            }
        }
    }
}
