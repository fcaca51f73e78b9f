/*
 * Course detail page that reads no arguments. It loads a poster from a fixed file name and the
 * avatar of the logged-in user, and the toolbar back button finishes the host activity. Tapping
 * tv_change only shows a fixed toast message.
 */
package com.elberel.saylan.ui.fragment.oneonone;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RoundImageView;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/***
 *@class com.elberel.saylan.ui.fragment.oneonone.CourseOrdereChangeFragment
 *@description 课程跨时段或课程已结束或已预约的提示页面
 */
public class CourseOrdereChangeFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_change)
    private TextView tv_change;
    @ViewInject(id = R.id.riv_profile)
    private RoundImageView riv_profile;
    @ViewInject(id = R.id.iv_poster)
    private ImageView iv_poster;
    @ViewInject(id = R.id.tv_course_title)
    private TextView tv_course_title;
    @ViewInject(id = R.id.tv_course_duration)
    private TextView tv_course_duration;
    @ViewInject(id = R.id.tv_course_price)
    private TextView tv_course_price;
    @ViewInject(id = R.id.tv_course_introduce)
    private TextView tv_course_introduce;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_course_ordered, null);
    }

    @Override
    protected void afterView(View target, Bundle savedInstanceState) {

        // Same toolbar setup as the other course pages: the course detail title and a back action
        // that finishes the activity.
        initToolbar(toolbar, tv_title, getString(R.string.tx_course_detail), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        // The poster file name is fixed in code and uses round-corner display options, unlike the
        // material options used on the other course pages.
        ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + "0cvbshuschra.jpg", iv_poster, ImageLoaderUtil.getRoundCornerOptions());
        // The avatar comes from the stored "USERID" of the current user, converted with
        // get36idFromId, not from a course entity.
        ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(SPUtil.getInstance().getIntValueByKey("USERID")), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        tv_change.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change:
                // Shows a fixed message and does not navigate anywhere.
                mActivity.showToast("跳转时间预约界面，待完成");
                break;
        }

    }
}
