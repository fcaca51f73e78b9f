/*
 * Runs the first step of a password reset, where the user enters a phone number, asks the server
 * to send an SMS code and then enters that code. The send-code view calls getPhoneNum, which
 * normalizes the number and also sets countryCode; smsPwdCode then requests the SMS. On a clean
 * success, initSmsObserver starts a 60-second countdown that locks the send view and registers an
 * SMS content observer that fills in the code field. The next action checks the number and the
 * code locally, then checkCode verifies them with the server and opens ResetPassword2Actvity with
 * a "number-code" string. The timer and observer are shared fields that are replaced on each
 * resend; the timer is cancelled on back navigation and in onDestroy, and the observer is
 * unregistered in onPause.
 */
package com.elberel.saylan.ui.activity.loginregister;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.animation.AnimUtil;
import com.elberel.saylan.common.listener.PhoneKeyListener;
import com.elberel.saylan.common.listener.SpaceTextWatcher;
import com.elberel.saylan.common.observer.IValidateCode;
import com.elberel.saylan.common.observer.SmsObserver;
import com.elberel.saylan.netbusiness.LoginRegisterNetManager;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.ViewInject;

public class ResetPassword1Activity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    @ViewInject(id = R.id.et_resetpsw_phonenum)
    private EditText et_phonenum;
    @ViewInject(id = R.id.et_resetpsw_validate_code)
    private EditText et_validate_code;
    @ViewInject(id = R.id.tv_resetpsw_send_code)
    private TextView tv_code;
    @ViewInject(id = R.id.iv_resetpsw_clear_phonenum)
    private ImageView iv_clear_phonenum;
    private SmsObserver smsObserver;
    private CountTimer timer;
    /**
     * Written only by getPhoneNum as a side effect: "en" for a 10-digit number and "zh" for an
     * 11-digit one. It stays null until a number has been accepted, so it must be read only after
     * getPhoneNum returns non-null.
     */
    private String countryCode;

    public static final String Country_Code_zh = "zh";
    public static final String Country_Code_en = "en";

    public static void openThis(BaseActivity mActivity) {
        Intent intent = new Intent(mActivity, ResetPassword1Activity.class);
        // CLEAR_TOP means that if this screen is already in the task, the activities above it are
        // removed instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_reset_password1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initEvent();
    }

    private void initView() {
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setTitle("");
        tv_title.setText(getString(R.string.tx_forget_psw));
        tv_titlebar_right.setText(R.string.tx_next);
        toolbar.setOverflowIcon(null);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the countdown before leaving so it does not keep ticking and updating
                // tv_code after finish.
                if (timer != null) timer.cancel();
                finish();
            }
        });
    }

    private void initEvent() {
        tv_titlebar_right.setOnClickListener(this);
        // getPhoneNum strips all spaces, so any spacing the watcher puts into the field does not
        // affect the length checks.
        et_phonenum.addTextChangedListener(new SpaceTextWatcher(et_phonenum));
        et_phonenum.setKeyListener(new PhoneKeyListener());
        tv_code.setOnClickListener(this);
        et_validate_code.setKeyListener(new PhoneKeyListener());
        iv_clear_phonenum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_right:
                next();
                break;
            case R.id.iv_resetpsw_clear_phonenum:
                et_phonenum.setText("");
                break;
            case R.id.tv_resetpsw_send_code:
                // getPhoneNum must run before smsPwdCode because it sets countryCode. On invalid
                // input it shakes the field and returns null, so no request is sent.
                String phoneNum = getPhoneNum();
                if (phoneNum != null)
                    smsPwdCode(phoneNum, countryCode);
                break;
        }
    }

    private void smsPwdCode(String phoneNum, String countryCode) {
        showLoading(true);
        LoginRegisterNetManager.smsPwdCode(this, phoneNum, countryCode, new ResponseHandler<Integer>() {
            @Override
            public void onSuccess(Integer data, HeaderException e) {
                showLoading(false);
                // A non-null HeaderException is a server-side rejection that arrives through
                // onSuccess. Only a clean result starts the countdown and the SMS listener, so a
                // rejected request leaves the send view enabled.
                if (e != null) {
                    showToast(e.getErrorMsg());
                } else {
                    initSmsObserver();
                }
            }

            @Override
            public void onFailue() {
                showLoading(false);
                showToast(getString(R.string.tx_net_exception));
            }
        });
    }

    private void checkCode(final String mobile, final String vercode) {
        showLoading(true);
        LoginRegisterNetManager.checkCode(this, mobile, vercode, new ResponseHandler<Integer>() {
            @Override
            public void onSuccess(Integer data, HeaderException e) {
                showLoading(false);
                if (e != null) {
                    showToast(e.getErrorMsg());
                } else {
                    // The next screen receives the number and code joined by a dash, for example
                    // "8613812345678" and "1234" become "8613812345678-1234".
                    ResetPassword2Actvity.openThis(ResetPassword1Activity.this, mobile + "-" + vercode);
                }
            }

            @Override
            public void onFailue() {
                showToast(getString(R.string.tx_net_exception));
                showLoading(false);
            }
        });
    }

    private void next() {
        String phoneNum = getPhoneNum();
        if (phoneNum == null) return;
        //验证码校验
        String code = et_validate_code.getText().toString().trim();
        // The trimmed code must have at least 4 characters; there is no upper limit here, and the
        // server decides whether it is valid.
        if (TextUtils.isEmpty(code) || code.length() < 4) {
            AnimUtil.startShake(this, et_validate_code);
            return;
        }
        //网络校验
        checkCode(phoneNum, code);
    }


    @Nullable
    private String getPhoneNum() {
        //手机号码
        String phoneNum = et_phonenum.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(phoneNum)) {//手机号码
            AnimUtil.startShake(this, et_phonenum);
            return null;
        } else {
            // Only 10 or 11 digits are accepted. For example, "555 123 4567" becomes "5551234567",
            // gets the prefix "15551234567" and sets "en", while "13812345678" becomes
            // "8613812345678" and sets "zh".
            if (phoneNum.length() == 11 || phoneNum.length() == 10) {
                if (phoneNum.length() == 10) {
                    // Adding the int to a String concatenates, so this prepends the digit text and
                    // does no arithmetic.
                    phoneNum = 1 + phoneNum;
                    countryCode = Country_Code_en;
                } else if (phoneNum.length() == 11) {
                    phoneNum = 86 + phoneNum;
                    countryCode = Country_Code_zh;
                }
            } else {
                AnimUtil.startShake(this, et_phonenum);
                return null;
            }
        }
        return phoneNum;
    }

    private void initSmsObserver() {
        // Cancelling the old timer and unregistering the old observer first keeps repeated sends
        // from stacking several countdowns or listeners.
        if (timer != null) timer.cancel();
        timer = (CountTimer) new CountTimer(60 * 1000, 1000).start();
        if (smsObserver != null) getContentResolver().unregisterContentObserver(smsObserver);
        smsObserver = new SmsObserver(this, null, new IValidateCode() {
            @Override
            public void getCode(final String code) {
                // The view is updated through runOnUiThread so the EditText is only touched on the
                // main thread, whatever thread delivers the code.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        et_validate_code.setText(code);
                    }
                });
            }
        });
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
    }

    class CountTimer extends CountDownTimer {
        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The send view is disabled in the constructor, before start(), so it cannot be
            // pressed again while the countdown runs.
            tv_code.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are left after integer division; for example, 45300 ms remaining shows
            // "(45)".
            String num = Long.toString(millisUntilFinished / 1000);
            tv_code.setText(getString(R.string.tx_re_send) + "(" + num + ")");
        }

        @Override
        public void onFinish() {
            tv_code.setEnabled(true);
            tv_code.setText(getString(R.string.tx_get_validate_code));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The observer is not registered again on resume, so the code is auto-filled only while
        // the screen has stayed in the foreground since the last send.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending network requests tied to this activity, and the timer cancel stops further
        // tv_code updates after destruction.
        NetUtil.getInstance().cancelRequest(this);
        if (timer != null) timer.cancel();
    }
}
