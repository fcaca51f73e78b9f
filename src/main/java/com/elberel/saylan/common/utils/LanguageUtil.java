/*
 * Stores the user's language choice as an int preference and applies it to the app's resources.
 * getSelectLocale maps the stored LOCAL, ZH or EN value to a Locale. changeLocale and
 * hasLanguageChanged compare that Locale's language with the current resource configuration.
 * isChinese reads only the configuration, so it reflects the stored choice once changeLocale has
 * run.
 */
package com.elberel.saylan.common.utils;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.elberel.saylan.BaseApp;

import java.util.Locale;

/**
 * 类功能描述：语言处理
 */
public class LanguageUtil {
    public static final int LOCAL = 0;
    public static final int ZH = 1;
    public static final int EN = 2;

    private static final String LANGUAGE = "language";

    public static int getSelectedLanguage() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApp.getGlobleContext());
        // Returns LOCAL (0) when nothing has been stored.
        return sharedPreferences.getInt(LANGUAGE, LOCAL);
    }

    public static void setSelectedLanguage(int language) {
        // commit writes to storage before it returns.
        PreferenceManager.getDefaultSharedPreferences(BaseApp.getGlobleContext()).edit().putInt(LANGUAGE, language).commit();
    }

    public static Locale getSelectLocale() {
        Locale locale;
        int pos = getSelectedLanguage();
        if (pos == LanguageUtil.LOCAL) {
            locale = Locale.getDefault();
        } else if (LanguageUtil.ZH == pos) {
            locale = Locale.CHINESE;
        } else if (LanguageUtil.EN == pos) {
            locale = Locale.ENGLISH;
        } else {
            // Any stored value other than 0, 1 or 2 also falls back to the device default.
            locale = Locale.getDefault();
        }
        return locale;
    }

    public static boolean isChinese() {
        Configuration configuration = BaseApp.getGlobleContext().getResources().getConfiguration();
        return configuration.locale.getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    public static void changeLocale() {
        Configuration configuration = BaseApp.getGlobleContext().getResources().getConfiguration();
        Locale newlocale = getSelectLocale();
        // Only language codes are compared, so a difference in country alone does not trigger an
        // update.
        if (!newlocale.getLanguage().equals(configuration.locale.getLanguage())) {
            configuration.locale = newlocale;
            BaseApp.getGlobleContext().getResources().updateConfiguration(configuration, BaseApp.getGlobleContext().getResources().getDisplayMetrics());
        }
    }

    public static boolean hasLanguageChanged() {
        Locale locale = BaseApp.getGlobleContext().getResources().getConfiguration().locale;
        Locale newlocale = getSelectLocale();
        return !newlocale.getLanguage().equals(locale.getLanguage());
    }
}
