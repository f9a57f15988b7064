/*
 * Turns API calls into provider reads and writes. The small helpers query, longOf, stringOf,
 * update, insert and values wrap the static resolver that createInstance sets, and every other
 * method builds on them. A one-to-one message is written sms row first and msg_ext row second, so
 * the ext row can carry the new msg id; reads go the same way. getMessageByMessageId joins a
 * message row with its file record and turns the stored type codes into Message subclasses. A
 * lookup with a null argument or no matching row returns -1 or null without throwing.
 */
package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciIm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The message store as the messaging part uses it, over the ContentResolver and MessageProvider:
 * <ul>
 * <li>one-to-one messages: an sms row (SmsTable) with its msg_ext row (msg_id = sms._id), in a
 * thread of the threads table, with the thread's conversation id in single_chat_conversation;</li>
 * <li>group, mass and custom conversations: rcs_groups rows whose thread_id is their own _id, with
 * their members (rcs_group_members) and messages (rcs_group_message, chat_type 2 or 3);</li>
 * <li>file transfers: file_share rows linked to their message by msg_id and chat_type.</li>
 * </ul>
 * Message types: 1 text, 2 system text, 3 location, 4 file, 5 image, 6 voice, 7 video, 8 vcard,
 * 17-20 the IP-SMS and offline text variants, 25 file-ext. One-to-one rows keep Android's sms types
 * (MessageConsts.Type) and MessageConsts.MessageStatus; group rows MessageConsts.GroupMessageType
 * and GroupMessageStatus. Lookups return -1 (or null) for "none".
 */
public class MessageTable {
    /**
     * Must be set by createInstance before any read or write; the static helpers use it directly.
     */
    static ContentResolver mContentResolver;

    /**
     * Created once; createInstance keeps it across calls.
     */
    private static MessageTable sInstance;

    /** Group message types of the system lines that MessageConsts.GroupMessageType does not name. */
    private static final int GROUP_REMOVED = 62;

    private static final int GROUP_TRANSFER_RIGHT = 63;

    private static final int GROUP_SUBJECT_CHANGE = 64;

    /** Service types and the message types they map to. */
    private static final Object[][] SERVICE_TYPES = new Object[][] {{"rcs.im", 1}, {"rcs.sysim", 2},
        {"rcs.location", 3}, {"rcs.file", 4}, {"rcs.image", 5}, {"rcs.ptt", 6}, {"rcs.video", 7},
        {"rcs.vcard", 8}, {"rcs.ipsms", 17}, {"rcs.im.offline_store", 18}, {"rcs.im.offline_sms", 19},
        {"rcs.im.force_sms", 20}, {"rcs.file_ext", 25}};

    /** Group message types of files: send, receive and the message type of both. */
    private static final int[][] GROUP_FILE_TYPES = new int[][] {{100, 101, 4}, {102, 103, 5}, {104, 105, 6},
        {106, 107, 8}, {108, 109, 3}, {110, 111, 7}};

    /**
     * Positions read by getMessageEntryByMessageId, from 0 (_id) to 9 (locked).
     */
    private static final String[] SMS_COLUMNS = new String[] {"_id", "thread_id", "address", "body", "date",
        "read", "type", "status", "subject", "locked"};

