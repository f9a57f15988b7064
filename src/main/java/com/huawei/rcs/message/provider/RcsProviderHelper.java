/*
 * Builds and migrates the SQLite schema for RCS messaging: single-chat message extensions, groups
 * and their members and messages, file transfers, single-chat conversations and favourites.
 * SQLiteOpenHelper calls onCreate for a new database and onUpgrade for one stored at a version
 * below DATABASE_VERSION. Both hand the SMS/MMS schema to an MmsSmsDatabaseHelper built in the
 * constructor. A synchronized getInstance keeps one shared helper in a static field until
 * clearInstance drops it. The 56 upgrade step starts a background thread that fills the new
 * file_mode column while the other upgrade steps go on.
 */
package com.huawei.rcs.message.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.SmsTable;

public class RcsProviderHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper; raising it makes onUpgrade run for databases stored at a lower
     * version, and every oldVersion check in onUpgrade is at or below this value.
     */
    public static final int DATABASE_VERSION = 68;

    private final static String TAG = "RcsProviderHelper";

    /**
     * Shared helper returned by getInstance; clearInstance sets it back to null.
     */
    private static RcsProviderHelper instance = null;

    /**
     * Package-private; set by the constructor when isCreateSmsTable is true, and used by onCreate
     * and onUpgrade for the SMS/MMS tables.
     */
    MmsSmsDatabaseHelper mSmsDatabaseHelper;

    /**
     * Always returns true, because isMustCreate is true and the OR ignores the
     * SmsTable.isSystemSms() result, although that call is still made.
     */
    private boolean isCreateSmsTable() {
        boolean isMustCreate = true;
        return !SmsTable.isSystemSms() || isMustCreate;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SMS/MMS tables are created before any of the RCS tables below.
        if (isCreateSmsTable()) {
            mSmsDatabaseHelper.onCreate(db);
        }

        // A new database never goes through onUpgrade, so this statement alone sets the msg_ext
        // columns of a fresh install; the msg_ext upgrade steps bring older databases to the same
        // columns and defaults, such as file_status 255.
        db.execSQL("CREATE TABLE msg_ext (_id INTEGER PRIMARY KEY, msg_id INTEGER, thread_id INTEGER, "
                + "global_id TEXT, global_date TEXT, type TEXT, read INTEGER DEFAULT 0,status INTEGER DEFAULT 0,"
                + "currentNumber INTEGER DEFAULT 0,totalNumber INTEGER DEFAULT 0,RefNumber INTEGER DEFAULT 0,"
                + "body TEXT,address TEXT,date INTEGER,need_display INTEGER DEFAULT 1,contribution_id TEXT,"
                + "reply_to TEXT,reply_to_contribution_id TEXT,file_id TEXT,file_status INTEGER DEFAULT 255,"
                + "service_kind INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE rcs_groups (_id INTEGER PRIMARY KEY, thread_id INTEGER, sc_group_id INTEGER, "
                + "global_group_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, name TEXT, subject TEXT, "
                + "server_subject TEXT, type INTEGER DEFAULT 0, status INTEGER DEFAULT 0, owner_addr TEXT,"
                + "chair_man TEXT,chat_type INTEGER DEFAULT 2, is_saved_to_contact INTEGER DEFAULT 0, "
                + "is_disp_in_chat_list INTEGER DEFAULT 1, conversation_id TEXT, contribution_id TEXT, "
                + "reply_to_contribution_id TEXT, reply_to TEXT);");
        // onUpgrade creates no indexes, so these exist only in databases whose schema this method
        // built.
        createIndex(db, "rcs_groups", "thread_id");
        createIndex(db, "rcs_groups", "global_group_id");
        createIndex(db, "rcs_groups", "name");
        db.execSQL("CREATE TABLE rcs_group_members (_id INTEGER PRIMARY KEY, thread_id INTEGER, nickname TEXT, "
                + "rcs_id TEXT, role INTEGER DEFAULT 0, status INTEGER DEFAULT 0);");
        createIndex(db, "rcs_group_members", "thread_id");
        createIndex(db, "rcs_group_members", "rcs_id");
        db.execSQL("CREATE TABLE rcs_group_message (_id INTEGER PRIMARY KEY, thread_id INTEGER, type INTEGER, "
                + "address TEXT, date INTEGER DEFAULT 0, read INTEGER DEFAULT 0, status INTEGER DEFAULT 0, "
                + "file_mode INTEGER DEFAULT 0, global_date TEXT, body TEXT, global_id TEXT, "
                + "chat_type INTEGER DEFAULT 2, operate_code INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, "
                + "meta_data TEXT, contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,"
                + "service_kind INTEGER DEFAULT 0,reffered_by_uri TEXT);");
        createIndex(db, "rcs_group_message", "thread_id");
        createIndex(db, "rcs_group_message", "date");

        db.execSQL("CREATE TABLE file_share (_id INTEGER PRIMARY KEY, msg_id INTEGER, thread_id INTEGER, "
                + "type INTEGER, file_name TEXT, file_size INTEGER, file_type TEXT, file_path TEXT, "
                + "compress_path TEXT, file_duration INTEGER, transfer_id INTEGER, global_trans_id TEXT, "
                + "file_hash TEXT, global_msg_id TEXT, global_date TEXT, transfer_status INTEGER, "
                + "transfer_progress INTEGER, peer_name TEXT, peer_uri TEXT, chat_type INTEGER DEFAULT 0, "
                + "need_display INTEGER DEFAULT 1, file_download_url TEXT, file_validity INTEGER, "
                + "transfer_type INTEGER, contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,"
                + "file_id TEXT);");
        db.execSQL("CREATE TABLE single_chat_conversation (_id INTEGER PRIMARY KEY, thread_id INTEGER, "
                + "conversation_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, subject TEXT, "
                + "status INTEGER DEFAULT 0); ");
        db.execSQL("CREATE TABLE Favorite_message (_id INTEGER PRIMARY KEY, thread_id INTEGER, "
                + "chat_type INTEGER, type INTEGER, body TEXT, issender TEXT, address TEXT, group_name TEXT, "
                + "group_chat_uri TEXT, conversation_id TEXT, contribution_id TEXT,collectdate INTEGER DEFAULT 0, "
                + "date INTEGER DEFAULT 0, subject TEXT, file_name TEXT, file_type TEXT); ");
    }

    /**
     * Names the index idx_<table>_<column>, e.g. idx_rcs_groups_thread_id. The statement has no IF
     * NOT EXISTS, so SQLite rejects a second call for the same pair.
     */
    private void createIndex(SQLiteDatabase db, String tableName, String tableColumn) {
        db.execSQL("CREATE INDEX idx_" + tableName + "_" + tableColumn + " ON "
                + tableName + " (" + tableColumn + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogApi.d(TAG, "onUpgrade oldVersion:%d, newVersion:%d.", oldVersion, newVersion);
        // Each block tests oldVersion < N and they run in ascending order, so a database passes
        // through every later step. For example, oldVersion 62 runs the blocks for 63 through 68
        // and then the SMS helper's upgrade.
        if (oldVersion < 20) {
            db.execSQL("Alter TABLE rcs_group_message add global_date TEXT");
            db.execSQL("Alter TABLE rcs_group_message add global_id TEXT");
        }
        if (oldVersion < 54) {
            db.execSQL("Alter TABLE rcs_groups add is_saved_to_contact INTEGER DEFAULT 0");
            db.execSQL("Alter TABLE rcs_groups add is_disp_in_chat_list INTEGER DEFAULT 1");
        }
        if (oldVersion < 55) {
            LogApi.d(TAG, "onUpgrade 55 add SmsExtTable col: currentNumber,totalNumber,refNumber");
            db.execSQL("Alter TABLE msg_ext add currentNumber INTEGER DEFAULT 0");
            db.execSQL("Alter TABLE msg_ext add totalNumber INTEGER DEFAULT 0");
            db.execSQL("Alter TABLE msg_ext add RefNumber INTEGER DEFAULT 0");
        }
        // Adds file_mode and starts its background fill, then returns, so the later blocks run
        // while existing rows may still be updated.
        if (oldVersion < 56) {
            onUpgradeTO56(db, oldVersion, newVersion);
        }
        if (oldVersion < 57) {
        	// Unlike the calls in onCreate and at the end of this method, this SMS table creation
        	// does not check isCreateSmsTable.
        	mSmsDatabaseHelper.onCreate(db);
        }
        if (oldVersion < 58) {
        	db.execSQL("Alter TABLE file_share add file_download_url TEXT");
            db.execSQL("Alter TABLE file_share add file_validity INTEGER DEFAULT 0");
            db.execSQL("Alter TABLE file_share add transfer_type INTEGER DEFAULT 0");

            LogApi.d(TAG, "onUpgrade 58 add GroupMessageTable.FILE_MODE and update data");
        }

        if (oldVersion < 59) {
        	db.execSQL("Alter TABLE rcs_groups add chat_type INTEGER DEFAULT 2");
            db.execSQL("Alter TABLE rcs_group_message add chat_type INTEGER DEFAULT 2");

            LogApi.d(TAG, "onUpgrade 59 add GroupChatTable.CHAT_TYPE and update data");
        }

        // Creates single_chat_conversation with the same columns onCreate uses. It also adds
        // contribution and reply columns to msg_ext, rcs_groups, rcs_group_message and file_share,
        // plus chair_man to rcs_groups.
        if (oldVersion < 60) {
        	db.execSQL("CREATE TABLE single_chat_conversation (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "thread_id INTEGER, " +
                    "conversation_id TEXT, " +
                    "chat_uri TEXT, " +
                    "date INTEGER DEFAULT 0, " +
                    "subject TEXT, " +
                    "status INTEGER DEFAULT 0); " );

            LogApi.d(TAG, "onUpgrade 59 add SingleChatTable");

            db.execSQL("Alter TABLE msg_ext add contribution_id TEXT");
            db.execSQL("Alter TABLE msg_ext add reply_to_contribution_id TEXT");
            db.execSQL("Alter TABLE msg_ext add reply_to TEXT");

            LogApi.d(TAG, "onUpgrade 59 add SmsExtTable col: contributionId,reply-to,reply-to-contributionId");

            db.execSQL("Alter TABLE rcs_groups add contribution_id TEXT");
            db.execSQL("Alter TABLE rcs_groups add reply_to_contribution_id TEXT");

            LogApi.d(TAG, "onUpgrade 59 add GroupChatTable col: contributionId, reply-to-contributionId");

            db.execSQL("Alter TABLE rcs_group_message add contribution_id TEXT");
            db.execSQL("Alter TABLE rcs_group_message add reply_to_contribution_id TEXT");
            db.execSQL("Alter TABLE rcs_group_message add reply_to TEXT");

            LogApi.d(TAG, "onUpgrade 59 add GroupMessageTable col: contributionId,reply-to,reply-to-contributionId");

            db.execSQL("Alter TABLE file_share add contribution_id TEXT");
            db.execSQL("Alter TABLE file_share add reply_to_contribution_id TEXT");
            db.execSQL("Alter TABLE file_share add reply_to TEXT");

            LogApi.d(TAG, "onUpgrade 59 add FileTransferTable col: contributionId,reply-to,reply-to-contributionId");

            db.execSQL("Alter TABLE rcs_groups add chair_man TEXT");
            LogApi.d(TAG, "onUpgrade 60 add GroupChatTable.CHAIR_MAN and update data");
        }

        if (oldVersion < 61) {
            db.execSQL("Alter TABLE file_share add file_hash TEXT");
        }

        if (oldVersion < 62) {
            db.execSQL("Alter TABLE rcs_groups add conversation_id TEXT");
            db.execSQL("Alter TABLE rcs_groups add reply_to TEXT");
        }

        if (oldVersion < 63) {
            db.execSQL("Alter TABLE msg_ext add need_display INTEGER DEFAULT 1");
            db.execSQL("Alter TABLE file_share add need_display INTEGER DEFAULT 1");
        }

        if (oldVersion < 64) {
            db.execSQL("Alter TABLE rcs_group_message add reffered_by_uri TEXT");
            db.execSQL("Alter TABLE msg_ext add file_id TEXT");
            db.execSQL("Alter TABLE msg_ext add file_status INTEGER DEFAULT 255");
        }

        if (oldVersion < 65) {
            db.execSQL("Alter TABLE msg_ext add service_kind INTEGER DEFAULT 0");
        }

        if (oldVersion < 66) {
            db.execSQL("Alter TABLE file_share add file_id TEXT");
        }
        if (oldVersion < 67) {
            db.execSQL("Alter TABLE rcs_group_message add service_kind INTEGER DEFAULT 0");
        }

        if (oldVersion < 68) {
            db.execSQL("Alter TABLE rcs_groups add server_subject TEXT");
            // onCreate's favourites table, which no earlier block creates.
            db.execSQL("CREATE TABLE IF NOT EXISTS Favorite_message (_id INTEGER PRIMARY KEY, thread_id INTEGER, "
                    + "chat_type INTEGER, type INTEGER, body TEXT, issender TEXT, address TEXT, group_name TEXT, "
                    + "group_chat_uri TEXT, conversation_id TEXT, contribution_id TEXT,collectdate INTEGER DEFAULT 0, "
                    + "date INTEGER DEFAULT 0, subject TEXT, file_name TEXT, file_type TEXT); ");
        }

        // The SMS helper's own upgrade runs last, after all RCS steps, and gets the same version
        // pair.
        if (isCreateSmsTable()) {
        	mSmsDatabaseHelper.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * The ALTER runs at once on the caller's thread. The row updates run on a new thread that
     * captures db, and this method does not wait for them. The oldVersion and newVersion arguments
     * are not read here.
     */
    private void onUpgradeTO56(final SQLiteDatabase db, int oldVersion, int newVersion) {
        LogApi.d(TAG, "onUpgrade 56 add GroupMessageTable.FILE_MODE and update data");
        db.execSQL("Alter TABLE rcs_group_message add file_mode INTEGER DEFAULT 0");
        // Fill in file_mode for existing group messages in the background
        new Thread() {

            @Override
            public void run() {
                // Holds the start timestamp until it is turned into elapsed milliseconds after the
                // query.
                long useTime = System.currentTimeMillis();
                ContentValues values = new ContentValues();

                values.put("file_mode", 0);
                // Resets every row to 0 first, so messageCount is the total number of group
                // messages and any row not matched below ends at 0.
                int messageCount = db.update("rcs_group_message", values, null, null);

                values.clear();
                values.put("file_mode", 1);
                // The type values are bound as strings inside the IN list; rows of the five listed
                // types become 1.
                int sendFileCount = db.update("rcs_group_message", values,
                        "type in(?,?,?,?,?)", new String[] {
                                "100", "102", "104", "106", "110" });

                values.clear();
                values.put("file_mode", 2);
                // This runs after the 1 update, so a row carries the value of the last update that
                // matched it.
                int receFileCount = db.update("rcs_group_message", values,
                        "type in(?,?,?,?,?)", new String[] {
                                "101", "103", "105", "107", "111" });

                Cursor cursor = null;
                try {
                    // Finds the msg_id of file_share rows whose compress_path is longer than 10
                    // characters and whose chat_type is 2; each msg_id is then used as an
                    // rcs_group_message _id.
                    cursor = db.query("file_share", new String[] {
                        "msg_id"
                    }, "length(compress_path)>10 AND chat_type=?", new String[] {
                        "2"
                    }, null, null, null);
                    int receFileIconCount = 0;
                    // With an empty cursor nothing is updated and receFileIconCount stays 0. For
                    // example, a message of type 101 with such a file_share row goes 0, then 2,
                    // then 3, while one of type 100 stays 1.
                    if (cursor.moveToFirst()) {
                        values.clear();
                        values.put("file_mode", 3);
                        do {
                            // Rows already marked 1 are kept, so only rows at 0 or 2 become 3.
                            // receFileIconCount sums the rows changed across all cursor rows.
                            receFileIconCount += db.update("rcs_group_message", values,
                                    "_id=" + cursor.getInt(0) + " AND file_mode<>1", null);
                        } while (cursor.moveToNext());
                    }
                    useTime = (System.currentTimeMillis() - useTime);
                    LogApi.d(TAG, "onUpgradeTO56 thread sendFileConut:" + sendFileCount + " receFileCount:"
                            + receFileCount + " receFileIconConut:" + receFileIconCount
                            + ",useTime:" + useTime + ",messageCount:" + messageCount);
                } finally {
                    // Runs even when a query or update throws, so the cursor is closed on both
                    // paths.
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }
        }.start();
    }

    /**
     * Only the first call builds the helper, and later calls return it whatever dbName they pass.
     * For example, getInstance(ctx, "a") followed by getInstance(ctx, "b") returns the helper for
     * "a".
     */
    public static synchronized RcsProviderHelper getInstance(Context ctx, String dbName) {
        if (instance == null) {
            instance = new RcsProviderHelper(ctx, dbName);
        }

        return instance;
    }

    /**
     * Only drops the stored reference; the next getInstance call builds a new helper, which may
     * use another dbName.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Protected, so other code outside the package and its subclasses goes through getInstance.
     * Null selects the default cursor factory. The SMS helper is created here, before
     * SQLiteOpenHelper first opens the database and calls onCreate or onUpgrade.
     */
    protected RcsProviderHelper(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
        if (isCreateSmsTable()) {
        	mSmsDatabaseHelper = new MmsSmsDatabaseHelper();
        }
    }

}
