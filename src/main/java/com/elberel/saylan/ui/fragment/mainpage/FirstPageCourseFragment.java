/*
 * Hosts a three-tab pager of course lists, one FirstPageCourseChildFragment per tab, each
 * configured with a different status code through its arguments. afterView attaches CourseAdapter
 * to the ViewPager, binds the tab strip to it and then styles the tabs. CourseAdapter creates each
 * child fragment the first time its position is requested and keeps it in an outer field. Later
 * calls for the same position return that same instance.
 */
package com.elberel.saylan.ui.fragment.mainpage;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.elberel.saylan.R;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.ViewPagerTabLayout;

public class FirstPageCourseFragment extends BaseFragment {
    public static final String TAG = FirstPageCourseFragment.class.getSimpleName();

    private CourseAdapter adapter;
    /**
     * Argument key under which each child fragment reads its status filter.
     */
    public static final String TAG_SATUSE = "TAG_SATUSE";
    @ViewInject(id = R.id.tab_layout)
    private ViewPagerTabLayout tab_layout;

    @ViewInject(id = R.id.vp_container)
    private ViewPager vp_container;

    /**
     * Child fragments cached by CourseAdapter.getItem; each is created once and then reused.
     */
    private FirstPageCourseChildFragment allFragment,payedFragment,finishedFragment;


    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_frist_page_course, null);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        adapter = new CourseAdapter(getChildFragmentManager());
        vp_container.setAdapter(adapter);
        // With three pages, a limit of 2 keeps both other pages alive from whichever tab is
        // selected, so no child page is destroyed when switching tabs.
        vp_container.setOffscreenPageLimit(2);
        tab_layout.setViewPager(vp_container);
        setTabsValue();
    }

    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tab_layout.setShouldExpand(true);
        // 设置Tab底部线的高度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Dimensions are converted to pixels for the current screen; e.g. at a density of 2.0 the
        // 4 dp indicator becomes 8 px and 15 sp text becomes 30 px, while the 0 dp underline stays
        // 0 px, which hides it.
        tab_layout.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        // 设置Tab Indicator的高度
        tab_layout.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // 设置Tab标题文字的大小
        tab_layout.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, dm));
        // 设置Tab文字和Indicator的颜色
        tab_layout.setTextColorResource(R.color.color_red_f66969);
        tab_layout.setIndicatorColorResource(R.color.color_red_f66969);
        // 设置选中Tab文字的颜色
        tab_layout.setSelectedTextColorResource(R.color.color_white_pure);
        tab_layout.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    private class CourseAdapter extends FragmentPagerAdapter {
        /**
         * The titles fix the tab count and order; positions 0, 1 and 2 map to status 0, 20 and 40
         * in getItem.
         */
        private String[] titles = {"All", "Payed", "Finished"};

        public CourseAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only positions 0 to 2 are valid; any other index throws
            // ArrayIndexOutOfBoundsException.
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Any position outside 0 to 2 falls through to default and returns null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if(allFragment ==null){
                        allFragment = new FirstPageCourseChildFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt(TAG_SATUSE,0);
                        allFragment.setArguments(bundle);
                    }
                    fragment = allFragment;
                    break;
                case 1:
                    if(payedFragment==null){
                        payedFragment = new FirstPageCourseChildFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt(TAG_SATUSE,20);
                        payedFragment.setArguments(bundle);
                    }
                    fragment = payedFragment;
                    break;
                case 2:
                    if(finishedFragment==null){
                        finishedFragment = new FirstPageCourseChildFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt(TAG_SATUSE,40);
                        finishedFragment.setArguments(bundle);
                    }
                    fragment = finishedFragment;
                    break;

                default:
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

    }

}
