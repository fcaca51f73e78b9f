/*
 * Builds a native teacher's page from three requests started together. The user detail fills the
 * header and tab counts, and it alone drives the loading, error and no-net states, the end of a
 * failed pull and the first tab check. Two course lists each rebuild their own section, or hide it
 * when empty, from views that adapters produce and that are added by hand to LinearLayouts, each
 * with a click listener that opens the matching detail screen. The record / weike / medal tabs
 * work as on the other personal page: beforeTabSelected saves the old index, a handler shows a new
 * fragment, afterTabSelected stores the checked id and animates, and the fragments report back
 * through onCompleteRefresh or onLoadingError. Pull-to-refresh and retry both repeat all three
 * requests.
 */
package com.elberel.saylan.ui.activity.ranking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.minicourse.CourseRecordEntity;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.model.user.UserDetail;
import com.elberel.saylan.model.user.UserDetailEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.minicourse.MiniCourseDetailActivity;
import com.elberel.saylan.ui.activity.oneonone.CourseDetailNativeActivity;
import com.elberel.saylan.ui.activity.oneonone.CourseDetailStudentActivity;
import com.elberel.saylan.ui.activity.oneonone.NativeAllCourseActivity;
import com.elberel.saylan.ui.adapter.oneonone.NativePageCourseAdapter;
import com.elberel.saylan.ui.adapter.oneonone.NativePageMiniCourseAdapter;
import com.elberel.saylan.ui.dialog.TopicSelectDialog;
import com.elberel.saylan.ui.fragment.ranking.IPersonalPageFragmentListener;
import com.elberel.saylan.ui.fragment.ranking.PersonalTeacherMedalFragment;
import com.elberel.saylan.ui.fragment.ranking.PersonalTeacherRecodFragment;
import com.elberel.saylan.ui.fragment.ranking.PersonalTeacherWeikeFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.BaseContentLayout;
import com.elberel.saylan.ui.widget.PersonalTabView;
import com.elberel.saylan.ui.widget.RoundImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 外教个人主页: header (with a call button for students), the teacher's one-to-one courses and
 * mini courses, then the record / weike / medal tabs.
 */
