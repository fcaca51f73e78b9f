/*
 * Settings screen with three actions: it opens the student or teacher message-settings screen
 * depending on SPUtil.isStudent, clears the file cache after a confirmation, and logs out after a
 * confirmation. Logout calls the server first, and only on a true result does it stop the app's
 * service, drop cookies, clear preferences and the cache, finish the tracked activities, and start
 * RegisterGuidActivity.
 */
package com.elberel.saylan.ui.activity.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;
import com.elberel.saylan.common.manager.AppManager;
import com.elberel.saylan.common.utils.FileCacheUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.netbusiness.LoginRegisterNetManager;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.loginregister.RegisterGuidActivity;
import com.elberel.saylan.ui.activity.message.MsgSetStudentActivity;
import com.elberel.saylan.ui.activity.message.MsgSetTeacherActivity;
import com.elberel.saylan.ui.inject.ViewInject;

public class SettingActivity extends BaseActivity implements OnClickListener {

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(id = R.id.rl_clear_cache)
    private RelativeLayout rl_clear_cache;

    @ViewInject(id = R.id.tv_cache_size)
    private TextView tv_cache_size;

    @ViewInject(id = R.id.tv_message_setting)
    private TextView tv_message_setting;
    @ViewInject(id = R.id.bt_login_out)
    private Button bt_login_out;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;

    private LoginRegisterNetManager netapi;

    public static void openThis(BaseActivity mActivity) {
        Intent intent = new Intent(mActivity, SettingActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_setting;
    }

    protected void onCreate(android.os.Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initView();

        initEvent();
    }

    private void initView() {

        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
        toolbar.setOverflowIcon(null);

        tv_title.setText(getString(R.string.tx_set));

        // The size label shows countSize's value converted directly to text; it is computed here
        // and again after the cache is cleared.
        tv_cache_size.setText("" + FileCacheUtil.countSize(BaseApp.getGlobleContext()));
    }

    private void initEvent() {
        rl_clear_cache.setOnClickListener(this);
        tv_message_setting.setOnClickListener(this);
        bt_login_out.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_message_setting:

                // Which screen opens is decided by the stored user role: students get
                // MsgSetStudentActivity and everyone else gets MsgSetTeacherActivity.
                if (SPUtil.getInstance().isStudent()) {
                    MsgSetStudentActivity.openThis(this);
                } else {
                    MsgSetTeacherActivity.openThis(this);
                }
                break;

            case R.id.rl_clear_cache:
                clearCache();
                break;

            case R.id.bt_login_out:
                showLoginOutDialog();
                break;
        }
    }

    private void showLoginOutDialog() {
        new AlertDialog.Builder(this)
                .setTitle(null)
                .setMessage(R.string.exit_confirm)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               // Logout runs only from the positive button; the negative button
                               // has no listener and just closes the dialog.
                               loginOut();
                            }
                        })
                .setNegativeButton(R.string.cancel1,null)
                .show();
    }

    private void loginOut() {
        showLoading(true);
        LoginRegisterNetManager.loginOut(this, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException error) {

                showLoading(false);

                // When a HeaderException is passed in, its message is shown and no local data is
                // cleared.
                if (error != null) {
                    showToast(error.getErrorMsg());
                } else {
                    // data is unboxed as a Boolean; when it is false, nothing is cleared and no
                    // message is shown.
                    if ((boolean) data) {
                        //清除数据
                        stopService(AppManager.getAppManager().intent);
                        // Cookies, preferences and cached files are cleared before any activity is
                        // finished, so the guide screen starts with no stored session.
                        NetUtil.getInstance().removeAllCookies();
                        SPUtil.getInstance().clearAll();
                        FileCacheUtil.clearCache(BaseApp.getGlobleContext());
                        AppManager.getAppManager().finishAllActivity();

                        // The guide screen is started from this activity after finishAllActivity,
                        // with NEW_TASK and CLEAR_TOP set.
                        Intent intent = new Intent(SettingActivity.this, RegisterGuidActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailue() {
                showLoading(false);
            }
        });
    }

    private void clearCache() {

        new AlertDialog.Builder(this)
                .setMessage(R.string.if_clear_cache)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The cache is cleared and recounted inside the click callback,
                                // and then the size label is refreshed.
                                FileCacheUtil.clearCache(BaseApp.getGlobleContext());
                                tv_cache_size.setText("" + FileCacheUtil.countSize(BaseApp.getGlobleContext()));
                            }
                        })
                .setNegativeButton(R.string.cancel1,null)
                .show();
    }

}
