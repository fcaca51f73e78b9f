/*
 * First registration screen: it collects a phone number and a country, asks the server to send an
 * SMS code, and on success pushes Register2Fragment with the prefixed number and the country code.
 * afterView sets up the toolbar, the tappable protocol link and the click listeners. onClick sends
 * the next button to nextStep, the country row to CountrySelectActivity, and the clear icon to
 * emptying the field. The chosen country is kept in strCountryCode, which onActivityResult sets
 * and nextStep reads to pick the length rule and the dialing prefix. Network replies arrive in
 * ResponseHandler callbacks that hide the loading view before acting.
 */
package com.elberel.saylan.ui.fragment.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.animation.AnimUtil;
import com.elberel.saylan.common.listener.PhoneKeyListener;
import com.elberel.saylan.common.listener.SpaceTextWatcher;
import com.elberel.saylan.common.utils.LanguageUtil;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.loginregister.CountrySelectActivity;
import com.elberel.saylan.ui.activity.loginregister.RegisterActivty;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;
import com.elberel.saylan.ui.webapp.CommonWebappActivity;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * 注册第一个页面
 */
public class Register1Fragment extends BaseFragment implements OnClickListener {
    @ViewInject(id = R.id.toolbar)
    private Toolbar            toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView           tv_title;
    @ViewInject(id = R.id.et_register_phonenum)
    private EditText           et_phonenum;
    @ViewInject(id = R.id.tv_titlebar_right)
    private TextView           tv_titlebar_right;
    @ViewInject(id = R.id.iv_register_clear_phonenum)
    private ImageView          iv_clear;
    @ViewInject(id = R.id.rl_country_select)
    private RelativeLayout     rl_country_select;
    @ViewInject(id = R.id.tx_pre_phonenum_hint)
    private TextView           tx_country;
    @ViewInject(id = R.id.tv_pre_phone_num)
    private TextView           tv_pre_phone_num;
    @ViewInject(id = R.id.tv_app_agreement)
    private TextView           tv_app_agreement;
    /**
     * Held per instance, so each new screen starts with the China labels and code; it starts as
     * "zh", so the China branch of nextStep runs until a country is picked.
     */
    private String       strCountryCode = "zh";

    private RegisterActivty    registerActivity;