    /**
     * Positions shared by ext() on write and getMessageEntryByMessageId on read. A new column must
     * go at the same place in both, and every ext() call passes all 11 values.
     */
    private static final String[] EXT_COLUMNS = new String[] {"global_id", "global_date", "type", "body",
        "contribution_id", "reply_to_contribution_id", "reply_to", "need_display", "service_kind", "file_id",
        "file_status"};

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MessageTable();
        }
        // Runs on every call, not only the first, so the latest context's resolver takes over.
        mContentResolver = context.getContentResolver();
    }

    public static MessageTable getInstance() {
        // Null until createInstance has run.
        return sInstance;
    }

    /* ---------------------------------------------------------------- helpers */

    /** The rows that match; null when an argument is null (nothing can match it). */
    static Cursor query(Uri uri, String[] projection, String selection, Object... args) {
        // Every argument becomes text through String.valueOf; for example, thread id 42L becomes
        // "42".
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // One null argument ends the query before the resolver is touched. The caller gets a
            // null cursor, which every reader here treats as no row.
            if (args[i] == null) {
                return null;
            }
            strings[i] = String.valueOf(args[i]);
        }
        // No sort order is given, so a first-row read takes whatever order the provider returns.
        return mContentResolver.query(uri, projection, selection, strings, null);
    }

    /**
     * Reads the first row's only column as a long. Returns -1 when the cursor is null, has no row,
     * or the value is NULL, so a stored -1 cannot be told from none.
     */
    private static long longOf(Uri uri, String column, String selection, Object... args) {
        Cursor c = query(uri, new String[] {column}, selection, args);
        long result = -1;
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) {
                result = c.getLong(0);
            }
            c.close();
        }
        return result;
    }

    /**
     * Returns the first row's column as text, or null when there is no cursor, no row or a NULL
     * value.
     */
    private static String stringOf(Uri uri, String column, String selection, Object... args) {
        Cursor c = query(uri, new String[] {column}, selection, args);
        String result = null;
        if (c != null) {
            if (c.moveToFirst()) {
                result = c.getString(0);
            }
            c.close();
        }
        return result;
    }

    /**
     * Unlike query, a null argument does not stop the update: String.valueOf turns it into the
     * text "null", which is then matched as that text. With no arguments, the argument array is
     * empty.
     */
    private static int update(Uri uri, ContentValues values, String selection, Object... args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        return mContentResolver.update(uri, values, selection, strings);
    }

    /**
     * Builds ContentValues from parallel arrays. values must be at least as long as keys; any
     * extra values are ignored.
     */
    static ContentValues values(String[] keys, Object[] values) {
        ContentValues cv = new ContentValues(keys.length);
        for (int i = 0; i < keys.length; i++) {
            Object v = values[i];
            // null is stored as SQL NULL rather than skipped, so the column is overwritten.
            if (v == null) {
                cv.putNull(keys[i]);
            } else if (v instanceof Boolean) {
                cv.put(keys[i], (Boolean) v ? 1 : 0);
            } else if (v instanceof Integer) {
                cv.put(keys[i], (Integer) v);
            } else if (v instanceof Long) {
                cv.put(keys[i], (Long) v);
            } else {
                cv.put(keys[i], v.toString());
            }
        }
        return cv;
    }

    /** Values from name, value pairs. */
    private static ContentValues values(Object... pairs) {
        // Integer division: an odd count drops the last item, so 5 items give 2 pairs.
        String[] keys = new String[pairs.length / 2];
        Object[] vals = new Object[pairs.length / 2];
        for (int i = 0; i < keys.length; i++) {
            // Even positions must be Strings, or the cast throws.
            keys[i] = (String) pairs[2 * i];
            vals[i] = pairs[2 * i + 1];
        }
        return values(keys, vals);
    }

    private static long insert(Uri uri, ContentValues values) {
        // The resolver returns the new row's URI, whose last path segment is the row id.
        Uri row = mContentResolver.insert(uri, values);
        // A null URI means nothing was stored and becomes -1, the store's "none" value.
        return row == null ? -1 : ContentUris.parseId(row);
    }

    /**
     * Builds paths under the group table URI, e.g. "thread/7" for the group whose thread id is 7.
     */
    private static Uri groupUri(String path) {
        return Uri.withAppendedPath(GroupChatTable.CONTENT_URI, path);
    }

    /* ---------------------------------------------------------------- type codes */

    public static int mapServiceToMessageType(String service) {
        // A linear search over the 13 pairs. null or an unknown service falls through, because
        // equals never matches it.
        for (Object[] pair : SERVICE_TYPES) {
            if (pair[0].equals(service)) {
                return (Integer) pair[1];
            }
        }
        // Defaults to text, so an unknown stored service type reads as a text message.
        return 1;
    }

    public static String mapMessageTypeToService(int type) {
        for (Object[] pair : SERVICE_TYPES) {
            // Unboxes the stored Integer to compare: 5 gives "rcs.image", and 9, which has no
            // pair, gives null.
            if ((Integer) pair[1] == type) {
                return (String) pair[0];
            }
        }
        return null;
    }

    /** [0] the message type of a group message type, [1] 1 when it was sent from here. */
    public static int[] mapGroupMsgTypeToMessageType(int groupType) {
        // File codes are checked first: 104 gives {6, 1} and 105 gives {6, 0}.
        for (int[] file : GROUP_FILE_TYPES) {
            if (file[0] == groupType || file[1] == groupType) {
                return new int[] {file[2], file[0] == groupType ? 1 : 0};
            }
        }
        // Non-file codes read as text (1), and only 3 and 4 count as sent: 4 gives {1, 1} and 5
        // gives {1, 0}.
        return new int[] {1, groupType == 4 || groupType == 3 ? 1 : 0};
    }

    /* ---------------------------------------------------------------- one-to-one threads */

    /**
     * The address a thread is kept under: the bare user part of the number as it is sent (without
     * spaces and hyphens), so URI and number forms agree.
     */
    private static String threadAddress(String address) {
        // Spaces and hyphens are removed before getOnlyUri, so "123 45-67" is handed on as
        // "1234567". A null or empty address skips the call.
        String only = TextUtils.isEmpty(address) ? null
                : SysApi.PhoneUtils.getOnlyUri(address.replaceAll("[ -]", ""));
        // If getOnlyUri returns nothing, the address is kept exactly as passed, spaces and hyphens
        // included.
        return TextUtils.isEmpty(only) ? address : only;
    }

    /** The thread of the address, -1 when it has none (none is created). */
    public static long getConversationIdByAddress(String address) {
        // A null address stays null through threadAddress, so the query is skipped and -1 is
        // returned.
        return longOf(SmsTable.THREADS_URI, "_id", "address=?", threadAddress(address));
    }

    /** The thread of the recipient, created on first use; -1 for an empty address. */
    public long getOrCreateThreadId(String address) {
        // An empty address never creates a row.
        if (TextUtils.isEmpty(address)) {
            return -1;
        }
        // The lookup comes first, so an address that already has a thread keeps that thread.
        long threadId = getConversationIdByAddress(address);
        if (threadId < 0) {
            // The new thread is stored under the normalized address and dated now; a failed insert
            // returns -1.
            threadId = insert(SmsTable.THREADS_URI, values("address", threadAddress(address), "date",
                    System.currentTimeMillis()));
        }
        return threadId;
    }

    public boolean checkChatConversationByThreadId(long threadId, boolean flag) {
        // True once a row with a positive id exists for the thread; -1 (no row) gives false.
        return longOf(SingleChatTable.CONTENT_URI, "_id", "thread_id=?", threadId) > 0;
    }

    public void addSingleChatConversation(long threadId, String conversationId, String chatUri,
            String subject, long date, int status) {
        // Inserts without checking for an existing row for the thread; readers that take the first
        // row then see whichever row the provider returns first.
        insert(SingleChatTable.CONTENT_URI, values("thread_id", threadId, "conversation_id", conversationId,
                "chat_uri", chatUri, "subject", subject, "date", date, "status", status));
    }

    public String getChatConversationIdByThreadId(long threadId) {
        // Null when the thread has no row.
        return stringOf(SingleChatTable.CONTENT_URI, "conversation_id", "thread_id=?", threadId);
    }

    public boolean updateSingleChatConversationId(long threadId, String conversationId) {
        // True when at least one row changed; every row of the thread gets the id.
        return update(SingleChatTable.CONTENT_URI, values("conversation_id", conversationId), "thread_id=?",
                threadId) > 0;
    }

    public long querySingleChatMsgThreadId(long msgId) {
        // -1 when there is no such sms row.
        return longOf(SmsTable.CONTENT_URI, "thread_id", "_id=?", msgId);
    }

    /* ---------------------------------------------------------------- one-to-one messages */

    /**
     * Stores a one-to-one message: the sms row (type, status and read as given, the time now) and
     * its msg_ext row from the ext values. Returns the sms row's id, -1 when it was not stored.
     */
    private static long addSingleMessage(long threadId, String address, String body, int smsType, int status,
            ContentValues ext) {
        // The same timestamp goes into both rows, so sms.date and msg_ext.date agree.
        long date = System.currentTimeMillis();
        // Received messages start unread (0); every other type, such as OUTBOX, starts read (1).
        int read = smsType == MessageConsts.Type.INBOX ? 0 : 1;
        long msgId = insert(SmsTable.CONTENT_URI, values("thread_id", threadId, "address", address, "body",
                body, "date", date, "read", read, "type", smsType, "status", status));
        // The ext row is written only when the sms row got an id, so a failed sms insert adds no
        // ext row and returns -1.
        if (msgId > 0) {
            // Adds the linking fields to the caller's values, overriding any of the same name; the
            // passed ContentValues is changed in place.
            ext.putAll(values("msg_id", msgId, "thread_id", threadId, "address", address, "date", date,
                    "read", read));
            insert(SmsExtTable.CONTENT_URI, ext);
        }
        return msgId;
    }

    /** The msg_ext values in EXT_COLUMNS order. */
    private static ContentValues ext(Object... extValues) {
        // Positional: value i goes to EXT_COLUMNS[i]. Each call lists global_id, global_date,
        // type, body, contribution_id, reply_to_contribution_id, reply_to, need_display,
        // service_kind, file_id and file_status, in that order.
        return values(EXT_COLUMNS, extValues);
    }

    /**
     * Outgoing rows start as OUTBOX with status SENDING; the mark methods move them on.
     */
    private static long addOutgoing(long threadId, String address, String body, ContentValues ext) {
        return addSingleMessage(threadId, address, body, MessageConsts.Type.OUTBOX,
                MessageConsts.MessageStatus.SENDING, ext);
    }

    /**
     * Incoming rows start as INBOX with status RECEIVED, and unread.
     */
    private static long addIncoming(long threadId, String address, String body, ContentValues ext) {
        return addSingleMessage(threadId, address, body, MessageConsts.Type.INBOX,
                MessageConsts.MessageStatus.RECEIVED, ext);
    }

    /**
     * referencedMsgId (the caller's "messageId") is not kept: the store has no column for it.
     */
    public long addOutgoingTextMessage(long threadId, String address, String body, String globalMsgId,
            String serviceType, String contributionId, String replyToContId, String replyTo,
            long referencedMsgId, int serviceKind) {
        // serviceType goes to msg_ext.type, the body slot stays null, need_display is true, and
        // file_status is 255, as in every call here except the file-ext ones.
        return addOutgoing(threadId, address, body, ext(globalMsgId, null, serviceType, null, contributionId,
                replyToContId, replyTo, true, serviceKind, null, 255));
    }

    public long addIncomingTextMessage(long threadId, String address, String body, String globalMsgId,
            String globalDate, String serviceType, String contributionId, String inReplyToContId,
            String replyToContId, boolean needDisplay, int serviceKind) {
        // By position, inReplyToContId fills reply_to_contribution_id and replyToContId fills
        // reply_to; needDisplay is kept as given.
        return addIncoming(threadId, address, body, ext(globalMsgId, globalDate, serviceType, null,
                contributionId, inReplyToContId, replyToContId, needDisplay, serviceKind, null, 255));
    }

    public long addOutgoingLocationMessage(long threadId, String address, String body, String globalMsgId,
            String contributionId, String replyToContId, String replyTo, int serviceKind) {
        // The service type is fixed to rcs.location, which reads back as message type 3.
        return addOutgoing(threadId, address, body, ext(globalMsgId, null, "rcs.location", null,
                contributionId, replyToContId, replyTo, true, serviceKind, null, 255));
    }

    public long addIncomingLocationMessage(long threadId, String address, String body, String globalMsgId,
            String globalDate, boolean needDisplay) {
        // No contribution or reply fields are stored for an incoming location, and its service
        // kind is 0.
        return addIncoming(threadId, address, body, ext(globalMsgId, globalDate, "rcs.location", null, null,
                null, null, needDisplay, 0, null, 255));
    }

    /** The text part of a file message; msg_ext.type is the file's service type. */
    public long addOutgoingFileTransferAttachedTextMessage(long threadId, String address, String body,
            String fileServiceType, String contributionId, String replyToContId, String replyTo,
            int serviceKind) {
        // There is no global id yet; saveGlobalMsgId or saveFileGlobalMsgId sets it later.
        return addOutgoing(threadId, address, body, ext(null, null, fileServiceType, null, contributionId,
                replyToContId, replyTo, true, serviceKind, null, 255));
    }

    public long addIncomingFileTransferAttachedTextMessage(long threadId, String address, String body,
            String fileServiceType, String globalMsgId, String globalDate, String contributionId,
            String replyToContId, String replyTo, boolean needDisplay, int serviceKind) {
        return addIncoming(threadId, address, body, ext(globalMsgId, globalDate, fileServiceType, null,
                contributionId, replyToContId, replyTo, needDisplay, serviceKind, null, 255));
    }

    /**
     * A file offered over IM (type rcs.file_ext): msg_ext.body is "&lt;path&gt; size:&lt;bytes&gt;",
     * file_status FileMessageExt.FILE_TYPE_REQUEST.
     */
    public long addOutgoingFileMsgExt(long threadId, String address, String body, String globalMsgId,
            boolean needDisplay, boolean reportAsIm, String filePath, long fileSize, String fileId) {
        // msg_ext.body is built as the path, " size:" and the size, e.g. "a.jpg size:2048", which
        // singleMessage parses back. The sms row gets the caller's body.
        return addOutgoing(threadId, address, body, ext(globalMsgId, null, "rcs.file_ext",
                filePath + " size:" + fileSize, null, null, null, needDisplay, 0, fileId,
                FileMessageExt.FILE_TYPE_REQUEST));
    }

    public long addIncomingFileMsgExt(long threadId, String address, String globalMsgId, String globalDate,
            String serviceType, boolean reportAsIm, String fileName, long fileSize, String fileId,
            int fileStatus) {
        // The sms body is the file name, and msg_ext.body is "name size:N" for the same parsing.
        // need_display is always true here, and fileStatus is kept as given.
        return addIncoming(threadId, address, fileName, ext(globalMsgId, globalDate, serviceType,
                fileName + " size:" + fileSize, null, null, null, true, 0, fileId, fileStatus));
    }

    private static boolean updateSms(long msgId, ContentValues values) {
        // True when one or more sms rows changed.
        return update(SmsTable.CONTENT_URI, values, "_id=?", msgId) > 0;
    }

    private static boolean updateExt(long msgId, ContentValues values) {
        // The URI already names the row by msg id, so no selection is needed.
        return update(SmsExtTable.byMsgId(msgId), values, null) > 0;
    }

    public static boolean markOutgoingTextMessageStatusAsSending(long msgId) {
        // Sets the sms type and status together.
        return updateSms(msgId, values("type", MessageConsts.Type.OUTBOX, "status",
                MessageConsts.MessageStatus.SENDING));
    }

    public static boolean markOutgoingTextMessageStatusAsSent(long msgId) {
        // Moves the row to SENT with status SENT.
        return updateSms(msgId, values("type", MessageConsts.Type.SENT, "status",
                MessageConsts.MessageStatus.SENT));
    }

    public static boolean markOutgoingTextMessageStatusAsDelivered(long msgId) {
        // Changes only the status; the sms type stays as it was.
        return updateSms(msgId, values("status", MessageConsts.MessageStatus.DELIVERED));
    }

    public boolean markOutgoingTextMessageStatusAsDisplayed(long msgId) {
        return updateSms(msgId, values("status", MessageConsts.MessageStatus.READ));
    }

    public boolean markOutgoingTextMessageStatusAsFailure(long msgId) {
        // Sets type and status to FAILED together, so the row leaves OUTBOX.
        return updateSms(msgId, values("type", MessageConsts.Type.FAILED, "status",
                MessageConsts.MessageStatus.FAILED));
    }

    public void markIncomingTextMessageAsRead(long msgId) {
        // Changes only the sms row; markSmsExtMessageAsRead changes the ext row.
        updateSms(msgId, values("read", 1));
    }

    public boolean markSmsExtMessageAsRead(long msgId) {
        return updateExt(msgId, values("read", 1));
    }

    /** sms.read of the message: 0 unread, -1 when there is no such message. */
    public static int getReadStatusByMsgId(long msgId) {
        // The long from longOf is cast to int, so a NULL value also gives -1.
        return (int) longOf(SmsTable.CONTENT_URI, "read", "_id=?", msgId);
    }

    public void updateSmsDate(long msgId, long date) {
        // Both rows get the date, keeping them equal as addSingleMessage wrote them.
        updateSms(msgId, values("date", date));
        updateExt(msgId, values("date", date));
    }

    public void updateSmsBody(long msgId, String body) {
        // Changes only the sms body; msg_ext.body stays.
        updateSms(msgId, values("body", body));
    }

    public boolean saveGlobalMsgId(long msgId, String globalMsgId) {
        // True when the ext row exists and changed.
        return updateExt(msgId, values("global_id", globalMsgId));
    }

    public String queryGlobalMsgId(long msgId) {
        // Reads from the row the URI names, so there is no selection or argument.
        return stringOf(SmsExtTable.byMsgId(msgId), "global_id", null);
    }

    public boolean updateSingleChatMsgContributionId(long msgId, String contributionId) {
        return updateExt(msgId, values("contribution_id", contributionId));
    }

    public void saveInstanceIdByMsgId(long msgId, String instanceId) {
        // msg_ext.body also holds the instance id; for a file-ext message, this overwrites the
        // "path size:N" text that singleMessage parses.
        updateExt(msgId, values("body", instanceId));
    }

    public void saveFileStatusByMsgId(long msgId, int status) {
        // Changes nothing when the message has no ext row.
        updateExt(msgId, values("file_status", status));
    }

    public void saveFileStatusByFileId(String fileId, int status) {
        // Every ext row with that file id is changed.
        update(SmsExtTable.CONTENT_URI, values("file_status", status), "file_id=?", fileId);
    }

    /** msg_ext.file_status of the file, -1 when there is no such file. */
    public int queryFileStatusByFileId(String fileId) {
        return (int) longOf(SmsExtTable.CONTENT_URI, "file_status", "file_id=?", fileId);
    }

    public static long queryMsgId(String globalMsgId) {
        // -1 when no ext row carries the global id; a null id skips the query.
        return longOf(SmsExtTable.CONTENT_URI, "msg_id", "global_id=?", globalMsgId);
    }

    public static long queryMsgIdByFileId(String fileId) {
        return longOf(SmsExtTable.CONTENT_URI, "msg_id", "file_id=?", fileId);
    }

    public static String queryGlobalDateTime(long msgId) {
        return stringOf(SmsExtTable.byMsgId(msgId), "global_date", null);
    }

    /** The instance id kept with the message (msg_ext.body). */
    public static String queryInstaneId(long msgId) {
        return stringOf(SmsExtTable.byMsgId(msgId), "body", null);
    }

    public static String queryInstaneIdByFileId(String fileId) {
        return stringOf(SmsExtTable.CONTENT_URI, "body", "file_id=?", fileId);
    }

    /**
     * A message with the service kind and contribution id stored for the one-to-one message; null
     * when there is none.
     */
    public static Message querySingleMessageExtParambyMsgId(long msgId) {
        // Reads only service_kind and contribution_id from the message's ext row.
        Cursor c = query(SmsExtTable.CONTENT_URI, new String[] {"service_kind", "contribution_id"},
                "msg_id=?", msgId);
        Message msg = null;
        if (c != null) {
            if (c.moveToFirst()) {
                // Only service kind and contribution id come from the row; sender, type and chat
                // type are the constants passed here.
                msg = new TextMessage(msgId, true, null, null, null, 1, 1);
                msg.setServiceKind(c.getInt(0));
                msg.setContributionId(c.getString(1));
            }
            c.close();
        }
        return msg;
    }

    /** The same for a group message; null when there is none. */
    public static Message queryGroupMessageExtParambyMsgId(long msgId) {
        Cursor c = query(GroupMessageTable.CONTENT_URI, new String[] {"service_kind", "contribution_id"},
                "_id=?", msgId);
        Message msg = null;
        if (c != null) {
            if (c.moveToFirst()) {
                // The same construction with chat type 2, reading rcs_group_message by its own
                // _id.
                msg = new TextMessage(msgId, true, null, null, null, 1, 2);
                msg.setServiceKind(c.getInt(0));
                msg.setContributionId(c.getString(1));
            }
            c.close();
        }
        return msg;
    }

    /** The sms row with its msg_ext row, null when there is no such message. */
    public static MessageEntry getMessageEntryByMessageId(Context context, long msgId) {
        // A null cursor means the query never ran, so there is nothing to close.
        Cursor c = query(SmsTable.CONTENT_URI, SMS_COLUMNS, "_id=?", msgId);
        if (c == null) {
            return null;
        }
        MessageEntry entry = null;
        if (c.moveToFirst()) {
            entry = new MessageEntry(context);
            entry.setId(c.getLong(0));
            entry.setThreadId(c.getLong(1));
            entry.setAddress(c.getString(2));
            entry.setBody(c.getString(3));
            entry.setDate(c.getLong(4));
            entry.setIsRead(c.getInt(5) == 1);
            // Only INBOX counts as incoming; SENT, OUTBOX, FAILED and any other type become
            // outgoing.
            entry.setType(c.getInt(6) == MessageConsts.Type.INBOX ? BaseMessageEntry.MESSAGE_TYPE_INCOMING
                    : BaseMessageEntry.MESSAGE_TYPE_OUTGOING);
            entry.setStatus(c.getInt(7));
            entry.setSubject(c.getString(8));
            entry.setHasLocked(c.getInt(9) == 1);
            // The ext row is optional; when it is missing, the entry's ext fields keep their
            // defaults.
            Cursor ext = query(SmsExtTable.byMsgId(msgId), EXT_COLUMNS, null);
            if (ext != null) {
                // Indices follow EXT_COLUMNS; file_id and file_status (9 and 10) are read later by
                // singleMessage.
                if (ext.moveToFirst()) {
                    entry.setGlobalMsgId(ext.getString(0));
                    entry.setGlobalDate(ext.getString(1));
                    entry.setServiceType(ext.getString(2));
                    entry.setInstanceId(ext.getString(3));
                    entry.setContributionId(ext.getString(4));
                    entry.setReplyToContributionId(ext.getString(5));
                    entry.setReplyTo(ext.getString(6));
                    entry.setNeedDisplay(ext.getInt(7) == 1);
                    entry.setServiceKind(ext.getInt(8));
                }
                ext.close();
            }
        }
        // Closed after the ext cursor, whether or not a row was found.
        c.close();
        return entry;
    }

    /* ---------------------------------------------------------------- messages for the API */

    /**
     * The message as the API hands it out: chatType 1 reads the sms and msg_ext rows, 2 and 3 the
     * group message row. A file message carries its transfer's fields, a file-ext message (25) its
     * file. Null when there is no such message.
     */
    public Message getMessageByMessageId(long msgId, int chatType) {
        // Any chat type other than 1 reads rcs_group_message, so 2, 3 and any other value take the
        // group path.
        return chatType == 1 ? singleMessage(msgId) : groupMessage(msgId, chatType);
    }

    private static Message singleMessage(long msgId) {
        // context is passed as null, so MessageEntry is built without one.
        MessageEntry entry = getMessageEntryByMessageId(null, msgId);
        if (entry == null) {
            return null;
        }
        // The stored service type chooses the class; an unknown or null one gives 1, a
        // TextMessage.
        int type = mapServiceToMessageType(entry.getServiceType());
        // Anything not INBOX counts as sent from this side.
        boolean isSender = entry.getType() != BaseMessageEntry.MESSAGE_TYPE_INCOMING;
        // No name is known, so the address is used both as the URI and as the number.
        PeerInfo peer = new PeerInfo(null, entry.getAddress(), entry.getAddress());
        Message msg;
        // Type 25 (rcs.file_ext) takes its file from msg_ext instead of a file_share record.
        if (type == 25) {
            // This is msg_ext.body, e.g. "a.jpg size:2048", parsed into path and size.
            String body = entry.getInstanceId();
            // file_id and file_status come from the ext row, by msg id.
            Cursor c = query(SmsExtTable.byMsgId(msgId), new String[] {"file_id", "file_status"}, null);
            c.moveToFirst();
            FileMessageExt ext = new FileMessageExt(msgId, isSender, peer, entry.getGlobalMsgId(),
                    entry.getGlobalDate(), type, 1, FileMessageExt.getFilePathFromBody(body),
                    FileMessageExt.getFileSizeFromBody(body), c.getString(0), c.getInt(1));
            ext.setFileName(FileMessageExt.getFileNameFromFilePath(ext.getFilePath()));
            msg = ext;
            c.close();
            // A file-ext message takes its status from the sms row, as a text does.
            msg.status = entry.getStatus();
        } else {
            msg = newMessage(msgId, isSender, peer, entry.getGlobalMsgId(), entry.getGlobalDate(), type, 1);
            if (msg instanceof FileMessage) {
                // A file message gets its file fields and file status from the file_share record
                // with chat type 1; msg.status is not set from the sms row.
                loadFile((FileMessage) msg, FileTransferTable.query("msg_id=? AND chat_type=?", msgId, 1));
            } else {
                msg.status = entry.getStatus();
            }
        }
        // Set for every type after the branches, from the sms and ext rows.
        msg.setBody(entry.getBody());
        msg.setDateTime(entry.getDate());
        msg.setContributionId(entry.getContributionId());
        msg.setServiceKind(entry.getServiceKind());
        return msg;
    }

    private static Message groupMessage(long msgId, int chatType) {
        GroupMessageEntry entry = GroupMessageTable.getGroupMessageByMsgId(null, msgId);
        if (entry == null) {
            return null;
        }
        // For example, group type 103 gives message type 5, received (isSender false).
        int[] typeAndSend = mapGroupMsgTypeToMessageType(entry.getType());
        boolean isSender = typeAndSend[1] == 1;
        Message msg = newMessage(msgId, isSender, new PeerInfo(null, entry.getAddress(), entry.getAddress()),
                entry.getGlobalMsgId(), entry.getGlobalDate(), typeAndSend[0], chatType);
        if (msg instanceof FileMessage) {
            loadFile((FileMessage) msg, FileTransferTable.query("msg_id=? AND chat_type=?", msgId, chatType));
        } else {
            // Non-file messages take the group status, converted by groupStatusToMessageStatus.
            msg.status = groupStatusToMessageStatus(entry.getStatus(), isSender);
        }
        msg.setBody(entry.getBody());
        msg.setDateTime(entry.getDate());
        msg.setContributionId(entry.getContributionId());
        // The service kind comes from a second query on the same row, through the shared instance.
        msg.setServiceKind(getInstance().getGroupServiceKind(msgId));
        return msg;
    }

    /** GroupMessageStatus as MessageConsts.MessageStatus. */
    private static int groupStatusToMessageStatus(int status, boolean isSender) {
        // The direction matters only for RECEIVED.
        switch (status) {
            case MessageConsts.GroupMessageStatus.SENDING:
            case MessageConsts.GroupMessageStatus.FT_RECVING:
                return MessageConsts.MessageStatus.SENDING;
            case MessageConsts.GroupMessageStatus.SENT:
                return MessageConsts.MessageStatus.SENT;
            case MessageConsts.GroupMessageStatus.RECEIVED:
                // A sent message in status RECEIVED reads as DELIVERED to the peer; a received one
                // reads as RECEIVED.
                return isSender ? MessageConsts.MessageStatus.DELIVERED
                        : MessageConsts.MessageStatus.RECEIVED;
            // A raw stored 3 maps to READ; the other cases use named constants.
            case 3:
                return MessageConsts.MessageStatus.READ;
            case MessageConsts.GroupMessageStatus.FAILURE:
                return MessageConsts.MessageStatus.FAILED;
            // Any other value reads as RECEIVED.
            default:
                return MessageConsts.MessageStatus.RECEIVED;
        }
    }

    /**
     * MessageConsts.FileStatus as MessageConsts.MessageStatus. An offer not yet accepted reads as
     * DELIVERED (to this side): never NONE, which FileMessage takes for "not loaded yet".
     */
    private static int fileStatusToMessageStatus(int status, boolean isSender) {
        switch (status) {
            case MessageConsts.FileStatus.READY:
                // For READY, a sent offer is still SENDING and a received offer reads as
                // DELIVERED.
                return isSender ? MessageConsts.MessageStatus.SENDING : MessageConsts.MessageStatus.DELIVERED;
            case MessageConsts.FileStatus.COMPLETED:
                // For COMPLETED, the sender sees SENT and the receiver RECEIVED.
                return isSender ? MessageConsts.MessageStatus.SENT : MessageConsts.MessageStatus.RECEIVED;
            case MessageConsts.FileStatus.CANCELED:
            case MessageConsts.FileStatus.REJECTED:
            case MessageConsts.FileStatus.TERMINATED:
            // These four end states all collapse into FAILED, so the API cannot tell them apart.
            case MessageConsts.FileStatus.FAILED:
                return MessageConsts.MessageStatus.FAILED;
            case MessageConsts.FileStatus.DELIVERED:
                return MessageConsts.MessageStatus.DELIVERED;
            case MessageConsts.FileStatus.DISPLAYED:
                return MessageConsts.MessageStatus.READ;
            // Any other code reads as SENDING.
            default:
                return MessageConsts.MessageStatus.SENDING;
        }
    }

    private static Message newMessage(long keyId, boolean isSender, PeerInfo peer, String globalMsgId,
            String globalDate, int type, int chatType) {
        // Types 1, 2, 17-20 and any unknown type become a TextMessage that keeps its type. Type 25
        // never gets here from singleMessage.
        switch (type) {
            case 3:
                return new LocationMessage(keyId, isSender, peer, globalMsgId, globalDate, chatType);
            case 4:
                return new FileMessage(keyId, isSender, peer, globalMsgId, globalDate, type, chatType);
            case 5:
                return new ImageMessage(keyId, isSender, peer, globalMsgId, globalDate, null, chatType);
            case 6:
                return new VoiceMessage(keyId, isSender, peer, globalMsgId, globalDate, chatType);
            case 7:
                return new VideoMessage(keyId, isSender, peer, globalMsgId, globalDate, chatType);
            case 8:
                return new VcardMessage(keyId, isSender, peer, globalMsgId, globalDate, chatType);
            default:
                return new TextMessage(keyId, isSender, peer, globalMsgId, globalDate, type, chatType);
        }
    }

    /** Sets every file field of the message from its transfer record (none: the empty values). */
    private static void loadFile(FileMessage msg, FileTransferEntry entry) {
        // A missing record still sets every field, to null or 0, so no value from an earlier load
        // survives.
        boolean found = entry != null;
        msg.setFileName(found ? entry.getFileName() : null);
        msg.setFileTotalSize(found ? entry.getFilesize() : 0);
        msg.setFileCurSize(found ? entry.getProgress() : 0);
        msg.setPreViewfile(found ? entry.getCompressPath() : null);
        msg.setDuration(found ? entry.getDuration() : 0);
        // With no record, status 0 goes through the same mapping as a stored status.
        msg.setFileStatus(fileStatusToMessageStatus(found ? entry.getStatus() : 0, msg.isSender()));
    }

    /** The file message of a transfer record; keyId is the record's message, null when none. */
    private static FileMessage fileMessage(FileTransferEntry entry) {
        if (entry == null) {
            return null;
        }
        // The record's file_type, e.g. "rcs.image", chooses the type; an unknown one gives 1.
        int type = mapServiceToMessageType(entry.getFiletype());
        // Only TYPE_OUTGOING records count as sent.
        boolean isSender = entry.getType() == FileTransferEntry.TYPE_OUTGOING;
        PeerInfo peer = new PeerInfo(entry.getPeerName(), entry.getPeerUri(), entry.getPeerUri());
        // read skips file_id, so a second query fetches it here by record id.
        String fileId = stringOf(FileTransferTable.CONTENT_URI, "file_id", "_id=?", entry.getRecordId());
        // Type 5 becomes an ImageMessage without the file id; every other type becomes a
        // FileMessage that carries it.
        FileMessage msg = type == 5
                ? new ImageMessage(entry.getMessageID(), isSender, peer, entry.getGlobalMsgId(),
                        entry.getGlobalDate(), null, entry.getChatType())
                : new FileMessage(entry.getMessageID(), isSender, peer, entry.getGlobalMsgId(),
                        entry.getGlobalDate(), type, entry.getChatType(), fileId);
        loadFile(msg, entry);
        return msg;
    }

    public FileMessage getFileMessageByRecordId(long recordId) {
        // Null when no record has that id.
        return fileMessage(getFileTransferEntryByRecordId(recordId));
    }

    public FileMessage getFileMessageByTransferId(long transferId) {
        return fileMessage(getFileTransferEntryByTransferId(transferId));
    }

    public FileMessage getFileMessageByMessageId(long msgId, int chatType) {
        // The record is matched by message id and chat type together.
        return fileMessage(getFileTransferEntryByAttachedMessageId(msgId, chatType));
    }

    /** The text message a transfer is attached to (a location sent as a file). */
    public Message getFileMessageToTextMessageByRecordId(long recordId) {
        FileTransferEntry entry = getFileTransferEntryByRecordId(recordId);
        // Loads the full message the record points to, using the record's chat type.
        return entry == null ? null : getMessageByMessageId(entry.getMessageID(), entry.getChatType());
    }

    /* ---------------------------------------------------------------- group, mass and custom threads */

    /** A new unique group name (a global group id). */
    public String generateGroupName() {
        // Nothing is stored; the name is only generated.
        return SciIm.imGenerateGlobalGrpId();
    }

    /** The current user, the owner of the groups created and joined here; "" before login. */
    public String getMyAddress() {
        // Groups are written with this owner and looked up by it, so a group stored under another
        // login is not found by global id or conversation id.
        String user = LoginApi.getCurUserName();
        return user == null ? "" : user;
    }

    public long addOutgoingChatGroupEntry(long threadId, String name, String subject, long date,
            String conversationId, String contributionId, String replyToContId) {
        // An outgoing group starts with scGroupId 0, no global id or chat URI, status INVALID, not
        // saved to contacts and shown in the chat list. The returned URI's last segment is the new
        // row id.
        return ContentUris.parseId(GroupChatTable.addExtChatGroupEntry(mContentResolver, getMyAddress(),
                threadId, 0, null, null, date, name, subject, GroupChatTable.TYPE_OUTGOING,
                GroupChatTable.STATUS_INVALID, GroupChatTable.NOT_SAVED_TO_CONTACT,
                GroupChatTable.DISP_IN_CHAT_LIST, conversationId, contributionId, replyToContId));
    }

    public long addIncomingChatGroupEntry(long threadId, long scGroupId, String name, String globalGroupId,
            String chatUri, String subject, long date, String conversationId, String contributionId,
            String replyToContId) {
        // Same flags as an outgoing group, but TYPE_INCOMING and with the server ids and chat URI
        // given.
        return ContentUris.parseId(GroupChatTable.addExtChatGroupEntry(mContentResolver, getMyAddress(),
                threadId, scGroupId, globalGroupId, chatUri, date, name, subject,
                GroupChatTable.TYPE_INCOMING, GroupChatTable.STATUS_INVALID,
                GroupChatTable.NOT_SAVED_TO_CONTACT, GroupChatTable.DISP_IN_CHAT_LIST, conversationId,
                contributionId, replyToContId));
    }

    public long addChatMassEntry(long threadId, long date, String conversationId, String contributionId,
            String replyToContId) {
        // A mass entry has no name or subject; its owner and flags are set as for an outgoing
        // group.
        return ContentUris.parseId(GroupChatTable.addExtChatMassEntry(mContentResolver, getMyAddress(),
                threadId, 0, null, null, date, null, null, GroupChatTable.TYPE_OUTGOING,
                GroupChatTable.STATUS_INVALID, GroupChatTable.NOT_SAVED_TO_CONTACT,
                GroupChatTable.DISP_IN_CHAT_LIST, conversationId, contributionId, replyToContId));
    }

    public boolean resetGroupThreadId(long entryId, long threadId) {
        // Takes the entry id first, then the new thread id; true when a row changed. Group and
        // mass rows use the same update.
        return GroupChatTable.udpateThreadId(mContentResolver, entryId, threadId) > 0;
    }

    public boolean resetMassThreadId(long entryId, long threadId) {
        return GroupChatTable.udpateThreadId(mContentResolver, entryId, threadId) > 0;
    }

    private static ChatGroupEntry groupEntry(Cursor c) {
        // Two queries: the first cursor only yields the thread id, and the entry is then read
        // again by thread id.
        ChatGroupEntry entry = null;
        if (c != null) {
            if (c.moveToFirst()) {
                // getColumnIndex finds the column by name, so the first query's column order does
                // not matter.
                entry = getInstance().getChatGroupEntryByThreadId(
                        c.getLong(c.getColumnIndex(GroupChatTable.THREAD_ID)));
            }
            // Closed whether or not a row was found.
            c.close();
        }
        return entry;
    }

    public ChatGroupEntry getChatGroupEntryByThreadId(long threadId) {
        // context is passed as null.
        return GroupChatTable.getGroupChatEntryByThreadId(null, threadId);
    }

    public ChatGroupEntry getGroupChatEntryByThreadId(long threadId) {
        // The same lookup under a second name.
        return getChatGroupEntryByThreadId(threadId);
    }

    public ChatGroupEntry getChatGroupEntryByGroupName(String name) {
        return groupEntry(GroupChatTable.queryByGroupName(mContentResolver, name));
    }

    public ChatGroupEntry getChatGroupEntryGlobalGroupId(String globalGroupId) {
        // Also matched on the current owner.
        return groupEntry(GroupChatTable.queryByGlobalGroupId(mContentResolver, globalGroupId,
                getMyAddress()));
    }

    public ChatGroupEntry getChatGroupEntryConversationId(String conversationId) {
        return groupEntry(GroupChatTable.queryByConversationId(mContentResolver, conversationId,
                getMyAddress()));
    }

    public ChatGroupEntry getChatGroupEntryChatUri(String chatUri) {
        return groupEntry(GroupChatTable.queryByChatUri(mContentResolver, chatUri));
    }

    public String getServerSubjectByThreadId(long threadId) {
        // Reads the group row through the "thread/<id>" path; null when there is none.
        return stringOf(groupUri("thread/" + threadId), GroupChatTable.SERVER_SUBJECT, null);
    }

    public void saveScGroupId(long threadId, long scGroupId) {
        GroupChatTable.udpateScGroupId(mContentResolver, threadId, scGroupId);
    }

    public void saveGroupGlobalGroupId(long threadId, String globalGroupId, String chatUri) {
        GroupChatTable.udpateGlobalGroupId(mContentResolver, threadId, globalGroupId, chatUri);
    }

    public void saveGroupChatUri(long threadId, String chatUri) {
        GroupChatTable.udpateGroupChatUri(mContentResolver, threadId, chatUri);
    }

    public void saveGroupContributionId(long threadId, String contributionId) {
        GroupChatTable.udpateContributionId(mContentResolver, threadId, contributionId);
    }

    public void saveGroupConversationId(long threadId, String conversationId) {
        GroupChatTable.udpateConversationId(mContentResolver, threadId, conversationId);
    }

    public void saveGroupReplyToContributionId(long threadId, String replyToContId) {
        GroupChatTable.udpateReplyToContributionId(mContentResolver, threadId, replyToContId);
    }

    public void updateChatGroupChairMan(long threadId, String chairMan) {
        GroupChatTable.udpateChatGroupChairMan(mContentResolver, threadId, chairMan);
    }

    public void updateChatGroupIsDispInChatList(long threadId, int isDispInChatList) {
        GroupChatTable.udpateChatGroupIsDispInChatList(mContentResolver, threadId, isDispInChatList);
    }

    public void updateChatGroupStatus(long threadId, int status) {
        GroupChatTable.udpateChatGroupStatus(mContentResolver, threadId, status);
    }

    public void markChatGroupStatusAsReady(long threadId) {
        // Sets STATUS_READY through the shared status update.
        updateChatGroupStatus(threadId, GroupChatTable.STATUS_READY);
    }

    public void markChatGroupStatusAsEnd(long threadId) {
        updateChatGroupStatus(threadId, GroupChatTable.STATUS_END);
    }

    public void updateGroupSubject(long threadId, String subject) {
        GroupChatTable.udpateChatGroupSubject(mContentResolver, threadId, subject);
    }

    public void updateServerGroupSubject(long threadId, String serverSubject) {
        GroupChatTable.udpateServerChatGroupSubject(mContentResolver, threadId, serverSubject);
    }

    /** Removes the group's messages with their transfer records; the group and its members stay. */
    public void clearGroupChatHistory(long threadId) {
        // chat_type<>1 keeps any one-to-one records whose thread_id has the same number as this
        // group's. The records are deleted before the messages they point to.
        mContentResolver.delete(FileTransferTable.CONTENT_URI, "thread_id=? AND chat_type<>1",
                new String[] {String.valueOf(threadId)});
        // Deletes every message under "thread/<id>", including system lines and clear marks.
        mContentResolver.delete(Uri.withAppendedPath(GroupMessageTable.CONTENT_URI, "thread/" + threadId),
                null, null);
    }

    /** Removes the group with its members, messages and transfer records. */
    public void deleteGroupChatAllByThreadId(long threadId) {
        // Order: history first (records, then messages), then members, then the group row.
        clearGroupChatHistory(threadId);
        ChatMemberTable.deleteByThreadId(mContentResolver, threadId);
        GroupChatTable.deleteByThreadId(mContentResolver, threadId);
    }

    /** Removes the custom conversation (chat type 4) of the thread. */
    public void deleteCustomChatAllByThreadId(long threadId) {
        // Only rows with chat type 4 on that thread; group and mass rows with the same thread id
        // stay.
        mContentResolver.delete(GroupChatTable.CONTENT_URI, "thread_id=? AND chat_type=4",
                new String[] {String.valueOf(threadId)});
    }

    /* ---------------------------------------------------------------- members */

    public void addGroupChatMember(long threadId, String nickname, String rcsUri, int status, int role) {
        // The second argument is passed as 0; role and status come from the caller.
        ChatMemberTable.addChatMember(mContentResolver, threadId, 0, nickname, rcsUri, role, status);
    }

    public void addMassChatMember(long threadId, String address, int status) {
        // Mass members get no nickname and ROLE_NONE, and the address is stored as the URI.
        ChatMemberTable.addChatMember(mContentResolver, threadId, 0, null, address, ChatMemberTable.ROLE_NONE,
                status);
    }

    public boolean removeGroupChatMember(long threadId, long recordId) {
        // True when the row with that record id in the thread was removed.
        return ChatMemberTable.deleteMemberByRecordId(mContentResolver, threadId, recordId) > 0;
    }

    public void updateGroupChatMemberStatus(long recordId, int status) {
        ChatMemberTable.udpateChatMemberStatus(mContentResolver, recordId, status);
    }

    public void updateGroupChatMemberRole(long recordId, int role) {
        ChatMemberTable.udpateChatMemberRole(mContentResolver, recordId, role);
    }

    /** The thread's members in stored order; the int is not used. */
    public List<ChatMemberEntry> getGroupMemberListByThreadId(long threadId, int flag) {
        // Cursor columns by index: 0 record id, 1 thread id, 2 URI, 3 nickname, 4 role, 5 status.
        List<ChatMemberEntry> members = new ArrayList<ChatMemberEntry>();
        Cursor c = ChatMemberTable.queryByThreadId(mContentResolver, threadId);
        if (c != null) {
            while (c.moveToNext()) {
                ChatMemberEntry member = new ChatMemberEntry();
                member.setRecordId(c.getLong(0));
                member.setThreadId(c.getLong(1));
                member.setRcsUri(c.getString(2));
                member.setNickName(c.getString(3));
                member.setRole(c.getInt(4));
                member.setStatus(c.getInt(5));
                members.add(member);
            }
            c.close();
        }
        return members;
    }

    /** The thread's members keyed by their bare address (SysApi.PhoneUtils.getOnlyUri). */
    public HashMap<String, ChatMemberEntry> getGroupMemberHashByThreadId(long threadId) {
        HashMap<String, ChatMemberEntry> members = new HashMap<String, ChatMemberEntry>();
        for (ChatMemberEntry member : getGroupMemberListByThreadId(threadId, 0)) {
            // Members with the same bare address share one key, and the later one in list order
            // replaces the earlier.
            members.put(SysApi.PhoneUtils.getOnlyUri(member.getRcsUri()), member);
        }
        return members;
    }

    /* ---------------------------------------------------------------- group and mass messages */

    /** Stores a group (chat type 2) or mass (3) message row dated now; returns its id. */
    private static long addGroupMessage(long threadId, int type, String address, String body,
            String globalMsgId, int status, boolean read, int chatType, Object... more) {
        // The date is taken now; addGroupMessageAt stores a given date, such as the time of an
        // incoming message.
        return addGroupMessageAt(threadId, type, address, body, globalMsgId, System.currentTimeMillis(),
                status, read, chatType, more);
    }

    private static long addGroupMessageAt(long threadId, int type, String address, String body,
            String globalMsgId, long date, int status, boolean read, int chatType, Object... more) {
        // Booleans such as read become 1 or 0 through values().
        ContentValues values = values("thread_id", threadId, "type", type, "address", address, "body", body,
                "global_id", globalMsgId, "date", date, "status", status, "read", read, "chat_type",
                chatType);
        // The extra name-value pairs are added last, so one that names a base column overrides it.
        values.putAll(values(more));
        // Returns the new row id, or -1 when the provider returned no URI.
        return insert(GroupMessageTable.CONTENT_URI, values);
    }

    /** A system line of the group (member and group events), read unless told otherwise. */
    private static long addSystemMessage(long threadId, int type, String address, String body, boolean read) {
        // Always chat type 2, status RECEIVED and no global id, so the SENDING-to-FAILURE updates
        // never touch system lines.
        return addGroupMessage(threadId, type, address, body, null, MessageConsts.GroupMessageStatus.RECEIVED,
                read, 2);
    }

    /** referencedMsgId (the caller's "messageId") is not kept: the store has no column for it. */
    public long addOutgoingTextGroupMessage(long threadId, String body, String globalMsgId, int status,
            long referencedMsgId, int serviceKind) {
        // No address: messages sent from here are stored without one. The service kind is added as
        // an extra pair.
        return addGroupMessage(threadId, MessageConsts.GroupMessageType.TEXT_SEND, null, body, globalMsgId,
                status, true, 2, "service_kind", serviceKind);
    }

    public long addIncomingTextGroupMessage(long threadId, String address, String body, String globalMsgId,
            long date, boolean read, String globalDate, String referredByUri, int serviceKind) {
        // Keeps the given date rather than now, with status RECEIVED.
        return addGroupMessageAt(threadId, MessageConsts.GroupMessageType.TEXT_RECV, address, body,
                globalMsgId, date, MessageConsts.GroupMessageStatus.RECEIVED, read, 2, "global_date",
                globalDate, "reffered_by_uri", referredByUri, "service_kind", serviceKind);
    }

    public long addOutgoingLocationGroupMessage(long threadId, String body, int status, String globalMsgId) {
        return addGroupMessage(threadId, MessageConsts.GroupMessageType.LOCATION_SEND, null, body,
                globalMsgId, status, true, 2);
    }

    public long addIncomingLocationGroupMessage(long threadId, String address, String body,
            String globalMsgId, long date, boolean read, String globalDate) {
        return addGroupMessageAt(threadId, MessageConsts.GroupMessageType.LOCATION_RECV, address, body,
                globalMsgId, date, MessageConsts.GroupMessageStatus.RECEIVED, read, 2, "global_date",
                globalDate);
    }

    /** The message of a file sent to a group (msgType 100-110, or 4 for a location). */
    public long addOutgoingAttachGroupMessage(long threadId, int msgType, String body) {
        // file_mode is 1 for file codes (100 and up) and 0 otherwise, so 4 gives 0. The row starts
        // as SENDING.
        return addGroupMessage(threadId, msgType, null, body, null, MessageConsts.GroupMessageStatus.SENDING,
                true, 2, "file_mode", msgType >= 100 ? 1 : 0);
    }

    public long addIncomingAttachGroupMessage(long threadId, int msgType, String address, String body,
            String globalMsgId, long date, boolean read, boolean isIconMode, String globalDate,
            String contributionId, String replyToContId, String replyTo) {
        // For received files, file_mode is 3 when isIconMode and 2 otherwise, and 0 below 100; for
        // example, 105 without icon mode gives 2. The row starts as FT_RECVING.
        return addGroupMessageAt(threadId, msgType, address, body, globalMsgId, date,
                MessageConsts.GroupMessageStatus.FT_RECVING, read, 2, "file_mode",
                msgType >= 100 ? (isIconMode ? 3 : 2) : 0, "global_date", globalDate, "contribution_id",
                contributionId, "reply_to_contribution_id", replyToContId, "reply_to", replyTo);
    }

    /** referencedMsgId (the caller's "messageId") is not kept: the store has no column for it. */
    public long addTextMassMessage(long threadId, String body, String globalMsgId, int status,
            String contributionId, String replyToContId, String replyTo, long referencedMsgId,
            int serviceKind) {
        // A mass text uses the same row layout as a group send, with chat type 3 and the reply
        // fields.
        return addGroupMessage(threadId, MessageConsts.GroupMessageType.TEXT_SEND, null, body, globalMsgId,
                status, true, 3, "contribution_id", contributionId, "reply_to_contribution_id", replyToContId,
                "reply_to", replyTo, "service_kind", serviceKind);
    }

    public long addAttachMassMessage(long threadId, int msgType, String body, String contributionId,
            String replyToContId, String replyTo) {
        // A mass file is stored as addOutgoingAttachGroupMessage stores one, but with chat type 3
        // and the reply fields.
        return addGroupMessage(threadId, msgType, null, body, null, MessageConsts.GroupMessageStatus.SENDING,
                true, 3, "file_mode", msgType >= 100 ? 1 : 0, "contribution_id", contributionId,
                "reply_to_contribution_id", replyToContId, "reply_to", replyTo);
    }

    /** The mark from which the history shows after a clear. */
    public void addClearMarkTextGroupMessage(long threadId, long date) {
        // Dated as given and stored as read, with no body or address.
        addGroupMessageAt(threadId, MessageConsts.GroupMessageType.CLEAR_MARK, null, null, null, date,
                MessageConsts.GroupMessageStatus.RECEIVED, true, 2);
    }

    public void addMemberInviteTextGroupMessage(long threadId, String addresses) {
        // Always stored as read.
        addSystemMessage(threadId, MessageConsts.GroupMessageType.MEMBER_INIVTE, null, addresses, true);
    }

    public long addMemberEnterTextGroupMessage(long threadId, String addresses, boolean read) {
        return addSystemMessage(threadId, MessageConsts.GroupMessageType.MEMBER_ENTER, null, addresses, read);
    }

    public long addMemberLeaveTextGroupMessage(long threadId, String addresses, boolean read) {
        return addSystemMessage(threadId, MessageConsts.GroupMessageType.MEMBER_LEAVE, null, addresses, read);
    }

    public void addMemberRejectTextGroupMessage(long threadId, String addresses, boolean read) {
        addSystemMessage(threadId, MessageConsts.GroupMessageType.MEMBER_REJECT, null, addresses, read);
    }

    public void addGroupInviteTextGroupMessage(long threadId, String addresses, boolean read) {
        addSystemMessage(threadId, MessageConsts.GroupMessageType.GROUP_INIVTE, null, addresses, read);
    }

    public void addGroupEndTextGroupMessage(long threadId, boolean read) {
        addSystemMessage(threadId, MessageConsts.GroupMessageType.GROUP_END, null, null, read);
    }

    public void addGroupRemovedTextGroupMessage(long threadId, boolean read) {
        addSystemMessage(threadId, GROUP_REMOVED, null, null, read);
    }

    public void addGroupTransferRightGroupMessage(long threadId, String newChairman) {
        // The new chairman is both the address and the body.
        addSystemMessage(threadId, GROUP_TRANSFER_RIGHT, newChairman, newChairman, true);
    }

    public void addSubjectChangeTextGroupMessage(long threadId, String chairMan, String subject) {
        // The chairman goes to address and the new subject to body.
        addSystemMessage(threadId, GROUP_SUBJECT_CHANGE, chairMan, subject, true);
    }

    public boolean markGroupMessageStatus(long msgId, int status) {
        // Sets any status by row id; true when a row changed.
        return update(GroupMessageTable.CONTENT_URI, values("status", status), "_id=?", msgId) > 0;
    }

    public void markSendingGroupMessageStatusAsFailed(long msgId) {
        // Changes the row only while it is SENDING, so a message already sent or failed keeps its
        // status.
        update(GroupMessageTable.CONTENT_URI, values("status", MessageConsts.GroupMessageStatus.FAILURE),
                "_id=? AND status=?", msgId, MessageConsts.GroupMessageStatus.SENDING);
    }

    public void markAllSendingGroupMessageStatusAsFailed(long threadId) {
        // Every SENDING message of the thread becomes FAILURE, whatever its type.
        update(GroupMessageTable.CONTENT_URI, values("status", MessageConsts.GroupMessageStatus.FAILURE),
                "thread_id=? AND status=?", threadId, MessageConsts.GroupMessageStatus.SENDING);
    }

    /** The same for the messages sent from here (even group message types). */
    public void markAllOutboxSendingGroupMessageStatusAsFailed(long threadId) {
        // type%2=0 keeps the even send codes: a SENDING row of type 100 fails, while any SENDING
        // row with an odd type stays.
        update(GroupMessageTable.CONTENT_URI, values("status", MessageConsts.GroupMessageStatus.FAILURE),
                "thread_id=? AND status=? AND type%2=0", threadId, MessageConsts.GroupMessageStatus.SENDING);
    }

    public boolean saveGroupGlobalMsgId(long msgId, String globalMsgId) {
        // True when the row was found and changed.
        return update(GroupMessageTable.CONTENT_URI, values("global_id", globalMsgId), "_id=?", msgId) > 0;
    }

    /** 0 when there is no such message. */
    public int getGroupServiceKind(long msgId) {
        // A missing row or a NULL value gives -1, which Math.max turns into 0.
        return (int) Math.max(0, longOf(GroupMessageTable.CONTENT_URI, "service_kind", "_id=?", msgId));
    }

    public static long queryGroupMsgId(String globalMsgId) {
        // -1 when no group message carries the id.
        return longOf(GroupMessageTable.CONTENT_URI, "_id", "global_id=?", globalMsgId);
    }

    /* ---------------------------------------------------------------- favourites */

    public static void deleteFavoriteMessage(long keyId) {
        // Removes the favourites stored for that message key id.
        FavoriteMessageTable.deleteByMessageId(mContentResolver, keyId);
    }

    /* ---------------------------------------------------------------- file transfer records */

    public long addFileTransferEntry(long threadId, long msgId, String peerUri, String peerName, int type,
            String fileName, String compressPath, String fileType, long fileSize, String fileContent,
            int duration, long transferId, String globalMsgId, String globalDate, String globalTransId,
            int chatType, String downloadUrl, long validity, int transferType, String contributionId,
            String replyToContId, String replyTo, String fileHash, boolean needDisplay) {
        // Delegates with fileId null, which stores NULL in file_id.
        return addFileTransferEntryExt(threadId, msgId, peerUri, peerName, type, fileName, compressPath,
                fileType, fileSize, fileContent, duration, transferId, globalMsgId, globalDate, globalTransId,
                chatType, downloadUrl, validity, transferType, contributionId, replyToContId, replyTo,
                fileHash, needDisplay, null);
    }

    /** A new record in status READY with no progress; returns its id. */
    public long addFileTransferEntryExt(long threadId, long msgId, String peerUri, String peerName, int type,
            String fileName, String compressPath, String fileType, long fileSize, String fileContent,
            int duration, long transferId, String globalMsgId, String globalDate, String globalTransId,
            int chatType, String downloadUrl, long validity, int transferType, String contributionId,
            String replyToContId, String replyTo, String fileHash, boolean needDisplay, String fileId) {
        // The entry gathers the arguments so that toValues produces the same column set it
        // produces for updates.
        FileTransferEntry e = new FileTransferEntry();
        e.setThreadId(threadId);
        e.setMessageID(msgId);
        e.setPeerUri(peerUri);
        e.setPeerName(peerName);
        e.setType(type);
        e.setFileName(fileName);
        e.setCompressPath(compressPath);
        e.setFiletype(fileType);
        e.setFilesize(fileSize);
        e.setFileContent(fileContent);
        e.setDuration(duration);
        e.setTransferId(transferId);
        e.setGlobalMsgId(globalMsgId);
        e.setGlobalDate(globalDate);
        e.setGlobalTransId(globalTransId);
        e.setChatType(chatType);
        e.setFileDownloadUrl(downloadUrl);
        e.setFileValidity(validity);
        e.setTransferType(transferType);
        e.setContributionId(contributionId);
        e.setReplyToContId(replyToContId);
        e.setReplyTo(replyTo);
        e.setFilehash(fileHash);
        e.setNeedDisplay(needDisplay);
        // toValues leaves out _id and file_id, so the provider assigns the id and file_id is put
        // on the next line.
        ContentValues values = FileTransferTable.toValues(e);
        // A null fileId stores NULL.
        values.put("file_id", fileId);
        // The new record id, or -1 when nothing was stored.
        return insert(FileTransferTable.CONTENT_URI, values);
    }

    public FileTransferEntry getFileTransferEntryByRecordId(long recordId) {
        // Null when no record has that id.
        return FileTransferTable.query("_id=?", recordId);
    }

    public FileTransferEntry getFileTransferEntryByTransferId(long transferId) {
        // If several records share the transfer id, the provider's first row is used.
        return FileTransferTable.query("transfer_id=?", transferId);
    }

    public FileTransferEntry getFileTransferEntryByGlobalTransId(String globalTransId, int chatType) {
        return FileTransferTable.query("global_trans_id=? AND chat_type=?", globalTransId, chatType);
    }

    /** The record of the global transfer id, whatever its chat type. */
    public FileTransferEntry getFileMessageByGlobalTransId(String globalTransId) {
        return FileTransferTable.query("global_trans_id=?", globalTransId);
    }

    public FileTransferEntry getFileTransferEntryByAttachedMessageId(long msgId, int chatType) {
        return FileTransferTable.query("msg_id=? AND chat_type=?", msgId, chatType);
    }

    public FileTransferEntry getFileTransferEntryByMsgId(long msgId, boolean isGroup) {
        // false means chat type 1 and true means 2, so mass records (3) cannot be reached this
        // way.
        return getFileTransferEntryByAttachedMessageId(msgId, isGroup ? 2 : 1);
    }

    private static int updateFile(long recordId, ContentValues values) {
        // Returns the number of rows changed for the record id.
        return update(FileTransferTable.CONTENT_URI, values, "_id=?", recordId);
    }

    public boolean updateFileTransferStatus(long recordId, int status) {
        return updateFile(recordId, values("transfer_status", status)) > 0;
    }

    public void updateFileTransferStatusBymsgId(String globalMsgId, int status) {
        update(FileTransferTable.CONTENT_URI, values("transfer_status", status), "global_msg_id=?",
                globalMsgId);
    }

    public void updateFileTransferProgress(long recordId, int status, int transferred, int total) {
        // Writes the status and the transferred count, into transfer_progress.
        updateFile(recordId, values("transfer_status", status, "transfer_progress", transferred));
    }

    public boolean updateFileTransferFullFileName(long recordId, String fileName) {
        return updateFile(recordId, values("file_name", fileName)) > 0;
    }

    public void updateTransferCompressedFilename(long recordId, String compressPath) {
        updateFile(recordId, values("compress_path", compressPath));
    }

    /** Links the record to its message and keeps the file's content (a vCard's text). */
    public void updateFileMsgIdAndFileContent(long recordId, long msgId, String content, int chatType) {
        // The content goes into file_path, the column that read puts into the entry's file
        // content.
        updateFile(recordId, values("msg_id", msgId, "file_path", content));
    }

    public boolean saveFileTransferId(long recordId, long transferId) {
        return updateFile(recordId, values("transfer_id", transferId)) > 0;
    }

    /** The global message id of the record and of its message; returns the records changed. */
    public int saveFileGlobalMsgId(long recordId, String globalMsgId, int chatType, long msgId) {
        // The message row changes first: the msg_ext row for chat type 1, the group message row
        // otherwise. Its result is not part of the return value.
        if (chatType == 1) {
            saveGlobalMsgId(msgId, globalMsgId);
        } else {
            saveGroupGlobalMsgId(msgId, globalMsgId);
        }
        // Returns only the count of file records changed.
        return updateFile(recordId, values("global_msg_id", globalMsgId));
    }

    public long queryFileTransferId(long recordId) {
        // -1 when no record has the id or transfer_id is NULL.
        return longOf(FileTransferTable.CONTENT_URI, "transfer_id", "_id=?", recordId);
    }

    public long queryFileTransferRecordId(long transferId) {
        return longOf(FileTransferTable.CONTENT_URI, "_id", "transfer_id=?", transferId);
    }

    public long queryFileTransferRecordId(String globalTransId) {
        // The same lookup, by global transfer id.
        return longOf(FileTransferTable.CONTENT_URI, "_id", "global_trans_id=?", globalTransId);
    }

    public long queryFileTransferStatus(String globalTransId) {
        return longOf(FileTransferTable.CONTENT_URI, "transfer_status", "global_trans_id=?", globalTransId);
    }

    public static long queryFileRecordIdByMsgId(String msgId, int chatType) {
        // msgId arrives as text and is passed on as it is.
        return longOf(FileTransferTable.CONTENT_URI, "_id", "msg_id=? AND chat_type=?", msgId, chatType);
    }

    public static long queryFileRecordIdByGlobalMsgId(String globalMsgId, int chatType) {
        return longOf(FileTransferTable.CONTENT_URI, "_id", "global_msg_id=? AND chat_type=?", globalMsgId,
                chatType);
    }

    /** Empty for a first send, the global message id once the record was sent. */
    public static String queryFileGlobalMsgId(long recordId) {
        return stringOf(FileTransferTable.CONTENT_URI, "global_msg_id", "_id=?", recordId);
    }

    /** The global transfer id of the file attached to the message. */
    public static String getFileTransferIddMessageId(long msgId, int chatType) {
        return stringOf(FileTransferTable.CONTENT_URI, "global_trans_id", "msg_id=? AND chat_type=?", msgId,
                chatType);
    }

    /** The record's transfer status, -1 when no file has that global transfer id. */
    public static int getFileTransferStatusByGlobalTransId(String globalTransId, boolean isGroup) {
        // false looks up chat type 1 and true chat type 2, so a mass record (3) gives -1.
        return (int) longOf(FileTransferTable.CONTENT_URI, "transfer_status",
                "global_trans_id=? AND chat_type=?", globalTransId, isGroup ? 2 : 1);
    }

    /** Removes a record and its old message before the resumed transfer is stored anew. */
    public static void deleteMessageForResume(long recordId, long oldMsgId, int chatType) {
        // The selection argument shared by both message deletes.
        String[] id = new String[] {String.valueOf(oldMsgId)};
        // The record is deleted first, then the message rows.
        mContentResolver.delete(FileTransferTable.CONTENT_URI, "_id=?",
                new String[] {String.valueOf(recordId)});
        if (chatType == 1) {
            // For a one-to-one message, msg_ext is deleted before sms, both by msg id.
            mContentResolver.delete(SmsExtTable.byMsgId(oldMsgId), null, null);
            mContentResolver.delete(SmsTable.CONTENT_URI, "_id=?", id);
        } else {
            // Any other chat type deletes the group message row.
            mContentResolver.delete(GroupMessageTable.CONTENT_URI, "_id=?", id);
        }
    }
}
