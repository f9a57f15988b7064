/*
 * Owns the single SQLiteOpenHelper for the public group tables. getInstance builds it once,
 * onCreate makes both the group table and the member table on a new file, and PubGroupTable and
 * PubGroupMappingTable open the database through it. Switching users takes cleanInstance followed
 * by getInstance with the new file name.
 */
package com.huawei.rcs.pubgroup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for the public group database, one file per user. One instance per process;
 * cleanInstance drops it so that the next getInstance opens another user's file.
 */
public class PubGroupDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising it makes SQLiteOpenHelper call onUpgrade, which leaves the tables as they are.
     */
    protected static final int PUBGROUP_DATABASE_VERSION = 1;

    /**
     * Guarded by the class lock, since getInstance and cleanInstance are both static synchronized.
     */
    private static PubGroupDatabaseHelper instance = null;

    /**
     * Private group support, switched on by PubGroupApi.setConfig. Members' display names from a
     * group query response are stored only while it is true.
     */
    static boolean isSupportHaige = false;

    /**
     * While an instance is cached, the file name is ignored.
     */
    protected static synchronized PubGroupDatabaseHelper getInstance(Context context,
            String pubGroupDatabaseName) {
        if (instance == null) {
            instance = new PubGroupDatabaseHelper(context, pubGroupDatabaseName);
        }
        return instance;
    }

    private PubGroupDatabaseHelper(Context context, String pubGroupDatabaseName) {
        super(context, pubGroupDatabaseName, null, PUBGROUP_DATABASE_VERSION);
    }

    /**
     * Closes the cached helper and drops it, so the next getInstance opens the file it is given.
     */
    public static synchronized void cleanInstance() {
        if (instance != null) {
            instance.close();
        }
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no schema yet.
        db.execSQL(PubGroupTable.PUBGROUP_SQL_CREATE_GROUP_TABLE);
        db.execSQL(PubGroupMappingTable.PUBGROUP_SQL_CREATE_GROUP_MAPPING_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
