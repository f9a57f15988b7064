/*
 * Both statements use IF NOT EXISTS, so onCreate can also run on a database that already has these
 * tables.
 */
package com.huawei.rcs.message.provider;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the tables of the one-to-one messages in the database RcsProviderHelper opens: sms (the
 * messages, with Android's sms types and statuses) and threads (one per address).
 */
public class MmsSmsDatabaseHelper {
    public void onCreate(SQLiteDatabase db) {
        // read defaults to 0, status to -1 and locked to 0, so inserts may leave those columns
        // out.
        db.execSQL("CREATE TABLE IF NOT EXISTS sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, "
                + "date INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, subject TEXT, "
                + "body TEXT, locked INTEGER DEFAULT 0);");
        // date defaults to 0 for a thread row inserted without one.
        db.execSQL("CREATE TABLE IF NOT EXISTS threads (_id INTEGER PRIMARY KEY, address TEXT, "
                + "date INTEGER DEFAULT 0);");
    }

    /** An older database gets the tables it lacks; tables already there stay as they are. */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
