/*
 * Serves one SQLite database of messaging tables (message extensions, groups, group members, group
 * messages, file transfers, single-chat conversations, favorites) through a content provider,
 * mapping each URI to a table and, for keyed URIs, to a row filter on one column. Every query,
 * insert, update, delete and getType call first goes to an embedded SmsProvider when
 * SmsTable.isSystemSms() is false, and falls through to this class's own tables only when that
 * provider declines. The authority, the URI matcher and the database helper are all static and
 * shared by every instance. setAuth can move the whole URI space to another authority, and
 * changeDB can swap the database for a per-user file while the process runs.
 */
package com.huawei.rcs.message.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.ChatMemberTable;
import com.huawei.rcs.message.FavoriteMessageTable;
import com.huawei.rcs.message.FileTransferTable;
import com.huawei.rcs.message.GroupChatTable;
import com.huawei.rcs.message.GroupConversation;
import com.huawei.rcs.message.GroupMessageTable;
import com.huawei.rcs.message.HwRCSPreference;
import com.huawei.rcs.message.SingleChatTable;
import com.huawei.rcs.message.SmsExtTable;
import com.huawei.rcs.message.SmsTable;

import java.io.File;

/**
 * Each operation first offers the call to mSmsProvider and then matches the URI. Collection URIs
 * pass the caller's selection through unchanged, while keyed URIs add an equality test taken from
 * a path segment. After a write, the URI, the root CONTENT_URI and JoynMessageProvider.CONTENT_URI
 * are notified.
 */
public class MessageProvider extends ContentProvider {

    private static final String TAG = "MessageProvider";

    public static final String DATABASE_NAME = "hw_rcs.db";

    /**
     * do notice! use setAuth to change the AUTHORITY
     */
    static String AUTHORITY = "com.huawei.rcs.messaging";

    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Built only inside setAuth, which the static initializer calls, so it is never null once the
     * class is loaded. A later setAuth call throws away every earlier registration.
     */
    private static UriMatcher uriMatcher = null;

    /**
     * Stays null when SmsTable.isSystemSms() is true, so every use of it sits behind the same
     * check.
     */
    SmsProvider mSmsProvider;

    /**
     * Rebuilds all authority-dependent state in one pass: the root URI, every path pattern, the
     * SmS provider's authority (only when the system SMS store is not used) and the group message
     * URIs shared with GroupMessageTable and GroupConversation. In the patterns, "#" only matches
     * a numeric segment and "*" matches any text, so "msgext/globalmessage/abc" reaches
     * MSG_EXT_GLOBALMSG_ID but "msgext/thread/abc" matches nothing.
     */
    public static void setAuth(String auth) {
        AUTHORITY = auth;
        CONTENT_URI = Uri.parse("content://" + AUTHORITY);

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "msgext", MSG_EXT);
        uriMatcher.addURI(AUTHORITY, "msgext/#", MSG_EXT_ID);
        uriMatcher.addURI(AUTHORITY, "msgext/message/#", MSG_EXT_MSG_ID);
        uriMatcher.addURI(AUTHORITY, "msgext/globalmessage/*", MSG_EXT_GLOBALMSG_ID);
        uriMatcher.addURI(AUTHORITY, "msgext/thread/#", MSG_EXT_THREAD_ID);

        uriMatcher.addURI(AUTHORITY, "chatgroup", CHAT_GROUP);
        uriMatcher.addURI(AUTHORITY, "chatgroup/#", CHAT_GROUP_ID);
        uriMatcher.addURI(AUTHORITY, "chatgroup/scgroup/#", CHAT_GROUP_SCGROUP_ID);
        uriMatcher.addURI(AUTHORITY, "chatgroup/thread/#", CHAT_GROUP_THREAD_ID);

        uriMatcher.addURI(AUTHORITY, "chatmember", CHAT_MEMBER);
        uriMatcher.addURI(AUTHORITY, "chatmember/#", CHAT_MEMBER_ID);
        uriMatcher.addURI(AUTHORITY, "chatmember/thread/#", CHAT_MEMBER_THREAD_ID);

