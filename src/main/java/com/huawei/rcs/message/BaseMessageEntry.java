package com.huawei.rcs.message;

import android.content.Context;

/**
 * Base data of each message item
 */
public class BaseMessageEntry {
    /**
     * Type values stored in type; MESSAGE_TYPE_NONE is the default until setType is called.
     */
    public final static int MESSAGE_TYPE_NONE = 0;

    public final static int MESSAGE_TYPE_INCOMING = 1;

    public final static int MESSAGE_TYPE_OUTGOING = 2;

    public final static int MESSAGE_TYPE_DRAFT = 3;

    /**
     * Status values stored in status. They differ from ChatFeatureEventListener's STATUS_MESSAGE_
     * codes, where failure is -1 rather than 4, so convert between the two sets rather than
     * copying values across.
     */
    public final static int MESSAGE_STATUS_SENDING = 0;

    public final static int MESSAGE_STATUS_SENT = 1;

    public final static int MESSAGE_STATUS_DELIVERED = 2;

    public final static int MESSAGE_STATUS_READ = 3;

    public final static int MESSAGE_STATUS_FAILURE = 4;

    public final static int MESSAGE_STATUS_RECVING = 5;

    public final static int MESSAGE_STATUS_RECVED = 6;

    /**
     * Default for status; it matches ChatFeatureEventListener.STATUS_MESSAGE_FAILURE in value, so
     * the two sets must not be mixed.
     */
    public final static int MESSAGE_STATUS_NONE = -1;

    /**
     * message unique id
     */
    protected long mId;

    /**
     * conversation id that this message belongs to.
     */
    protected long thread_id;

    /**
     * phone number for this message <br>
     * for incoming this is the message's from number<br>
     * for outgoing this is the message's to number<br>
     * for draft this is the draft's to number<br>
     */
    protected String address;

    /**
     * time stamp for this message<br>
     * for incoming this is the message's receive time<br>
     * for outgoing this is the message's send time<br>
     */
    protected long date;

    protected String globalDate;

    /**
     * represents whether the incoming message has been read
     */
    protected int read;

    /**
     * message's type, could be incoming, outgoing or draft
     */
    protected int type = MESSAGE_TYPE_NONE;

    /**
     * outgoing message's delivery status
     */
    protected int status = MESSAGE_STATUS_NONE;

    /**
     * message content
     */
    protected String body;

    /**
     * Global message id given by OMA RCS
     */
    protected String globalmsgid;

    protected String contributionId;

    protected String replyToContributionId;

    protected String replyTo;


    /**
     * Context
     */
    protected Context mContext;

    protected boolean needDisplay;

    /**
     * constructor method
     *
     * @param context application context
     */
    protected BaseMessageEntry(Context context) {
        super();
        mContext = context;
    }

    protected long getId() {
        return mId;
    }

    protected long getConversationId() {
        return thread_id;
    }

    protected String getAddress() {
        return address;
    }

    protected long getDate() {
        return date;
    }

    /**
     * Only a stored 1 counts as read. Any other value, including an unset 0, reads as unread.
     */
    protected boolean isRead() {
        return read == 1;
    }

    protected int getStatus() {
        return status;
    }

    protected int getType() {
        return type;
    }

    protected String getBody() {
        return body;
    }

    /**
     * Same field as getConversationId; both getters and both setters share thread_id.
     */
    protected long getThreadId() {
        return thread_id;
    }

    protected String getGlobalMsgId() {
        return globalmsgid;
    }

    protected int getRead() {
        return read;
    }

    protected void setId(long id) {
        mId = id;
    }

    protected void setConversationId(long threadId) {
        thread_id = threadId;
    }

    protected void setAddress(String address) {
        this.address = address;
    }

    protected void setDate(long date) {
        this.date = date;
    }

    /**
     * Stores 1 or 0, so isRead and getRead stay consistent with each other.
     */
    protected void setIsRead(boolean read) {
        this.read = read ? 1 : 0;
    }

    protected void setStatus(int status) {
        this.status = status;
    }

    protected void setType(int type) {
        this.type = type;
    }

    protected void setBody(String body) {
        this.body = body;
    }

    protected void setGlobalMsgId(String globalMsgId) {
        globalmsgid = globalMsgId;
    }

    protected void setThreadId(long threadId) {
        thread_id = threadId;
    }

    protected void setGlobalDate(String date) {
        globalDate = date;
    }

    protected String getGlobalDate() {
        return globalDate;
    }

    protected void setContributionId(String contributionId) {
        this.contributionId = contributionId;
    }

    protected String getContributionId() {
        return contributionId;
    }

    protected void setReplyToContributionId(String contributionId) {
        this.replyToContributionId = contributionId;
    }

    protected String getReplyToContributionId() {
        return replyToContributionId;
    }

    protected void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    protected String getReplyTo() {
        return this.replyTo;
    }

    public boolean getNeedDisplay() {
        return needDisplay;
    }

    public void setNeedDisplay(boolean needDisplay) {
        this.needDisplay = needDisplay;
    }

}
