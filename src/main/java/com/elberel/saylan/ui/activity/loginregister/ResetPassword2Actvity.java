/*
 * Runs the second password-reset step: it reads the "number-code" string from the first step out
 * of the intent, lets the user type a new password twice and sends it to the server. onCreate
 * reads the extra before it wires up the views. The save action checks both fields locally, and
 * only then does uploadPassword call updatePwd with the stored mobile_code. Cookies are cleared
 * before the request and again on success, after which the login screen is opened.
 */
package com.elberel.saylan.ui.activity.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.animation.AnimUtil;
import com.elberel.saylan.common.listener.PasswordKeyListener;
import com.elberel.saylan.netbusiness.LoginRegisterNetManager;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.ViewInject;

public class ResetPassword2Actvity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    @ViewInject(id = R.id.et_resetpsw_psw)
    private EditText et_psw;
    @ViewInject(id = R.id.et_resetpsw_psw_again)
    private EditText et_psw_again;

    /**
     * Holds the "number-code" string built by ResetPassword1Activity; it is null if the extra is
     * missing.
     */
    private String mobile_code;

    public static final String Str_MOBILE_CODE = "MOBILE_CODE";

    public static void openThis(BaseActivity mActivity, String mobile_code) {
        Intent intent = new Intent(mActivity, ResetPassword2Actvity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Str_MOBILE_CODE, mobile_code);
        mActivity.startActivity(intent);
    }

    private void getIntentData() {
        mobile_code = getIntent().getStringExtra(Str_MOBILE_CODE);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_reset_password2_actvity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        initView();
        initEvent();
    }

    private void initView() {
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setTitle("");
        tv_title.setText(getString(R.string.tx_forget_psw));
        tv_titlebar_right.setText(R.string.tx_save);
        toolbar.setOverflowIcon(null);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initEvent() {
        tv_titlebar_right.setOnClickListener(this);
        // Both fields use the same key filter, so the two entries accept the same set of
        // characters.
        et_psw.setKeyListener(new PasswordKeyListener());
        et_psw_again.setKeyListener(new PasswordKeyListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_right:
                save();
                break;
        }
    }

    private void save() {
        //校验
        String psw = et_psw.getText().toString().trim();
        String pswAgain = et_psw_again.getText().toString().trim();
        // Each trimmed password must be 6 to 16 characters long, both ends included; a failing
        // field is shaken and nothing is sent.
        if (TextUtils.isEmpty(psw) || psw.length() < 6 || psw.length() > 16) {
            AnimUtil.startShake(this, et_psw);
            return;
        }
        if (TextUtils.isEmpty(pswAgain) || pswAgain.length() < 6 || pswAgain.length() > 16) {
            AnimUtil.startShake(this, et_psw_again);
            return;
        }
        // Both fields shake when they differ, because it is not known which one was mistyped.
        if (!psw.equals(pswAgain)) {
            AnimUtil.startShake(this, et_psw);
            AnimUtil.startShake(this, et_psw_again);
            return;
        }

        //上传
        uploadPassword(psw);

    }

    private void uploadPassword(String psw) {
        // Cookies are cleared before the update request is sent, and cleared again after it
        // succeeds.
        NetUtil.getInstance().removeAllCookies();// 修改密码时 清除所有cookie
        showLoading(true);
        // The second argument is passed as an empty string, and the verification comes only from
        // mobile_code.
        LoginRegisterNetManager.updatePwd(this, "", psw, mobile_code, new ResponseHandler<Integer>() {
            @Override
            public void onSuccess(Integer data, HeaderException e) {
                showLoading(false);
                // A server rejection shows its message and keeps the user on this screen so the
                // passwords can be retried.
                if (e != null) {
                    showToast(e.getErrorMsg());
                } else {
                    showToast(getString(R.string.reset_pwd_success));
                    NetUtil.getInstance().removeAllCookies();
                    LoginActivity.openThis(ResetPassword2Actvity.this);
                }
            }

            @Override
            public void onFailue() {
                // On a network failure only the loading indicator is hidden; no message is shown
                // and the form stays filled in.
                showLoading(false);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any update request still tied to this activity, so its callback will not try to
        // show toasts or open the login screen after the activity is destroyed.
        NetUtil.getInstance().cancelRequest(this);
    }
}
