package com.elberel.saylan.netbusiness;

/**
 * Fields in an interface are implicitly public static final, so NetUrlConstant can use Url_Base
 * without qualifying it.
 */
public interface NetUrlConstantBase {

    public static final String URL_TEST="http://10.28.2.189:5050";
    /**
     * Every server address of the app follows Url_Base. It is read once, at start, from the
     * system property "saylan.server" (the tests point it at the stand-in in stubs/), and keeps
     * the given address when that is not set.
     */
    public static final String Url_Base=System.getProperty("saylan.server", "https://api.langapp.example");
}
