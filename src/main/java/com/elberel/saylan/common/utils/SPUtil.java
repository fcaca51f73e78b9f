package com.elberel.saylan.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elberel.saylan.BaseApp;
import com.elberel.saylan.model.user.UserEntity;

/**
 * SharedPreferences store of the logged-in user and local settings.
 */
public class SPUtil {

    private static final String SP_NAME = "saylan_sp";

    private static final String USERID = "USERID";
    private static final String USER36ID = "USER36ID";
    private static final String USER_NAME = "USER_NAME";
    private static final String GENDER = "GENDER";
    /**
     * The stored key is the text "Pedding"; changing it would lose values already saved.
     */
    private static final String PENDDING = "Pedding";
    private static final String STUDY_LEVEL = "STUDY_LEVEL";
    private static final String TEACH_LEVEL = "TEACH_LEVEL";

    private static SPUtil instance;

    private final SharedPreferences sp;

    private SPUtil() {
        // Needs BaseApp.onCreate to have run, since the context comes from getGlobleContext.
        sp = BaseApp.getGlobleContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtil getInstance() {
        if (instance == null) {
            synchronized (SPUtil.class) {
                if (instance == null) {
                    instance = new SPUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Saves the user returned by login or registration. Null fields are stored as 0 / false.
     */
    public void saveUserData2SP(UserEntity user) {
        // commit writes to disk before returning, so it blocks the calling thread.
        sp.edit()
                .putInt(USERID, user.userid != null ? user.userid : 0)
                .putString(USER36ID, user.user36id)
                .putString(USER_NAME, user.username)
                .putInt(GENDER, user.gender != null ? user.gender : 0)
                .putBoolean(PENDDING, user.pending != null && user.pending)
                .putInt(STUDY_LEVEL, user.studylevel != null ? user.studylevel : 0)
                .putInt(TEACH_LEVEL, user.teachlevel != null ? user.teachlevel : 0)
                .commit();
    }

    /**
     * A student has a study level above 0.
     */
    public boolean isStudent() {
        // Independent of isTeacher; a user with both levels above 0 is both.
        return sp.getInt(STUDY_LEVEL, 0) > 0;
    }

    /**
     * A teacher (native speaker) has a teach level above 0.
     */
    public boolean isTeacher() {
        return sp.getInt(TEACH_LEVEL, 0) > 0;
    }

    public void saveStringValue(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    /**
     * Returns "" when the key is not set.
     */
    public String getStringValueByKey(String key) {
        return sp.getString(key, "");
    }

    public void saveIntValue(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    /**
     * Returns 0 when the key is not set.
     */
    public Integer getIntValueByKey(String key) {
        // Boxed from an int, so never null.
        return sp.getInt(key, 0);
    }

    public void saveBooleanValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * Returns false when the key is not set.
     */
    public boolean getBooleanValueByKey(String key) {
        return sp.getBoolean(key, false);
    }

    /**
     * Removes every stored value, used on logout.
     */
    public void clearAll() {
        // Also wipes local settings, not only the user.
        sp.edit().clear().commit();
    }
}
