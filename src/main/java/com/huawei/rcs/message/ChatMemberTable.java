/*
 * Reads and writes group-chat member rows through the message content provider; each row links a
 * member's RCS URI, nickname, role and status to a conversation thread. The static helpers build
 * SQL selections by hand, quoting address text through escapeSql, and pass them to the
 * ContentResolver. Updates target one row by appending its record id to CONTENT_URI, while deletes
 * put the thread id in a thread/ path and narrow it with a selection. Two converters turn MTC role
 * and status codes into this table's constants, and an instance method lets callers watch the
 * table for changes.
 */
package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.provider.MessageProvider;
import com.huawei.rcs.system.SysApi;

public class ChatMemberTable {

    private static final String TAG = "ChatMemberTable";

    public static final String TABLE = "rcs_group_members";

    public static final String ID = "_id";

    public static final String THREAD_ID = "thread_id";

    public static final String RCS_ID = "rcs_id";

    public static final String NICKNAME = "nickname";

    public static final String ROLE = "role";

    public static final String STATUS = "status";

    /**
     * Every member URI below is built on this base: chatmember/<recordId> for a single row and
     * chatmember/thread/<threadId> for deletes.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.CONTENT_URI, "chatmember");

    /**
     * Cursors from the query helpers return columns in this order, so index 0 is _id and index 5
     * is status.
     */
    static final String[] DEFAULT_PROJECTION = new String[]{ID, THREAD_ID, RCS_ID, NICKNAME, ROLE, STATUS};

    public static final int ROLE_NONE = 0;

    public static final int ROLE_PARTICIPANT = 1;

    public static final int ROLE_INITIATOR = 2;

    public static final int PARTCP_STATUS_DEFAULT = 0;

    public static final int PARTCP_STATUS_CONNED = 1;

    public static final int PARTCP_STATUS_DISCED = 2;

    public static final int PARTCP_STATUS_DELETED = 3;

    /**
     * Each status here sits one above the matching MTC code; convertMTCStatusToSAStatus applies
     * that shift.
     */
    public static final int PARTCP_STATUS_PENDING = 4;
    public static final int PARTCP_STATUS_DISCING = 5;
    public static final int PARTCP_STATUS_REJECTED = 6;

    public static final int CONF_INFO_STA_FULL = 0;
    public static final int CONF_INFO_STA_PARTIAL = 1;
    public static final int CONF_INFO_STA_DEL = 2;
    public static final int CONF_INFO_STA_INVALID = -1;

    // Doubles single quotes so the value stays inside its SQL string literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    protected static String getWhereByAddress(String columnName, String address) {
        String where = null;
        if (TextUtils.isEmpty(address)) {
            return where;
        }

        String addr = address;
        int len = addr.length();
        // An address at or beyond the comparison length limit is reduced through getOnlyUri and
        // matched as a suffix with LIKE, so stored values carrying extra leading text still match.
        // A shorter address needs an exact match. Example: the short address sip:a'b gives rcs_id
        // = 'sip:a''b'.
        if (len >= SysApi.PhoneUtils.getMaxUriLenForCmp()) {
            addr = SysApi.PhoneUtils.getOnlyUri(addr);
            where = columnName + " LIKE '%" + escapeSql(addr) + "'";
        } else {
            where = columnName + " = '" + escapeSql(addr) + "'";
        }

