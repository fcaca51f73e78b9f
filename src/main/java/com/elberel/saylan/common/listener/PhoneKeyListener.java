/*
 * Limits a text field to the digits 0 to 9 and asks for the numeric keyboard.
 */
package com.elberel.saylan.common.listener;

import android.text.InputType;
import android.text.method.NumberKeyListener;

//手机号码及验证码规则: digits only
public class PhoneKeyListener extends NumberKeyListener {

    private static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    @Override
    protected char[] getAcceptedChars() {
        return DIGITS;
    }

    @Override
    public int getInputType() {
        // Makes the soft keyboard open in number mode.
        return InputType.TYPE_CLASS_NUMBER;
    }
}
