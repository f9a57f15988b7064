/*
 * An image message on top of FileMessage. It can decode its file into a Bitmap and resend itself:
 * a single chat goes to the peer's number, and a group chat resolves the message id to a thread,
 * then to a group name, before sending. equals and hashCode add nothing to the superclass.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;

public class ImageMessage extends FileMessage {
    private static final long serialVersionUID = -1412827500101333819L;
    private static final String TAG = "IM_ImageMessage";

    protected ImageMessage(long keyId, boolean isMyMsg, PeerInfo from,
            String globalMsgId, String globalMsgTime,String imagefile,int chattype) {
        super(keyId, isMyMsg, from, globalMsgId, globalMsgTime,
                5,chattype);
        // An empty path leaves whatever file name the superclass constructor set.
        if (!TextUtils.isEmpty(imagefile)) {
            this.setFileName(imagefile);
        }
    }

    public Bitmap getImage() {
        // Decodes from disk on every call. BitmapFactory returns null if the file is missing or
        // cannot be decoded.
        return BitmapFactory.decodeFile(this.getFileName());
    }

    @Override
    public void reSend(Context context) {
        long msgID = getMsgId();
        Messaging instance = Messaging.getInstance();
        // Resends only when the message has a positive id, Messaging is available and
        // checkShareFileError finds no problem with the file.
        if (msgID <= 0 || null == instance
                || MessagingApi.checkShareFileError(getFileName(), false)) {
            return;
        }
        // 1 and 2 are the same values as CHAT_TYPE_SINGLE and CHAT_TYPE_GROUP in
        // FileTransferSession. Any other chat type silently does nothing.
        switch (getChatType()) {
        case 1:
            instance.transferImageFile(getPeer().getNumber(), getFileName(), msgID,getPreviewfile(),getIntent());
            break;
        case 2:
            long threadId = GroupMessageTable.getGroupThreadIdByMsgId(context,
                    msgID);
            String groupName = GroupChatTable.getChatGroupNameByThreadId(
                    context, threadId);
            long recordID = MessageTable.queryFileRecordIdByMsgId(msgID + "", 2);
            // If the thread has no group name the resend is skipped, with no error reported.
            if (null != groupName) {
                instance.transferGroupImageFile(groupName, getFileName(),recordID,getPreviewfile());
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
