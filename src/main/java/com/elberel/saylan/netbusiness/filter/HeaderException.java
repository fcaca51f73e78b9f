package com.elberel.saylan.netbusiness.filter;

import android.content.Context;

import com.elberel.saylan.BaseApp;

/**
 * Error reported by the server in the "retcode" response header.
 */
public class HeaderException extends Exception {

    private final String errorCode;

    /**
     * @param code the raw retcode header value, e.g. "1010014"
     */
    public HeaderException(String code) {
        super(code);
        // Trimmed so that getErrorMsg and callers comparing with string literals are not thrown
        // off by whitespace around the header value; a null code stays null.
        this.errorCode = code != null ? code.trim() : null;
    }

    /**
     * The retcode as sent by the server; callers compare it with string literals.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Text for the user: the string resource "retcode_&lt;code&gt;" when it exists, otherwise the
     * code itself.
     */
    public String getErrorMsg() {
        Context context = BaseApp.getGlobleContext();
        int resId = context.getResources().getIdentifier("retcode_" + errorCode, "string", context.getPackageName());
        // Without a matching resource the text is "Error " followed by the code.
        return resId != 0 ? context.getString(resId) : "Error " + errorCode;
    }
}
