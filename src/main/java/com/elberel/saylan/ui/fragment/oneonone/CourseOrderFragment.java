/*
 * Course detail page for a purchase that has not been booked yet. It fills the same poster, title,
 * duration, price, introduction and avatar views from the "TAG_COURSE_ENTITY" argument. Tapping
 * bt_ordered runs coursePreCall, which sends the purchase id to the server. On success it builds a
 * call message, starts CallService and opens CallActivity in its waiting state. A loading
 * indicator covers the request and is hidden on both the success and the failure callback.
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
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.ImageLoaderUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.model.oto.CallMessageEntitiy;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.netbusiness.GsonUtil;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.service.CallService;
import com.elberel.saylan.ui.activity.oneonone.CallActivity;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.widget.RoundImageView;

import java.text.DecimalFormat;
import java.util.Date;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/***
 *@class com.elberel.saylan.ui.fragment.oneonone.CourseOrderFragment
 *@description 课程详情页面，未预约
 */
public class CourseOrderFragment extends BaseFragment implements View.OnClickListener {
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
    @ViewInject(id = R.id.bt_ordered)
    private Button bt_ordered;

    private OtoCourseEntity mOtoCourseEntity;
    /**
     * Read from "TAG_PURCHASEID"; Bundle.getInt yields 0 when the key is absent. It is sent to the
     * server and copied into the call message.
     */
    private int mPurchaseId;


    @Override
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_course_dno_order, null);
    }

    @Override
    protected void afterView(View target, Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();
        mPurchaseId = bundle.getInt("TAG_PURCHASEID"); //当前课程购买记录的ID
        // The back button finishes the whole host activity, not just this fragment.
        initToolbar(toolbar, tv_title, getString(R.string.tx_course_detail), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        mOtoCourseEntity = bundle.getParcelable("TAG_COURSE_ENTITY");
        // A null entity leaves the layout defaults in place, but the success path of coursePreCall
        // still reads its userid.
        if (mOtoCourseEntity != null) {
            if (mOtoCourseEntity.otoCourseInfo != null) {
                ImageLoaderUtil.displayImage(Url_Base + "/dir/poster/" + mOtoCourseEntity.otoCourseInfo.poster, iv_poster, ImageLoaderUtil.getMaterialDisplayOptions());
                tv_course_title.setText(mOtoCourseEntity.otoCourseInfo.name);
                // Duration divided by 60 with integer division, so 3600 shows 60 minutes.
                tv_course_duration.setText(getString(R.string.tx_duration_minutes, (mOtoCourseEntity.otoCourseInfo.duration / 60L)));
                // Price in hundredths: 2500 shows ¥25.00.
                tv_course_price.setText("￥" + new DecimalFormat("#0.00").format(mOtoCourseEntity.otoCourseInfo.price / 100.0));
                tv_course_introduce.setText(mOtoCourseEntity.otoCourseInfo.content);
            }
            // The avatar id is the course's userid in the form get36idFromId returns.
            ImageLoaderUtil.displayImage(Url_Base + "/dir/face/" + StringUtil.get36idFromId(mOtoCourseEntity.userid), riv_profile, ImageLoaderUtil.getAvatarDisplayOptions());
        }
        bt_ordered.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only bt_ordered is registered with this listener, so only that case is handled.
        switch (v.getId()) {
            case R.id.bt_ordered:
                coursePreCall();
                break;
        }
    }

    private void coursePreCall() {
        // Shown before the request; each callback hides it as its first step.
        mActivity.showLoading(true);
        // The purchase id goes to the server in its get36idFromId form, while the call message
        // keeps the plain integer.
        OneononeNetManager.coursePreCall(mActivity, StringUtil.get36idFromId(mPurchaseId), new ResponseHandler<String>() {
            @Override
            public void onSuccess(String dataObj, HeaderException e) {
                mActivity.showLoading(false);
                // A server-side error only shows its message; no call screen is opened.
                if (e != null) { // 请求失败
                    mActivity.showToast(e.getErrorMsg());
                } else {
                    CallMessageEntitiy callMsgEntity = new CallMessageEntitiy();
                    callMsgEntity.type = 10010;
                    // The sender is the logged-in user stored under "USERID", and the receiver is
                    // the userid of the course, the same id whose avatar is shown.
                    callMsgEntity.sendid = SPUtil.getInstance().getIntValueByKey("USERID");
                    callMsgEntity.receiveid = mOtoCourseEntity.userid;
                    // Send time in milliseconds since the epoch.
                    callMsgEntity.sendtime = new Date().getTime();
                    callMsgEntity.username = SPUtil.getInstance().getStringValueByKey("USER_NAME");
                    callMsgEntity.purchaseid=mPurchaseId;
                    // Serialized only for the debug log below; CallActivity is handed the entity
                    // object itself.
                    String callMsgEntityStr = GsonUtil.getInstance().getGson().toJson(callMsgEntity);
                    // CallService is started before CallActivity opens with the message.
                    CallService.startService(mActivity);
                    AppLogger.d("TAG_ONEONONE", callMsgEntityStr);
                    CallActivity.openThis(mActivity, CallActivity.TYPE_CALL_WATTING, callMsgEntity);
                }
            }

            @Override
            public void onFailue() {
                mActivity.showLoading(false);
                // A transport failure shows the generic network error string instead of a server
                // message.
                mActivity.showToast(getString(R.string.tx_net_exception));
            }
        });

    }
}
