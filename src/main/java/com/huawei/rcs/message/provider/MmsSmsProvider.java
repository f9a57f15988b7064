/*
 * Stores the database helper given to setHelper in a static field shared by the whole process; the
 * last call wins.
 */
package com.huawei.rcs.message.provider;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * The conversations of the one-to-one messages. Their rows, the threads table, are served by
 * SmsProvider; this keeps the database they are in.
 */
public class MmsSmsProvider {
    private static SQLiteOpenHelper openHelper;

    public static void setHelper(SQLiteOpenHelper helper) {
        openHelper = helper;
    }
}
