/*
 * Shows a student's view of one course and chooses the page from the student's purchase status.
 * onCreate registers with the global event bus and starts two requests in order: first the course
 * detail, stored in mOtoCourseEntity, then the status for this course and the stored user id.
 * handleStatusData compares that status with ids kept in string resources and puts the buy, pay,
 * order or finished page into fl_container. While the activity is registered, a CourseStatusEvent
 * with jump2Pay set switches to the pay page, and onDestroy unregisters.
 */
package com.elberel.saylan.ui.activity.oneonone;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elberel.saylan.R;
import com.elberel.saylan.common.event.CourseStatusEvent;
import com.elberel.saylan.common.manager.EventBusManager;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.model.oto.OtoCourseStatusEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.fragment.oneonone.CourseBuyFragment;
import com.elberel.saylan.ui.fragment.oneonone.CourseFinishedFragment;
import com.elberel.saylan.ui.fragment.oneonone.CourseOrderFragment;
import com.elberel.saylan.ui.fragment.oneonone.CoursePayFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;

/**
 * 学生课程详情页面， 根据状态的不同，显示不同的布局，状态的判断是通过购买状态判断的
 * <p/>
 * 1. 未购买     --》 课程购买界面
 * 2. 未支付     --》 支付界面
 * 3. 已预约     --》 预约详情
 * 4. 培训完结   --》 评价界面
 */
public class CourseDetailStudentActivity extends BaseActivity {

    /**
     * 购买状态
     */
    public static final String COURSE_STATUS_BUYED = "COURSE_STATUS_BUYED";
    public static final String COURSE_STATUS_NO_BUY = "COURSE_STATUS_NO_BUY";
    /**
     * Private key, written only by the two openThis methods and read back in onCreate.
     */
    private static final String TAG_COURSEID = "TAG_COURSEID";
    public static final String TAG_COURSE_STATUS = "TAG_COURSE_STATUS";
    public static final String TAG_COURSE_ENTITY = "TAG_COURSE_ENTITY";
    /**
     * handleStatusData reads this extra for the order page, where it is 0 if the one-argument
     * openThis was used; the pay page takes its id from the status reply instead.
     */
    public static final String TAG_PURCHASEID = "TAG_PURCHASEID";

    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;

    /**
     * Set before the status request starts, so every page chosen from the status has a course
     * entity to pass on.
     */
    private OtoCourseEntity mOtoCourseEntity;
    private int mCourseId;

    /**
     * @param mActivity
     * @param courseid
     * @param purchaseid 预约id，可能为空，此时传入为0
     */
    public static void openThis(BaseActivity mActivity, int courseid, int purchaseid) {
        Intent intent = new Intent(mActivity, CourseDetailStudentActivity.class);
        intent.putExtra(TAG_COURSEID, courseid);
        intent.putExtra(TAG_PURCHASEID, purchaseid);
        mActivity.startActivity(intent);
    }

    /**
     * Leaves TAG_PURCHASEID unset, so handleStatusData later passes 0 to the order page.
     */
    public static void openThis(BaseActivity mActivity, int courseid) {
        Intent intent = new Intent(mActivity, CourseDetailStudentActivity.class);
        intent.putExtra(TAG_COURSEID, courseid);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_course_detail_student;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 when the extra is missing; the request still runs with that id.
        mCourseId = getIntent().getIntExtra(TAG_COURSEID, 0);
        // Registered before any request is made, so events can switch the page from the start;
        // onDestroy undoes this.
        EventBusManager.getInstance().getGlobaEventBus().register(this);
        layout_content.showLoading();
        requestCourseDetail();
    }

    private void requestCourseDetail() {
        // A header error shows a toast and the error state, and a null body shows the error state;
        // only a non-null course leads on to the status request.
        OneononeNetManager.requestCourseDetail(this, mCourseId, new ResponseHandler<OtoCourseEntity>() {
            @Override
            public void onSuccess(OtoCourseEntity data, HeaderException e) {
                if (e != null) {
                    CourseDetailStudentActivity.this.showToast(e.getErrorMsg());
                    layout_content.showError();
                } else if (data != null) {
                    mOtoCourseEntity = data;
                    queryCourseStatus();
                } else {
                    layout_content.showError();
                }
            }

            @Override
            public void onFailue() {
                CourseDetailStudentActivity.this.layout_content.showNonet();
            }
        });
    }

