/*
 * Supplies the second password-reset screen: it logs a marker line each time its root view is
 * built, then inflates its layout with no parent.
 */
package com.elberel.saylan.ui.fragment.loginregister;

import android.view.LayoutInflater;
import android.view.View;

import com.elberel.saylan.R;
import com.elberel.saylan.common.utils.AppLogger;
import com.elberel.saylan.ui.fragment.base.BaseFragment;

public class ResetPsw2Fragment extends BaseFragment {

    @Override
    protected View initRootView(LayoutInflater inflater) {
        AppLogger.i("-----------initRootView----------");

        View view = inflater.inflate(R.layout.fragment_reset_psw2, null);
        return view;
    }
}