        LogApi.d(TAG, "getWhereByAddress where = " + where);
        return where;
    }

    /**
     * Insert a record into the raw rcs_group_members table.
     *
     * @param resolver
     * @param threadId
     * @param scGroupId
     * @param nickname
     * @param rcsUri
     * @param role
     * @param status
     */
    public static Uri addChatMember(ContentResolver resolver, long threadId, long scGroupId, String nickname,
                                    String rcsUri, int role, int status) {
        // The initial capacity matches the five columns put below.
        ContentValues values = new ContentValues(5);
        values.put(THREAD_ID, threadId);
        values.put(NICKNAME, nickname);
        values.put(RCS_ID, rcsUri);
        values.put(ROLE, role);
        values.put(STATUS, status);

        return resolver.insert(CONTENT_URI, values);
    }

    /**
     * update a record from the raw rcs_group_members table.
     *
     * @param resolver
     * @param recordId
     * @param status
     */
    public static int udpateChatMemberStatus(ContentResolver resolver, long recordId, int status) {
        // The record id travels in the path instead of a selection, so the null where clause adds
        // no filter; the update returns the number of rows changed.
        Uri uri = Uri.withAppendedPath(CONTENT_URI, String.valueOf(recordId));
        ContentValues values = new ContentValues(1);
        values.put(STATUS, status);

        return resolver.update(uri, values, null, null);
    }

    /**
     * udpateChatMemberRole
     *
     * @param resolver
     * @param recordId
     * @param role
     */
    public static int udpateChatMemberRole(ContentResolver resolver, long recordId, int role) {
        Uri uri = Uri.withAppendedPath(CONTENT_URI, String.valueOf(recordId));
        ContentValues values = new ContentValues(1);
        values.put(ROLE, role);

        return resolver.update(uri, values, null, null);
    }

    public static Cursor queryByThreadId(ContentResolver resolver, long threadId) {
        // The id is quoted as text, so thread 5 gives thread_id='5'.
        String where = THREAD_ID + '=' + '\'' + threadId + '\'';

        return resolver.query(CONTENT_URI, DEFAULT_PROJECTION, where, null, null);
    }

    public static Cursor queryByAddress(ContentResolver resolver, long threadId, String uri) {
        // Joins the thread clause to the clause from getWhereByAddress with and, so long addresses
        // are matched by suffix here too.
        String where = THREAD_ID + "=" + "'" + threadId + "'" + " and " + getWhereByAddress(RCS_ID, uri);
        return resolver.query(CONTENT_URI, DEFAULT_PROJECTION, where, null, null);

    }

    public static int deleteByThreadId(ContentResolver resolver, long threadId) {
        // No selection is passed, so every row the provider maps to this thread path is removed;
        // the delete returns the count.
        Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);

        return resolver.delete(uri, null, null);
    }

    public static int deleteMemberByRcsUri(ContentResolver resolver, long threadId, String address) {
        Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        // Unlike queryByAddress, this matches the address exactly, with no suffix match for long
        // URIs.
        String where = RCS_ID + "='" + escapeSql(address) + "'";

        return resolver.delete(uri, where, null);
    }

    /**
     * Delete a record from the raw rcs_group_members table.
     *
     * @param resolver
     * @param threadId
     * @param recordId
     */
    public static int deleteMemberByRecordId(ContentResolver resolver, long threadId, long recordId) {
        Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
        // The record id selection narrows the thread path down to a single member row.
        String where = ID + " = " + recordId;

        return resolver.delete(uri, where, null);
    }

    /**
     * Returns the registered content observer, for the caller to unregister when it stops
     * watching; null when no observer was given.
     */
    public ContentObserver registerChatMemberObserver(ContentResolver contentResolver,
                                           final ChatMemberObserver observer) {
        if (null != observer) {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, and onChange is delivered on that thread.
            ContentObserver msgObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    observer.onChatMemberChange();
                }
            };
            // Descendant notifications are on, so changes reported on chatmember/<id> or
            // chatmember/thread/<id> also reach the observer.
            contentResolver.registerContentObserver(CONTENT_URI, true, msgObserver);
            Log.i("ConversationEntry", "Register Info Observer.");
            return msgObserver;
        }
        return null;
    }

    public static int convertMTCPartpRoleToSAPartpRole(int mtcRole) {
        // MTC roles 0, 1 and 2 map to the same numeric constants; any other code, such as 7, falls
        // back to ROLE_NONE.
        int partpRole = ROLE_NONE;

        switch (mtcRole) {
            case 0:
                partpRole = ROLE_NONE;
                break;
            case 1:
                partpRole = ROLE_PARTICIPANT;
                break;
            case 2:
                partpRole = ROLE_INITIATOR;
                break;
            default:
                break;
        }
        return partpRole;
    }

    public static int convertMTCStatusToSAStatus(int mtcStatus) {
        // Each MTC status maps one step up, so MTC 0 gives PARTCP_STATUS_CONNED (1) and MTC 5
        // gives PARTCP_STATUS_REJECTED (6). Unknown codes, negatives included, stay
        // PARTCP_STATUS_DEFAULT (0).
        int status = PARTCP_STATUS_DEFAULT;

        switch (mtcStatus) {
            case 0:
                status = PARTCP_STATUS_CONNED;
                break;
            case 1:
                status = PARTCP_STATUS_DISCED;
                break;
            case 2:
                status = PARTCP_STATUS_DELETED;
                break;
            case 3:
                status = PARTCP_STATUS_PENDING;
                break;
            case 4:
                status = PARTCP_STATUS_DISCING;
                break;
            case 5:
                status = PARTCP_STATUS_REJECTED;
                break;
            default:
                break;
        }
        return status;
    }

}
