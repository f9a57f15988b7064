/*
 * Holds static state shared by the messaging code: the application Context and a flag that gates
 * store-change notifications. broadcastDbChanged reads both, so notifications reach observers only
 * after mContext is set and while the flag is on. The ananlysis overloads only write log lines:
 * one for a message outcome, one for a failed send and one for the end of a file transfer.
 */
package com.huawei.rcs.message;

import android.content.Context;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.provider.MessageProvider;
import com.huawei.rcs.system.SysApi;

/**
 * Process-wide settings and hooks of the messaging part. mContext is the application Context,
 * set when the app starts messaging (RCSApplication).
 */
public class MessagingApi {
    /**
     * Prefixes every log line that the ananlysis overloads write.
     */
    private static final String TAG = "IM_MessagingApi";

    /**
     * This is public and static, so any code can set it. Until it is set, getContext returns null
     * and broadcastDbChanged sends nothing.
     */
    public static Context mContext;

    /** Off while a caller writes several rows, so that its one broadcastDbChanged covers them. */
    public static boolean isNeedBroadCastDBChanged = true;

    public static Context getContext() {
        return mContext;
    }

    /** Read reports are sent. */
    public static boolean getAllowSendDisplayStatus() {
        return true;
    }

    /** True when the file at path cannot be sent: it does not exist. */
    public static boolean checkShareFileError(String path, boolean isGroup) {
        // Returns true for a missing path and false for an existing one. The decision rests on
        // SysApi.FileUtils.isFileExist alone.
        return !SysApi.FileUtils.isFileExist(path);
    }

    /** Tells the observers of the message store that it changed. */
    public static void broadcastDbChanged() {
        // Both conditions must hold. A caller that batches writes clears the flag, then sets it
        // again before its final call. A null mContext drops the call instead of throwing.
        if (isNeedBroadCastDBChanged && mContext != null) {
            // No specific observer is passed, so every observer registered on
            // MessageProvider.CONTENT_URI is told of the change.
            mContext.getContentResolver().notifyChange(MessageProvider.CONTENT_URI, null);
        }
    }

    /** Records the outcome of a sent message. */
    public static void ananlysis(Message msg) {
        // A null message is ignored, so nothing is logged.
        if (msg != null) {
            LogApi.i(TAG, "ananlysis msgId:" + msg.getKeyId() + ", chatType:" + msg.getChatType() + ", status:"
                    + msg.getStatus());
        }
    }

    /** Records a message that failed to send. */
    public static void ananlysis(long msgId, int chatType) {
        LogApi.i(TAG, "ananlysis failed msgId:" + msgId + ", chatType:" + chatType);
    }

    /** Records the end of a file transfer. */
    public static void ananlysis(long recordId, boolean canceled) {
        LogApi.i(TAG, "ananlysis file recordId:" + recordId + ", canceled:" + canceled);
    }
}
