/*
 * Entry screen for registration. Two rows each start RegisterActivty with a different
 * student/teacher level pair, and RegisterActivty.openThis sets the selected language from that
 * pair before launching. The remaining controls lead to password reset or to the login screen.
 */
package com.elberel.saylan.ui.activity.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录注册流程- 注册引导
 */
public class RegisterGuidActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(id = R.id.ll_register_student)
    private LinearLayout ll_student;
    @ViewInject(id = R.id.ll_register_foreigner)
    private LinearLayout ll_foreigner;
    @ViewInject(id = R.id.tv_forget_psw)
    private TextView tv_forget_psw;
    @ViewInject(id = R.id.bt_goto_login)
    private Button bt_goto_login;

    /**
     * When isClearTop is true, an existing guide screen in the task is brought forward and the
     * activities above it are cleared; LoginActivity opens it this way.
     */
    public static void openThis(BaseActivity mActivity, boolean isClearTop){
        Intent intent = new Intent(mActivity, RegisterGuidActivity.class);
        if(isClearTop)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_register_guid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEvent();
    }

    private void initEvent() {
        ll_foreigner.setOnClickListener(this);
        ll_student.setOnClickListener(this);
        bt_goto_login.setOnClickListener(this);
        tv_forget_psw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_forget_psw:
                MobclickAgent.onEvent(RegisterGuidActivity.this, "click_forget_password");
                ResetPassword1Activity.openThis(RegisterGuidActivity.this);
                break;
            case R.id.ll_register_foreigner:
                // studentLevel 0, teachLevel 1 makes openThis select language 2.
                // isForTeacherAuthor is false, so RegisterActivty shows Register1Fragment.
                RegisterActivty.openThis(RegisterGuidActivity.this, 0, 1, false );
                MobclickAgent.onEvent(RegisterGuidActivity.this, "click_reg_en");
                break;
            case R.id.ll_register_student:
                // studentLevel 1, teachLevel 0 makes openThis select language 1, and the same
                // Register1Fragment is shown.
                RegisterActivty.openThis(RegisterGuidActivity.this, 1, 0, false );
                MobclickAgent.onEvent(RegisterGuidActivity.this, "click_reg_cn");
                break;
            case R.id.bt_goto_login:
                // LoginActivity.openThis uses clear-top, so on Login → Guide → Login this screen
                // is cleared and the first login screen comes back instead of a new one being
                // stacked.
                LoginActivity.openThis(RegisterGuidActivity.this);
                break;
        }
    }
}
