/*
 * Fetches a one-to-one message by row id through MessageTable and returns it only when it is a
 * FileMessageExt.
 */
package com.huawei.rcs.message;

/**
 * Readers of the one-to-one conversation's messages.
 */
public class MessageConversation {
    /**
     * The file-ext message (type 25) stored under msgId, with its file path, size, id and status;
     * null when msgId is no file-ext message.
     */
    public static FileMessageExt getFileMsgExtFromMsgId(long msgId) {
        // Chat type 1 makes MessageTable read the sms and msg_ext rows; MessageTable must have
        // been created first.
        Message msg = MessageTable.getInstance().getMessageByMessageId(msgId, 1);
        // Any other message type, or a missing row, yields null rather than a ClassCastException.
        return msg instanceof FileMessageExt ? (FileMessageExt) msg : null;
    }
}
