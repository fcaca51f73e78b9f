/*
 * Throws HeaderException, carrying the header's value, for the first header named exactly
 * "retcode" after trimming whose trimmed value is not "0"; if no such header exists, it returns
 * normally.
 */
package com.elberel.saylan.business.filter;

import cz.msebera.android.httpclient.Header;

public class HeaderFilter {
    public static final String retCode = "retcode";

    public static void filtHander(Header[] handers) throws HeaderException {
        for (Header h : handers) {
            boolean retCodeNotZero = retCode.equals(h.getName().trim()) && !"0".equals(h.getValue().trim());
            if (retCodeNotZero) {
                throw new HeaderException(h.getValue());
            }
        }
    }
}