    private void queryCourseStatus() {
        // The user id is read through SPUtil under the key USERID. The handler is typed Object,
        // and the success path below casts the body to String.
        OneononeNetManager.queryCourseStatus(this, mCourseId, SPUtil.getInstance().getIntValueByKey("USERID"), new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object obj, HeaderException e) {
                if (e != null) {
                    CourseDetailStudentActivity.this.showToast(e.getErrorMsg());
                    layout_content.showError();
                } else if (obj != null) {
                    // The body is parsed as a JSON object and mapped whole onto
                    // OtoCourseStatusEntity with the shared Gson instance.
                    String data = (String) obj;
                    JsonObject topLevel = new JsonParser().parse(data).getAsJsonObject();
                    OtoCourseStatusEntity otoCourseStatusEntity = GsonUtil.getInstance().getGson().fromJson(topLevel, OtoCourseStatusEntity.class);
                    handleStatusData(otoCourseStatusEntity);
                } else {
                    layout_content.showError();
                }
            }

            @Override
            public void onFailue() {
                CourseDetailStudentActivity.this.layout_content.showNonet();
            }
        });
    }

    private void handleStatusData(OtoCourseStatusEntity otoCourseStatusEntity) {

        // Status ids live in string resources. Each one is trimmed and, when its comparison is
        // reached, parsed with Integer.parseInt, which throws NumberFormatException unless the
        // resource holds a plain integer.
        String statusNoBuy = getString(R.string.status_no_buy).trim();
        String statusNoPay = getString(R.string.status_no_pay).trim();
        String statusPayFail = getString(R.string.status_pay_fail).trim();
        String statusNoOrdered = getString(R.string.status_no_ordered).trim();
        String statusOrdered = getString(R.string.status_ordered).trim();
        String statusOrderedCancle = getString(R.string.status_ordered_cancle).trim();
        String statusOrderedNoChange = getString(R.string.status_ordered_no_change).trim();
        int statusNoBuyId = Integer.parseInt(statusNoBuy);


        // Checks run in order and the first match wins; every branch commits its page and then
        // shows content.
        if (statusNoBuyId == otoCourseStatusEntity.status) {
            CourseBuyFragment contentFragment = new CourseBuyFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(TAG_COURSE_ENTITY, mOtoCourseEntity);
            contentFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, contentFragment).commit();
            layout_content.showContent();
        } else if (Integer.parseInt(statusNoPay) == otoCourseStatusEntity.status || Integer.parseInt(statusPayFail) == otoCourseStatusEntity.status) {//显示支付的界面
            CoursePayFragment contentFragment = new CoursePayFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(TAG_COURSE_ENTITY, mOtoCourseEntity);
            // the unpaid purchase, which the pay button pays
            bundle.putInt(TAG_PURCHASEID, otoCourseStatusEntity.purchaseid);
            contentFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, contentFragment).commit();
            layout_content.showContent();
        } else if (Integer.parseInt(statusNoOrdered) == otoCourseStatusEntity.status ||
                Integer.parseInt(statusOrdered) == otoCourseStatusEntity.status ||
                Integer.parseInt(statusOrderedCancle) == otoCourseStatusEntity.status ||
                Integer.parseInt(statusOrderedNoChange) == otoCourseStatusEntity.status) {//显示预约详情界面，可能出现无预约，这是购买后的直接显示
            // Any of the four order statuses opens the order page. Its purchase id comes from the
            // launch intent, not the status reply, and is 0 when openThis was called without one.
            CourseOrderFragment contentFragment = new CourseOrderFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(TAG_COURSE_ENTITY, mOtoCourseEntity);
            bundle.putInt(TAG_PURCHASEID, getIntent().getIntExtra(TAG_PURCHASEID, 0));
            contentFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, contentFragment).commit();
            layout_content.showContent();
        } else {//显示评价界面
            CourseFinishedFragment contentFragment = new CourseFinishedFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, contentFragment).commit();
            layout_content.showContent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, events posted on the global bus no longer reach this destroyed activity.
        EventBusManager.getInstance().getGlobaEventBus().unregister(this);
    }

    /**
     * Called for each CourseStatusEvent delivered while the activity is registered. An event with
     * jump2Pay false changes nothing; one with it set replaces the current page with the pay page,
     * passing only the cached course entity.
     */
    public void onEventMainThread(CourseStatusEvent event) {
        if (event.jump2Pay) {
            CoursePayFragment contentFragment = new CoursePayFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(TAG_COURSE_ENTITY, mOtoCourseEntity);
            contentFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, contentFragment).commit();
        }
    }
}
