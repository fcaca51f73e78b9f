/*
 * Hosts the app's three main tabs: a home page picked by whether the stored user is a student or a
 * teacher, a ranking list, and a personal page. onCreate checks the version, sets the shared user
 * agent, builds a fresh fragment list, shows tab 0 and then wires the tab bar. Tab click indices
 * map one-to-one onto the fragment list order. A tab's fragment is added on its first visit and
 * afterwards only shown or hidden, with currentFragment tracking the one on screen. Back needs two
 * presses within two seconds to exit the app.
 */
package com.elberel.saylan.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.manager.AppManager;
import com.elberel.saylan.common.manager.VersionManager;
import com.elberel.saylan.common.utils.AppInfoUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.SystemUtility;
import com.elberel.saylan.netbusiness.NetUrlConstant;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.fragment.mainpage.FirstPageStudentFragment;
import com.elberel.saylan.ui.fragment.mainpage.FirstPageTeacherFragment;
import com.elberel.saylan.ui.fragment.mainpage.MineStudentFragment;
import com.elberel.saylan.ui.fragment.mainpage.RankListFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.tabbar.CommomTabBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    @ViewInject(id = R.id.tabbar_common)
    public CommomTabBar tabbar_common;

    private List<BaseFragment> fragmentList;

    /**
     * Index of the tab shown at creation; it is not saved in the state bundle, so a recreated
     * activity also starts at 0 from the field default.
     */
    private int currentIndex;
    /**
     * The fragment on screen; setNowFragment hides it before replacing it, so the previous tab is
     * hidden whenever another is shown.
     */
    private BaseFragment currentFragment;
    /**
     * Set by the first back press and cleared by a timer two seconds later; a back press while it
     * is true exits the app.
     */
    private Boolean isExit = false;

    public static void openThis(BaseActivity mActiviy) {
        Intent intent = new Intent(mActiviy, MainActivity.class);
        mActiviy.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检查版本
        VersionManager.getInstance().checkVersion(this, false);

        // set user agent
        NetUrlConstant.User_Agent = AppInfoUtil.getInstance().appInfo(
                SystemUtility.getScreenPx(this)).trim().toLowerCase();

        if (savedInstanceState == null) {
            currentIndex = 0;
        } else {
            // Fragments restored into the container are removed, since getFragmentList creates
            // new ones.
            for (Object restored : getSupportFragmentManager().getFragments()) {
                // Only BaseFragment instances attached to fl_container are removed; other restored
                // fragments stay in place.
                if (restored instanceof BaseFragment
                        && ((BaseFragment) restored).getId() == R.id.fl_container) {
                    getSupportFragmentManager().beginTransaction()
                            .remove((BaseFragment) restored).commit();
                }
            }
        }

        // Must run before showCurrentFragment and init, which both read fragmentList.
        getFragmentList();
        showCurrentFragment(currentIndex);
        init();
    }

    /**
     * 初始化fragment
     */
    private List<BaseFragment> getFragmentList() {
        // An existing list is cleared so repeat calls replace the fragments rather than append
        // them; the order is home, ranking, personal, matching tab indices 0, 1 and 2.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        } else {
            fragmentList.clear();
        }

        // The role is read once here, so the first tab follows the role stored at the time the
        // list is built.
        if (SPUtil.getInstance().isStudent()) {
            fragmentList.add(new FirstPageStudentFragment());
        } else {
            fragmentList.add(new FirstPageTeacherFragment());
        }
        fragmentList.add(new RankListFragment());
        fragmentList.add(new MineStudentFragment());
        return fragmentList;
    }

    private void init() {
        if (fragmentList == null || fragmentList.size() == 0)
            return;

        // Each click records an analytics event named for the tab, then shows the fragment at the
        // same index.
        tabbar_common.setOnTabClickListener(new CommomTabBar.OnTabClickListener() {
            @Override
            public void onClick(int index) {
                switch (index) {
                    case 0:
                        MobclickAgent.onEvent(MainActivity.this, "click_follow_say");
                        break;
                    case 1:
                        MobclickAgent.onEvent(MainActivity.this, "click_rank_list");
                        break;
                    case 2:
                        MobclickAgent.onEvent(MainActivity.this, "click_me");
                        break;
                    default:
                        break;
                }
                MainActivity.this.showCurrentFragment(index);
            }
        });
        // Tabs are added after the listener is set, in the same order as fragmentList.
        addTabBars();
    }

    /**
     * 展示当前的fragment
     */
    @SuppressLint("NewApi")
    public void showCurrentFragment(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to 2, since the list holds
        // exactly three fragments.
        BaseFragment baseFragment = fragmentList.get(index);
        if (baseFragment != null) {
            // On the first visit the fragment is added to fl_container; later visits only show it,
            // keeping its state. A fragment that is already visible gets no transaction and
            // currentFragment is left unchanged.
            if (!baseFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, baseFragment)
                        .commit();
                setNowFragment(baseFragment);
            } else {
                if (baseFragment.isHidden() || !baseFragment.isVisible()) {
                    getSupportFragmentManager().beginTransaction().show(baseFragment).commit();
                    setNowFragment(baseFragment);
                }
            }
            // Runs on every path, including when the fragment was already showing.
            baseFragment.setUserVisibleHint(true);
        }
    }

    @SuppressLint("NewApi")
    private void setNowFragment(BaseFragment fragment) {
        // Example: switching from tab 0 to tab 1 hides the tab 0 fragment here, then records tab 1
        // as current.
        if (currentFragment != null) {
            hideFragment(currentFragment);
        }
        this.currentFragment = fragment;
    }

    @SuppressLint("NewApi")
    private void hideFragment(BaseFragment fragment) {
        // Uses commitAllowingStateLoss, unlike the add and show transactions, so hiding does not
        // throw if the state has already been saved.
        getSupportFragmentManager().beginTransaction().hide(fragment)
                .commitAllowingStateLoss();
        fragment.setUserVisibleHint(false);
    }

    private void addTabBars() {

        addTab(
                R.mipmap.ic_tab_home_disable,
                R.mipmap.ic_tab_home_able,
                getString(R.string.tx_home),
                Color.parseColor("#cdcdcd"),
                Color.parseColor("#00cdff"));

        addTab(
                R.mipmap.ic_tab_ranking_disable,
                R.mipmap.ic_tab_ranking_able,
                getString(R.string.tx_rank),
                Color.parseColor("#cdcdcd"),
                Color.parseColor("#00cdff"));

        addTab(
                R.mipmap.ic_tab_me_disable,
                R.mipmap.ic_tab_me_able,
                getString(R.string.tx_mine),
                Color.parseColor("#cdcdcd"),
                Color.parseColor("#00cdff"));
    }

    private void addTab(int imgId, int highLightImgId, String content, int normalFontColor, int highlightFontColor) {
        // Skips adding tabs when there are no fragments, so the bar offers no index without a
        // fragment.
        if (fragmentList == null || fragmentList.size() == 0)
            return;
        tabbar_common.addTab(imgId, highLightImgId, content, normalFontColor, highlightFontColor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases VersionManager resources and cancels network requests made with this activity.
        VersionManager.getInstance().releaseRam();
        NetUtil.getInstance().cancelRequest(this);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes only this activity; it always goes through the double-press exit
        // check.
        click2Exit();
    }

    private void click2Exit() {

        if (!isExit) {
            isExit = true;
            showToast(BaseApp.getGlobleContext().getString(R.string.tx_click_exit));
            // The Timer clears the flag on its own background thread after 2000 ms; a second press
            // inside that window exits.
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {

                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            // Exits the whole app through AppManager rather than finishing only this activity.
            AppManager.getAppManager().AppExit();
        }
    }

}