        uriMatcher.addURI(AUTHORITY, "chatgroupmessage", CHAT_GROUP_MSG);
        uriMatcher.addURI(AUTHORITY, "chatgroupmessage/thread/#", CHAT_GROUP_MSG_THREAD_ID);
        uriMatcher.addURI(AUTHORITY, "chatgroupmessage/#", CHAT_GROUP_MSG_ID);

        uriMatcher.addURI(AUTHORITY, "filetransfer", FILE_SHARE);
        uriMatcher.addURI(AUTHORITY, "filetransfer/#", FILE_SHARE_ID);
        uriMatcher.addURI(AUTHORITY, "filetransfer/message/#", FILE_SHARE_MSG_ID);
        uriMatcher.addURI(AUTHORITY, "filetransfer/thread/#", FILE_SHARE_THREAD_ID);
        uriMatcher.addURI(AUTHORITY, "single_chat", SINGLE_CHAT);
        uriMatcher.addURI(AUTHORITY, "single_chat/#", SINGLE_CHAT_ID);
        uriMatcher.addURI(AUTHORITY, "single_chat/thread/#", SINGLE_CHAT_THREAD_ID);

        uriMatcher.addURI(AUTHORITY, "Favorite_message", FAVORITE_MESSAGE);
        uriMatcher.addURI(AUTHORITY, "Favorite_message/#", FAVORITE_MESSAGE_ID);

