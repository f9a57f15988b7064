/*
 * Reads and writes file_share rows through the content provider. query runs a selection through
 * MessageTable.query and turns the first row into a FileTransferEntry with read; toValues turns an
 * entry back into column values; updateFileTransfer writes only the columns it is given. COLUMNS
 * sets the order in both directions, so read's indices and toValues' array must change together
 * with it. Every lookup except updateFileTransfer uses MessageTable's resolver, so
 * MessageTable.createInstance must have run first.
 */
package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.rcs.message.provider.MessageProvider;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The file transfer records (file_share): one row per file sent or received, linked to its message
 * by msg_id (the sms row for chat type 1, the rcs_group_message row for 2 and 3).
 */
public class FileTransferTable {
    /**
     * Built once, when the class loads, from the provider's base URI with the path "filetransfer".
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.CONTENT_URI, "filetransfer");

    /** The columns in the order read() takes them. */
    static final String[] COLUMNS = new String[] {"_id", "msg_id", "thread_id", "type", "file_name",
        "file_size", "file_type", "file_path", "compress_path", "file_duration", "transfer_id",
        "global_trans_id", "file_hash", "global_msg_id", "global_date", "transfer_status",
        "transfer_progress", "peer_name", "peer_uri", "chat_type", "need_display", "file_download_url",
        "file_validity", "transfer_type", "contribution_id", "reply_to", "reply_to_contribution_id",
        "file_id"};

    /** Messaging's message types (1 ptt, 2 image, 4 file, 5 vcard, 6 video) as stored file types. */
    private static final String[] MESSAGING_FILE_TYPES = new String[] {null, "rcs.ptt", "rcs.image", null,
        "rcs.file", "rcs.vcard", "rcs.video"};

    /**
     * The local files (and their previews) of the thread's transfers of that Messaging message type,
     * e.g. Messaging.MESSAGE_TYPE_IMAGE.
     */
    public static ArrayList<String> getAllFilePathInConversation(ContentResolver resolver, long threadId,
            int type) {
        ArrayList<String> paths = new ArrayList<String>();
        // Out-of-range types map to null here rather than throwing ArrayIndexOutOfBoundsException.
        String fileType = type >= 0 && type < MESSAGING_FILE_TYPES.length ? MESSAGING_FILE_TYPES[type] : null;
        // A null fileType makes MessageTable.query return a null cursor, so such a type yields an
        // empty list. threadId is passed as its decimal text.
        Cursor c = MessageTable.query(CONTENT_URI, new String[] {"file_name", "compress_path"},
                "thread_id=? AND file_type=?", threadId, fileType);
        if (c != null) {
            while (c.moveToNext()) {
                // Column 0 is file_name and column 1 is compress_path, in projection order. Each
                // non-empty one is added, so a row adds zero, one or two entries, and duplicates
                // across rows are kept.
                for (int i = 0; i < 2; i++) {
                    if (!TextUtils.isEmpty(c.getString(i))) {
                        paths.add(c.getString(i));
                    }
                }
            }
            c.close();
        }
        return paths;
    }

    public static FileTransferEntry getFileTransferInfoByAttachedMessageId(Context context, long msgId,
            int chatType) {
        // chatType keeps a one-to-one msg_id apart from a group msg_id with the same number, since
        // the two come from different tables.
        return query("msg_id=? AND chat_type=?", msgId, chatType);
    }

    public static FileTransferEntry getFileTransferInfoByGlobalTransferid(Context context, String globalTransId,
            int chatType) {
        // Only the first row that matches is returned.
        return query("global_trans_id=? AND chat_type=?", globalTransId, chatType);
    }

