/*
 * Marks a file message as voice by fixing type 6 in its constructor, and resends a failed one
 * through the Messaging singleton, passing the stored duration every time. reSend picks the
 * transfer call by chat type. Type 1 sends to the peer's number with the message id, type 2 finds
 * the group through the message's thread, and type 3 sends to every member number of the mass
 * thread.
 */
package com.huawei.rcs.message;

import android.content.Context;

import com.huawei.rcs.common.PeerInfo;

/**
 * A voice file message (type 6).
 */
public class VoiceMessage extends FileMessage {
    private static final long serialVersionUID = 1L;

    protected VoiceMessage(long keyId, boolean isSender, PeerInfo peer, String globalMsgId, String globalMsgTime,
            int chatType) {
        super(keyId, isSender, peer, globalMsgId, globalMsgTime, 6, chatType);
    }

    /** Sends the failed voice file again as a voice file, to its peer, group or mass members. */
    @Override
    public void reSend(Context context) {
        long msgId = getMsgId();
        Messaging instance = Messaging.getInstance();
        // Without a stored message id or a Messaging instance, the resend is dropped without any
        // error.
        if (msgId <= 0 || null == instance) {
            return;
        }
        switch (getChatType()) {
            case 1:
                instance.transferPttFile(getPeer().getNumber(), getFileName(), getDuration(), msgId,
                        getIntent());
                break;
            case 2:
                long threadId = GroupMessageTable.getGroupThreadIdByMsgId(context, msgId);
                String groupName = GroupChatTable.getChatGroupNameByThreadId(context, threadId);
                // A thread that no longer maps to a group name sends nothing.
                if (null != groupName) {
                    instance.transferGroupPttFile(groupName, getFileName(), getDuration(),
                            MessageTable.queryFileRecordIdByMsgId(Long.toString(msgId), 2));
                }
                break;
            case 3:
                long massThreadId = GroupMessageTable.getGroupThreadIdByMsgId(context, msgId);
                // The mass resend uses the file record id looked up with chat type 3, not the
                // message id that the one-to-one case passes.
                long massRecordId = MessageTable.queryFileRecordIdByMsgId(Long.toString(msgId), 3);
                instance.transferMassPttFile(massThreadId, GroupMessageTable.getGroupMemberNumbers(massThreadId),
                        getFileName(), getDuration(), massRecordId);
                break;
            // Chat types other than 1, 2 and 3 send nothing.
            default:
                break;
        }
    }
}
