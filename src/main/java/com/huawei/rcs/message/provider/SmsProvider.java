/*
 * Serves the sms and threads tables through content-provider calls. setAuth must run before any
 * call, since each one begins by matching the URI with uriMatcher, and setHelper or onCreate must
 * set openHelper before any database work. A match code picks the table through TABLES and, for an
 * item URI, puts its row id first among the where arguments. Every write then notifies the touched
 * URI and MessageProvider.CONTENT_URI.
 */
package com.huawei.rcs.message.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.huawei.rcs.message.SmsTable;

/**
 * The SDK's own one-to-one message rows (sms) and their threads (threads) in hw_rcs.db, served
 * under MessageProvider's authority: MessageProvider asks it first. A URI that is not its own
 * gives null (getType, query, insert), UnsupportedOperationException (update) or
 * IllegalArgumentException (delete), and MessageProvider goes on with the RCS tables.
 */
public class SmsProvider {
    /**
     * Odd codes are directories and even codes are single rows: getType, where and whereArgs all
     * test match % 2, and TABLES is indexed by the code.
     */
    private static final int SMS = 1;

    private static final int SMS_ID = 2;

    private static final int THREADS = 3;

    private static final int THREADS_ID = 4;

    /**
     * Index 0 is unused because no code is 0; codes 1 and 2 map to sms, 3 and 4 to threads.
     */
    private static final String[] TABLES = new String[] {null, "sms", "sms", "threads", "threads"};

    private static UriMatcher uriMatcher;

    /**
     * Static, so onCreate and setHelper replace it for every instance, while mContext below
     * belongs to one instance and only onCreate sets it.
     */
    private static SQLiteOpenHelper openHelper;

    private Context mContext;

    /** Serves the sms and threads paths of the authority, and points SmsTable at them. */
    public static void setAuth(String auth) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(auth, "sms", SMS);
        uriMatcher.addURI(auth, "sms/#", SMS_ID);
        uriMatcher.addURI(auth, "threads", THREADS);
        uriMatcher.addURI(auth, "threads/#", THREADS_ID);
        // SmsTable's URIs are built from the same authority, so the row URIs that insert returns
        // are ones this provider matches.
        Uri base = Uri.parse("content://" + auth);
        SmsTable.CONTENT_URI = Uri.withAppendedPath(base, "sms");
        SmsTable.THREADS_URI = Uri.withAppendedPath(base, "threads");
    }

    public static void setHelper(SQLiteOpenHelper helper) {
        openHelper = helper;
    }

    public void onCreate(SQLiteOpenHelper helper, Context context) {
        openHelper = helper;
        mContext = context;
    }

    public String getType(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        // For example, threads/7 matches code 4, which is even, and gives
        // vnd.android.cursor.item/threads.
        return (match % 2 == 1 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + TABLES[match];
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLES[match]);
        Cursor c = qb.query(openHelper.getReadableDatabase(), projection, where(match, selection),
                whereArgs(uri, match, selectionArgs), null, null, sort);
        // The cursor watches the queried URI, so a cursor from sms also hears a change notified on
        // one of its rows, such as sms/5.
        c.setNotificationUri(mContext.getContentResolver(), uri);
        return c;
    }

    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        // An item URI such as sms/5 inserts a new row just as sms does; the id in the URI is not
        // used.
        long rowId = openHelper.getWritableDatabase().insert(TABLES[match], null, values);
        // The row URI comes from SmsTable, so it follows the authority last given to setAuth.
        Uri row = ContentUris.withAppendedId(match <= SMS_ID ? SmsTable.CONTENT_URI : SmsTable.THREADS_URI, rowId);
        notifyChange(row);
        return row;
    }

    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new UnsupportedOperationException("Not an sms URI " + uri);
        }
        // With sms/5, where read=? and args {1}, the statement runs as (_id=?) AND (read=?) with
        // args {5, 1}.
        int count = openHelper.getWritableDatabase().update(TABLES[match], values, where(match, where),
                whereArgs(uri, match, whereArgs));
        notifyChange(uri);
        return count;
    }

    public int delete(Uri uri, String where, String[] whereArgs) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Not an sms URI " + uri);
        }
        int count = openHelper.getWritableDatabase().delete(TABLES[match], where(match, where),
                whereArgs(uri, match, whereArgs));
        notifyChange(uri);
        return count;
    }

    /** The caller's where, narrowed to the row of an item URI. */
    private static String where(int match, String where) {
        // A null or empty caller where leaves just _id=?.
        return match % 2 == 1 ? where : DatabaseUtils.concatenateWhere("_id=?", where);
    }

    /** The caller's arguments, with the row id of an item URI first. */
    private static String[] whereArgs(Uri uri, int match, String[] whereArgs) {
        if (match % 2 == 1) {
            return whereArgs;
        }
        String[] id = new String[] { String.valueOf(ContentUris.parseId(uri)) };
        return whereArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, whereArgs);
    }

    private void notifyChange(Uri uri) {
        mContext.getContentResolver().notifyChange(uri, null);
        mContext.getContentResolver().notifyChange(MessageProvider.CONTENT_URI, null);
    }
}
