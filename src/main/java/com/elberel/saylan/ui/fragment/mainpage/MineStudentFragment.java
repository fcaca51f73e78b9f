/*
 * "Mine" page that builds a pull-to-zoom scroll view from a zoom, a header and a content layout,
 * fills in the profile, and sends each row's click to a screen or web page. Most injected fields
 * live in the header or content layouts, so they are set only by the InjectUtility calls in
 * afterView. Profile changes arrive through the global event bus between afterView and onDetach.
 */
package com.elberel.saylan.ui.fragment.mainpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.event.EventInformationUpadate;
import com.elberel.saylan.common.manager.EventBusManager;
import com.elberel.saylan.common.manager.VersionManager;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.LanguageUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.SystemUtility;
import com.elberel.saylan.ui.activity.me.PersonalInformationActivity;
import com.elberel.saylan.ui.activity.me.SettingActivity;
import com.elberel.saylan.ui.activity.oneonone.CallRecordActivity;
import com.elberel.saylan.ui.activity.oneonone.NativeMyCourseActivty;
import com.elberel.saylan.ui.activity.oneonone.StudentMyCourseActivity;
import com.elberel.saylan.ui.activity.oneonone.WalletActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageActivity;
import com.elberel.saylan.ui.activity.ranking.PersonalPageNativeAcitivity;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.webapp.CommonWebappActivity;
import com.elberel.saylan.ui.widget.RoundImageView;
import com.elberel.saylan.ui.widget.pulltozoom.PullToZoomScrollViewEx;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class MineStudentFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Only some of these fields come from the root view. The rest are bound later from the header
	 * and content views.
	 */
	@ViewInject(id = R.id.sclVi_pull2Zoom)
	private PullToZoomScrollViewEx sclVi_pull2Zoom;
	@ViewInject(id = R.id.riv_profile)
	private RoundImageView riv_profile;
	@ViewInject(id = R.id.tv_username)
	private TextView tv_username;
	@ViewInject(id = R.id.tv_school_name)
	private TextView tv_school_name;
	@ViewInject(id = R.id.tv_version_name)
	private TextView tv_version_name;
	@ViewInject(id = R.id.ll_personal_profile)
	private LinearLayout ll_personal_profile;
	@ViewInject(id = R.id.ll_my_wallet)
	private LinearLayout ll_my_wallet;
	@ViewInject(id = R.id.ll_my_course)
	private LinearLayout ll_my_course;
	@ViewInject(id = R.id.ll_call_record)
	private LinearLayout ll_call_record;
	@ViewInject(id = R.id.ll_setting)
	private LinearLayout ll_setting;
	@ViewInject(id = R.id.ll_feedback)
	private LinearLayout ll_feedback;
	/**
	 * The field name differs from its id, rl_check_version, which is the value onClick switches
	 * on.
	 */
	@ViewInject(id = R.id.rl_check_version)
	private RelativeLayout ll_check_version;
	@ViewInject(id = R.id.ll_about_us)
	private LinearLayout ll_about_us;
	@Override
	protected View initRootView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_mine_student, null);
		return view;
	}


	@Override
	protected void afterView(View view, Bundle savedInstanceState) {
		// Each layout is inflated separately. The injection runs before initView, which needs the
		// header's views.
		sclVi_pull2Zoom.setZoomView(View.inflate(mActivity, R.layout.item_mine_zoom_view, null));
		View headerView = View.inflate(mActivity, R.layout.item_mine_header_view, null);
		// Binds the @ViewInject fields whose ids are in the header layout.
		InjectUtility.initInjectedView(this, headerView);
		View contentView = View.inflate(mActivity, R.layout.item_mine_content_student, null);
		InjectUtility.initInjectedView(this, contentView);
		sclVi_pull2Zoom.setHeaderView(headerView);
		sclVi_pull2Zoom.setScrollContentView(contentView);
		initView();
		initEvent();
	}

	private void initView() {
		ImageLoaderUtil.displayImage(Url_Base + "/dir/face/"+ SPUtil.getInstance().getStringValueByKey("USER36ID"), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
		tv_username.setText(SPUtil.getInstance().getStringValueByKey("USER_NAME"));
		// The version label shows the installed app's version name rather than a stored value.
		tv_version_name.setText(SystemUtility.getVersionName(BaseApp.getGlobleContext())); //获取当前版本
		// The school name comes from SPUtil like the user name. It is not refreshed by the update
		// event.
		tv_school_name.setText(SPUtil.getInstance().getStringValueByKey("SCHOOL_NAME"));
	}

	private void initEvent() {
		// Registered here and unregistered in onDetach. If afterView runs again while the fragment
		// is still attached, the existing registration is kept.
		if (!EventBusManager.getInstance().getGlobaEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getGlobaEventBus().register(this);
		}
		ll_personal_profile.setOnClickListener(this);
		ll_my_wallet.setOnClickListener(this);
		ll_my_course.setOnClickListener(this);
		ll_call_record.setOnClickListener(this);
		ll_setting.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		ll_check_version.setOnClickListener(this);
		ll_about_us.setOnClickListener(this);
		riv_profile.setOnClickListener(this);
	}

	/**
	 * The username takes priority. With both flags set, only the name is updated.
	 */
	public void onEventMainThread(EventInformationUpadate event) {
		if (event.updateUsername) {
			tv_username.setText(SPUtil.getInstance().getStringValueByKey("USER_NAME"));
		} else if (event.updateProfile) {
			ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + SPUtil.getInstance().getStringValueByKey("USER36ID"), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		EventBusManager.getInstance().getGlobaEventBus().unregister(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both branches open the user's personal page with the stored USERID. The target
			// activity depends on mActivity.isStudent().
			case R.id.riv_profile:
				//判断老师还是学生
				if (mActivity.isStudent()) {
					PersonalPageActivity.openThis(mActivity, SPUtil.getInstance().getIntValueByKey("USERID"));
				} else{
					PersonalPageNativeAcitivity.openThis(mActivity, SPUtil.getInstance().getIntValueByKey("USERID").intValue());
				}
				break;
			case R.id.rl_check_version://检查更新
				VersionManager.getInstance().checkVersion(mActivity, true);
				break;
			case R.id.ll_personal_profile://个人信息
				PersonalInformationActivity.openThis(mActivity, SPUtil.getInstance().getIntValueByKey("USERID"));
				break;
			case R.id.ll_my_wallet://我的钱包
				WalletActivity.openThis(mActivity);
				break;
			case R.id.ll_my_course://我的课程
				if (mActivity.isStudent()) {  //判断学生还是老师
                    StudentMyCourseActivity.openThis(mActivity);
                } else{  //老师
					NativeMyCourseActivty.openThis(mActivity);
				}
				break;
			case R.id.ll_call_record://通话记录
				CallRecordActivity.openThis(mActivity);
				break;
			case R.id.ll_setting://设置
				SettingActivity.openThis(mActivity);
				break;
			case R.id.ll_feedback://投诉与建议
				// The feedback page path is chosen by language: "/user/complain.html" or
				// "/en/user/complain.html" under Url_Base.
				if (LanguageUtil.isChinese()) {
					CommonWebappActivity.openThis(mActivity, Url_Base + "/user/complain.html", getString(R.string.tx_feedback), null);
				} else {
					CommonWebappActivity.openThis(mActivity, Url_Base + "/en/user/complain.html", getString(R.string.tx_feedback), null);
				}
				break;
			case R.id.ll_about_us://关于我们
				// The about page is picked the same way: "/static/about.html" or
				// "/en/static/about.html".
				if (LanguageUtil.isChinese()) {
					CommonWebappActivity.openThis(mActivity, Url_Base + "/static/about.html", getString(R.string.about_us), null);
				} else {
					CommonWebappActivity.openThis(mActivity, Url_Base + "/en/static/about.html", getString(R.string.about_us), null);
				}
				break;
			default:
				break;
		}
	}
}
