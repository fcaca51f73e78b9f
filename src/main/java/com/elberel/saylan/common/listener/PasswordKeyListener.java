/*
 * Limits typed characters to those listed in a string resource and reports a password text input
 * type.
 */
package com.elberel.saylan.common.listener;

import android.text.InputType;
import android.text.method.NumberKeyListener;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.R;

//密码规则
public class PasswordKeyListener extends NumberKeyListener {

    @Override
    protected char[] getAcceptedChars() {
        // The resource is read on every call, so editing that string changes which characters are
        // accepted.
        String rule_psw = BaseApp.getGlobleContext().getResources().getString(R.string.tx_limit_psw_imput);
        return rule_psw.toCharArray();
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }
}
