/*
 * Holds a fixed authority, the content URI built from it, and a database helper that setHelper
 * stores.
 */
package com.huawei.rcs.message.provider;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The views of the message store under their own authority (MessageConsts builds its URIs from
 * it); MessageProvider tells its observers of every change, and points it at the database in use.
 */
public class JoynMessageProvider {
    private static final String AUTHORITY = "com.huawei.rcs.joynmessaging";

    /**
     * Built once at class load from the authority; it is not final, so it can be reassigned.
     */
    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Null until setHelper runs.
     */
    private static SQLiteOpenHelper openHelper;

    public static String getAuth() {
        return AUTHORITY;
    }

    public static void setHelper(SQLiteOpenHelper helper) {
        openHelper = helper;
    }
}
