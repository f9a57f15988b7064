/*
 * Reads a one-to-one thread's conversation id from the message provider by querying the
 * thread/<id> path under single_chat.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.rcs.message.provider.MessageProvider;

/**
 * The conversation ids of the one-to-one threads (single_chat_conversation).
 */
public class SingleChatTable {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.CONTENT_URI, "single_chat");

    /** The thread's row, null when it has none. */
    public static SingleChatEntry getSingleChatEntryByThreadId(Context context, long threadId) {
        // Only the first row is read, even if the provider returns more. A null cursor and an
        // empty one both give null, and the cursor is closed before returning.
        Cursor c = context.getContentResolver().query(Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId),
                new String[] {"conversation_id"}, null, null, null);
        SingleChatEntry entry = null;
        if (c != null) {
            if (c.moveToFirst()) {
                entry = new SingleChatEntry();
                entry.setConversationId(c.getString(0));
            }
            c.close();
        }
        return entry;
    }
}
