/*
 * Gathers the two content URIs that callers use to reach the one-to-one message rows and their
 * threads. Both are built at class load by appending a path to MessageProvider.CONTENT_URI, and
 * both are public and not final.
 */
package com.huawei.rcs.message;

import android.net.Uri;

import com.huawei.rcs.message.provider.MessageProvider;

/**
 * Where the one-to-one messages live: the SDK's own sms and threads tables in hw_rcs.db, served
 * by SmsProvider under the RCS authority (there is no system SMS provider to hold them). The URIs
 * follow MessageProvider.setAuth.
 */
public class SmsTable {
    /** The sms rows: _id, thread_id, address, date, read, status, type, subject, body, locked. */
    public static Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.CONTENT_URI, "sms");

    /** The one-to-one threads: _id and the address the thread is kept for. */
    public static Uri THREADS_URI = Uri.withAppendedPath(MessageProvider.CONTENT_URI, "threads");

    /** false: the sms rows are the SDK's own, never the system's. */
    public static boolean isSystemSms() {
        // A constant answer, so callers that branch on it always take the path of the library's
        // own tables.
        return false;
    }
}
