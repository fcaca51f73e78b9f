/*
 * Course detail page for an unpaid purchase. It fills the poster, title, duration, price,
 * introduction and avatar views from the "TAG_COURSE_ENTITY" argument, and bt_pay runs payCourse
 * with the "TAG_PURCHASEID" argument. If payment succeeds, a CourseStatusEvent with jump2Pay set
 * is posted on the global event bus, so the reaction happens in whatever subscribes to it. If the
 * server reports an error, its message is shown, and one error code also opens PayActivity. A
 * loading indicator covers the request and is hidden on every callback path.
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
import com.elberel.saylan.common.event.CourseStatusEvent;
import com.elberel.saylan.common.manager.EventBusManager;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.oneonone.PayActivity;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.text.DecimalFormat;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/***
 *@class com.elberel.saylan.ui.fragment.oneonone.CoursePayFragment
 *@description 课程支付页面
 */
public class CoursePayFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_course_title)
    private TextView tv_course_title;
    @ViewInject(id = R.id.riv_profile)
    private RoundImageView riv_profile;
    @ViewInject(id = R.id.tv_course_duration)
    private TextView tv_course_duration;
    @ViewInject(id = R.id.tv_course_price)
    private TextView tv_course_price;
    @ViewInject(id = R.id.iv_poster)
    private ImageView iv_poster;
    @ViewInject(id = R.id.tv_course_introduce)
    private TextView tv_course_introduce;
    @ViewInject(id = R.id.bt_pay)
    private Button bt_pay;

    private OtoCourseEntity mOtoCourseEntity;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_course_pay, null);
    }

    @Override
    protected void afterView(View target, Bundle savedInstanceState) {
        initToolbar(toolbar, tv_title, getString(R.string.tx_course_detail), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        // The listener is set before the arguments are read, so the button works even if the
        // course entity is null.
        bt_pay.setOnClickListener(this);
        Bundle bundle = this.getArguments();
        mOtoCourseEntity = bundle.getParcelable("TAG_COURSE_ENTITY");
        if (mOtoCourseEntity != null) {
            if (mOtoCourseEntity.otoCourseInfo != null) {
                // The poster URL is the base URL, "/dir/poster/" and the file name from the course
                // info.
                ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + mOtoCourseEntity.otoCourseInfo.poster, iv_poster, ImageLoaderUtil.getMaterialDisplayOptions());
                tv_course_title.setText(mOtoCourseEntity.otoCourseInfo.name);
                // Integer division by 60: 2700 shows 45 minutes.
                tv_course_duration.setText(getString(R.string.tx_duration_minutes, (mOtoCourseEntity.otoCourseInfo.duration / 60L)));
                // The price is in hundredths: 999 shows ¥9.99.
                tv_course_price.setText("￥" + new DecimalFormat("#0.00").format(mOtoCourseEntity.otoCourseInfo.price / 100.0));
                tv_course_introduce.setText(mOtoCourseEntity.otoCourseInfo.content);
            }
            // The avatar is loaded whenever the entity exists, even without course info.
            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(mOtoCourseEntity.userid), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_pay:
                // The purchase id is read at click time and sent as a plain decimal string, not in
                // the get36idFromId form that CourseOrderFragment sends.
                payCourse(Integer.toString(getArguments().getInt("TAG_PURCHASEID")));
                break;
        }
    }

    /**
     * Pays the unpaid purchase from the balance, as CourseBuyConfirmDialog.payCourse does.
     */
    private void payCourse(String purchaseid) {
        // Hidden again at the end of onSuccess and in onFailue, so each outcome clears it.
        mActivity.showLoading(true);
        OneononeNetManager.coursePay(mActivity, purchaseid, new ResponseHandler<Boolean>() {
            @Override
            public void onSuccess(Boolean data, HeaderException exception) {
                if (exception != null) {
                    // The server's message is shown for every error code.
                    mActivity.showToast(exception.getErrorMsg());
                    // too little balance: the top-up page
                    if ("10030000".equals(exception.getErrorCode())) {
                        PayActivity.openThis(mActivity);
                    }
                } else if (data) {
                    // Only a true result posts the event; a false result with no error just hides
                    // the loading indicator.
                    CourseStatusEvent courseStatusEvent = new CourseStatusEvent();
                    courseStatusEvent.jump2Pay = true;
                    // Posted on the app-wide bus, so the page change happens in the subscribers
                    // rather than here.
                    EventBusManager.getInstance().getGlobaEventBus().post(courseStatusEvent);
                }
                mActivity.showLoading(false);
            }

            @Override
            public void onFailue() {
                // A transport failure shows the generic network error and never opens PayActivity.
                mActivity.showToast(getString(R.string.tx_net_exception));
                mActivity.showLoading(false);
            }
        });
    }
}
