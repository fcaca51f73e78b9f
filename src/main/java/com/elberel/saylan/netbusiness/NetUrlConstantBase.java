package com.elberel.saylan.netbusiness;

/**
 * Fields in an interface are implicitly public static final, so NetUrlConstant can use Url_Base
 * without qualifying it.
 */
public interface NetUrlConstantBase {

    public static final String URL_TEST="http://10.28.2.189:5050";
    /**
     * Every Url_Base-derived constant is concatenated at compile time, so callers pick up a change
     * only after they are recompiled.
     */
    public static final String Url_Base="https://api.langapp.example";
}
