/*
 * Simple profile page that shows the user's avatar and name from SPUtil and refreshes them when an
 * EventInformationUpadate arrives on the global event bus. The fragment registers with the bus in
 * afterView and unregisters in onDetach. Clicks go to onClick.
 */
package com.elberel.saylan.ui.fragment.mainpage;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.event.EventInformationUpadate;
import com.elberel.saylan.common.manager.EventBusManager;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.LanguageUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.webapp.CommonWebappActivity;
import com.elberel.saylan.ui.widget.RoundImageView;
import static com.elberel.saylan.netbusiness.NetUrlConstant.Url_about_us;
import static com.elberel.saylan.netbusiness.NetUrlConstant.Url_about_us_en;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

public class MineFragment extends BaseFragment implements View.OnClickListener{

    @ViewInject(id = R.id.riv_profile_image)
    private RoundImageView riv_profile_image;
    @ViewInject(id = R.id.tv_user_name)
    private TextView tv_user_name;
    @ViewInject(id = R.id.rl_profile_parent)
    private RelativeLayout rl_profile_parent;
    @ViewInject(id = R.id.tv_personal_info)
    private TextView tv_personal_info;
    @ViewInject(id = R.id.tv_setting)
    private TextView tv_setting;
    @ViewInject(id = R.id.tv_feedback)
    private TextView tv_feedback;
    @ViewInject(id = R.id.tv_version)
    private TextView tv_version;
    @ViewInject(id = R.id.rl_check_version)
    private RelativeLayout rl_check_version;
    @ViewInject(id = R.id.tv_aboutus)
    private TextView tv_aboutus;
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return View.inflate(getActivity(), R.layout.fragment_mine,null);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        super.afterView(view, savedInstanceState);
        initView();
        initEvent();
    }

    private void initView() {
        // Clears the toolbar's own title, navigation icon and overflow icon, so only the custom
        // tv_title text shows.
        toolbar.setOverflowIcon(null);//清掉溢出按钮
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        tv_title.setText(getString(R.string.tx_mine));
        // The avatar URL is Url_Base plus "/dir/face/" plus the id stored under USER36ID.
        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + SPUtil.getInstance().getStringValueByKey("USER36ID"), riv_profile_image, ImageLoaderUtil.getAvatarDisplayOptions());
        tv_user_name.setText(SPUtil.getInstance().getStringValueByKey("USER_NAME"));
    }

    private void initEvent() {
        // The isRegistered check stops a second registration if afterView runs again while the
        // fragment is still attached.
        if (!EventBusManager.getInstance().getGlobaEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getGlobaEventBus().register(this);
        }
        rl_profile_parent.setOnClickListener(this);
        tv_personal_info.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);
        rl_check_version.setOnClickListener(this);
        tv_aboutus.setOnClickListener(this);
    }

    /**
     * Handles the profile update event. When both flags are set, only the username is refreshed,
     * because the checks are an if/else chain.
     */
    public void onEventMainThread(EventInformationUpadate event) {
        if(event.updateUsername){
            tv_user_name.setText(SPUtil.getInstance().getStringValueByKey("USER_NAME"));
        }else if(event.updateProfile){
            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + SPUtil.getInstance().getStringValueByKey("USER36ID"), riv_profile_image, ImageLoaderUtil.getAvatarDisplayOptions());
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_aboutus:
                // Only the about-us row has a handler, and it opens the about-us page. The other
                // rows are registered but do nothing.
                CommonWebappActivity.openThis(mActivity, LanguageUtil.isChinese() ? Url_about_us : Url_about_us_en,
                        getString(R.string.about_us), null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Balances the registration made in initEvent.
        EventBusManager.getInstance().getGlobaEventBus().unregister(this);
    }
}