    /** Writes the listed columns of the entry to its row; returns the rows changed. */
    public static int updateFileTransfer(ContentResolver resolver, FileTransferEntry entry, String[] columns) {
        // The full row is built first, so each named column takes the value toValues gives it. A
        // column that toValues does not produce, such as _id or file_id, is written as null.
        ContentValues all = toValues(entry);
        ContentValues values = new ContentValues();
        for (String column : columns) {
            // Every value goes through getAsString, so numbers are written as text; for example,
            // progress 512 is written as "512".
            values.put(column, all.getAsString(column));
        }
        // Matches by record id only, so the entry must carry the id that read set. Returns 0 when
        // no row has that id.
        return resolver.update(CONTENT_URI, values, "_id=?", new String[] {String.valueOf(entry.getRecordId())});
    }

    /** The first record that matches, null when none does. */
    static FileTransferEntry query(String selection, Object... args) {
        // A null argument yields a null cursor and so a null result.
        Cursor c = MessageTable.query(CONTENT_URI, COLUMNS, selection, args);
        FileTransferEntry entry = null;
        if (c != null) {
            // Only the first row is read; with several matches, the provider's order decides which
            // one.
            if (c.moveToFirst()) {
                entry = read(c);
            }
            c.close();
        }
        return entry;
    }

    /**
     * Expects a cursor already positioned on a row whose columns follow COLUMNS. file_id (index
     * 27) is not read, so a caller that needs it queries it separately, as
     * MessageTable.fileMessage does.
     */
    static FileTransferEntry read(Cursor c) {
        FileTransferEntry e = new FileTransferEntry();
        e.setRecordId(c.getLong(0));
        e.setMessageID(c.getLong(1));
        e.setThreadId(c.getLong(2));
        e.setType(c.getInt(3));
        e.setFileName(c.getString(4));
        e.setFilesize(c.getLong(5));
        e.setFiletype(c.getString(6));
        e.setFileContent(c.getString(7));
        e.setCompressPath(c.getString(8));
        e.setDuration(c.getInt(9));
        e.setTransferId(c.getLong(10));
        e.setGlobalTransId(c.getString(11));
        e.setFilehash(c.getString(12));
        e.setGlobalMsgId(c.getString(13));
        e.setGlobalDate(c.getString(14));
        e.setStatus(c.getInt(15));
        e.setProgress(c.getLong(16));
        e.setPeerName(c.getString(17));
        e.setPeerUri(c.getString(18));
        e.setChatType(c.getInt(19));
        // need_display is true only for a stored 1; 0 or any other value reads as false.
        e.setNeedDisplay(c.getInt(20) == 1);
        e.setFileDownloadUrl(c.getString(21));
        e.setFileValidity(c.getLong(22));
        e.setTransferType(c.getInt(23));
        e.setContributionId(c.getString(24));
        e.setReplyTo(c.getString(25));
        e.setReplyToContId(c.getString(26));
        return e;
    }

    static ContentValues toValues(FileTransferEntry e) {
        // Element j pairs with COLUMNS[j], and index 0 stays null for _id. The boolean becomes 1
        // or 0 here, before MessageTable.values sees it.
        Object[] values = new Object[] {null, e.getMessageID(), e.getThreadId(), e.getType(), e.getFileName(),
            e.getFilesize(), e.getFiletype(), e.getFileContent(), e.getCompressPath(), e.getDuration(),
            e.getTransferId(), e.getGlobalTransId(), e.getFilehash(), e.getGlobalMsgId(), e.getGlobalDate(),
            e.getStatus(), e.getProgress(), e.getPeerName(), e.getPeerUri(), e.getChatType(),
            e.getNeedDisplay() ? 1 : 0, e.getFileDownloadUrl(), e.getFileValidity(), e.getTransferType(),
            e.getContributionId(), e.getReplyTo(), e.getReplyToContId()};
        // Both ranges run from 1 to values.length (27), so _id and file_id (COLUMNS[27]) are left
        // out. The result holds the 26 columns from msg_id through reply_to_contribution_id.
        return MessageTable.values(Arrays.copyOfRange(COLUMNS, 1, values.length), Arrays.copyOfRange(values, 1,
                values.length));
    }
}
