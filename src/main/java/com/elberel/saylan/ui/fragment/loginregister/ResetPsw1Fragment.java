/*
 * Supplies the first password-reset screen: it inflates its layout with no parent view and adds
 * nothing to the base fragment's afterView step.
 */
package com.elberel.saylan.ui.fragment.loginregister;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.elberel.saylan.R;
import com.elberel.saylan.ui.fragment.base.BaseFragment;

public class ResetPsw1Fragment extends BaseFragment {

    @Override
    protected View initRootView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_reset_psw1, null);
        return view;
    }

    @Override
    protected void afterView(View rootView, Bundle savedInstanceState) {
        super.afterView(rootView, savedInstanceState);
    }
}
