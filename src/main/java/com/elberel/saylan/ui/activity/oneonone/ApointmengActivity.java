/*
 * Shows the activity_apointmeng layout and adds no behaviour beyond BaseActivity's.
 */
package com.elberel.saylan.ui.activity.oneonone;

import com.elberel.saylan.R;
import com.elberel.saylan.ui.activity.base.BaseActivity;

public class ApointmengActivity extends BaseActivity {

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_apointmeng;
    }

}