    /**
     * This value is the request code for CountrySelectActivity and also the result code that
     * onActivityResult expects back. A result with any other code, such as 0 from a cancel, leaves
     * the country unchanged.
     */
    public final static int    COUNTRY_SELECT_REQUEST_CODE = 100;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_register1, null);
        return rootView;
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        // mActivity must be a RegisterActivty, or this cast throws. Its netApi is used for the SMS
        // request.
        registerActivity = (RegisterActivty) mActivity;
        initView();
        initEvent();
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
                // The back arrow closes the whole hosting activity rather than popping a fragment,
                // because this is the first step.
                mActivity.finish();
            }
        });

        String text = tv_app_agreement.getText().toString();
        // The protocol string is treated as the tail of the agreement text. With a 20-character
        // text and a 6-character protocol string, both spans cover characters 14 to 20.
        int length = getString(R.string.tx_app_use_protocol).length();
        SpannableString msp = new SpannableString(text);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_protocol_normal)),
            text.length() - length, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The URLSpan has an empty URL and overrides onClick, so a tap opens the protocol page
        // in-app instead of following a link.
        msp.setSpan(new URLSpan("") {
            public void onClick(View widget) {
                showAppProtocol();
            }
        }, text.length() - length, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_app_agreement.setText(msp);
        // LinkMovementMethod is what makes the clickable span respond to taps.
        tv_app_agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initEvent() {
        tv_titlebar_right.setOnClickListener(this);
        rl_country_select.setOnClickListener(this);
        // nextStep strips every space before counting digits, so spacing in the field never
        // affects the 10- or 11-digit check.
        et_phonenum.setKeyListener(new PhoneKeyListener());
        et_phonenum.addTextChangedListener(new SpaceTextWatcher(et_phonenum));
        iv_clear.setOnClickListener(this);
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_right:
                nextStep();
                break;
            case R.id.rl_country_select:
                selectCountry();
                break;
            case R.id.iv_register_clear_phonenum:
                et_phonenum.setText("");
                break;
            default:
                break;
        }
    }

    private void nextStep() {
        // The input is trimmed, then every space is removed: "123 4567 8901" becomes
        // "12345678901", which is 11 digits.
        String phoneNum = et_phonenum.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(phoneNum)) {
            // 开始震动
            AnimUtil.startShake(mActivity, et_phonenum);
        } else if (strCountryCode.equals(CountrySelectActivity.Country_Code_en)) {
            // US numbers need exactly 10 digits and get a "1" prefix, so "1234567890" becomes
            // "11234567890".
            if (phoneNum.length() == 10) {
                // 请求验证码
                requestValidateCode("1" + phoneNum, CountrySelectActivity.Country_Code_en);
            } else {
                mActivity.showToast(getString(R.string.tx_phone_num_invalidate));
            }
        } else {
            // Any code other than the US one, including the initial "zh", needs 11 digits and gets
            // "86", so "12345678901" becomes "8612345678901".
            if (phoneNum.length() == 11) {
                // 请求验证码
                requestValidateCode("86" + phoneNum, CountrySelectActivity.Country_Code_zh);
            } else {
                mActivity.showToast(getString(R.string.tx_phone_num_invalidate));
            }
        }
    }

    /**
     * 请求验证码
     */
    private void requestValidateCode(final String phoneNum, final String countryCode) {
        // The loading view is shown here and hidden in both callbacks, so every reply path clears
        // it.
        mActivity.showLoading(true);

        registerActivity.netApi.smsRegCode(registerActivity, phoneNum, countryCode,
            new ResponseHandler<Integer>() {
                @Override
                public void onSuccess(Integer data, HeaderException e) {
                    mActivity.showLoading(false);
                    // A non-null HeaderException carries a server error message even though
                    // onSuccess was called. Only a null one moves on to the next step.
                    if (e != null) {
                        mActivity.showToast(e.getErrorMsg());
                    } else {
                        // The prefixed number is passed on, so later steps and the resend in
                        // Register2Fragment use it as is.
                        go2Register2Fragment(phoneNum, countryCode);
                    }

                }

                @Override
                public void onFailue() {
                    mActivity.showLoading(false);
                    mActivity.showToast(getString(R.string.tx_net_exception));
                }
            });
    }

    private void go2Register2Fragment(String phoneNum, String countryCode) {
        Register2Fragment register2Fragment = new Register2Fragment();
        // Any existing arguments Bundle is reused; otherwise a new one is created and attached.
        // The keys are Register2Fragment's constants, which its getArgurments reads back.
        Bundle bundle = register2Fragment.getArguments();
        if (bundle != null) {
            bundle.putString(Register2Fragment.strCountryCode, countryCode);
            bundle.putString(Register2Fragment.strPhoneNum, phoneNum);
        } else {
            bundle = new Bundle();
            bundle.putString(Register2Fragment.strCountryCode, countryCode);
            bundle.putString(Register2Fragment.strPhoneNum, phoneNum);
            register2Fragment.setArguments(bundle);
        }
        // Using add with addToBackStack keeps this fragment in fl_container under the new one, so
        // popping the back stack returns to this screen.
        mActivity
            .getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
            .add(R.id.fl_container, register2Fragment).addToBackStack(null).commit();

    }

    private void showAppProtocol() {

        // A selected language of 2 opens the page under "/en/", and every other value opens the
        // default path. Both paths are relative to Url_Base.
        if (2 == LanguageUtil.getSelectedLanguage()) {
            CommonWebappActivity.openThis(mActivity, Url_Base + "/en/static/protocol.html",
                getResources().getString(R.string.tx_app_use_protocol_title), null);
        } else {
            CommonWebappActivity.openThis(mActivity,
                Url_Base + "/static/protocol.html",
                getResources().getString(R.string.tx_app_use_protocol_title), null);
        }

    }

    private void selectCountry() {
        Intent intent = new Intent(getActivity(), CountrySelectActivity.class);
        startActivityForResult(intent, COUNTRY_SELECT_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();
        switch (requestCode) {
            case COUNTRY_SELECT_REQUEST_CODE:
                // The country is updated only when the result code equals
                // COUNTRY_SELECT_REQUEST_CODE.
                if (resultCode == COUNTRY_SELECT_REQUEST_CODE) {
                    String strCode = data
                        .getStringExtra(CountrySelectActivity.Country_Code);
                    // Only the zh code selects China. Any other value, including a missing extra,
                    // falls through to the US labels and code, which nextStep then checks against.
                    if (CountrySelectActivity.Country_Code_zh.equals(strCode)) {
                        tx_country.setText(getString(R.string.tx_china));
                        tv_pre_phone_num.setText(getString(R.string.tx_pre_phonenum_china));
                        strCountryCode=CountrySelectActivity.Country_Code_zh;
                    } else {
                        tx_country.setText(getString(R.string.tx_usa));
                        tv_pre_phone_num.setText(getString(R.string.tx_pre_phonenum_usa));
                        strCountryCode=CountrySelectActivity.Country_Code_en;
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
