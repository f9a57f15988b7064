/*
 * Holds the fields a chat message record adds to the base entry: global id and date, lock flag,
 * service type string, subject, instance id and service kind, each behind a plain getter and
 * setter. The service type decides whether a file transfer is attached: getAttachFileTransferInfo
 * checks it and, for media types, asks FileTransferTable for the transfer row keyed by the
 * inherited message id. The SERVICE_TYPE_ strings repeat the values in MessageConsts.MessageType
 * and its ImType.
 */
package com.huawei.rcs.message;

import android.content.Context;

public class MessageEntry extends BaseMessageEntry {
    protected static final String SERVICE_TYPE_SMS = "";
    protected static final String SERVICE_TYPE_IM = "rcs.im";
    protected static final String SERVICE_TYPE_IMAGE = "rcs.image";
    protected static final String SERVICE_TYPE_VIDEO = "rcs.video";
    protected static final String SERVICE_TYPE_PTT = "rcs.ptt";
    protected static final String SERVICE_TYPE_VCARD = "rcs.vcard";
    protected static final String SERVICE_TYPE_LOCATION = "rcs.location";
    protected static final String SERVICE_TYPE_FILE = "rcs.file";
    protected static final String SERVICE_TYPE_IPSMS = "rcs.ipsms";

    private String globalMsgId;
    private String globalDate;
    private boolean isLocked;
    private String serviceType;
    private String subject;
    private String instanceId;
    private int serviceKind;

    protected MessageEntry(Context context) {
        super(context);
    }

    // Only file-carrying service types have an attached file transfer
    protected FileTransferEntry getAttachFileTransferInfo(int chatType) {
        // serviceType must be set before this call, because equals is called on it and a null
        // value throws NullPointerException. For example, rcs.ptt leads to the lookup, while
        // rcs.im and rcs.ipsms return null without one.
        if (serviceType.equals(SERVICE_TYPE_FILE) || serviceType.equals(SERVICE_TYPE_PTT)
                || serviceType.equals(SERVICE_TYPE_IMAGE) || serviceType.equals(SERVICE_TYPE_LOCATION)
                || serviceType.equals(SERVICE_TYPE_VCARD) || serviceType.equals(SERVICE_TYPE_VIDEO)) {
            // Passes the context and id inherited from BaseMessageEntry along with the caller's
            // chatType unchanged, and returns whatever that lookup yields.
            return FileTransferTable.getFileTransferInfoByAttachedMessageId(mContext, mId, chatType);
        } else {
            return null;
        }
    }

    protected String getServiceType() {
        return serviceType;
    }

    protected String getSubject() {
        return subject;
    }

    protected boolean isLocked() {
        return isLocked;
    }

    protected void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    protected void setSubject(String subject) {
        this.subject = subject;
    }

    protected void setHasLocked(boolean locked) {
        this.isLocked = locked;
    }

    @Override
    protected String getGlobalMsgId() {
        return globalMsgId;
    }

    @Override
    protected void setGlobalMsgId(String globalMsgId) {
        this.globalMsgId = globalMsgId;
    }

    @Override
    protected String getGlobalDate() {
        return globalDate;
    }

    @Override
    protected void setGlobalDate(String globalDate) {
        this.globalDate = globalDate;
    }

    protected String getInstanceId() {
        return instanceId;
    }

    protected void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    protected int getServiceKind() {
        return serviceKind;
    }

    protected void setServiceKind(int serviceKind) {
        this.serviceKind = serviceKind;
    }

}
