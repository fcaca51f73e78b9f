/*
 * Ranking page with two tabs that swap a best-teacher and an active-student child fragment. An
 * underline half the screen wide slides between them. Each tab's position index is read from its
 * radio button's tag, so no pixel geometry needs to be measured.
 */
package com.elberel.saylan.ui.fragment.mainpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.fragment.ranking.ActiveStudentFragment;
import com.elberel.saylan.ui.fragment.ranking.BestTeacherFragment;
import com.elberel.saylan.ui.inject.ViewInject;

/**
 * 排行榜Fragment
 */
public class RankListFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener {

	@ViewInject(id = R.id.tv_title)
	private TextView tv_title;
	@ViewInject(id = R.id.view_strip_line)
	private View view_strip_line;
	@ViewInject(id = R.id.rb_teacher)
	private RadioButton rb_teacher;
	@ViewInject(id = R.id.rg_parent)
	private RadioGroup rg_parent;

	/**
	 * 0 means no tab has been chosen yet. It stops the underline animating on the default
	 * selection.
	 */
	private int lastClickTabId;//上次选中的item
	private Fragment contentFragment;//中间fragment

	@Override
	protected View initRootView(LayoutInflater inflater) {
		return View.inflate(getActivity(), R.layout.fragment_rank, null);
	}

	@Override
	protected void afterView(View view, Bundle savedInstanceState) {
		initView();
	}

	private void initView() {
		tv_title.setText(mActivity.getString(R.string.tx_rank));
		// 设置条纹线的宽度为屏幕宽度的一半

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_strip_line
				.getLayoutParams();
		// At half the screen width, each tab spans one underline width, so a tab at position p
		// starts at p times that width.
		lp.width = this.getResources().getDisplayMetrics().widthPixels / 2;
		view_strip_line.setLayoutParams(lp);
		rg_parent.setOnCheckedChangeListener(this);
		// The listener is already set, so this loads BestTeacherFragment as the default view.
		rb_teacher.setChecked(true);

	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Hides the current child, then shows the cached fragment for the tab or adds a new one
		// with its tag.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if(contentFragment!=null){
			transaction.hide(contentFragment);
		}
		switch (checkedId) {
			case R.id.rb_student:
				contentFragment = getChildFragmentManager().findFragmentByTag(ActiveStudentFragment.TAG);
				if(contentFragment==null){
					contentFragment = new ActiveStudentFragment();
					transaction.add(R.id.fl_container, contentFragment,ActiveStudentFragment.TAG).commit();
				}else{
					transaction.show(contentFragment).commit();
				}
				break;
			case R.id.rb_teacher:
				contentFragment = getChildFragmentManager().findFragmentByTag(BestTeacherFragment.TAG);
				if(contentFragment==null){
					contentFragment = new BestTeacherFragment();
					transaction.add(R.id.fl_container, contentFragment,BestTeacherFragment.TAG).commit();
				}else{
					transaction.show(contentFragment).commit();
				}

				break;

			default:
				break;
		}
		// The tags must be strings holding integers, or Integer.valueOf fails. For example, tags
		// "0" and "1" with a 540 px underline slide it from 0 to 540 px.
		if(lastClickTabId!=0&&lastClickTabId!=checkedId){
			animStripLine(Integer.valueOf((String)group.findViewById(lastClickTabId).getTag()),Integer.valueOf((String)group.findViewById(checkedId).getTag()));
		}
		lastClickTabId=checkedId;
	}

	/**
	 * 底部条移动动画
	 *
	 * @param oldPos
	 *            上一个页面的位置
	 * @param newPos
	 *            当前页面的为止
	 */
	private void animStripLine(int oldPos, int newPos) {
		// The measured width is the half-screen width set in initView, once layout has run.
		int stripWidth = view_strip_line.getMeasuredWidth();

		android.view.animation.TranslateAnimation animation = new TranslateAnimation(
				oldPos * stripWidth, newPos * stripWidth, 0f, 0f);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(400);
		animation.setFillAfter(true);
		view_strip_line.startAnimation(animation);
	}
}
