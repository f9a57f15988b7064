/*
 * Reads single rows of rcs_group_message by row id or global id through MessageTable.query and
 * maps them, by position in DEFAULT_PROJECTION, to GroupMessageEntry. It derives thread ids, last
 * message times and member lists from them. Member lookups go to ChatMemberTable through
 * MessageTable's shared resolver, so MessageTable.createInstance must have run. Every lookup
 * closes its cursor and returns -1, 0, null or an empty list when nothing is found.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.rcs.message.provider.MessageProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Readers of the group and mass messages (rcs_group_message) and of the members they go to.
 */
public class GroupMessageTable {
    public static final String TABLE = "rcs_group_message";

    /** Follows MessageProvider.setAuth. */
    public static Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.CONTENT_URI, "chatgroupmessage");

    /**
     * read depends on these positions: 0-12 go to the constructor and 13-14 to setters, so reorder
     * both together.
     */
    static final String[] DEFAULT_PROJECTION = new String[] {"_id", "thread_id", "address", "body", "read",
        "type", "date", "status", "operate_code", "error_code", "meta_data", "global_id", "global_date",
        "reffered_by_uri", "contribution_id", "service_kind"};

    public static GroupMessageEntry getGroupMessageByMsgId(Context context, long msgId) {
        return read(context, "_id=?", msgId);
    }

    public static GroupMessageEntry getGroupMessageByGlobalMsgId(Context context, String globalMsgId) {
        return read(context, "global_id=?", globalMsgId);
    }

    /** -1 when there is no such message. */
    public static long getGroupThreadIdByMsgId(Context context, long msgId) {
        // Builds the whole entry to get one field; Message.reSend passes the result on to the
        // group-name lookup.
        GroupMessageEntry entry = getGroupMessageByMsgId(context, msgId);
        return entry == null ? -1 : entry.getThreadId();
    }

    /** The time of the thread's latest message, -1 when it has none. */
    public static long getLastMessageTime(Context context, long threadId) {
        // max(date) always returns one row, holding NULL when the thread has no messages. The
        // isNull check turns that into -1 instead of 0.
        Cursor c = MessageTable.query(CONTENT_URI, new String[] {"max(date)"}, "thread_id=?", threadId);
        long time = -1;
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) {
                time = c.getLong(0);
            }
            c.close();
        }
        return time;
    }

    /** The members of the group of that name, its owner included; 0 when there is no such group. */
    public static int getGroupMemberCount(Context context, String groupName) {
        ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        // The owner is counted by the +1, not by a member row; for example, 3 member rows give 4.
        return entry == null ? 0 : getGroupMemberNumbers(entry.getThreadId()).size() + 1;
    }

    /** The URIs of the thread's members. */
    public static List<String> getGroupMemberNumbers(long threadId) {
        List<String> numbers = new ArrayList<String>();
        // Cursor column 2 holds the member URI, the same index that getGroupMemberbyAddress and
        // MessageTable read.
        Cursor c = ChatMemberTable.queryByThreadId(MessageTable.mContentResolver, threadId);
        if (c != null) {
            while (c.moveToNext()) {
                numbers.add(c.getString(2));
            }
            c.close();
        }
        return numbers;
    }

    /** The stored URI of the thread's member with that address, null when there is none. */
    public static String getGroupMemberbyAddress(long threadId, String address) {
        Cursor c = ChatMemberTable.queryByAddress(MessageTable.mContentResolver, threadId, address);
        String uri = null;
        if (c != null) {
            if (c.moveToFirst()) {
                // Only the first matching member's URI is returned.
                uri = c.getString(2);
            }
            c.close();
        }
        return uri;
    }

    private static GroupMessageEntry read(Context context, String selection, Object arg) {
        // A null argument gives a null cursor and so a null entry.
        Cursor c = MessageTable.query(CONTENT_URI, DEFAULT_PROJECTION, selection, arg);
        GroupMessageEntry entry = null;
        if (c != null) {
            if (c.moveToFirst()) {
                entry = new GroupMessageEntry(context, c.getLong(0), c.getLong(1), c.getString(2), c.getString(3),
                        c.getInt(4), c.getInt(5), c.getLong(6), c.getInt(7), c.getInt(8), c.getInt(9),
                        c.getString(10), c.getString(11), c.getString(12));
                // The referred-by URI and contribution id come from columns 13 and 14, after
                // construction.
                entry.setRefferedByUri(c.getString(13));
                entry.setContributionId(c.getString(14));
            }
            c.close();
        }
        return entry;
    }
}
