/*
 * The base value for every message the API returns. MessageTable constructs it with ids, direction
 * and types, then fills body, time, status, contribution id and service kind through the protected
 * setters. reSend and read forward to the Messaging singleton and do nothing when it is absent.
 * update reloads status and body through MessageTable. Subclasses fix the type; LocationMessage,
 * for example, passes 3.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;

import com.huawei.rcs.common.PeerInfo;

import java.io.Serializable;

/**
 * A message as the API hands it out: its local key id, direction, peer, global id and time,
 * message type (1 text, 3 location, 4 file, 5 image, 6 voice, 7 video, 8 vcard, 17-20 text
 * variants, 25 file-ext), chat type (1 single, 2 group, 3 mass) and status
 * (MessageConsts.MessageStatus). MessageTable builds it from the stored rows.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Evaluated on Message, so the tag is "IM_Message" for every subclass too.
     */
    protected static final String TAG = "IM_" + Message.class.getSimpleName();

    protected long keyId;

    protected boolean isSender;

    protected PeerInfo peer;

    protected String globalMsgId;

    protected String globalMsgTime;

    protected int type;

    protected int chatType;

    protected String body;

    protected long dateTime;

    /**
     * Package-visible so MessageTable can set it directly; it stays NONE until a loader sets it.
     */
    int status = MessageConsts.MessageStatus.NONE;

    private String contributionId;

    private int serviceKind;

    /**
     * Body, date, status, contribution id and service kind are not taken here; callers set them
     * after construction.
     */
    protected Message(long keyId, boolean isSender, PeerInfo peer, String globalMsgId, String globalMsgTime,
            int type, int chatType) {
        this.keyId = keyId;
        this.isSender = isSender;
        this.peer = peer;
        this.globalMsgId = globalMsgId;
        this.globalMsgTime = globalMsgTime;
        this.type = type;
        this.chatType = chatType;
    }

    public long getKeyId() {
        return keyId;
    }

    protected void setKeyId(long keyId) {
        this.keyId = keyId;
    }

    /** The id of the message row a resend starts from. */
    protected long getMsgId() {
        // In this class it is the same as keyId.
        return keyId;
    }

    public PeerInfo getPeer() {
        return peer;
    }

    protected void setPeer(PeerInfo peer) {
        this.peer = peer;
    }

    public int getType() {
        return type;
    }

    protected void setType(int type) {
        this.type = type;
    }

    public boolean isSender() {
        return isSender;
    }

    protected void setSender(boolean isSender) {
        this.isSender = isSender;
    }

    public int getChatType() {
        return chatType;
    }

    protected void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getBody() {
        return body;
    }

    protected void setBody(String body) {
        this.body = body;
    }

    public long getDateTime() {
        return dateTime;
    }

    protected void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public String getContributionId() {
        return contributionId;
    }

    protected void setContributionId(String contributionId) {
        this.contributionId = contributionId;
    }

    public String getGlobalMsgId() {
        return globalMsgId;
    }

    public int getStatus() {
        return status;
    }

    protected void setStatus(int status) {
        this.status = status;
    }

    public int getServiceKind() {
        return serviceKind;
    }

    protected void setServiceKind(int serviceKind) {
        this.serviceKind = serviceKind;
    }

    /** The extra header a resend carries: the message's service kind. */
    protected Intent getIntent() {
        // A fresh Intent on each call, carrying only the int extra "serviceKind".
        return new Intent().putExtra("serviceKind", serviceKind);
    }

    /**
     * Sends the text or location again: to the peer of a single chat, or to the group the message
     * belongs to.
     */
    public void reSend(Context context) {
        // Without the Messaging singleton nothing is sent and no error is raised.
        Messaging instance = Messaging.getInstance();
        if (instance == null) {
            return;
        }
        // Chat type 1 sends to the peer's number and 2 sends to the group; any other chat type,
        // such as 3, sends nothing.
        if (chatType == 1) {
            // Type 3 takes the location path; every other type is resent as text with the stored
            // body.
            if (type == 3) {
                instance.reSendLocationMessage(peer.getNumber(), body, keyId, serviceKind);
            } else {
                instance.resendTextMessage(peer.getNumber(), body, keyId, serviceKind);
            }
        } else if (chatType == 2) {
            // The group is found through the message: its row gives the thread id, and the thread
            // id gives the group name.
            long threadId = GroupMessageTable.getGroupThreadIdByMsgId(context, keyId);
            String groupName = GroupChatTable.getChatGroupNameByThreadId(context, threadId);
            // A message whose group can no longer be found is not resent.
            if (groupName != null) {
                instance.resendGroupTextMessage(groupName, keyId, body);
            }
        }
    }

    /**
     * Marks a received one-to-one message read and reports it to the sender.
     */
    public void read() {
        Messaging instance = Messaging.getInstance();
        // Only a received one-to-one message reports; sent messages and group messages do nothing
        // here.
        if (!isSender && chatType == 1 && instance != null) {
            instance.sendDisplayIndicator(peer.getNumber(), keyId, true);
        }
    }

    /** Reloads the status and body from the store. */
    public void update() {
        // Looks the message up by keyId and the same chat type; if the row is gone, the fields
        // keep their old values.
        Message stored = MessageTable.getInstance().getMessageByMessageId(keyId, chatType);
        if (stored != null) {
            // Only status and body are refreshed; date, peer and ids stay as constructed.
            status = stored.status;
            body = stored.body;
        }
    }
}
