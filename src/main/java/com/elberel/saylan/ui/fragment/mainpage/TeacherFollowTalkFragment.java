/*
 * Hosts the three tabbed pages of the teacher follow-say screen, each a
 * TeacherFollowTalkChildFragment created with a different request type. afterView gives the
 * ViewPager an adapter built on the child fragment manager, binds the tab strip to that pager,
 * then styles the strip. The adapter builds each child lazily and keeps it in a field, so a
 * position always maps to the same instance, with its type set before the child's view is made.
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

/** 跟我说界面 */
public class TeacherFollowTalkFragment extends BaseFragment {
	public static final String TAG = TeacherFollowTalkFragment.class.getSimpleName();
	@ViewInject(id = R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(id = R.id.tab_layout)
	private ViewPagerTabLayout tab_layout;

	private TeacherFollowTalkAdapter adapter;
	private TeacherFollowTalkChildFragment unevaluatedFragment;
	private TeacherFollowTalkChildFragment evaluatedFragment;
	private TeacherFollowTalkChildFragment allFragment;

	@Override
	protected View initRootView(LayoutInflater inflater) {
		return View.inflate(mActivity, R.layout.fragment_teacher_follow_talk, null);
	}

	@Override
	protected void afterView(View view, Bundle savedInstanceState) {


		// The child fragment manager is used because the pages live inside this fragment.
		adapter = new TeacherFollowTalkAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		// With three pages, a limit of 2 keeps every page attached from any position, so no child
		// is torn down when tabs change.
		viewPager.setOffscreenPageLimit(2);
		// Bound after setAdapter, so the pager already has its three pages when the strip reads
		// it.
		tab_layout.setViewPager(viewPager);
		setTabsValue();
	}

	private void setTabsValue(){

		tab_layout.setShouldExpand(true);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// applyDimension converts dp and sp into pixels for this display; 0 dp gives no underline,
		// and 4 dp at density 2.0 gives an 8-pixel indicator, truncated by the int cast.
		tab_layout.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		tab_layout.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// At a scaled density of 2.0, 15 sp becomes 30 pixels.
		tab_layout.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, dm));
		tab_layout.setTextColorResource(R.color.color_red_f66969);
		tab_layout.setIndicatorColorResource(R.color.color_red_f66969);
		tab_layout.setSelectedTextColorResource(R.color.color_white_pure);
		tab_layout.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
	}

	private class TeacherFollowTalkAdapter extends FragmentPagerAdapter {

		/**
		 * Tab labels; their count is getCount, so positions run from 0 to 2.
		 */
		private String[] titles = new String[]{ "Unevaluated", "Evaluated","All" }; //标题

		public TeacherFollowTalkAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0: //Unevaluated页签
                // Each page is built once and cached. The values 10, 20 and 30 go to setType
                // before the pager adds the child, so its first request uses them.
                if(unevaluatedFragment == null){
                    unevaluatedFragment = new TeacherFollowTalkChildFragment();
                    unevaluatedFragment.setType(10);
                }
                fragment = unevaluatedFragment;
				break;
			case 1: //Evaluated页签
                if(evaluatedFragment == null){
                    evaluatedFragment = new TeacherFollowTalkChildFragment();
                    evaluatedFragment.setType(20);
                }
                fragment = evaluatedFragment;
                break;
            case 2: //All页签
                if(allFragment == null){
                    allFragment = new TeacherFollowTalkChildFragment();
                    allFragment.setType(30);
                }
                fragment = allFragment;
                break;
			// Not reached, since getCount limits positions to the three titles.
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
