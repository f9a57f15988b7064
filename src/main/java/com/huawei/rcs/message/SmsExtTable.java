/*
 * Reads and updates the RCS extension row of a one-to-one message through the provider. The row is
 * always addressed by the message/<msgId> path that byMsgId builds.
 */
package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.rcs.message.provider.MessageProvider;

/**
 * The RCS part of a one-to-one message (msg_ext), keyed by msg_id = the sms row's _id.
 */
public class SmsExtTable {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.CONTENT_URI, "msgext");

    /** All columns of the message's row; the caller closes the cursor. */
    public static Cursor queryByMsgId(ContentResolver resolver, long msgId) {
        return resolver.query(byMsgId(msgId), null, null, null, null);
    }

    /** The part numbers of a split IP-SMS message. */
    public static void updateIndexInfo(long msgId, int currentNumber, int totalNumber, int refNumber) {
        // Capacity 3 matches the three columns set; the update changes only these columns, and the
        // rest of the row keeps its values.
        ContentValues values = new ContentValues(3);
        values.put("currentNumber", currentNumber);
        values.put("totalNumber", totalNumber);
        values.put("RefNumber", refNumber);
        // Goes through the static resolver that MessageTable holds, unlike queryByMsgId, which
        // takes its resolver as an argument.
        MessageTable.mContentResolver.update(byMsgId(msgId), values, null, null);
    }

    /**
     * Example: msgId 42 gives CONTENT_URI followed by /message/42.
     */
    static Uri byMsgId(long msgId) {
        return ContentUris.withAppendedId(Uri.withAppendedPath(CONTENT_URI, "message"), msgId);
    }
}
