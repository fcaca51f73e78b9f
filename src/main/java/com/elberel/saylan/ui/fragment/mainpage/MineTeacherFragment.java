/*
 * Teacher profile page that only inflates fragment_mine_teacher. It binds no fields and sets no
 * listeners.
 */
package com.elberel.saylan.ui.fragment.mainpage;

import android.view.LayoutInflater;
import android.view.View;

import com.elberel.saylan.R;
import com.elberel.saylan.ui.fragment.base.BaseFragment;

public class MineTeacherFragment extends BaseFragment {
	@Override
	protected View initRootView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_mine_teacher, null);
		return view;
	}

}
