/*
 * Checks response headers for a retcode header and throws HeaderException when its trimmed value
 * is anything other than 0.
 */
package com.elberel.saylan.netbusiness.filter;

import cz.msebera.android.httpclient.Header;

/**
 * @ClassName: HeaderFilter
 * @Description: http返回的 retcode头值过滤器
 */
public class HeaderFilter {
    public static final String retCode = "retcode";

    public static void filtHander(Header[] handers) throws HeaderException {
        for (Header h : handers) {

            // Names are matched case-sensitively after trimming. Every matching header is checked,
            // and an empty array passes.
            if (retCode.equals(h.getName().trim())) {
                if (!"0".equals(h.getValue().trim())) {
                    throw new HeaderException(h.getValue());
                }
            }

        }
    }
}
