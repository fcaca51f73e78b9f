/*
 * Reads the numeric user id from the intent, converts it to the 36 id that every request uses, and
 * loads the user detail. Each successful load fills the header and tab counts, then either checks
 * the record tab (first load) or rebuilds the fragment of the tab already checked.
 * beforeTabSelected saves the previous strip index, a tab handler sets the new one and shows its
 * fragment, and afterTabSelected records currentCheckedId and animates the strip. The tab
 * fragments report through onCompleteRefresh and onLoadingError, which end the pull-to-refresh and
 * show or hide the load-more text; loadMore advances the current fragment's page and asks it for
 * that page.
 */
package com.elberel.saylan.ui.activity.ranking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.user.UserDetail;
import com.elberel.saylan.netbusiness.RankingNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.fragment.ranking.IPersonalPageFragmentListener;
import com.elberel.saylan.ui.fragment.ranking.PersonalStudentLevelFragment;
import com.elberel.saylan.ui.fragment.ranking.PersonalStudentRecordFragment;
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

import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 个人主页: a user's header (from /pipes/user/userdetail/) over PersonalTabView and the tab
 * fragments. A student gets record / learn level tabs; a user with a teach level (e.g. the author
 * of a mini course) gets record / weike / medal tabs. Pull down reloads; the "load more" text asks
 * the current tab for its next page while it reports that more remain.
 */
