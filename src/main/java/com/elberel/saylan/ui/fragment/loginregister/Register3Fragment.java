/*
 * Third registration step: it collects a nickname and a password, checks them locally, and pushes
 * Register4Fragment with them plus the country code, phone number and SMS code received from
 * Register2Fragment. afterView reads the arguments before it builds the toolbar and listeners, so
 * the three forwarded values are set before any click. Only the next button leads anywhere, and no
 * network call is made here.
 */
package com.elberel.saylan.ui.fragment.loginregister;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.animation.AnimUtil;
import com.elberel.saylan.common.listener.PasswordKeyListener;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.ui.activity.loginregister.RegisterActivty;
import com.elberel.saylan.ui.fragment.base.BaseFragment;
import com.elberel.saylan.ui.inject.ViewInject;

/**
 * 注册第三页面
 */
public class Register3Fragment extends BaseFragment implements OnClickListener {
    @ViewInject(id = R.id.toolbar)
    private Toolbar        toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView       tv_title;
    @ViewInject(id = R.id.et_register_nick_name)
    private EditText       et_nickName;
    @ViewInject(id = R.id.et_register_psw)
    private EditText       et_password;
    @ViewInject(id = R.id.tv_titlebar_right)
    private TextView       tv_titlebar_right;
    /**
     * These are copied from the arguments Bundle and passed on untouched to the next screen.
     */
    private String         countryCode;
    private String         phoneNum;
    private String         validateCode;

    /**
     * These key strings match Register2Fragment's constants, which write them.
     */
    public static final String strCountryCode  = "strCountryCode";
    public static final String strPhoneNum     = "strPhoneNum";
    public static final String strValidateCode = "strValidateCode";

    private RegisterActivty  registerActivity;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_register3, null);
        return rootView;
    }

    @Override
    protected void afterView(View view, Bundle savedInstanceState) {
        registerActivity = (RegisterActivty) mActivity;
        getArgurments();
        initView();
    }

    public void getArgurments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            countryCode = bundle.getString(strCountryCode);
            phoneNum = bundle.getString(strPhoneNum);
            validateCode = bundle.getString(strValidateCode);
        }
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
                // Back pops this fragment and returns to the code entry screen.
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
        tv_titlebar_right.setOnClickListener(this);
        et_password.setKeyListener(new PasswordKeyListener());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_right:
                go2Register4Fragment();
                break;
            default:
                break;
        }
    }

    private void go2Register4Fragment() {
        // Both fields are trimmed, so leading or trailing spaces don't count toward the password
        // length.
        String nickName = et_nickName.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        // The checks run in order and stop at the first failure, each showing a toast and shaking
        // the field that failed.
        if (TextUtils.isEmpty(nickName)) {
            mActivity.showToast(getString(R.string.tx_input_nick_name));
            AnimUtil.startShake(mActivity,et_nickName);
        } else if (!StringUtil.checkUsername(nickName)) {
            mActivity.showToast(getString(R.string.retcode_1010014));
            AnimUtil.startShake(mActivity,et_nickName);
        } else if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
            mActivity.showToast(getString(R.string.tx_input_login_psw_hint));
            AnimUtil.startShake(mActivity,et_password);
        } else {
            Register4Fragment register4Fragment = new Register4Fragment();
            Bundle bundle = register4Fragment.getArguments();
            if (bundle != null) {
                bundle.putString(Register3Fragment.strCountryCode, countryCode);
                bundle.putString(Register3Fragment.strPhoneNum, phoneNum);
                // The nickname and password use literal keys, while the other three values reuse
                // this class's key constants.
                bundle.putString("strNickName", nickName);
                bundle.putString("strPassword", password);
                bundle.putString(Register3Fragment.strValidateCode, validateCode);
            } else {
                bundle = new Bundle();
                bundle.putString(Register3Fragment.strCountryCode, countryCode);
                bundle.putString(Register3Fragment.strPhoneNum, phoneNum);
                bundle.putString("strNickName", nickName);
                bundle.putString("strPassword", password);
                bundle.putString(Register3Fragment.strValidateCode, validateCode);
            }
            // setArguments runs after both branches, so the Bundle is attached whether it was
            // reused or newly created.
            register4Fragment.setArguments(bundle);
            // Using add with addToBackStack keeps this screen underneath, so Back from the next
            // step returns here.
            mActivity
                .getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
                .add(R.id.fl_container, register4Fragment).addToBackStack(null).commit();
        }
    }

}
