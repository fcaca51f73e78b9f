/*
 * Stores the user's chosen UI language as an int in the default shared preferences and applies it
 * by rewriting the app Resources configuration. getSelectLocale maps the stored code to a Locale.
 * changeLocale and hasLanguageChanged then compare that Locale with the current one by language
 * code only.
 */
package com.elberel.saylan.common.language;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.elberel.saylan.BaseApp;

import java.util.Locale;

public class LanguageUtil {

    /**
     * This is the preference key, and the values stored under it are LOCAL, ZH or EN.
     */
    private static final String LANGUAGE = "language";
    public static final int LOCAL = 0;
    public static final int ZH = 1;
    public static final int EN = 2;


    /**
     * 获取已经选择的语言
     */
    public static int getSelectedLanguage() {
        // Returns LOCAL when nothing has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(
                BaseApp.getGlobleContext()).getInt(LANGUAGE, LOCAL);
    }

    /**
     * 修改语言
     */
    public static void setSelectedLanguage(int type) {
        // commit writes synchronously, so a getSelectedLanguage or changeLocale call right after
        // this sees the new value.
        PreferenceManager.getDefaultSharedPreferences(
                BaseApp.getGlobleContext()).edit().putInt(LANGUAGE, type).commit();
    }

    /**
     * 获取选中的语言
     */
    public static Locale getSelectLocale() {
        int pos = getSelectedLanguage();
        Locale newlocale;// 需要更改的语言类型
        if (pos == LOCAL) {
            newlocale = Locale.getDefault();
        } else if (ZH == pos) {// 中文
            newlocale = Locale.CHINESE;
        } else if (EN == pos) {// 英文
            newlocale = Locale.ENGLISH;
        } else {
            // Any unknown stored code falls back to the device default, just like LOCAL.
            newlocale = Locale.getDefault();
        }
        return newlocale;
    }
    public  static boolean isChinese(){
        Resources resources = BaseApp.getGlobleContext().getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        Locale currentlocale = config.locale;// 获取当前设定语言
        // Only the language code is compared, so any Chinese region variant counts as Chinese.
        if(currentlocale.getLanguage().equals(Locale.CHINESE.getLanguage())){
            return true;
        }
        return false;
    }
    /**
     * 更改语言
     */
    public static void changeLocale() {
        Resources resources = BaseApp.getGlobleContext().getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        Locale currentlocale = config.locale;// 获取当前设定语言
        Locale newlocale = getSelectLocale();
        // Region is ignored: with a current zh_TW locale and ZH selected there is no update, since
        // both have language zh.
        if (!newlocale.getLanguage().equals(currentlocale.getLanguage())){
            config.locale = newlocale;
            // 更新环境
            resources.updateConfiguration(config,
                    BaseApp.getGlobleContext().getResources().getDisplayMetrics());
        }
    }

    public static boolean hasLanguageChanged() {
        Resources resources = BaseApp.getGlobleContext().getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        Locale currentlocale = config.locale;
        Locale newlocale = getSelectLocale();
        // Uses the same test as changeLocale, so this is true exactly when changeLocale would
        // update the configuration.
        return !newlocale.getLanguage().equals(currentlocale.getLanguage());
    }
}