        // With the system SMS store in use, SmsProvider is never called, so its authority is left
        // alone.
        if (!SmsTable.isSystemSms()) {
            setSmsAuth(auth);
        }
        // Group message URIs are set here rather than taken from a constant, so code reading
        // GroupMessageTable.CONTENT_URI sees the current authority only after this line has run.
        GroupMessageTable.CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, "chatgroupmessage");
        GroupConversation.MESSAGE_CONTENT_URI = GroupMessageTable.CONTENT_URI;
    }

    private static void setSmsAuth(String auth) {
        // Passes the static AUTHORITY, which setAuth has already set to the same value as auth.
        SmsProvider.setAuth(AUTHORITY);
    }

    static {
        // Runs when the class is loaded. The match codes below are compile-time constants and are
        // inlined, so this call sees their values even though they are declared further down.
        setAuth(AUTHORITY);
    }

    /**
     * Match codes: 1 to 5 cover msg_ext, 11 to 29 the other tables. getType, query, update, insert
     * and delete each switch on them, so a new code needs a case in all five.
     */
    private static final int MSG_EXT = 1;

    private static final int MSG_EXT_ID = 2;

    private static final int MSG_EXT_MSG_ID = 3;

    private static final int MSG_EXT_GLOBALMSG_ID = 4;

    private static final int MSG_EXT_THREAD_ID = 5;

    private static final int CHAT_GROUP = 11;

    private static final int CHAT_GROUP_ID = 12;

    private static final int CHAT_GROUP_SCGROUP_ID = 13;

    private static final int CHAT_GROUP_THREAD_ID = 14;

    private static final int CHAT_MEMBER = 15;

    private static final int CHAT_MEMBER_ID = 16;

    private static final int CHAT_MEMBER_THREAD_ID = 17;

    private static final int CHAT_GROUP_MSG = 18;

    private static final int CHAT_GROUP_MSG_THREAD_ID = 19;

    private static final int CHAT_GROUP_MSG_ID = 20;

    private static final int FILE_SHARE = 21;

    private static final int FILE_SHARE_ID = 22;

    private static final int FILE_SHARE_MSG_ID = 23;

    private static final int FILE_SHARE_THREAD_ID = 24;

    private static final int SINGLE_CHAT = 25;

    private static final int SINGLE_CHAT_ID = 26;

    private static final int SINGLE_CHAT_THREAD_ID = 27;

    private static final int FAVORITE_MESSAGE = 28;

    private static final int FAVORITE_MESSAGE_ID = 29;

    /**
     * Static, so every provider instance and every caller of changeDB use one helper. It is null
     * until onCreate or changeDB runs, and query, insert, update and delete all dereference it.
     */
    private static SQLiteOpenHelper openHelper;

    /**
     * The SMS delegate only exists when the system SMS store is not used, and it stays unusable
     * until onCreate hands it the helper.
     */
    public MessageProvider() {
        LogApi.d(TAG, "MessageProvider()");
        if (!SmsTable.isSystemSms()) {
            mSmsProvider = new SmsProvider();
        }
    }

    @Override
    public boolean onCreate() {
        // Opens the default database file under DATABASE_NAME. The delegate gets the same helper
        // so both serve one file.
        openHelper = RcsProviderHelper.getInstance(getContext(), DATABASE_NAME);
        if (!SmsTable.isSystemSms())
            mSmsProvider.onCreate(openHelper, getContext());
        return true;
    }

    /**
     * Switches every provider to a per-user file named username + "im.db", so "user1" gives
     * "user1im.db". The old helper is closed first. If no username was stored yet and the default
     * file exists, that file is renamed to the per-user name so its data carries over. The new
     * helper is then handed to JoynMessageProvider, SmsProvider and MmsSmsProvider, and the
     * username is stored last. A second call for another user therefore skips the rename and opens
     * or creates that user's own file.
     */
    public static void changeDB(Context mContext, String username) {
        if (null != openHelper)
            openHelper.close();
        String curUser = HwRCSPreference.getCurUsername();
        String path = mContext.getDatabasePath(DATABASE_NAME).getPath();
        String newPath = mContext.getDatabasePath(username + "im.db").getPath();
        java.io.File file = new java.io.File(path);
        // judge if is first login
        // just for rename the old database
        if (null == curUser && file.exists()) {
            file.renameTo(new java.io.File(newPath));
        }
        // The cached helper is dropped before one is asked for under the per-user name.
        RcsProviderHelper.clearInstance();
        String dbName = username + "im.db";
        openHelper = RcsProviderHelper.getInstance(mContext, dbName);
        JoynMessageProvider.setHelper(openHelper);
        SmsProvider.setHelper(openHelper);
        MmsSmsProvider.setHelper(openHelper);
        HwRCSPreference.setCurUsername(username);
    }

    /**
     * Returns one of two fixed MIME types. Collection URIs and several thread-keyed URIs get the
     * dir type. Row-keyed URIs, plus the chat-group and single-chat thread URIs, get the item
     * type. The SMS delegate answers first, and a null from it means the URI belongs here.
     */
    @Override
    public String getType(Uri uri) {
        String dirType = "vnd.android.cursor.dir/com.huawei.rcs.messaging";
        String itemType = "vnd.android.cursor.item/com.huawei.rcs.messaging";

        String type = null;

        if (!SmsTable.isSystemSms()) {
            type = mSmsProvider.getType(uri);
            if (type != null)
                return type;
        }

        switch (uriMatcher.match(uri)) {
        case MSG_EXT:
        case CHAT_GROUP:
        case CHAT_MEMBER:
        case FILE_SHARE:
        case SINGLE_CHAT:
        case MSG_EXT_THREAD_ID:
        case CHAT_MEMBER_THREAD_ID:
        case CHAT_GROUP_MSG:
        case CHAT_GROUP_MSG_THREAD_ID:
        case FILE_SHARE_THREAD_ID:
        case FAVORITE_MESSAGE:
            type = dirType;
            break;
        case MSG_EXT_ID:
        case MSG_EXT_MSG_ID:
        case MSG_EXT_GLOBALMSG_ID:
        case CHAT_GROUP_ID:
        case CHAT_GROUP_SCGROUP_ID:
        case CHAT_GROUP_THREAD_ID:
        case CHAT_MEMBER_ID:
        case FILE_SHARE_ID:
        case FILE_SHARE_MSG_ID:
        case SINGLE_CHAT_ID:
        case SINGLE_CHAT_THREAD_ID:
        case CHAT_GROUP_MSG_ID:
        case FAVORITE_MESSAGE_ID:
            type = itemType;
            break;
        default:
            // Unmatched URIs throw instead of returning null.
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }

        return type;
    }

    /**
     * Builds a SQLiteQueryBuilder with one table and, for keyed URIs, a WHERE condition added to
     * the caller's selection. The SMS delegate gets first refusal, and a null cursor from it means
     * "not mine". The cursor is registered for notifications on the request URI, so notifyChange
     * after a later write on that URI reaches its observers.
     */
    @Override
    public Cursor query(Uri uri, String[] projectionIn, String selection, String[] selectionArgs,
            String sort) {
        Cursor c = null;

        if (!SmsTable.isSystemSms()) {
            c = mSmsProvider.query(uri, projectionIn, selection, selectionArgs, sort);
            if (c != null)
                return c;
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String table = null;
        switch (uriMatcher.match(uri)) {
        case MSG_EXT:
            table = "msg_ext";
            qb.setTables(table);
            break;
        case MSG_EXT_ID:
            table = "msg_ext";
            qb.setTables(table);
            qb.appendWhere("_id=");
            // Path segments exclude the authority: "msgext/5" gives ["msgext", "5"], so index 1 is
            // the id. Three-segment forms like "msgext/message/5" read index 2.
            qb.appendWhere(uri.getPathSegments().get(1));
            break;
        case MSG_EXT_MSG_ID:
            table = "msg_ext";
            qb.setTables(table);
            qb.appendWhere("msg_id=");
            qb.appendWhere(uri.getPathSegments().get(2));
            break;
        case MSG_EXT_GLOBALMSG_ID:
            table = "msg_ext";
            qb.setTables(table);
            qb.appendWhere("global_id=");
            // The global id comes from a "*" pattern and may be any text, so it is quoted as an
            // SQL string. Numeric keys go in without quoting.
            qb.appendWhereEscapeString(uri.getPathSegments().get(2));
            break;
        case MSG_EXT_THREAD_ID:
            table = "msg_ext";
            qb.setTables(table);
            qb.appendWhere("thread_id=");
            qb.appendWhere(uri.getPathSegments().get(2));
            break;
        case CHAT_GROUP:
            table = "rcs_groups";
            qb.setTables(table);
            break;
        case CHAT_GROUP_ID:
            table = "rcs_groups";
            qb.setTables(table);
            qb.appendWhere("_id=");
            qb.appendWhere(uri.getPathSegments().get(1));
            break;
        case CHAT_GROUP_SCGROUP_ID:
            table = "rcs_groups";
            qb.setTables(table);
            qb.appendWhere("sc_group_id=");
            qb.appendWhere(uri.getPathSegments().get(2));
            break;
        case CHAT_GROUP_THREAD_ID:
            table = "rcs_groups";
            qb.setTables(table);
            qb.appendWhere("thread_id=");
            qb.appendWhere(uri.getPathSegments().get(2));
            break;
        case CHAT_MEMBER:
            table = "rcs_group_members";
            qb.setTables(table);
            break;
        case CHAT_MEMBER_ID:
            table = "rcs_group_members";
            qb.setTables(table);
            qb.appendWhere("_id=");
            qb.appendWhere(uri.getPathSegments().get(1));
            break;
        case CHAT_MEMBER_THREAD_ID:
            table = "rcs_group_members";
            qb.setTables(table);
            qb.appendWhere("thread_id=");
            qb.appendWhere(uri.getPathSegments().get(2));
            break;
        case CHAT_GROUP_MSG:
            table = "rcs_group_message";
            qb.setTables(table);
            break;
        case CHAT_GROUP_MSG_THREAD_ID:
            table = "rcs_group_message";
            qb.setTables(table);
            qb.appendWhere("thread_id=");
            qb.appendWhere(uri.getPathSegments().get(2));
            break;
        case CHAT_GROUP_MSG_ID:
            table = "rcs_group_message";
            qb.setTables(table);
            // These two tables bind the id as a parameter instead of appending it.
            // concatenateWhere puts "_id=?" first, and withRowId puts the id first in the
            // arguments to match.
            selection = DatabaseUtils.concatenateWhere("_id=?", selection);
            selectionArgs = withRowId(uri, selectionArgs);
            break;
        case FILE_SHARE:
            table = "file_share";
            qb.setTables(table);
            break;
        case FILE_SHARE_ID:
            table = "file_share";
            qb.setTables(table);
            qb.appendWhere("_id=");
            qb.appendWhere(uri.getPathSegments().get(1));
            break;
        case FILE_SHARE_MSG_ID:
            table = "file_share";
            qb.setTables(table);
            qb.appendWhere("msg_id=");
            qb.appendWhere(uri.getPathSegments().get(2));
            break;
        case FILE_SHARE_THREAD_ID:
            table = "file_share";
            qb.setTables(table);
            qb.appendWhere("thread_id=");
            qb.appendWhere(uri.getPathSegments().get(2));
            break;
        case SINGLE_CHAT:
            table = "single_chat_conversation";
            qb.setTables(table);
            break;
        case SINGLE_CHAT_ID:
            table = "single_chat_conversation";
            qb.setTables(table);
            qb.appendWhere("_id=");
            qb.appendWhere(uri.getPathSegments().get(1));
            break;
        case SINGLE_CHAT_THREAD_ID:
            table = "single_chat_conversation";
            qb.setTables(table);
            qb.appendWhere("thread_id=");
            qb.appendWhere(uri.getPathSegments().get(2));
            break;
        case FAVORITE_MESSAGE:
            table = "Favorite_message";
            qb.setTables(table);
            break;
        case FAVORITE_MESSAGE_ID:
            table = "Favorite_message";
            qb.setTables(table);
            selection = DatabaseUtils.concatenateWhere("_id=?", selection);
            selectionArgs = withRowId(uri, selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Reads use the shared helper, so after changeDB the query runs against the current user's
        // file.
        SQLiteDatabase db = openHelper.getReadableDatabase();

        c = qb.query(db, projectionIn, selection, selectionArgs, null, null, sort);

        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Returns the number of rows changed. The delegate is tried first and signals "not mine" by
     * throwing UnsupportedOperationException, which is caught and logged before the local tables
     * are tried. For every keyed URI the caller's where and whereArgs are ignored, and only the
     * URI's key picks rows. Collection URIs use the caller's filter as given.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = -1;
        String table = null;

        if (!SmsTable.isSystemSms()) {
            try {
                count = mSmsProvider.update(uri, values, where, whereArgs);
                return count;
            } catch (UnsupportedOperationException e) {
                // Only this exception type falls through. Any other exception from the delegate
                // reaches the caller.
                LogApi.d(TAG, "msg_update sms not match ,go on msg ,uri:" + uri + ", error:"
                        + e.getMessage());
            }
        }

        SQLiteDatabase db = openHelper.getWritableDatabase();

        int match = uriMatcher.match(uri);

        LogApi.i(TAG, "update uri = " + uri);
        switch (match) {
        case MSG_EXT:
            table = "msg_ext";
            count = db.update(table, values, where, whereArgs);
            break;
        case MSG_EXT_ID:
            table = "msg_ext";
            count = db.update(table, values, "_id="
                    + uri.getPathSegments().get(1), null);
            break;

        case MSG_EXT_MSG_ID:
            table = "msg_ext";
            count = db.update(table, values, "msg_id="
                    + uri.getPathSegments().get(2), null);
            break;
        case MSG_EXT_GLOBALMSG_ID:
            table = "msg_ext";
            count = db.update(table, values, "global_id="
                    + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)), null);
            break;
        case MSG_EXT_THREAD_ID:
            table = "msg_ext";
            count = db.update(table, values, "thread_id="
                    + uri.getPathSegments().get(2), null);
            break;
        case CHAT_GROUP:
            table = "rcs_groups";
            count = db.update(table, values, where, whereArgs);
            break;
        case CHAT_GROUP_ID:
            table = "rcs_groups";
            count = db.update(table, values, "_id="
                    + uri.getPathSegments().get(1), null);
            break;
        case CHAT_GROUP_SCGROUP_ID:
            table = "rcs_groups";
            count = db.update(table, values, "sc_group_id="
                    + uri.getPathSegments().get(2), null);
            break;
        case CHAT_GROUP_THREAD_ID:
            table = "rcs_groups";
            count = db.update(table, values, "thread_id="
                    + uri.getPathSegments().get(2), null);
            break;
        case CHAT_MEMBER:
            table = "rcs_group_members";
            count = db.update(table, values, where, whereArgs);
            break;
        case CHAT_MEMBER_ID:
            table = "rcs_group_members";
            count = db.update(table, values, "_id="
                    + uri.getPathSegments().get(1), null);
            break;
        case CHAT_MEMBER_THREAD_ID:
            table = "rcs_group_members";
            count = db.update(table, values, "thread_id="
                    + uri.getPathSegments().get(2), null);
            break;
        case CHAT_GROUP_MSG:
            table = "rcs_group_message";
            count = db.update(table, values, where, whereArgs);
            break;
        case CHAT_GROUP_MSG_THREAD_ID:
            table = "rcs_group_message";
            count = db.update(table, values, "thread_id="
                    + uri.getPathSegments().get(2), null);
            break;
        case CHAT_GROUP_MSG_ID:
            table = "rcs_group_message";
            // Here the id is bound as an argument. Most other keyed cases paste the segment into
            // the clause.
            count = db.update(table, values, "_id=?", new String[] { uri.getPathSegments().get(1) });
            break;
        case FILE_SHARE:
            table = "file_share";
            count = db.update(table, values, where, whereArgs);
            break;
        case FILE_SHARE_ID:
            table = "file_share";
            count = db.update(table, values, "_id="
                    + uri.getPathSegments().get(1), null);
            break;
        case FILE_SHARE_MSG_ID:
            table = "file_share";
            count = db.update(table, values, "msg_id="
                    + uri.getPathSegments().get(2), null);
            break;
        case FILE_SHARE_THREAD_ID:
            table = "file_share";
            count = db.update(table, values, "thread_id="
                    + uri.getPathSegments().get(2), null);
            break;
        case SINGLE_CHAT:
            table = "single_chat_conversation";
            count = db.update(table, values, where, whereArgs);
            break;
        case SINGLE_CHAT_ID:
            table = "single_chat_conversation";
            count = db.update(table, values, "_id="
                    + uri.getPathSegments().get(1), null);
            break;
        case SINGLE_CHAT_THREAD_ID:
            table = "single_chat_conversation";
            count = db.update(table, values, "thread_id="
                    + uri.getPathSegments().get(2), null);
            break;
        case FAVORITE_MESSAGE:
            table = "Favorite_message";
            count = db.update(table, values, where, whereArgs);
            break;
        case FAVORITE_MESSAGE_ID:
            table = "Favorite_message";
            count = db.update(table, values, "_id=?", new String[] { uri.getPathSegments().get(1) });
            break;
        default:
            // The same exception type the delegate uses for "not mine", but thrown from here it
            // reaches the caller, since nothing further catches it.
            throw new UnsupportedOperationException("Cannot update URI " + uri);
        }

        // Notifies the request URI, not the individual rows, so cursors registered on a collection
        // URI are not told by a keyed update unless they observe the root CONTENT_URI.
        notifyChange(uri);
        return count;
    }

    /**
     * Every URI of a table family, keyed or not, inserts a plain row into that table, and any key
     * in the URI is ignored. The returned URI is built from the table class's own CONTENT_URI plus
     * the new row id. SQLiteDatabase.insert returns -1 on failure, which would give a URI ending
     * in "/-1". A non-null result from the delegate means it handled the insert.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        String table = null;
        Uri url = null;

        if (!SmsTable.isSystemSms()) {
            url = mSmsProvider.insert(uri, initialValues);
            if (url != null) {
                return url;
            }
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        LogApi.i(TAG, "insert uri = " + uri);
        switch (uriMatcher.match(uri)) {
        case MSG_EXT:
        case MSG_EXT_ID:
        case MSG_EXT_MSG_ID:
        case MSG_EXT_GLOBALMSG_ID:
        case MSG_EXT_THREAD_ID:
            table = "msg_ext";
            long msgext_rowId = db.insert(table, null, initialValues);
            url = ContentUris.withAppendedId(SmsExtTable.CONTENT_URI, msgext_rowId);
            break;
        case CHAT_GROUP:
        case CHAT_GROUP_ID:
        case CHAT_GROUP_SCGROUP_ID:
        case CHAT_GROUP_THREAD_ID:
            table = "rcs_groups";
            long group_rowid = db.insert(table, null, initialValues);
            url = ContentUris.withAppendedId(GroupChatTable.CONTENT_URI, group_rowid);
            break;
        case CHAT_MEMBER:
        case CHAT_MEMBER_ID:
        case CHAT_MEMBER_THREAD_ID:
            table = "rcs_group_members";
            long member_rowid = db.insert(table, null, initialValues);
            url = ContentUris.withAppendedId(ChatMemberTable.CONTENT_URI, member_rowid);
            break;
        case CHAT_GROUP_MSG:
        case CHAT_GROUP_MSG_THREAD_ID:
        case CHAT_GROUP_MSG_ID:
            table = "rcs_group_message";
            long group_msg_rowid = db.insert(table, null, initialValues);
            url = ContentUris.withAppendedId(GroupMessageTable.CONTENT_URI, group_msg_rowid);
            break;
        case FILE_SHARE:
        case FILE_SHARE_ID:
        case FILE_SHARE_MSG_ID:
        case FILE_SHARE_THREAD_ID:
            table = "file_share";
            long ft_rowid = db.insert(table, null, initialValues);
            url = ContentUris.withAppendedId(FileTransferTable.CONTENT_URI, ft_rowid);
            break;
        case SINGLE_CHAT:
        case SINGLE_CHAT_ID:
        case SINGLE_CHAT_THREAD_ID:
            table = "single_chat_conversation";
            long single_chatid = db.insert(table, null, initialValues);
            url = ContentUris.withAppendedId(SingleChatTable.CONTENT_URI, single_chatid);
            break;
        case FAVORITE_MESSAGE:
        case FAVORITE_MESSAGE_ID:
            table = "Favorite_message";
            long favorite_chatid = db.insert(table, null, initialValues);
            url = ContentUris.withAppendedId(FavoriteMessageTable.CONTENT_URI, favorite_chatid);
            break;
        default:
            // Unmatched URIs throw SQLException here, while query and getType use
            // IllegalArgumentException for the same case.
            throw new SQLException("Failed to insert row into " + uri);
        }

        // Notifies the new row's URI rather than the request URI, as well as the two root URIs.
        notifyChange(url);
        return url;
    }

    /**
     * Returns the number of rows deleted. The delegate's "not mine" signal for delete is
     * IllegalArgumentException, unlike the UnsupportedOperationException used in update. Keyed
     * URIs keep the caller's filter by adding it after the key, so "msgext/5" with where "read=1"
     * deletes with "_id=5 AND (read=1)" and the caller's whereArgs bound to the placeholders in
     * that clause.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = -1;
        String table = null;

        if (!SmsTable.isSystemSms()) {
            try {
                count = mSmsProvider.delete(uri, where, whereArgs);
                return count;
            } catch (IllegalArgumentException e) {
                LogApi.d(TAG, "delete sms not match ,go on msg ,uri:" + uri + ", error:"
                        + e.getMessage());
            }
        }

        SQLiteDatabase db = openHelper.getWritableDatabase();

        LogApi.i(TAG, "delete uri = " + uri);
        switch (uriMatcher.match(uri)) {
        case MSG_EXT:
            table = "msg_ext";
            count = db.delete(table, where, whereArgs);
            break;
        case MSG_EXT_ID:
            table = "msg_ext";
            count = db.delete(table,
                    "_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case MSG_EXT_MSG_ID:
            table = "msg_ext";
            count = db.delete(table,
                    "msg_id=" + uri.getPathSegments().get(2)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case MSG_EXT_GLOBALMSG_ID:
            table = "msg_ext";
            count = db.delete(table,
                    "global_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2))
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case MSG_EXT_THREAD_ID:
            table = "msg_ext";
            count = db.delete(table,
                    "thread_id=" + uri.getPathSegments().get(2)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case CHAT_GROUP:
            table = "rcs_groups";
            count = db.delete(table, where, whereArgs);
            break;
        case CHAT_GROUP_ID:
            table = "rcs_groups";
            count = db.delete(table,
                    "_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case CHAT_GROUP_SCGROUP_ID:
            table = "rcs_groups";
            count = db.delete(table,
                    "sc_group_id=" + uri.getPathSegments().get(2)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case CHAT_GROUP_THREAD_ID:
            table = "rcs_groups";
            count = db.delete(table,
                    "thread_id=" + uri.getPathSegments().get(2)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case CHAT_MEMBER:
            table = "rcs_group_members";
            count = db.delete(table, where, whereArgs);
            break;
        case CHAT_MEMBER_ID:
            table = "rcs_group_members";
            count = db.delete(table,
                    "_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case CHAT_MEMBER_THREAD_ID:
            table = "rcs_group_members";
            count = db.delete(table,
                    "thread_id=" + uri.getPathSegments().get(2)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case CHAT_GROUP_MSG:
            table = "rcs_group_message";
            count = db.delete(table, where, whereArgs);
            break;
        case CHAT_GROUP_MSG_THREAD_ID:
            table = "rcs_group_message";
            count = db.delete(table,
                    "thread_id=" + uri.getPathSegments().get(2)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case CHAT_GROUP_MSG_ID:
            table = "rcs_group_message";
            // The id is bound as the first argument. With where "seen=?" and args ["1"] on
            // ".../chatgroupmessage/9", the clause is "(_id=?) AND (seen=?)" and the arguments are
            // ["9", "1"].
            count = db.delete(table, DatabaseUtils.concatenateWhere("_id=?", where),
                    withRowId(uri, whereArgs));
            break;
        case FILE_SHARE:
            table = "file_share";
            count = db.delete(table, where, whereArgs);
            break;
        case FILE_SHARE_ID:
            table = "file_share";
            count = db.delete(table,
                    "_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case FILE_SHARE_MSG_ID:
            table = "file_share";
            count = db.delete(table,
                    "msg_id=" + uri.getPathSegments().get(2)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case FILE_SHARE_THREAD_ID:
            table = "file_share";
            count = db.delete(table,
                    "thread_id=" + uri.getPathSegments().get(2)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;

        case SINGLE_CHAT:
            table = "single_chat_conversation";
            count = db.delete(table, where, whereArgs);
            break;
        case SINGLE_CHAT_ID:
            table = "single_chat_conversation";
            count = db.delete(table,
                    "_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where +  ')' : ""), whereArgs);
            break;
        case SINGLE_CHAT_THREAD_ID:
            table = "single_chat_conversation";
            count = db.delete(table,
                    "thread_id=" + uri.getPathSegments().get(2)
                            + (!TextUtils.isEmpty(where) ? " AND (" + where +  ')' : ""), whereArgs);
            break;
        case FAVORITE_MESSAGE:
            table = "Favorite_message";
            count = db.delete(table, where, whereArgs);
            break;
        case FAVORITE_MESSAGE_ID:
            table = "Favorite_message";
            count = db.delete(table, DatabaseUtils.concatenateWhere("_id=?", where),
                    withRowId(uri, whereArgs));
            break;
        default:
            // Unmatched URIs throw SQLException, which differs from the type the delegate uses, so
            // it is never mistaken for a fall-through.
            throw new SQLException("Failed to delete row " + uri);
        }

        // Notification follows a delete even when count is 0.
        notifyChange(uri);
        return count;
    }

    /**
     * Three notifications go out: the changed URI, this provider's root URI and
     * JoynMessageProvider's root URI. Observers of either root hear about any write here, whatever
     * the table. CONTENT_URI is read at call time, so it follows a later setAuth.
     */
    private void notifyChange(Uri uri) {
        ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(uri, null);

        cr.notifyChange(CONTENT_URI, null);
        cr.notifyChange(JoynMessageProvider.CONTENT_URI, null);

        LogApi.i(TAG, "notifyChange");
    }

    /** The arguments of a where, with the row id of an item URI first. */
    private static String[] withRowId(Uri uri, String[] args) {
        // Only valid for two-segment item URIs such as "Favorite_message/9", where index 1 is the
        // row id. For args ["a"] the result is ["9", "a"], matching a clause that starts with
        // "_id=?".
        String[] id = new String[] { uri.getPathSegments().get(1) };
        return args == null ? id : DatabaseUtils.appendSelectionArgs(id, args);
    }
}
