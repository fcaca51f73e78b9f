/*
 * Chooses which course detail page to show and hosts it in fl_container. If the intent holds a
 * course info entity, the apply page opens at once with it. Otherwise the status and course id
 * from the intent are kept, the course is fetched, and handleData picks a page by status. The
 * fetched course is stored in mOtoCourseEntity before handleData runs, and each page handleData
 * opens receives it in its arguments under TAG_COURSE_ENTITY.
 */
package com.elberel.saylan.ui.activity.oneonone;

import android.content.Intent;
import android.os.Bundle;

import com.elberel.saylan.R;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.model.oto.OtoCourseInfoEntity;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.fragment.oneonone.CourseApplyFragment;
import com.elberel.saylan.ui.fragment.oneonone.CourseBuyerListFragment;
import com.elberel.saylan.ui.fragment.oneonone.CourseReapplyFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;

public class CourseDetailNativeActivity extends BaseActivity {

    /**
     * Intent and argument keys: TAG_COURSE_INFO carries the entity from the first openThis, and
     * TAG_COURSE_STATUS and TAG_COURSEID carry the ints from the second.
     */
    public static final String TAG_COURSE_STATUS = "TAG_COURSE_STATUS";
    public static final String TAG_COURSEID = "TAG_COURSEID";
    public static final String TAG_COURSEINFOID = "TAG_COURSEINFOID";
    public static final String TAG_COURSE_INFO = "TAG_COURSE_INFO";
    public static final String TAG_COURSE_ENTITY = "TAG_COURSE_ENTITY";

    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;

    /**
     * Status from the intent, 0 when absent; handleData compares it with 10 and 30.
     */
    private int mCourseStus;
    private int mCourseId;
    private OtoCourseInfoEntity mOtoCourseInfoEntity;
    private OtoCourseEntity mOtoCourseEntity;

    /**
     * Skips the network step: onCreate finds the entity and opens the apply page directly.
     */
    public static void openThis(BaseActivity mActivity, OtoCourseInfoEntity otoCourseInfoEntity) {
        Intent intent = new Intent(mActivity, CourseDetailNativeActivity.class);
        intent.putExtra(TAG_COURSE_INFO, otoCourseInfoEntity);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_course_detail_native;
    }

    /**
     * Takes the fetch path; the status given here decides which page opens once the course
     * arrives.
     */
    public static void openThis(BaseActivity mActivity, int courseStatus, int courseid) {
        Intent intent = new Intent(mActivity, CourseDetailNativeActivity.class);
        intent.putExtra(TAG_COURSE_STATUS, courseStatus);
        intent.putExtra(TAG_COURSEID, courseid);
        mActivity.startActivity(intent);
    }

    /**
     * Sets no extras, so onCreate reads status 0 and course id 0 and requests course 0; a
     * successful reply then leads to the buyer list page.
     */
    public static void openThis(BaseActivity mActivity) {
        Intent intent = new Intent(mActivity, CourseDetailNativeActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null here, which both of the other openThis forms produce, selects the fetch path.
        mOtoCourseInfoEntity = getIntent().getParcelableExtra(TAG_COURSE_INFO);
        //1.若courseInfo不为空，之间跳转到提交页面
        if (mOtoCourseInfoEntity == null) {
            mCourseStus = getIntent().getIntExtra(TAG_COURSE_STATUS, 0);
            mCourseId = getIntent().getIntExtra(TAG_COURSEID, 0);
            // Loading stays until handleData shows content, or until the request shows the error
            // or no-network state.
            layout_content.showLoading();
            //2.获取course，然后根据状态跳转到指定的页面
            requestData();
        } else {
            // On this path the entity goes under TAG_COURSE_INFO rather than TAG_COURSE_ENTITY, so
            // the apply page receives its data under a different key than when handleData opens
            // it.
            CourseApplyFragment contentFragment = new CourseApplyFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(TAG_COURSE_INFO, mOtoCourseInfoEntity);
            contentFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, contentFragment).commit();
        }
    }

    private void requestData() {
        // Three outcomes: a header error shows a toast and the error state, a null body shows the
        // error state, and only a non-null course reaches handleData.
        OneononeNetManager.requestCourseDetail(this, mCourseId, new ResponseHandler<OtoCourseEntity>() {
            @Override
            public void onSuccess(OtoCourseEntity data, HeaderException e) {
                if (e != null) {
                    CourseDetailNativeActivity.this.showToast(e.getErrorMsg());
                    layout_content.showError();
                } else if (data != null) {
                    // Stored first because handleData puts this field into the page arguments.
                    mOtoCourseEntity = data;
                    handleData();
                } else {
                    layout_content.showError();
                }
            }

            @Override
            public void onFailue() {
                CourseDetailNativeActivity.this.layout_content.showNonet();
            }
        });
    }

    private void handleData() {
        // Status 10 opens the apply page, 30 opens the reapply page, and any other value, for
        // example 0 or 20, opens the buyer list.
        if (mCourseStus == 10) {
            CourseApplyFragment contentFragment = new CourseApplyFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(TAG_COURSE_ENTITY, mOtoCourseEntity);
            contentFragment.setArguments(bundle);
            // Fragments replace what fl_container holds, so a screen recreated after a rotation
            // shows one page, not the restored one under a new one.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, contentFragment).commit();
        } else if (mCourseStus == 30) {
            CourseReapplyFragment contentFragment = new CourseReapplyFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(TAG_COURSE_ENTITY, mOtoCourseEntity);
            contentFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, contentFragment).commit();
        } else {
            CourseBuyerListFragment contentFragment = new CourseBuyerListFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(TAG_COURSE_ENTITY, mOtoCourseEntity);
            contentFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, contentFragment).commit();
        }
        // Runs after whichever commit was chosen, replacing the loading state.
        layout_content.showContent();
    }

}
