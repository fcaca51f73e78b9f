/*
 * Shows the details of one course passed in through the fragment arguments and lets the user send
 * a reapply request for it. afterView reads the OtoCourseEntity, fills the poster, title,
 * duration, price and introduction from its otoCourseInfo, and loads the owner's avatar. It then
 * wires the avatar and the reapply button to onClick. onClick either opens the personal page for
 * the entity's userid or calls reapplay, which sends the courseid and closes the activity once the
 * server returns data. The entity kept in mOtoCourseEntity is read by all three steps.
 */
package com.elberel.saylan.ui.fragment.oneonone;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.ranking.PersonalPageNativeAcitivity;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.text.DecimalFormat;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 重新申请课程
 */
public class CourseReapplyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set once in afterView from the "TAG_COURSE_ENTITY" argument; onClick and reapplay read its
     * userid and courseid.
     */
    private OtoCourseEntity mOtoCourseEntity;
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;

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
    @ViewInject(id = R.id.riv_profile)
    private RoundImageView riv_profile;

    @ViewInject(id = R.id.bt_reapply)
    private Button bt_reapply;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_course_reapply, null);
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        initToolbar(toolbar, tv_title, getString(R.string.tx_course_detail), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        // The course fields and the avatar are filled only when this parcelable is present; the
        // click listeners below are attached either way.
        mOtoCourseEntity = getArguments().getParcelable("TAG_COURSE_ENTITY");
        if (mOtoCourseEntity != null) {
            if (mOtoCourseEntity.otoCourseInfo != null) {
                // The poster address is Url_Base, then /dir/poster/, then the poster value from
                // the course info.
                ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/"
                        + mOtoCourseEntity.otoCourseInfo.poster, iv_poster, ImageLoaderUtil.getMaterialDisplayOptions());
                tv_course_title.setText(mOtoCourseEntity.otoCourseInfo.enname);
                // duration is stored in seconds, shown in minutes
                tv_course_duration.setText(getString(R.string.tx_duration_minutes, mOtoCourseEntity.otoCourseInfo.duration / 60L));
                // DecimalFormat "#0.00" always prints two decimals and at least one integer digit,
                // so a quotient of 12.5 shows as ￥12.50 and 0.5 as ￥0.50.
                tv_course_price.setText("￥" + new DecimalFormat("#0.00").format(mOtoCourseEntity.otoCourseInfo.price / 100));
                tv_course_introduce.setText(mOtoCourseEntity.otoCourseInfo.encontent);
            }

            // The avatar address ends in the string StringUtil.get36idFromId returns for userid,
            // not the raw number; it is loaded even when otoCourseInfo is null.
            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/"
                    + StringUtil.get36idFromId(mOtoCourseEntity.userid), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        }

        riv_profile.setOnClickListener(this);
        bt_reapply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.riv_profile:
                PersonalPageNativeAcitivity.openThis(mActivity, mOtoCourseEntity.userid);
                break;
            case R.id.bt_reapply:
                reapplay();
                break;
        }
    }

    private void reapplay() {
        // A HeaderException shows its message and keeps the screen open. Non-null data shows the
        // success toast and finishes the activity. Null data with no exception does nothing. A
        // network failure only shows the generic network toast.
        OneononeNetManager.courseReapply(mActivity, mOtoCourseEntity.courseid, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException e) {
                if (e!=null){
                    mActivity.showToast(e.getErrorMsg());
                }else if (data!=null){
                    mActivity.showToast(getString(R.string.tx_reapply_sucees));
                    mActivity.finish();
                }
            }

            @Override
            public void onFailue() {
                mActivity.showToast(getString(R.string.tx_net_exception));
            }
        });
    }
}
