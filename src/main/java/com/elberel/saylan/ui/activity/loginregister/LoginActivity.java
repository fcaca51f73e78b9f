/*
 * Signs a user in with a phone number and password, or through WeChat or QQ via ShareSDK. It then
 * fetches the user's detail, caches notification preferences, starts background services and opens
 * the main screen. Both login paths save the returned UserEntity through SPUtil and then call
 * getUserDetailInfo, which hides the loading indicator in every outcome. ShareSDK authorisation
 * results arrive through the PlatformActionListener callbacks and are posted to a Handler. The
 * Handler turns a completed authorisation into a server login using the platform's user id and
 * token. onDestroy drops pending Handler messages and cancels this activity's network requests.
 */
package com.elberel.saylan.ui.activity.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.elberel.saylan.R;
import com.elberel.saylan.common.animation.AnimUtil;
import com.elberel.saylan.common.listener.PasswordKeyListener;
import com.elberel.saylan.common.listener.PhoneKeyListener;
import com.elberel.saylan.common.listener.SpaceTextWatcher;
import com.elberel.saylan.common.manager.AppManager;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.common.utils.LanguageUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.model.user.UserDetail;
import com.elberel.saylan.model.user.UserEntity;
import com.elberel.saylan.netbusiness.LoginRegisterNetManager;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.service.CallService;
import com.elberel.saylan.service.NotificationService;
import com.elberel.saylan.ui.activity.MainActivity;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 登录注册流程- 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    @ViewInject(id = R.id.et_usn)
    private EditText et_usn;
    @ViewInject(id = R.id.et_psw)
    private EditText et_psw;
    @ViewInject(id = R.id.bt_login)
    private Button bt_login;
    @ViewInject(id = R.id.tv_forget_psw)
    private TextView tv_forget_psw;
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    @ViewInject(id = R.id.ll_login_by_wechat)
    private LinearLayout ll_login_by_wechat;
    @ViewInject(id = R.id.ll_login_by_qq)
    private LinearLayout ll_login_by_qq;
    @ViewInject(id = R.id.rl_third_login_hint)
    private RelativeLayout rl_third_login_hint;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing LoginActivity in the task,
     * so a second login screen is not stacked on top.
     */
    public static void openThis(BaseActivity mActivity) {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_login;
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
        tv_title.setText(getString(R.string.tx_login));
        tv_titlebar_right.setText(R.string.tx_register);
        toolbar.setOverflowIcon(null);
        setSupportActionBar(toolbar);
        // Closes the screen without setting a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initEvent() {
        // login() strips every space from this field, so any spacing added while typing does not
        // count toward the length check.
        et_usn.setKeyListener(new PhoneKeyListener());
        et_usn.addTextChangedListener(new SpaceTextWatcher(et_usn));

        // Masks the typed characters.
        et_psw.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et_psw.setKeyListener(new PasswordKeyListener());
        tv_titlebar_right.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        tv_forget_psw.setOnClickListener(this);
        ll_login_by_wechat.setOnClickListener(this);
        ll_login_by_qq.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked in onStart rather than onCreate, so the WeChat/QQ buttons and their hint follow
        // the current language each time the screen comes back to the foreground.
        if (LanguageUtil.isChinese()) {
            ll_login_by_qq.setVisibility(View.VISIBLE);
            ll_login_by_wechat.setVisibility(View.VISIBLE);
            rl_third_login_hint.setVisibility(View.VISIBLE);
        } else {
            ll_login_by_qq.setVisibility(View.GONE);
            ll_login_by_wechat.setVisibility(View.GONE);
            rl_third_login_hint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                login();
                break;
            case R.id.tv_forget_psw:
                MobclickAgent.onEvent(LoginActivity.this, "click_forget_password");
                ResetPassword1Activity.openThis(LoginActivity.this);
                break;
            case R.id.ll_login_by_wechat:
                loginbyOAuth2(Wechat.NAME);
                break;
            case R.id.ll_login_by_qq:
                loginbyOAuth2(QQ.NAME);
                break;
            case R.id.tv_titlebar_right:
                // Opens the registration guide with clear-top, so an existing guide screen below
                // this one is reused instead of stacked.
                RegisterGuidActivity.openThis(this, true);
                break;
        }
    }

    private void login() {
        // Trims, then removes inner spaces: "123 4567 8901" becomes "12345678901", 11 characters,
        // which passes the 10-character minimum.
        String usn = et_usn.getText().toString().trim().replace(" ", "");
        String psw = et_psw.getText().toString().trim();
        // Fields are checked in order and only the first bad one shakes. Nothing is sent unless
        // the number has at least 10 characters and the password 6 to 16 inclusive; for example, a
        // 5-character password shakes the password field.
        if (TextUtils.isEmpty(usn) || usn.length() < 10) {
            AnimUtil.startShake(this,et_usn);
        } else if (TextUtils.isEmpty(psw) || (psw.length() < 6 || psw.length() > 16)) {
            AnimUtil.startShake(this,et_psw);
        } else {
            MobclickAgent.onEvent(LoginActivity.this, "click_login");
            // The loading indicator stays on across both requests; every branch below that does
            // not go on to getUserDetailInfo hides it itself.
            showLoading(true);
            LoginRegisterNetManager.login(this, usn, psw, new ResponseHandler<UserEntity>() {
                @Override
                public void onSuccess(UserEntity data, HeaderException e) {
                    // A non-null HeaderException means the request completed but the server
                    // reported an error, and its message is shown as is.
                    if (e != null) {
                        showLoading(false);
                        showToast(e.getErrorMsg());
                        MobclickAgent.onEvent(LoginActivity.this, "login_fail");
                    } else {
                        if (data != null) {
                            // The user is saved before the detail request, so if that request
                            // fails the login stays saved but the app remains on this screen.
                            SPUtil.getInstance().saveUserData2SP(data);
                            MobclickAgent.onEvent(LoginActivity.this, "login_success");
                            getUserDetailInfo();
                        } else {
                            // Success with neither data nor error just ends the loading, with no
                            // message and no navigation.
                            showLoading(false);
                        }
                    }
                }

                @Override
                public void onFailue() {
                    showLoading(false);
                    showToast(getString(R.string.tx_net_exception));
                }
            });
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserDetailInfo() {
        // This is the shared last step of both login paths. It hides the loading indicator first
        // in every outcome, and it opens the main screen only when no error came back.
        LoginRegisterNetManager.getUserDetail(this, new ResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data, HeaderException e) {
                showLoading(false);
                if (e != null) {
                    showToast(e.getErrorMsg());
                } else {
                    // The payload is cast to UserDetail, so any other type throws
                    // ClassCastException here.
                    UserDetail detail = (UserDetail) data;
                    if (detail != null) {
                        cacheMsgSetting2Local(detail);
                    }
                    // Services start and the main screen opens even when the detail is null; only
                    // the preference caching is skipped.
                    openService();
                    MainActivity.openThis(LoginActivity.this);
                }
            }

            @Override
            public void onFailue() {
                showToast(getString(R.string.tx_net_exception));
                showLoading(false);
            }
        });
    }

    /**
     * 缓存消息设置到本地
     *
     * @param detail
     */
    private void cacheMsgSetting2Local(UserDetail detail) {
        // noticerule is a bit mask with one bit per notification preference, and each preference
        // is saved as a boolean.
        if (detail != null) {
            // Only the first honor is stored; a null or empty array leaves any previously saved
            // school name unchanged.
            String[] honor = detail.getHonors();
            if (honor != null && honor.length > 0) {
                String schoolName = honor[0];
                SPUtil.getInstance().saveStringValue("SCHOOL_NAME", schoolName);
            }
            boolean bool_ruleImessage, bool_ruleThingComment, bool_ruleComm2Comment, bool_ruleOralThing, bool_rulePressMark, bool_ruleOralLaud;
            // For example, noticerule = 0x110 gives IM true (0x10), comment true (0x100) and
            // comment-on-comment false (0x10000 clear).
            bool_ruleImessage = (detail.noticerule & 0x10) > 0;
            bool_ruleThingComment = (detail.noticerule & 0x100) > 0;
            bool_ruleComm2Comment = (detail.noticerule & 0x10000) > 0;
            SPUtil.getInstance().saveBooleanValue("RULE_IMESSAGE", bool_ruleImessage);
            SPUtil.getInstance().saveBooleanValue("RULE_THINGCOMMENT", bool_ruleThingComment);
            SPUtil.getInstance().saveBooleanValue("RULE_COMM2COMMENT", bool_ruleComm2Comment);
            AppLogger.i("tag_talk", "--是否接收IM提醒-->" + bool_ruleImessage);
            AppLogger.i("tag_talk", "--是否接收评论提醒-->" + bool_ruleThingComment);
            AppLogger.i("tag_talk", "--是否接收对评论的评论提醒-->" + bool_ruleComm2Comment);
            boolean bool;
            // The role decides which keys are written. A student gets RULE_ORALMARK; anyone else
            // gets three keys, each read from bit value 1, so all three are always saved with the
            // same value.
            if (SPUtil.getInstance().isStudent()) {//学生有这点评提醒
                bool = (detail.noticerule & 1) > 0;
                SPUtil.getInstance().saveBooleanValue("RULE_ORALMARK", bool);
                AppLogger.i("tag_talk", "--学生-->---是否接收点评提醒-->" + bool);
            } else {//土著有这些提醒
                bool_ruleOralThing = (detail.noticerule & 1) > 0;
                bool_rulePressMark = (detail.noticerule & 1) > 0;
                bool_ruleOralLaud = (detail.noticerule & 1) > 0;
                SPUtil.getInstance().saveBooleanValue("RULE_ORALTHING", bool_ruleOralThing);
                SPUtil.getInstance().saveBooleanValue("RULE_PRESSMARK", bool_rulePressMark);
                SPUtil.getInstance().saveBooleanValue("RULE_ORALLAUD", bool_ruleOralLaud);
                AppLogger.i("tag_talk", "--土著-->--是否接收IM提醒-->" + bool_ruleOralThing);
                AppLogger.i("tag_talk", "--土著-->--是否接收催评提醒-->" + bool_rulePressMark);
                AppLogger.i("tag_talk", "--土著-->--是否接收点赞提醒-->" + bool_ruleOralLaud);
            }
        }
    }

    /**
     * 打开推送服务
     */
    private void openService() {
        // The intent is also kept in the AppManager singleton's public field.
        Intent intentService = new Intent(LoginActivity.this, NotificationService.class);
        AppManager.getAppManager().intent = intentService;
        startService(intentService);
        // CallService starts only when isStudent() is false.
        if (!isStudent())
            CallService.startService(this);
    }

    /**
     * 第三方登录
     **/
    private static final int MSG_AUTH_CANCEL = 100;
    /**
     * Codes that the three listener callbacks post to the handler; handleMessage acts only on
     * MSG_AUTH_COMPLETE.
     */
    private static final int MSG_AUTH_COMPLETE = 200;
    private static final int MSG_AUTH_ERROR = 300;
    /**
     * 第三方登录
     **/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_AUTH_COMPLETE == msg.what) {
                Platform platform = (Platform) msg.obj;
                // The openid and token are read from the platform's stored authorisation data.
                String openid = platform.getDb().getUserId();
                String access_token = platform.getDb().getToken();
                if (Wechat.NAME.equals(platform.getName())) {
                    // WeChat passes a state built from the platform's AppId plus "_1"; QQ passes a
                    // null state.
                    String state = platform.getDevinfo("AppId") + "_1";
                    loginByThirdPlatform(openid, state, access_token);
                } else if (QQ.NAME.equals(platform.getName())) {
                    loginByThirdPlatform(openid, null, access_token);
                }
            }
        }
    };

    /**
     * QQ微信登录
     *
     * @param platform xxx.NAME
     */
    private void loginbyOAuth2(String platform) {
        // showUser(null) starts the authorisation, and the outcome comes back through this
        // activity's onComplete, onError or onCancel.
        Platform thirdPlatform = ShareSDK.getPlatform(this, platform);
        thirdPlatform.SSOSetting(false); //OAuth授权,false弹网页授权页  true本地授权
        thirdPlatform.setPlatformActionListener(this);
        thirdPlatform.showUser(null);
    }

    /**
     * 第三方登录
     *
     * @param openid
     * @param state
     * @param access_token
     */
    public void loginByThirdPlatform(String openid, String state, String access_token) {
        // Follows login() step for step, except that the credentials come from the platform rather
        // than the form.
        MobclickAgent.onEvent(LoginActivity.this, "click_login");
        showLoading(true);
        LoginRegisterNetManager.loginByThirdPlatform(this, openid, state, access_token, new ResponseHandler<UserEntity>() {
            @Override
            public void onSuccess(UserEntity data, HeaderException e) {
                if (e != null) {
                    showLoading(false);
                    showToast(e.getErrorMsg());
                    MobclickAgent.onEvent(LoginActivity.this, "login_fail");
                } else {
                    if (data != null) {
                        SPUtil.getInstance().saveUserData2SP(data);
                        openService();
                        MobclickAgent.onEvent(LoginActivity.this, "login_success");
                        getUserDetailInfo();
                    } else {
                        showLoading(false);
                    }
                }
            }

            @Override
            public void onFailue() {
                showLoading(false);
                showToast(getString(R.string.tx_net_exception));
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending auth messages so a late result cannot start a login after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        // Cancels requests started with this activity, so their callbacks do not touch a destroyed
        // screen.
        NetUtil.getInstance().cancelRequest(this);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The Platform travels as msg.obj, and handleMessage casts it back.
        Message msg = Message.obtain(handler, MSG_AUTH_COMPLETE, platform);
        msg.sendToTarget();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Message msg = Message.obtain(handler, MSG_AUTH_ERROR, platform);
        msg.sendToTarget();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Message msg = Message.obtain(handler, MSG_AUTH_CANCEL, platform);
        msg.sendToTarget();
    }

}
