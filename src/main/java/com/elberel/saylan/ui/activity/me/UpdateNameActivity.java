/*
 * Lets the user edit their username and save it. The current name arrives in the intent and fills
 * the text field; the clear icon empties it, and the save text validates the field and posts the
 * trimmed name. When the response passes the header check, the field's text is cached in shared
 * preferences, a global update event is posted and the screen closes. A failed check leaves the
 * screen open with the error shown.
 */
package com.elberel.saylan.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.R;
import com.elberel.saylan.common.event.EventInformationUpadate;
import com.elberel.saylan.common.manager.EventBusManager;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.common.utils.StringUtil;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.ViewInject;

import cz.msebera.android.httpclient.Header;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * the activity that update username
 */
public class UpdateNameActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.et_username)
    private EditText et_username;
    @ViewInject(id = R.id.iv_clear)
    private ImageView iv_clear;
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    private String username;
    /**
     * Intent extra key shared by openThis and getIntentData.
     */
    public static final String USER_NAME = "username";

    public static void openThis(BaseActivity mActivity, String username) {
        Intent intent = new Intent(mActivity, UpdateNameActivity.class);
        intent.putExtra(USER_NAME, username);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_update_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        initView();
        initEvent();

    }


    private void getIntentData() {
        // May be null when no extra was sent, which leaves the field empty in initView.
        username = getIntent().getStringExtra(USER_NAME);
    }

    private void initView() {
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setTitle("");
        tv_title.setText(R.string.tx_username);
        tv_titlebar_right.setText(R.string.tx_save);
        toolbar.setOverflowIcon(null);
        setSupportActionBar(toolbar);
        //返回
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_username.setText(username);
    }

    private void initEvent() {
        iv_clear.setOnClickListener(this);
        tv_titlebar_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_titlebar_right:
                updateName();
                break;
            case R.id.iv_clear:
                et_username.setText("");
                break;
        }
    }

    private void updateName() {
        // Both checks must pass: the trimmed text is non-empty, and StringUtil.checkUsername
        // accepts the untrimmed text. Otherwise the invalid-name toast is shown and nothing is
        // sent.
        if (!TextUtils.isEmpty(et_username.getText().toString().trim()) && StringUtil.checkUsername(et_username.getText().toString())) {
            RequestParams params = new RequestParams();
            // Only the trimmed name is sent, e.g. "  bob " is posted as "bob".
            params.put("username", et_username.getText().toString().trim());
            showLoading(true);
            NetUtil.getInstance().post(this, Url_Base + "/pipes/user/updateusername/?", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A network failure keeps the screen open so the user can retry with the same
                    // text.
                    showToast(getString(R.string.tx_net_exception));
                    showLoading(false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        showLoading(false);
                        // A HeaderException thrown here skips the cache write, event and finish,
                        // and the caught message is shown instead.
                        HeaderFilter.filtHander(headers);
                        // Reads the field again at response time and stores it untrimmed. The
                        // cached value can therefore differ from the posted one if the text had
                        // spaces or was edited while the request ran.
                        SPUtil.getInstance().saveStringValue("USER_NAME", et_username.getText().toString());
                        EventInformationUpadate event = new EventInformationUpadate();
                        event.updateUsername = true;
                        EventBusManager.getInstance().getGlobaEventBus().post(event);
                        finish();
                    } catch (HeaderException e) {
                        showToast(e.getErrorMsg());
                    }

                }
            });
        } else {
            showToast(getString(R.string.tx_username_invalid));
        }
    }

}
