/*
 * Second registration step: it waits for the SMS code requested by Register1Fragment, lets the
 * user resend it, checks it with the server, and then pushes Register3Fragment with the country,
 * phone number and code. afterView reads the arguments Bundle, starts a 60-second CountTimer that
 * disables the resend link, and registers an SmsObserver on the SMS content provider that fills
 * the code field when it finds one. onPause unregisters that observer, and onDetach cancels the
 * timer. The submitted code is saved in the code field so go2Register3Fragment can forward it.
 */
package com.elberel.saylan.ui.fragment.loginregister;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.listener.PhoneKeyListener;
import com.elberel.saylan.common.observer.IValidateCode;
import com.elberel.saylan.common.observer.SmsObserver;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.loginregister.RegisterActivty;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;

public class Register2Fragment extends BaseFragment implements OnClickListener {
    @ViewInject(id = R.id.et_register_validate_code)
    private EditText    et_code;
    @ViewInject(id = R.id.toolbar)
    private Toolbar     toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView    tv_title;
    @ViewInject(id = R.id.tv_titlebar_right)
    private TextView    tv_titlebar_right;
    @ViewInject(id = R.id.tv_register_resend_code)
    private TextView    tv_resend;

    /**
     * These are filled from the arguments Bundle. phoneNum already carries the dialing prefix
     * added by Register1Fragment.
     */
    private String      countryCode;
    private String      phoneNum;
    /**
     * commitViladateCode sets this just before checkCode, and it is forwarded unchanged to
     * Register3Fragment.
     */
    private String      code;

    /**
     * These are Bundle keys, and Register1Fragment writes with these same constants.
     */
    public static final String strCountryCode = "strCountryCode";
    public static final String strPhoneNum    = "strPhoneNum";

    /**
     * Only one reference is held, and a new CountTimer replaces it on each resend.
     */
    private CountDownTimer timer;
    private SmsObserver    smsObserver;
    private RegisterActivty registerActivity;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_register2, null);
        return rootView;
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
    	registerActivity = (RegisterActivty) getActivity();
        initView();
        // The arguments are read before the timer and SMS observer start, so phoneNum and
        // countryCode are in place for a later resend.
        getArgurments();
        intContentReceiver();
    }

    private void initView() {
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setTitle("");
        tv_title.setText(getString(R.string.tx_register));
        tv_titlebar_right.setText(R.string.tx_next);

        toolbar.setOverflowIcon(null);
        mActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops only this fragment and returns to the phone-number screen underneath.
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
        tv_titlebar_right.setOnClickListener(this);
        et_code.setKeyListener(new PhoneKeyListener());
        tv_resend.setEnabled(true);
        tv_resend.setOnClickListener(this);
    }

    public void getArgurments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            countryCode = bundle.getString(strCountryCode);
            phoneNum = bundle.getString(strPhoneNum);
        }
    }

    private void intContentReceiver() {
        // An earlier countdown from this method is cancelled before the next one starts.
        if (timer != null)
            timer.cancel();

        // The countdown runs 60000 ms in total, with a tick every 1000 ms. The CountTimer
        // constructor disables the resend link at once.
        timer = new CountTimer(60 * 1000, 1000).start();

        smsObserver = new SmsObserver(registerActivity, null, new IValidateCode() {

            @Override
            public void getCode(final String code) {
            	// The text is set through runOnUiThread, so the EditText is touched only on the
            	// main thread whichever thread delivers getCode.
            	registerActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        et_code.setText(code);
                    }
                });

            }
        });

        Uri SMSuri = Uri.parse("content://sms");
        registerActivity.getContentResolver().registerContentObserver(SMSuri, true,
            smsObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in intContentReceiver, so the observer stops receiving
        // SMS changes once the screen is paused.
        registerActivity.getContentResolver().unregisterContentObserver(smsObserver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_titlebar_right:
                commitViladateCode();
                break;
            case R.id.tv_register_resend_code:
                // A resend restarts the 60-second countdown, which disables the link again, and
                // requests a fresh code for the same prefixed number.
                timer = new CountTimer(60 * 1000, 1000).start();
                requestValidateCode(phoneNum, countryCode);
                break;

            default:
                break;
        }
    }

    class CountTimer extends CountDownTimer {

        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            tv_resend.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division by 1000 drops the fraction, so 45500 ms left shows as "(45)".
            String second = Long.toString(millisUntilFinished / 1000);
            tv_resend.setText(getString(R.string.tx_re_send) + "(" + second + ")");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the link is enabled again and the countdown text is
            // replaced with the plain request label.
            tv_resend.setEnabled(true);
            tv_resend.setText(getString(R.string.tx_get_validate_code));
        }
    }

    /**
     * 请求验证码
     */
    private void requestValidateCode(String phoneNum, String countryCode) {
        mActivity.showLoading(true);
        registerActivity.netApi.smsRegCode(registerActivity, phoneNum, countryCode,
            new ResponseHandler<Integer>() {
                @Override
                public void onSuccess(Integer data, HeaderException e) {
                    mActivity.showLoading(false);
                    // Unlike in Register1Fragment, success here does not navigate; only a server
                    // error is shown.
                    if (e != null) {
                        mActivity.showToast(e.getErrorMsg());
                    }

                }

                @Override
                public void onFailue() {
                    mActivity.showLoading(false);
                    mActivity.showToast(getString(R.string.tx_net_exception));
                }
            });
    }

    /**
     * 提交验证码
     */
    private void commitViladateCode() {
        code = et_code.getText().toString().trim();
        // An empty code never reaches the server; the user just gets a prompt.
        if (TextUtils.isEmpty(code)) {
            mActivity.showToast(getString(R.string.tx_input_validate_code));
        } else {
            mActivity.showLoading(true);
            // Only the phone number and the code are sent; the country is not part of this check.
            registerActivity.netApi.checkCode(registerActivity, phoneNum, code,
                new ResponseHandler<Integer>() {
                    @Override
                    public void onSuccess(Integer data, HeaderException e) {
                        mActivity.showLoading(false);
                        // This follows the same rule as the SMS request: a non-null
                        // HeaderException is an error even inside onSuccess.
                        if (e != null) {
                            mActivity.showToast(e.getErrorMsg());
                        } else {
                            go2Register3Fragment();
                        }

                    }

                    @Override
                    public void onFailue() {
                        mActivity.showLoading(false);
                        mActivity.showToast(getString(R.string.tx_net_exception));
                    }
                });
        }

    }

    private void go2Register3Fragment() {
        Register3Fragment register3Fragment = new Register3Fragment();
        // The Bundle is handled as in Register1Fragment. The keys are Register3Fragment's
        // constants and now include the checked code.
        Bundle bundle = register3Fragment.getArguments();
        if (bundle != null) {
            bundle.putString(Register3Fragment.strCountryCode, countryCode);
            bundle.putString(Register3Fragment.strPhoneNum, phoneNum);
            bundle.putString(Register3Fragment.strValidateCode, code);
        } else {
            bundle = new Bundle();
            bundle.putString(Register3Fragment.strCountryCode, countryCode);
            bundle.putString(Register3Fragment.strPhoneNum, phoneNum);
            bundle.putString(Register3Fragment.strValidateCode, code);
            register3Fragment.setArguments(bundle);
        }
        mActivity
            .getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
            .add(R.id.fl_container, register3Fragment).addToBackStack(null).commit();

    }

    @Override
    public void onDetach() {
        // Cancelling the countdown stops any further onTick or onFinish call from writing to
        // tv_resend after the fragment leaves its activity.
        timer.cancel();
        super.onDetach();
    }

}
