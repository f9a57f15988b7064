/*
 * Keeps the current user name in a private SharedPreferences file. MessagingApi.getContext() must
 * return a context before any call, because every read and write opens the file through it.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the messaging part kept across restarts: the user whose message database is open.
 */
public class HwRCSPreference {
    private static final String PREFS = "hw_rcs_preference";

    private static final String KEY_CUR_USERNAME = "cur_username";

    /** null before the first login. */
    public static String getCurUsername() {
        return prefs().getString(KEY_CUR_USERNAME, null);
    }

    public static void setCurUsername(String username) {
        // commit writes synchronously, so the name is on disk before this returns.
        prefs().edit().putString(KEY_CUR_USERNAME, username).commit();
    }

    private static SharedPreferences prefs() {
        return MessagingApi.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
