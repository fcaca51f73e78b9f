/*
 * Lets the user pick one of two radio buttons and save that choice to the server as an integer
 * code. The code arrives in the intent and preselects a button. Each checked change overwrites it,
 * and tapping the title bar's save text appends it to the request path. When the response passes
 * the header check, the code is stored in shared preferences, a global update event is posted and
 * the screen closes.
 */
package com.elberel.saylan.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.elberel.saylan.R;
import com.elberel.saylan.common.event.EventInformationUpadate;
import com.elberel.saylan.common.manager.EventBusManager;
import com.elberel.saylan.common.utils.SPUtil;
import com.elberel.saylan.netbusiness.NetUtil;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.netbusiness.filter.HeaderFilter;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.ViewInject;

import cz.msebera.android.httpclient.Header;
import static com.elberel.saylan.netbusiness.NetUrlConstantBase.Url_Base;

/**
 * the activity that update gender
 */
public class UpdateGenderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.rg_gender_choose)
    RadioGroup radioGroup_gender_choose;
    @ViewInject(id = R.id.rb_male)
    RadioButton radiobutton_male;
    @ViewInject(id = R.id.rb_female)
    RadioButton radiobutton_female;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    /**
     * Intent extra key under which openThis passes the current gender code and initData reads it
     * back.
     */
    public static final String USER_GENDER = "usergender";
    /**
     * Current gender code: 2 for the male button, 4 for the female one, and 0 when the intent
     * carried no extra. This is the value sent on save.
     */
    private int gender;

    public static void openThis(BaseActivity mActivity, int gender) {
        Intent intent = new Intent(mActivity, UpdateGenderActivity.class);
        intent.putExtra(USER_GENDER, gender);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_update_gender;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView, which reads gender to preselect a button; initEvent
        // wires the save click last.
        initData();
        initView();
        initEvent();
    }

    private void initEvent() {
        tv_titlebar_right.setOnClickListener(this);
    }

    private void initData() {
        // A missing extra yields 0, which leaves both buttons unchecked; saving without picking
        // would then send 0 in the path.
        gender = getIntent().getIntExtra(USER_GENDER, 0);
    }

    private void initView() {
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setTitle("");
        tv_title.setText(R.string.tx_sex);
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
        // The listener is set before check(), so the preselect also runs onCheckedChanged and
        // rewrites gender with the same value.
        radioGroup_gender_choose.setOnCheckedChangeListener(this);
        // Any code other than 2 or 4 leaves the group with no button checked.
        if (gender == 2) {
            radioGroup_gender_choose.check(R.id.rb_male);
        } else if (gender == 4) {
            radioGroup_gender_choose.check(R.id.rb_female);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button back to its code; any other id leaves gender unchanged.
        if (checkedId == R.id.rb_male) {
            gender = 2;
        } else if (checkedId == R.id.rb_female) {
            gender = 4;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_right:
                updateGender();
                break;
        }
    }

    /**
     * 更新保存用户的性别信息
     */
    private void updateGender() {
        showLoading(true);
        // The gender code is part of the URL path and no body is sent, e.g. choosing female posts
        // to .../updategender/4.
        NetUtil.getInstance().post(this, Url_Base + "/pipes/user/updategender/" + gender, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showLoading(false);
                showToast(getString(R.string.tx_net_exception));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    showLoading(false);
                    // Throws HeaderException when the response headers carry an error. That skips
                    // the save, event and finish below, shows the error instead and leaves the
                    // screen open.
                    HeaderFilter.filtHander(headers);
                    // Cached locally under the GENDER key, so later reads see the new value
                    // without a fresh request.
                    SPUtil.getInstance().saveIntValue("GENDER", gender);
                    EventInformationUpadate event = new EventInformationUpadate();
                    event.updateGender = true;
                    EventBusManager.getInstance().getGlobaEventBus().post(event);
                    finish();
                } catch (HeaderException e) {
                    showToast(e.getErrorMsg());
                }
            }
        });
    }

}
