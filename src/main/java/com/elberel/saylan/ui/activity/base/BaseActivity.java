package com.elberel.saylan.ui.activity.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elberel.saylan.R;
import com.elberel.saylan.common.manager.AppManager;
import com.elberel.saylan.common.utils.LanguageUtil;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.ui.activity.MainActivity;
import com.elberel.saylan.ui.inject.InjectUtility;
import com.elberel.saylan.ui.webapp.CommonWebappActivity;
import com.umeng.analytics.MobclickAgent;

import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * Base of every screen. onCreate sets the layout from getLayoutResID and fills the @ViewInject
 * fields, so a subclass can use its views right after super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog loadingDialog;

    /**
     * Layout set as the content view in onCreate.
     */
    protected abstract int getLayoutResID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen is registered with AppManager and taken off again in onDestroy.
        AppManager.getAppManager().addActivity(this);
        setContentView(getLayoutResID());
        // After setContentView, so the injected ids are found in the decor view.
        InjectUtility.initInjectedView(this, getWindow().getDecorView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session counting needs onResume and onPause paired on every screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Shows or hides the modal loading dialog, without a message.
     */
    public void showLoading(boolean show) {
        showLoading(show, null);
    }

    /**
     * Shows the modal loading dialog with message, or hides it when show is false.
     */
    public void showLoading(boolean show, String message) {
        if (show) {
            // One dialog per screen, reused. It cannot be cancelled, so every showLoading(true)
            // needs a matching showLoading(false).
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setCancelable(false);
            }
            // A null message clears the text of an earlier call.
            loadingDialog.setMessage(message);
            loadingDialog.show();
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Role of the logged-in user, as stored in SP.
     */
    public boolean isStudent() {
        return SPUtil.getInstance().isStudent();
    }

    /**
     * Starts this screen again from its own intent and closes the current instance.
     */
    public void reload() {
        Intent intent = getIntent();
        // No animation on either side of the swap. The same intent is reused, so the new instance
        // gets the same extras.
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Back to the existing MainActivity; the screens above it are closed.
     */
    protected void go2MainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP the existing MainActivity gets onNewIntent instead of
        // being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the complaint and feedback web page, in English for any language other than Chinese.
     */
    protected void go2FeedBackActivity() {
        // Same page under Url_Base; only the "/en" prefix differs.
        if (LanguageUtil.isChinese()) {
            CommonWebappActivity.openThis(this, Url_Base + "/user/complain.html", getString(R.string.tx_feedback), null);
        } else {
            CommonWebappActivity.openThis(this, Url_Base + "/en/user/complain.html", getString(R.string.tx_feedback), null);
        }
    }

    /**
     * Title bar with a back arrow: the title goes into tvTitle (the toolbar's own title is
     * cleared), and a tap on the arrow runs backListener.
     */
    public void initToolbar(Toolbar toolbar, TextView tvTitle, String title, View.OnClickListener backListener) {
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        // Set before setSupportActionBar, so the activity label is not put on the toolbar.
        toolbar.setTitle("");
        tvTitle.setText(title);
        setSupportActionBar(toolbar);
        // After setSupportActionBar, which installs its own navigation listener.
        toolbar.setNavigationOnClickListener(backListener);
    }
}
