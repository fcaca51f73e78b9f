/*
 * Lets the user pick one grade from radio buttons built from a string-array resource. The grade
 * passed in the IDENTITY_GRADE extra is checked in advance. Leaving through either the toolbar
 * navigation or the back button returns newgrade under the same key with RESULT_OK.
 */
package com.elberel.saylan.ui.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.ViewInject;

public class IdentityGradeActivity extends BaseActivity {
	/**
	 * Holds the grade of the button checked most recently. It is also set when initGrades
	 * preselects the incoming grade. It stays null only if nothing matched and the user checks
	 * nothing.
	 */
	public String newgrade;
	public static final String IDENTITY_GRADE = "identity_grade";
	@ViewInject(id=R.id.radiogroup_grade_parent)
	private RadioGroup radiogroup_grade_parent;
	@ViewInject(id = R.id.toolbar)
	private Toolbar toolbar;

	/**
	 * The single button checked at present, so that checking a different one can uncheck it by
	 * hand.
	 */
	private RadioButton lastRadioButton;

	@ViewInject(id = R.id.tv_title)
	private TextView tv_title;

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_identity_grade;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		String grade = getIntent().getStringExtra(IDENTITY_GRADE);
		initGrades(grade);
	}

	private void initView(){
		toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra(IDENTITY_GRADE, newgrade);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		toolbar.setOverflowIcon(null);
		tv_title.setText(getString(R.string.tx_grade));
	}
	/**
	 * 初始化年级单选框
	 */
	private void initGrades(String oldgrade){
		String[]grades = getResources().getStringArray(R.array.identity_grades);
		for(String grade : grades){
			// The RadioGroup is passed as the parent so the layout params are resolved, but the
			// button is not attached. It is added explicitly after its checked state is set.
			RadioButton btn_grade_radio = (RadioButton) LayoutInflater.from(this).inflate(R.layout.activity_identity_grade_radio ,radiogroup_grade_parent,false);
			btn_grade_radio.setText(grade);
			btn_grade_radio.setOnCheckedChangeListener(new OnGradeRadioCheckedListener(grade));
			// The listener is already in place, so this preselection also sets newgrade and
			// lastRadioButton.
			if (grade.equals(oldgrade)) {
				btn_grade_radio.setChecked(true);
			}
			radiogroup_grade_parent.addView(btn_grade_radio);
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		intent.putExtra(IDENTITY_GRADE, newgrade);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private class OnGradeRadioCheckedListener implements CompoundButton.OnCheckedChangeListener{
		private String grade;

		public OnGradeRadioCheckedListener(String grade) {
			this.grade = grade;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Calling setChecked(false) on the previous button fires this listener with false, and
			// that call is ignored. Only a button becoming checked updates the state.
			if (isChecked) {
				newgrade = grade;
				if (lastRadioButton != null) {
					lastRadioButton.setChecked(false);
				}
				lastRadioButton = (RadioButton)buttonView;
			}
		}

	}

}
