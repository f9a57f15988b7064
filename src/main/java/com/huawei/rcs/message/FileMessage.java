/*
 * Message subtype for file-based messages that loads its file details (sizes, name, status,
 * preview path, duration) lazily from the message table. Fields start at -1 or null, and each
 * getter calls init() when it sees that value. init() copies from a freshly loaded FileMessage, or
 * zeroes the fields when none exists. accept, reject, cancel and reSend route transfer actions to
 * Messaging or FileTransferManager, depending on status, stored record ids and chat type. update()
 * refreshes the base message and then reloads the file fields.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.rcs.client.ClientApi;
import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciLog;

import java.util.List;

public class FileMessage extends Message {
    private static final long serialVersionUID = 416449232779527309L;
    /**
     * The value -1 means "not loaded yet". The size and duration setters clamp anything at or
     * below 0 to 0, so after init() these fields can no longer hold -1.
     */
    private long fileTotalSize = -1;
    private long fileCurSize = -1;
    protected String fileName = null;
    private int isRead = -1;
    private String preViewfile = null;
    private int duration = -1;
    private int fileStatus = -1;
    private String fileId = null;

    /**
     * Returns the loaded FileMessage, or null. When none is found, fileStatus is not set, so a
     * receiver's getStatus keeps calling init. The preview path is reset only for types 5 and 7,
     * so for other types preViewfile stays null and getPreviewfile calls init on every call.
     */
    protected FileMessage init() {
        FileMessage fileMessage = MessageTable.getInstance().getFileMessageByMessageId(getKeyId(),getChatType());
        LogApi.d(TAG, "init() keyid:" + getKeyId() + ", fileMessage:" + fileMessage);
        if (null != fileMessage) {
            LogApi.d(TAG, "init() fileMessage.getStatus:" + fileMessage.getStatus());

            setFileCurSize(fileMessage.fileCurSize);
            setFileTotalSize(fileMessage.fileTotalSize);
            setFileName(fileMessage.fileName);
            setFileStatus(fileMessage.getStatus());
            setPreViewfile(fileMessage.preViewfile);
            // Duration is copied only for types 6 and 7; for other types it stays at -1.
            if (type == 6 || type == 7) {
                setDuration(fileMessage.duration);
            }
        } else {
            setFileCurSize(0);
            setFileTotalSize(0);
            setFileName(null);
            if (type == 5 || type == 7) {
                setPreViewfile(null);
            }
            if (type == 6 || type == 7) {
                setDuration(0);
            }
        }
        return fileMessage;
    }

    protected FileMessage(long keyId, boolean isSender, PeerInfo peer, String globalMsgId,
            String globalMsgTime, int type, int chatType) {
        super(keyId, isSender, peer, globalMsgId, globalMsgTime, type, chatType);
    }
    
    protected FileMessage(long keyId, boolean isSender, PeerInfo peer, String globalMsgId,
            String globalMsgTime, int type, int chatType, String fileId) {
        super(keyId, isSender, peer, globalMsgId, globalMsgTime, type, chatType);
        this.fileId = fileId;
    }

    /**
     * A null name is stored as an empty string, and getFileName treats empty as unloaded. So a
     * message with no name in the table re-runs init() on every call.
     */
    protected void setFileName(String fileName) {
        if (fileName == null) {
            fileName = "";
        }
        this.fileName = fileName;
    }

    public String getFileName() {
        if (TextUtils.isEmpty(fileName)) {
            init();
        }
        return fileName;
    }

    public String getFileTransId() {
        return MessageTable.getFileTransferIddMessageId(keyId, chatType);
    }
    
    /**
     * Senders report the base message status. Receivers report fileStatus, which is loaded on
     * first use.
     */
    @Override
    public int getStatus() {
        int status = -1;
        if (isSender) {
            status = super.getStatus();
        } else {
            if (fileStatus == -1) {
                init();
            }
            status = fileStatus;
        }
        return status;
    }

    /**
     * Both the base status and fileStatus are set, so senders and receivers see the same value
     * after init.
     */
    protected void setFileStatus(int status) {
        super.setStatus(status);
        this.fileStatus = status;
    }

    protected void setFileTotalSize(long fileSize) {
        if (fileSize <= 0) {
            fileSize = 0;
        }
        this.fileTotalSize = fileSize;
    }

    public long getFileTotalSize() {
        if (fileTotalSize == -1) {
            init();
        }
        return fileTotalSize;
    }

    protected void setFileCurSize(long fileSize) {
        if (fileSize <= 0) {
            fileSize = 0;
        }
        this.fileCurSize = fileSize;
    }

    public long getFileCurSize() {
        if (fileCurSize == -1) {
            init();
        }
        return fileCurSize;
    }

    /**
     * The work is posted to ClientApi.mSAHandler, so it runs later on that handler's thread.
     * update() refreshes the status first, so the skip check below uses current table state. The
     * boolean passed to Messaging is true only for group chats.
     */
    public void accept() {
        ClientApi.mSAHandler.post(new Runnable() {
            @Override
            public void run() {
                FileMessage.this.update();
                SciLog.logApi(
                        TAG,
                        "accept: messageId:" + FileMessage.this.getKeyId() + ",chatType:" + chatType
                                + ",getStatus():" + FileMessage.this.getStatus());
                // skip when the transfer is already in progress or finished
                if ((FileMessage.this.getStatus() == 32)
                        || (FileMessage.this.getStatus() == 4)) {
                    return;
                }
                Messaging.getInstance().acceptFileTransfer(keyId, (chatType == 2));
            }
        });
    };

    /**
     * If a file record is found by global message id, the session is rejected through
     * FileTransferManager and the transfer status is updated to 5. Otherwise, when the lookup
     * returns -1, the reject is handed to Messaging with a group flag.
     */
    public void reject() {
        FileTransferManager ftMgt = ManagerFactory.createFileTransferManager();
        long recordId = MessageTable.
                queryFileRecordIdByGlobalMsgId(getGlobalMsgId(), 1);
        SciLog.logApi(TAG, "reject: messageId:" + getKeyId() + ",chatType:" + chatType
                + " recordId = " + recordId);
        if (-1 != recordId) {
            ftMgt.rejectFileTransferSession(recordId, getType());
            MessageTable.getInstance().updateFileTransferStatusBymsgId(
                    getGlobalMsgId(), 5);
        } else {
            SciLog.logApi(TAG, "else reject() messageId:" + getKeyId() + ",chatType:" + chatType);
            Messaging.getInstance().rejectFileTransfer(keyId, (chatType == 2));
        }
    };

    /**
     * Runs on the caller's thread, unlike accept. The status is refreshed first, and the session
     * is cancelled only when the refreshed status is 32.
     */
    public void cancel() {
        update();
        SciLog.logApi(TAG, "cancel() messageId:" + getKeyId() + ",chatType:" + chatType
                + ",getStatus():" + getStatus());
        if (getStatus() != 32) {
            return;
        }
        Messaging.getInstance().cancelFileTransferSession(keyId, (chatType == 2));
    };

    @Override
    public void reSend(Context context) {
        SciLog.logApi(TAG, "reSend getChatType() = " + getChatType());
        long msgId = getMsgId();
        getGlobalMsgId();
        Messaging instance = Messaging.getInstance();

        if (msgId > 0 && null != instance) {
            // 1: single chat, 2: group chat, 3: mass message
            switch (getChatType()) {
                case 1:
                    instance.transferFile(getPeer().getNumber(),
                            getFileName(), msgId, getPreviewfile(), getIntent());
                    break;
                case 2:
                    long threadId = GroupMessageTable.getGroupThreadIdByMsgId(context, msgId);
                    String groupName = GroupChatTable.getChatGroupNameByThreadId(context, threadId);
                    long recordId = MessageTable.queryFileRecordIdByMsgId(Long.toString(msgId),
                            2);

                    // The group resend is skipped when no group name is found for the message's
                    // thread.
                    if (null != groupName) {
                        instance.transferGroupFile(groupName, getFileName(), recordId,
                                getPreviewfile());
                    }
                    break;
                case 3:
                    long threadid = GroupMessageTable.getGroupThreadIdByMsgId(context, msgId);
                    long recordid = MessageTable.queryFileRecordIdByMsgId(Long.toString(msgId),
                            3);
                    List<String> members = GroupMessageTable.getGroupMemberNumbers(threadid);
                    instance.transferMassFile(threadid, members, getFileName(),
                            recordid, getPreviewfile());
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isRead() {
        // Senders always count as read. For receivers, the read status is queried once and cached,
        // but only in single chats. In other chat types isRead stays -1 unless read() sets it, so
        // the method returns false.
        if (!isSender) {
            if ((isRead == -1) && (getChatType() == 1)) {
                isRead = MessageTable.getReadStatusByMsgId(getKeyId()) == 0 ? 0 : 1;
            }
            return (isRead == 1);
        }

        return true;
    }

    @Override
    public void read() {
        // Marks the local flag as well, so a later isRead() does not query the table.
        super.read();
        setIsRead(true);
    }

    protected void setIsRead(boolean isRead) {
        this.isRead = isRead ? 1 : 0;
    }

    protected int getDuration() {
        if (duration == -1) {
            init();
        }
        return duration;
    }

    protected void setDuration(int duration) {
        if (duration <= 0) {
            duration = 0;
        }
        this.duration = duration;
    }

    public String getPreviewfile() {
        if (preViewfile == null) {
            init();
        }
        return preViewfile;
    }
    
    public String getFileId() {
        return fileId;
    }
    
    /**
     * Returns null when neither path exists. For type 5, a missing preview falls back to the file
     * path itself, so a received image can still be shown without a separate preview.
     */
    public Bitmap getPreviewImage() {
        Bitmap result = null;
        String imageFilePath = getPreviewfile();
        boolean bExist = SysApi.FileUtils.isFileExist(imageFilePath);
        if (!bExist) {
            // images fall back to the file itself when no preview exists
            if (getType() == 5) {
                imageFilePath = getFileName();
                bExist = SysApi.FileUtils.isFileExist(imageFilePath);
            }
        }

        if (bExist) {
            result = SysApi.BitmapUtils.createBitMap(MessagingApi.mContext, imageFilePath);
        }
        return result;
    }

    protected void setPreViewfile(String preViewfile) {
        if (preViewfile == null) {
            preViewfile = "";
        }
        this.preViewfile = preViewfile;
    }

    /**
     * The base fields are refreshed first and then init() reloads sizes, name, status and preview.
     */
    @Override
    public void update() {
        super.update();
        init();
    }


    /**
     * Equality and hashing are left entirely to Message; the file fields play no part in them.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
