/*
 * Asks the user to confirm buying a one-on-one course, then runs a two-step purchase: confirm
 * creates a course record on the server, and payCourse pays the purchase id that comes back. The
 * course comes from the arguments under TAG_COURSE_ENTITY. The host activity, cast to
 * BaseActivity, supplies the loading indicator and the toasts for both steps. A paid course posts
 * a CourseStatusEvent on the global event bus and closes the dialog; payment error code 10030000
 * closes it and opens PayActivity instead.
 */
package com.elberel.saylan.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elberel.saylan.R;
import com.elberel.saylan.common.event.CourseStatusEvent;
import com.elberel.saylan.common.manager.EventBusManager;
import com.elberel.saylan.model.oto.OtoCourseEntity;
import com.elberel.saylan.netbusiness.OneononeNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.oneonone.PayActivity;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.inject.ViewInject;

public class CourseBuyConfirmDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key for the OtoCourseEntity. Callers must store the course under this key before
     * showing the dialog.
     */
    public static final String TAG_COURSE_ENTITY = "TAG_COURSE_ENTITY";

    @ViewInject(id = R.id.tv_comfirm_hint)
    private TextView tv_comfirm_hint;

    @ViewInject(id = R.id.bt_cancel)
    private Button bt_cancel;

    @ViewInject(id = R.id.bt_confirm)
    private Button bt_confirm;

    /**
     * Read from the arguments in onCreateView. When it is null, the hint text stays unset and
     * confirm sends no request.
     */
    private OtoCourseEntity mOtoCourseEntity;

    /**
     * Kept so the network callbacks can show toasts and toggle loading, even after dismiss has
     * been called.
     */
    private BaseActivity mActivity;

    public CourseBuyConfirmDialog() {
        setStyle(STYLE_NO_TITLE,
                android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.dialog_fragment_course_buy_confirm, null);
        InjectUtility.initInjectedView(this, rootview);
        // getArguments() must be non-null here, so the dialog has to be created with an arguments
        // bundle. The host must also be a BaseActivity, or the cast on the next line throws.
        mOtoCourseEntity = getArguments().getParcelable(TAG_COURSE_ENTITY);
        mActivity = (BaseActivity) getActivity();
        initView();
        return rootview;
    }

    private void initView() {
        if (mOtoCourseEntity != null) {
            // The price is divided by 100 before it fills the format string, e.g. a price of 2500
            // gives 25.
            tv_comfirm_hint.setText(getString(R.string.tx_comfirm_buy_hint, mOtoCourseEntity.price / 100));
        }
        bt_cancel.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.dialog_model_in_out);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                confirm();
                break;
            case R.id.bt_cancel:
                dismiss();
                break;
        }
    }

    /**
     * First step of the purchase. Loading is shown first, and each path that does not go on to
     * payCourse hides it again: a header error (after toasting its message), a null body, a
     * retcode other than "0", or a network failure.
     */
    private void confirm() {
        mActivity.showLoading(true);
        if (mOtoCourseEntity != null) {
            // The course id and update_at are sent as decimal strings.
            OneononeNetManager.createOtoCourseRecord(mActivity, Integer.toString(mOtoCourseEntity.courseid), Long.toString(mOtoCourseEntity.update_at), new ResponseHandler<Object>() {
                @Override
                public void onSuccess(Object data, HeaderException exception) {
                    if (exception != null) {
                        mActivity.showToast(exception.getErrorMsg());
                        mActivity.showLoading(false);
                    } else if (data != null) {
                        // The body must be a JSON string. A trimmed retcode of "0" means success,
                        // and result.purchaseid holds the id, e.g.
                        // {"retcode":"0","result":{"purchaseid":"42"}} leads to payCourse("42")
                        // with loading still on.
                        String responseStr = (String) data;
                        JsonObject parse = new JsonParser().parse(responseStr).getAsJsonObject();
                        if ("0".equals(parse.get("retcode").getAsString().trim())) {
                            String purchaseid = parse.get("result").getAsJsonObject().get("purchaseid").getAsString();
                            payCourse(purchaseid);
                        }else {
                            mActivity.showLoading(false);
                        }
                    } else {
                        mActivity.showLoading(false);
                    }
                }

                @Override
                public void onFailue() {
                    mActivity.showToast(getString(R.string.tx_net_exception));
                    mActivity.showLoading(false);
                }
            });
        }
    }

    /**
     * Second step: pays the purchase that confirm created. Every onSuccess branch ends at the
     * showLoading(false) below.
     */
    private void payCourse(String purchaseid) {
        mActivity.showLoading(true);
        OneononeNetManager.coursePay(mActivity, purchaseid, new ResponseHandler<Boolean>() {
            @Override
            public void onSuccess(Boolean data, HeaderException exception) {
                if (exception != null) {
                    mActivity.showToast(exception.getErrorMsg());
                    // For error code 10030000, a second toast follows the error message, the
                    // dialog closes and PayActivity opens. Other error codes only toast and leave
                    // the dialog open.
                    if ("10030000".equals(exception.getErrorCode())) {
                        mActivity.showToast("余额不足，跳转充值页面");
                        dismiss();
                        PayActivity.openThis(mActivity);
                    }
                } else if (data) {
                    CourseStatusEvent courseStatusEvent = new CourseStatusEvent();
                    courseStatusEvent.jump2Pay = true;
                    EventBusManager.getInstance().getGlobaEventBus().post(courseStatusEvent);
                    dismiss();
                }
                mActivity.showLoading(false);
            }

            // A network failure here only hides loading. Unlike confirm, it shows no toast.
            @Override
            public void onFailue() {
                mActivity.showLoading(false);
            }
        });
    }
}
