/*
 * Lets the user pick one of two country rows, marking the choice with a check icon, and hands it
 * back to the caller when the toolbar back arrow is pressed. onClick only swaps which check icon
 * is visible, and that visibility is the whole selection state. selectCountryComplete reads the
 * state, returns "zh" or "en" under the "countryCode" extra with result code 100, and closes the
 * screen.
 */
package com.elberel.saylan.ui.activity.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.saylan.R;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.inject.ViewInject;

/**
 * 选择国家类型
 */
public class CountrySelectActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.iv_select_china)
    private ImageView iv_select_china;
    @ViewInject(id = R.id.iv_select_usa)
    private ImageView iv_select_usa;
    @ViewInject(id = R.id.rl_select_china)
    private RelativeLayout rl_select_china;
    @ViewInject(id = R.id.rl_select_usa)
    private RelativeLayout rl_select_usa;

    /**
     * Passed to setResult in place of RESULT_OK, so the caller gets 100 whichever country was
     * chosen.
     */
    public static final int RESULT_CODE = 100;
    /**
     * Key of the result extra; its value is Country_Code_zh or Country_Code_en.
     */
    public static String Country_Code = "countryCode";
    public static String Country_Code_zh = "zh";
    public static String Country_Code_en = "en";


    @Override
    protected int getLayoutResID() {
        return R.layout.activity_country;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        toolbar.setNavigationIcon(R.mipmap.icon_toolbar_point_to_left);
        toolbar.setTitle("");
        tv_title.setText(R.string.txt_choose_country);
        toolbar.setOverflowIcon(null);
        setSupportActionBar(toolbar);
        // The back arrow is the only place here that calls selectCountryComplete, so it both
        // returns the choice and closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountryComplete();
            }
        });
        // The USA check starts hidden, so until the USA row is tapped the result depends only on
        // the China check.
        iv_select_usa.setVisibility(View.GONE);
        rl_select_china.setOnClickListener(this);
        rl_select_usa.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // A tap only changes which icon shows; nothing is returned until the back arrow is
            // pressed.
            case R.id.rl_select_china:
                iv_select_china.setVisibility(View.VISIBLE);
                iv_select_usa.setVisibility(View.INVISIBLE);

                break;
            case R.id.rl_select_usa:
                iv_select_china.setVisibility(View.GONE);
                iv_select_usa.setVisibility(View.VISIBLE);
                break;

        }
    }

    private void selectCountryComplete() {
        Intent localIntent = new Intent();
        // Only a VISIBLE China check yields "zh"; GONE and INVISIBLE both fall to the else branch,
        // so any other state returns "en".
        if (iv_select_china.getVisibility() == View.VISIBLE) {
            localIntent.putExtra(Country_Code, Country_Code_zh);
            setResult(RESULT_CODE, localIntent);
        } else {
            localIntent.putExtra(Country_Code, Country_Code_en);
            setResult(RESULT_CODE, localIntent);
        }
        finish();

    }


}
