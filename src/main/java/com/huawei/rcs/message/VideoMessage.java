/*
 * Marks a file message as video by fixing type 7 in its constructor, and resends a failed one
 * through the Messaging singleton. reSend picks the transfer call by chat type. Type 1 sends to
 * the peer's number with the message id, type 2 finds the group through the message's thread, and
 * type 3 sends to every member number of the mass thread.
 */
package com.huawei.rcs.message;

import android.content.Context;

import com.huawei.rcs.common.PeerInfo;

/**
 * A video file message (type 7).
 */
public class VideoMessage extends FileMessage {
    private static final long serialVersionUID = 1L;

    protected VideoMessage(long keyId, boolean isSender, PeerInfo peer, String globalMsgId, String globalMsgTime,
            int chatType) {
        super(keyId, isSender, peer, globalMsgId, globalMsgTime, 7, chatType);
    }

    /** Sends the failed video file again as a video file, to its peer, group or mass members. */
    @Override
    public void reSend(Context context) {
        long msgId = getMsgId();
        Messaging instance = Messaging.getInstance();
        // A message with no stored id, or a call made before any Messaging instance exists, is
        // skipped without any error.
        if (msgId <= 0 || null == instance) {
            return;
        }
        switch (getChatType()) {
            case 1:
                instance.transferVideoFile(getPeer().getNumber(), getFileName(), msgId, getPreviewfile(),
                        getIntent());
                break;
            case 2:
                long threadId = GroupMessageTable.getGroupThreadIdByMsgId(context, msgId);
                String groupName = GroupChatTable.getChatGroupNameByThreadId(context, threadId);
                // If the thread no longer maps to a group name, nothing is sent.
                if (null != groupName) {
                    instance.transferGroupVideoFile(groupName, getFileName(),
                            MessageTable.queryFileRecordIdByMsgId(Long.toString(msgId), 2), getPreviewfile());
                }
                break;
            case 3:
                long massThreadId = GroupMessageTable.getGroupThreadIdByMsgId(context, msgId);
                // Group and mass resends pass the file record id found for the message, with the
                // chat type as the second argument, rather than the message id that the one-to-one
                // case uses.
                long massRecordId = MessageTable.queryFileRecordIdByMsgId(Long.toString(msgId), 3);
                instance.transferMassVideoFile(massThreadId, GroupMessageTable.getGroupMemberNumbers(massThreadId),
                        getFileName(), massRecordId, getPreviewfile());
                break;
            // Any other chat type sends nothing.
            default:
                break;
        }
    }
}
