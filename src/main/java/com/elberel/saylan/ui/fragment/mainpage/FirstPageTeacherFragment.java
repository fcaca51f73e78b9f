/*
 * Teacher home page that swaps two child fragments under a pair of tab buttons and slides an
 * underline between the tabs. The toolbar's navigation icon also shows whether unread
 * notifications exist, which is read from SQLite. The DataBaseHelper lives from onCreate to
 * onDestroy. The db handle is opened in onStart or when the fragment is shown, and closed when it
 * is hidden. initView selects the lesson tab after the listener is set, so onCheckedChanged loads
 * the first child fragment.
 */
package com.elberel.saylan.ui.fragment.mainpage;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.DataBaseHelper;
import com.elberel.saylan.common.utils.DataBaseUtil;
import com.elberel.saylan.ui.activity.materialhouse.MaterialHouseActivity;
import com.elberel.saylan.ui.activity.message.NotificationActivity;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;

/**
 * 老师端首页
 *
 */
public class FirstPageTeacherFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	@ViewInject(id = R.id.rg_parent)
	private RadioGroup rg_parent;
	@ViewInject(id = R.id.toolbar)
	private Toolbar toolbar;
	@ViewInject(id = R.id.tv_titlebar_right)
	private TextView tv_titlebar_right;
	@ViewInject(id = R.id.view_strip_line)
	private View view_strip_line;

	@ViewInject(id = R.id.rb_lnr)
	private RadioButton rb_lnr;

	@ViewInject(id = R.id.rb_course)
	private RadioButton rb_course;

	/**
	 * Tab geometry is filled in by the posted runnables in initView once layout has run. It stays
	 * 0 until then, and animStripLine reads it.
	 */
	private int mLessonWidth,mCourseWidth;
	int mLessonleft,mLessonrRight;
	int mCourseLeft,mCourseRight;
	/**
	 * A value of 0 means no tab has been selected yet, and it stops the underline animating on the
	 * first, default selection.
	 */
	private int mLastTabId;
	/**
	 * Child fragment currently showing in fl_container. It is hidden at the start of each tab
	 * change.
	 */
	private Fragment mContentFragment;
	// 数据库
	private DataBaseHelper helper;
	private SQLiteDatabase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new DataBaseHelper(BaseApp.getGlobleContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The handle is closed before the helper that created it.
		if (db != null) {
			db.close();
			db = null;
		}
		helper.close();
		helper = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// An open handle is reused. It is null on the first start or after onHiddenChanged closed
		// it.
		if (db == null) {
			db = helper.getReadableDatabase();
		}
		// Picks the unread icon when DataBaseUtil finds a new notification in the opened database,
		// otherwise the read icon.
		if(DataBaseUtil.isHaveNewNotification(db)){
			toolbar.setNavigationIcon(R.drawable.follow_say_main_title_notification_unread);
		}else {
			toolbar.setNavigationIcon(R.drawable.follow_say_main_title_notification_read);
		}
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Show and hide do not pass through onStart, so the icon is refreshed here each time
			// the fragment becomes visible again.
			db = helper.getReadableDatabase();
			if(DataBaseUtil.isHaveNewNotification(db)){
				toolbar.setNavigationIcon(R.drawable.follow_say_main_title_notification_unread);
			}else {
				toolbar.setNavigationIcon(R.drawable.follow_say_main_title_notification_read);
			}
		} else {
			// While hidden, no database handle is held. onStart or the next show reopens it.
			if (db != null) {
				db.close();
				db = null;
			}
		}
	}

	@Override
	protected View initRootView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_first_page_teacher, null);
	}

	@Override
	protected void afterView(View view, Bundle savedInstanceState) {
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// 初始化toolbar
		toolbar.setNavigationIcon(R.drawable.follow_say_main_title_notification_read);
		// The navigation icon acts as the notification button.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 通知按钮的点击事件
				NotificationActivity.openThis(mActivity);
			}
		});
		toolbar.setOverflowIcon(null);
		// 设置banner栏右侧教材按钮文字
		tv_titlebar_right.setText(getString(R.string.material_house));
		// post runs after layout, so getLeft, getRight and the measured width are real rather than
		// 0. The underline starts at the width of the lesson tab.
		rb_lnr.post(new Runnable() {
			@Override
			public void run() {
				mLessonleft = rb_lnr.getLeft();
				mLessonrRight = rb_lnr.getRight();
				mLessonWidth = rb_lnr.getMeasuredWidth();
				ViewGroup.LayoutParams lp = view_strip_line.getLayoutParams();
				lp.width = mLessonWidth;
				view_strip_line.setLayoutParams(lp);
			}
		});
		// Only the course tab's geometry is recorded here. animStripLine reads it when moving to
		// or from this tab.
		rb_course.post(new Runnable() {
			@Override
			public void run() {
				mCourseLeft = rb_course.getLeft();
				mCourseRight = rb_course.getRight();
				mCourseWidth = rb_course.getMeasuredWidth();
			}
		});
		// The listener is set before setChecked, so checking the lesson tab calls onCheckedChanged
		// and adds TeacherFollowTalkFragment. mLastTabId is still 0, so nothing animates.
		rg_parent.setOnCheckedChangeListener(this);
		rb_lnr.setChecked(true);//默认选择lnr模块

		// 设置教材书屋点击事件
		tv_titlebar_right.setOnClickListener(this);
	}

	/**
	 * 条纹线平移动画
	 */
	private void animStripLine(boolean is2Course) {
		// The underline first takes the destination tab's width, then slides along X from one
		// tab's left edge to the other's over 500 ms with overshoot. For example, with lesson left
		// 0 and course left 360 it moves 0 to 360 px. setFillAfter keeps it at the end position.
		ViewGroup.LayoutParams lp = view_strip_line.getLayoutParams();
		TranslateAnimation animation;
		if (is2Course) {
			lp.width = mCourseWidth;
			animation = new TranslateAnimation(mLessonleft, mCourseLeft, 0f, 0f);
		} else {
			lp.width = mLessonWidth;
			animation = new TranslateAnimation(mCourseLeft, mLessonleft, 0f, 0f);
		}
		view_strip_line.setLayoutParams(lp);
		animation.setDuration(500);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setFillAfter(true);
		view_strip_line.startAnimation(animation);
	}

	/**
	 * 加载fragment，然后切换fragment
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One transaction per change: hide the current child, then show the tab's fragment found
		// by tag, or add it with that tag. Each tab fragment is therefore created once and reused.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (mContentFragment != null) {
			transaction.hide(mContentFragment);
		}
		switch (checkedId) {
			case R.id.rb_lnr:
				mContentFragment = getChildFragmentManager().findFragmentByTag(
						TeacherFollowTalkFragment.TAG);
				if (mContentFragment == null) {
					mContentFragment = new TeacherFollowTalkFragment();
					transaction.add(R.id.fl_container, mContentFragment,
							TeacherFollowTalkFragment.TAG).commit();
				} else {
					transaction.show(mContentFragment).commit();
				}
				// Animates only when moving from a different, already chosen tab.
				if(mLastTabId != 0 && mLastTabId != checkedId ){
					animStripLine(false);
				}
				break;

			case R.id.rb_course:
				mContentFragment = getChildFragmentManager().findFragmentByTag(FirstPageCourseFragment.TAG);
				if (mContentFragment == null) {
					mContentFragment = new FirstPageCourseFragment();
					transaction.add(R.id.fl_container, mContentFragment,
							FirstPageCourseFragment.TAG).commit();
				} else {
					transaction.show(mContentFragment).commit();
				}
				if(mLastTabId != 0 && mLastTabId != checkedId ){
					animStripLine(true);
				}
				break;

			default:
				break;
		}

		mLastTabId = checkedId;
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's right-hand text is handled. It opens the material house.
		switch (v.getId()) {
			case R.id.tv_titlebar_right:
				// 点击教材书屋
				MaterialHouseActivity.openThis(mActivity);
				break;
			default:
				break;
		}
	}
}