public class PersonalPageActivity extends BaseActivity implements IPersonalPageFragmentListener,
        PersonalTabView.CheckedChanged, BaseContentLayout.OnRetryCallback, View.OnClickListener {

    /**
     * Intent extra key for the numeric user id; onCreate reads it back with a default of 0.
     */
    private static final String TAG_USERID = "TAG_USERID";

    /**
     * Used by PersonalStudentLevelFragment through the host; its methods are static.
     */
    public RankingNetManager netApi = new RankingNetManager();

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
    @ViewInject(id = R.id.tv_honor)
    private TextView tv_honor;
    @ViewInject(id = R.id.personal_tab)
    private PersonalTabView personal_tab;
    @ViewInject(id = R.id.tv_load_more)
    private TextView tv_load_more;

    /**
     * Numeric id from the intent; user36id is derived from it once and is what the detail request,
     * the avatar URL and every tab fragment use.
     */
    private int userid;
    private String user36id;
    /**
     * Null until the first successful detail response and replaced on each refresh; the tab
     * handlers read its username, and the first tab is checked from showUserDetail, after it is
     * set.
     */
    private UserDetail userDetail;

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
     * 0 record, 1 weike or learn level, 2 medal; beforeTabSelected copies it into oldTabIndex
     * before a tab handler sets the new value.
     */
    private int newTabIndex;

    /**
     * Callers without an Activity (header widgets) need a new task.
     */
    public static void openThis(Context context, int userid) {
        Intent intent = new Intent(context, PersonalPageActivity.class);
        intent.putExtra(TAG_USERID, userid);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK makes
        // startActivity throw, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_personal_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which is still converted and requested.
        userid = getIntent().getIntExtra(TAG_USERID, 0);
        user36id = StringUtil.get36idFromId(userid);

        initToolbar(toolbar, tv_title, getString(R.string.personal_page_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must be set before any tab gets checked
        personal_tab.setCheckedChanged(this);
        tv_load_more.setOnClickListener(this);
        // checkCanDoRefresh lets the pull start only when the content can't scroll up any further;
        // a refresh just re-requests the detail, and the success path then rebuilds the current
        // tab, whose fragment ends the pull through onCompleteRefresh or onLoadingError.
        fl_ptr.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestUserDetail();
            }
        });

        layout_content.setOnRetryCallback(this);
        // The content stays behind the loading view until the first detail arrives; OnRetry
        // repeats this step from the error or no-net view.
        layout_content.showLoading();
        requestUserDetail();
    }

    /**
     * Both failure branches end the pull here, because no fragment is created to report back; the
     * success branch leaves that to the tab fragment that showUserDetail creates or checks.
     */
    private void requestUserDetail() {
        RankingNetManager.getUserDetail(this, user36id, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException e) {
                if (e != null) {
                    showToast(e.getErrorMsg());
                    fl_ptr.refreshComplete();
                    layout_content.showError();
                } else {
                    // For this call the data arrives as a UserDetail, hence the cast from Object.
                    userDetail = (UserDetail) data;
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
        tv_title.setText(userDetail.username);
        // The avatar is fetched by URL from the base address, "/dir/face/" and the 36 id, not from
        // a field of the detail.
        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + user36id, riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        tv_username.setText(userDetail.username);
        tv_honor.setText(userDetail.getHonor());

        personal_tab.setStripLineWidth(userDetail);
        // Teacher pages show the teach* counts; other pages hide the weike tab with its separator
        // and show the study* counts.
        if (isTeacherPage()) {
            personal_tab.setTabRecordNum("" + userDetail.teachorals);
            personal_tab.setTabWeikeNum("" + userDetail.teachcourses);
            personal_tab.setTabMedalNum("" + userDetail.teachlauds);
        } else {
            // A student has no weike tab
            personal_tab.findViewById(R.id.tab_weike).setVisibility(View.GONE);
            personal_tab.findViewById(R.id.view_separate).setVisibility(View.GONE);
            personal_tab.setTabRecordNum("" + userDetail.studyorals);
            personal_tab.setTabLearnLevelNum("" + userDetail.studylevel);
        }

        // First load checks the record tab; a refresh shows the current tab again (checking the
        // checked tab would not fire).
        if (currentCheckedId == 0) {
            personal_tab.setChooseTabRecord();
        } else if (currentCheckedId == R.id.tab_record) {
            showRecordTab();
        } else if (currentCheckedId == R.id.tab_weike) {
            showFragment(PersonalTeacherWeikeFragment.create(user36id, userDetail.username, this));
        } else if (currentCheckedId == R.id.tab_medal) {
            showFragment(PersonalTeacherMedalFragment.create(user36id, this));
        } else if (currentCheckedId == R.id.tab_learn_level) {
            showFragment(PersonalStudentLevelFragment.create(user36id, this));
        }
    }

    private boolean isTeacherPage() {
        // teachlevel is a boxed Integer, so null is checked first; null or 0 gives the student
        // tabs, while e.g. 2 gives record / weike / medal.
        return userDetail.teachlevel != null && userDetail.teachlevel > 0;
    }

    private void showRecordTab() {
        if (isTeacherPage()) {
            showFragment(PersonalTeacherRecodFragment.create(user36id, userDetail.username, this));
        } else {
            showFragment(PersonalStudentRecordFragment.create(user36id, this));
        }
    }

    /**
     * Each tab gets a new fragment: they append to their columns and keep no state to reset.
     */
    private void showFragment(Fragment fragment) {
        // Hidden until the new fragment reports through onCompleteRefresh whether more pages
        // remain.
        tv_load_more.setVisibility(View.GONE);
        currentFragment = fragment;
        // Network callbacks can land after onSaveInstanceState, where a plain commit() would throw
        // IllegalStateException; commitAllowingStateLoss accepts that this change may be lost
        // instead.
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
        showRecordTab();
    }

    @Override
    public void tabWeikeSelected(int checkedId) {
        newTabIndex = 1;
        showFragment(PersonalTeacherWeikeFragment.create(user36id, userDetail.username, this));
    }

    @Override
    public void tabMedalSelected(int checkedId) {
        newTabIndex = 2;
        showFragment(PersonalTeacherMedalFragment.create(user36id, this));
    }

    @Override
    public void tabLearnLevelSelected(int checkedId) {
        // Shares index 1 with weike: a student page hides the weike tab, leaving record and learn
        // level as its tabs.
        newTabIndex = 1;
        showFragment(PersonalStudentLevelFragment.create(user36id, this));
    }

    @Override
    public void afterTabSelected(RadioGroup group, int checkedId) {
        // tabRecordSelected compares against this value. Trace on first load: currentCheckedId is
        // 0, the first tab_record report shows the record fragment and this stores tab_record; a
        // repeat report then equals it and returns early.
        currentCheckedId = checkedId;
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
            case R.id.tv_load_more:
                loadMore();
                break;
        }
    }

    /**
     * Asks the current tab for its next page; the level tab has a single page.
     */
    private void loadMore() {
        // Hidden before the request so it can't be tapped again until the fragment reports back.
        tv_load_more.setVisibility(View.GONE);
        if (currentFragment instanceof PersonalStudentRecordFragment) {
            PersonalStudentRecordFragment fragment = (PersonalStudentRecordFragment) currentFragment;
            // The prefix increment updates the fragment's own page field before the call, e.g.
            // page 1 becomes 2 and page 2 is requested; the next tap asks for 3.
            fragment.requestData(++fragment.page);
        } else if (currentFragment instanceof PersonalTeacherRecodFragment) {
            PersonalTeacherRecodFragment fragment = (PersonalTeacherRecodFragment) currentFragment;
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
        layout_content.showLoading();
        requestUserDetail();
    }
}