public class PersonalPageNativeAcitivity extends BaseActivity implements IPersonalPageFragmentListener,
        PersonalTabView.CheckedChanged, BaseContentLayout.OnRetryCallback, View.OnClickListener {

    /**
     * Intent extra key for the numeric user id; onCreate reads it back with a default of 0.
     */
    private static final String TAG_USERID = "TAG_USERID";
    // How many courses and mini courses the page shows; the rest are behind "all courses"
    private static final int COURSE_SIZE = 3;
    /**
     * Passed as the count to the mini course request; each mini course item is then laid out at a
     * fixed width.
     */
    private static final int MINI_COURSE_SIZE = 10;

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.layout_content)
    private BaseContentLayout layout_content;
    @ViewInject(id = R.id.fl_ptr)
    private PtrClassicFrameLayout fl_ptr;
    @ViewInject(id = R.id.riv_profile)
    private RoundImageView riv_profile;
    @ViewInject(id = R.id.tv_username)
    private TextView tv_username;
    @ViewInject(id = R.id.tv_school_name)
    private TextView tv_school_name;
    @ViewInject(id = R.id.btn_call)
    private Button btn_call;
    @ViewInject(id = R.id.ll_course_parent)
    private LinearLayout ll_course_parent;
    @ViewInject(id = R.id.tv_all_course)
    private TextView tv_all_course;
    @ViewInject(id = R.id.ll_course)
    private LinearLayout ll_course;
    @ViewInject(id = R.id.ll_mini_course_parent)
    private LinearLayout ll_mini_course_parent;
    @ViewInject(id = R.id.ll_mini_course)
    private LinearLayout ll_mini_course;
    @ViewInject(id = R.id.personal_tab)
    private PersonalTabView personal_tab;
    @ViewInject(id = R.id.tv_load_more)
    private TextView tv_load_more;

    /**
     * The numeric id goes to the one-to-one course query and the all-courses screen; user36id,
     * derived from it, goes to the detail, the mini courses, the avatar and the tab fragments.
     */
    private int userid;
    private String user36id;
    /**
     * Null until the first successful detail response; showTopicSelectDialog checks for that,
     * since the call button is wired in onCreate before any data exists.
     */
    private UserDetailEntity userDetailEntity;

    /**
     * Both adapters only build row views for the LinearLayouts; they are never attached to a list
     * view.
     */
    private NativePageCourseAdapter courseAdapter;
    private NativePageMiniCourseAdapter miniCourseAdapter;

    /**
     * The fragment last passed to showFragment; loadMore picks the paging call by its runtime
     * type.
     */
    private Fragment currentFragment;
    /**
     * 0 until afterTabSelected first runs, which is how showUserDetail tells the first load from a
     * refresh.
     */
    private int currentCheckedId;
    // Tab positions for the strip animation
    private int oldTabIndex;
    /**
     * 0 record, 1 weike, 2 medal; beforeTabSelected copies it into oldTabIndex before a handler
     * sets the new value.
     */
    private int newTabIndex;

    /**
     * Takes an Activity as the launching context, so no new-task flag is added here.
     */
    public static void openThis(BaseActivity mActivity, int userid) {
        Intent intent = new Intent(mActivity, PersonalPageNativeAcitivity.class);
        intent.putExtra(TAG_USERID, userid);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_personal_page_native;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which is still converted and used in every request.
        userid = getIntent().getIntExtra(TAG_USERID, 0);
        user36id = StringUtil.get36idFromId(userid);

        initToolbar(toolbar, tv_title, getString(R.string.personal_page_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only a student can call a native teacher
        btn_call.setVisibility(isStudent() ? View.VISIBLE : View.GONE);
        btn_call.setOnClickListener(this);
        tv_all_course.setOnClickListener(this);
        tv_load_more.setOnClickListener(this);
        // Must be set before any tab gets checked
        personal_tab.setCheckedChanged(this);

        // Created once and refilled through setData on every refresh.
        courseAdapter = new NativePageCourseAdapter(this);
        miniCourseAdapter = new NativePageMiniCourseAdapter(this);

        // checkCanDoRefresh lets the pull start only when the content can't scroll up any further;
        // a refresh repeats all three requests.
        fl_ptr.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestData();
            }
        });

        layout_content.setOnRetryCallback(this);
        // Only the detail request moves the page out of loading; the course sections fill in
        // whenever their own responses arrive.
        layout_content.showLoading();
        requestData();
    }

    /**
     * The three requests run in no fixed order; only the detail one touches layout_content and the
     * pull header, while the course requests just toast on failure and keep their sections as they
     * were.
     */
    private void requestData() {
        requestUserDetail();
        requestCourses();
        requestMiniCourses();
    }

    private void requestUserDetail() {
        OneononeNetManager.requestUserDetail(this, user36id, new ResponseHandler<UserDetailEntity>() {
            @Override
            public void onSuccess(UserDetailEntity data, HeaderException e) {
                // Both failure branches end the pull here; on success a tab fragment ends it later
                // through onCompleteRefresh or onLoadingError.
                if (e != null) {
                    showToast(e.getErrorMsg());
                    fl_ptr.refreshComplete();
                    layout_content.showError();
                } else {
                    userDetailEntity = data;
                    layout_content.showContent();
                    showUserDetail();
                }
            }

            @Override
            public void onFailue() {
                fl_ptr.refreshComplete();
                layout_content.showNonet();
            }
        });
    }

    private void showUserDetail() {
        tv_title.setText(userDetailEntity.username);
        // The avatar is fetched by URL from the base address, "/dir/face/" and the 36 id.
        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + user36id, riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        tv_username.setText(userDetailEntity.username);
        // The school name is derived from the honor field by StringUtil.
        tv_school_name.setText(StringUtil.getSchoolName(userDetailEntity.honor));

        // The tab view sizes its strip from a UserDetail; only the teach level matters.
        UserDetail stripUser = new UserDetail();
        // Copied as the boxed value, so a null teach level stays null.
        stripUser.teachlevel = userDetailEntity.teachlevel;
        personal_tab.setStripLineWidth(stripUser);
        // This page always shows the teach* counts and the three teacher tabs, whatever the teach
        // level.
        personal_tab.setTabRecordNum("" + userDetailEntity.teachorals);
        personal_tab.setTabWeikeNum("" + userDetailEntity.teachcourses);
        personal_tab.setTabMedalNum("" + userDetailEntity.teachlauds);

        // First load checks the record tab; a refresh shows the current tab again (checking the
        // checked tab would not fire).
        if (currentCheckedId == 0) {
            personal_tab.setChooseTabRecord();
        } else if (currentCheckedId == R.id.tab_record) {
            showFragment(PersonalTeacherRecodFragment.create(user36id, userDetailEntity.username, this));
        } else if (currentCheckedId == R.id.tab_weike) {
            showFragment(PersonalTeacherWeikeFragment.create(user36id, userDetailEntity.username, this));
        } else if (currentCheckedId == R.id.tab_medal) {
            showFragment(PersonalTeacherMedalFragment.create(user36id, this));
        }
    }

    /**
     * The first few one-to-one courses of this teacher, any status, like the all-courses list.
     */
    private void requestCourses() {
        // Takes the numeric userid rather than the 36 id; COURSE_SIZE limits how many rows come
        // back.
        OneononeNetManager.queryOtoCourse(this, 0, 1, COURSE_SIZE, userid, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException e) {
                // A null body without an error leaves the section unchanged.
                if (e != null) {
                    showToast(e.getErrorMsg());
                } else if (data != null) {
                    // The body is a JSON string with an "empty" flag and a "rows" array; when
                    // empty is true, rows is not read, an empty list is passed on and the section
                    // is hidden.
                    JsonObject returnData = new JsonParser().parse((String) data).getAsJsonObject();
                    List<OtoCourseEntity> courses = new ArrayList<>();
                    if (!returnData.get("empty").getAsBoolean()) {
                        courses = GsonUtil.getInstance().getGson().fromJson(returnData.get("rows").getAsJsonArray(),
                                new TypeToken<ArrayList<OtoCourseEntity>>() {}.getType());
                    }
                    showCourses(courses);
                }
            }

            @Override
            public void onFailue() {
                showToast(R.string.tx_net_exception);
            }
        });
    }

    private void showCourses(List<OtoCourseEntity> courses) {
        // Old rows are cleared first so a refresh never adds them twice; getView gets no
        // convertView, so each row is a new view.
        courseAdapter.setData(courses);
        ll_course.removeAllViews();
        for (int i = 0; i < courseAdapter.getCount(); i++) {
            View item = courseAdapter.getView(i, null, ll_course);
            // Captured as a final per row, so each listener opens its own course.
            final OtoCourseEntity course = courseAdapter.getItem(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCourse(course);
                }
            });
            ll_course.addView(item);
        }
        // Hidden when the list is empty, e.g. after empty:true, and shown again when a later
        // refresh returns rows.
        ll_course_parent.setVisibility(courses.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Same as the all-courses list: students open the student detail, others the native one.
     */
    private void openCourse(OtoCourseEntity course) {
        if (isStudent()) {
            CourseDetailStudentActivity.openThis(this, course.courseid);
        } else {
            // The native detail also needs the course status.
            CourseDetailNativeActivity.openThis(this, course.status, course.courseid);
        }
    }

    private void requestMiniCourses() {
        // Unlike requestCourses this one is keyed by the 36 id.
        OneononeNetManager.requestMiniCourse(this, 1, MINI_COURSE_SIZE, user36id, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException e) {
                if (e != null) {
                    showToast(e.getErrorMsg());
                } else if (!TextUtils.isEmpty((String) data)) {
                    JsonObject returnData = new JsonParser().parse((String) data).getAsJsonObject();
                    List<CourseRecordEntity> miniCourses = new ArrayList<>();
                    if (!returnData.get("empty").getAsBoolean()) {
                        miniCourses = GsonUtil.getInstance().getGson().fromJson(returnData.get("rows").getAsJsonArray(),
                                new TypeToken<ArrayList<CourseRecordEntity>>() {}.getType());
                    }
                    showMiniCourses(miniCourses);
                }
            }

            @Override
            public void onFailue() {
                showToast(R.string.tx_net_exception);
            }
        });
    }

    private void showMiniCourses(List<CourseRecordEntity> miniCourses) {
        miniCourseAdapter.setData(miniCourses);
        ll_mini_course.removeAllViews();
        // Read once in pixels; each item is added with this fixed width and wrap-content height.
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.personal_mini_course_width);
        for (int i = 0; i < miniCourseAdapter.getCount(); i++) {
            View item = miniCourseAdapter.getView(i, null, ll_mini_course);
            final CourseRecordEntity miniCourse = miniCourseAdapter.getItem(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outer instance is named because plain this here is the click listener.
                    MiniCourseDetailActivity.openThis(PersonalPageNativeAcitivity.this, miniCourse.courseid);
                }
            });
            ll_mini_course.addView(item, new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ll_mini_course_parent.setVisibility(miniCourses.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Each tab gets a new fragment: they append to their columns and keep no state to reset.
     */
    private void showFragment(Fragment fragment) {
        // Hidden until the new fragment reports through onCompleteRefresh whether more pages
        // remain.
        tv_load_more.setVisibility(View.GONE);
        currentFragment = fragment;
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit() throws when a
        // network callback lands after onSaveInstanceState.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void beforeTabSelected(int checkedId) {
        // Keeps the index of the tab being left so afterTabSelected can animate from it.
        oldTabIndex = newTabIndex;
    }

    @Override
    public void tabRecordSelected(int checkedId) {
        // setChooseTabRecord's RadioGroup.check() reports the change twice; the second would
        // replace the new tab fragment while its request runs.
        if (checkedId == currentCheckedId) {
            return;
        }
        newTabIndex = 0;
        // The record tab here always gets the teacher record fragment; there is no student
        // variant.
        showFragment(PersonalTeacherRecodFragment.create(user36id, userDetailEntity.username, this));
    }

    @Override
    public void tabWeikeSelected(int checkedId) {
        newTabIndex = 1;
        showFragment(PersonalTeacherWeikeFragment.create(user36id, userDetailEntity.username, this));
    }

    @Override
    public void tabMedalSelected(int checkedId) {
        newTabIndex = 2;
        showFragment(PersonalTeacherMedalFragment.create(user36id, this));
    }

    @Override
    public void tabLearnLevelSelected(int checkedId) {
        // A teacher has no learn level tab
    }

    @Override
    public void afterTabSelected(RadioGroup group, int checkedId) {
        currentCheckedId = checkedId;
        // tabRecordSelected compares against this value: on first load the first tab_record report
        // sees 0 and shows the fragment, and a repeat report sees tab_record and returns early.
        personal_tab.animStripLine(oldTabIndex, newTabIndex);
    }

    /**
     * isSuccess true: the tab has shown everything, so no more pages are offered.
     */
    @Override
    public void onCompleteRefresh(boolean isSuccess, int delay) {
        // The pull header is hidden after delay milliseconds rather than at once.
        fl_ptr.postDelayed(new Runnable() {
            @Override
            public void run() {
                fl_ptr.refreshComplete();
            }
        }, delay);
        tv_load_more.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoadingError() {
        // Ends the pull at once and offers no further page after a failure.
        fl_ptr.refreshComplete();
        tv_load_more.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call:
                // The button is visible only to students, as set in onCreate.
                showTopicSelectDialog();
                break;
            case R.id.tv_all_course:
                // The all-courses screen is keyed by the numeric id, the same one requestCourses
                // sends.
                NativeAllCourseActivity.openThis(this, userid);
                break;
            case R.id.tv_load_more:
                loadMore();
                break;
        }
    }

    /**
     * The dialog lists the teacher's topics and starts the call once one is picked.
     */
    private void showTopicSelectDialog() {
        // The button is live before the detail arrives; until then a tap does nothing.
        if (userDetailEntity == null) {
            return;
        }
        TopicSelectDialog dialog = new TopicSelectDialog();
        Bundle args = new Bundle();
        // The whole detail entity is passed as a Parcelable argument under TAG_USERDETAIL.
        args.putParcelable("TAG_USERDETAIL", userDetailEntity);
        dialog.setArguments(args);
        // Shown through the framework FragmentManager, not the support one that holds the tab
        // fragments.
        dialog.show(getFragmentManager(), TopicSelectDialog.class.getName());
    }

    /**
     * Asks the current tab for its next page.
     */
    private void loadMore() {
        // Hidden before the request so it can't be tapped again until the fragment reports back.
        tv_load_more.setVisibility(View.GONE);
        if (currentFragment instanceof PersonalTeacherRecodFragment) {
            PersonalTeacherRecodFragment fragment = (PersonalTeacherRecodFragment) currentFragment;
            // The prefix increment updates the fragment's own page field before the call, e.g.
            // page 1 becomes 2 and page 2 is requested; a null currentFragment matches no branch,
            // so nothing is requested.
            fragment.requestData(++fragment.page);
        } else if (currentFragment instanceof PersonalTeacherWeikeFragment) {
            PersonalTeacherWeikeFragment fragment = (PersonalTeacherWeikeFragment) currentFragment;
            fragment.requestData(++fragment.page);
        } else if (currentFragment instanceof PersonalTeacherMedalFragment) {
            PersonalTeacherMedalFragment fragment = (PersonalTeacherMedalFragment) currentFragment;
            fragment.requestData(++fragment.page);
        }
    }

    @Override
    public void OnRetry() {
        // Retry from the error or no-net view reloads all three parts, not just the detail that
        // failed.
        layout_content.showLoading();
        requestData();
    }
}
