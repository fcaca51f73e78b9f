/*
 * Shows a one-second fade-in splash image, then routes the user by login state. When the fade
 * ends, the cookies are scanned for a non-empty JSESSIONID. After a further one-second delay, a
 * logged-in user gets the notification service started and MainActivity opened, and anyone else
 * goes to the registration guide. Either way the splash finishes with a fade transition, so back
 * does not return to it.
 */
package com.elberel.saylan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.elberel.saylan.R;
import com.elberel.saylan.common.manager.AppManager;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.service.NotificationService;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.activity.loginregister.RegisterGuidActivity;
import com.elberel.saylan.ui.inject.ViewInject;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.List;

public class SplashActivity extends BaseActivity implements Animation.AnimationListener {
    private @ViewInject(id = R.id.iv_spash_bg) ImageView iv_splash_bg;

    /**
     * Set true by jump2MainOrLogin when a session cookie is found; nothing sets it back to false.
     */
    private Boolean isLogin = false;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades the splash image from transparent to opaque over 1000 ms; setFillAfter keeps it
        // opaque once the fade ends.
        AlphaAnimation alphaAni = new AlphaAnimation(0, 1);
        alphaAni.setDuration(1000);
        alphaAni.setFillAfter(true);
        iv_splash_bg.setAnimation(alphaAni);
        alphaAni.startNow();
        // The listener's onAnimationEnd drives navigation, so without it the app would stay on the
        // splash screen.
        alphaAni.setAnimationListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ViewTreeObserver treeObserver = iv_splash_bg.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removes itself at once, so the callback runs only on the first layout after each
                // onStart.
                iv_splash_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                iv_splash_bg.getMeasuredWidth();
                iv_splash_bg.getMeasuredHeight();
            }
        });
    }

    private void jump2MainOrLogin() {
        List<Cookie> cookies = NetUtil.getInstance().getCookies();
        // The loop does not stop at the first match: any cookie named JSESSIONID with a non-empty
        // value marks the user as logged in, and one with an empty value leaves isLogin unchanged.
        for (Cookie cookie : cookies) {
            if ("JSESSIONID".equals(cookie.getName()) && !TextUtils.isEmpty(cookie.getValue())) {
                isLogin = true;
            }
        }
        // Adds 1000 ms on top of the 1000 ms fade, so navigation happens about two seconds after
        // the splash starts.
        iv_splash_bg.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isLogin) {
                    /*
                     * 如果登陆过，启动通知服务，然后跳转MainActivity
                     */
                    Intent notiIntent = new Intent(SplashActivity.this, NotificationService.class);
                    AppManager.getAppManager().intent = notiIntent;
                    startService(notiIntent);
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    // Finishing before overridePendingTransition applies the fade to the closing
                    // splash and removes it from the back stack.
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    /*
                     * 如果没有登陆过，那么就跳转到注册引导页面
                     */
                    Intent intent = new Intent(SplashActivity.this, RegisterGuidActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        }, 1000);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs once when the fade completes; the start and repeat callbacks stay empty because the
        // animation has no repeat count and needs no setup.
        jump2MainOrLogin();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
