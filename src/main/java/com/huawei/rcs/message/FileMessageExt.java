/*
 * Models a file message on top of TextMessage, holding a file id, path, name, size and status.
 * accept, reject and cancel pass the peer URI and fileId to the Messaging singleton and report ZOK
 * or ZFAILED. The static helpers split a body of the form "<path> size:<n>" into its path and
 * size. sendFileExt starts an outgoing transfer once a message row exists for the fileId in
 * MessageTable.
 */
package com.huawei.rcs.message;

import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;

public class FileMessageExt extends TextMessage {
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** TAG */
    protected static final String TAG = "IM_" + FileMessageExt.class.getSimpleName();

    public static final int FILE_TYPE_REQUEST = 0;

    public static final int FILE_TYPE_ACCEPT = 1;

    public static final int FILE_TYPE_REJECT = 2;

    public static final int FILE_TYPE_CANCEL = 3;

    public static final int FILE_TYPE_SEND_OK = 4;

    public static final int FILE_TYPE_SEND_FAILED = 5;

    public static final int FILE_TYPE_RECV_OK = 6;

    public static final int FILE_TYPE_RECV_FAILED = 7;

    public static final int FILE_TYPE_INVALID = 8;

    /**
     * ZOK and ZFAILED are the return codes of accept, reject, cancel and sendFileExt.
     */
    protected static final int ZOK = 0;

    protected static final int ZFAILED = 1;

    /** 文件标识ID */
    private String fileId;

    /** 文件路径 */
    private String filePath;

    /** 文件名称 */
    private String fileName;

    /** 文件大小 */
    private long fileSize;

    /** 文件状态 */
    private int fileStatus;

    protected FileMessageExt(long keyId, boolean isSender, PeerInfo peer, String globalMsgId,
            String globalMsgTime, int type, int chatType, String filePath, long fileSize,
            String fileId, int fileStatus) {
        super(keyId, isSender, peer, globalMsgId, globalMsgTime, type, chatType);
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileId = fileId;
        this.fileStatus = fileStatus;
    }

    protected FileMessageExt(long keyId, boolean isSender, PeerInfo peer, String globalMsgId,
            String globalMsgTime, int type, int chatType) {
        super(keyId, isSender, peer, globalMsgId, globalMsgTime, type, chatType);
    }

    protected FileMessageExt(Message msg, String filePath, long fileSize, String fileId,
            int fileStatus) {
        super(msg.getKeyId(), msg.isSender(), msg.getPeer(), null, null, 25, 1);
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileId = fileId;
        this.fileStatus = fileStatus;
        // Only this constructor fills fileName. The other two constructors leave it null until
        // setFileName is called.
        this.fileName = getFileNameFromFilePath(this.filePath);
    }

    /**
     * Returns ZFAILED when this side is the sender or no Messaging instance exists. Otherwise it
     * returns ZOK once acceptFileExt has been called, so ZOK reports only that the request was
     * issued.
     */
    public int accept() {
        int ret = ZFAILED;
        if (isSender()) {
            LogApi.e(TAG, "sender is not permit to accept");
        } else {
            Messaging instance = Messaging.getInstance();
            if (null != instance) {
                instance.acceptFileExt(peer.getUri(), null, fileId, null);
                ret = ZOK;
            }
        }
        return ret;
    }

    public int reject() {
        int ret = ZFAILED;
        if (isSender()) {
            LogApi.e(TAG, "sender is not permit to reject");
        } else {
            Messaging instance = Messaging.getInstance();
            if (null != instance) {
                instance.rejectFileExt(peer.getUri(), fileId, null);
                ret = ZOK;
            }
        }
        return ret;
    }

    /**
     * Unlike accept and reject, this has no sender check, so either side may cancel. The transfer
     * is cancelled by fileId first. Then the message id found for that fileId is used to cancel
     * the transfer session as well.
     */
    public int cancel() {
        int ret = ZOK;
        Messaging instance = Messaging.getInstance();
        if (null == instance) {
            ret = ZFAILED;
        } else {
            instance.cancelFileExt(peer.getUri(), fileId, null);
            long msgId = MessageTable.queryMsgIdByFileId(fileId);
            LogApi.i(TAG, "cancel msgId : " + msgId + " fileId : " + fileId);
            instance.cancelFileTransferSession(msgId, false);
        }
        return ret;
    }

    public String getFileId() {
        return fileId;
    }

    protected void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    protected void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    protected void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** Sets the file size. */
    protected void setFileId(long fileSize) {
        // Overload resolution picks this method only for a long argument. An int argument goes to
        // the int overload below, which sets fileStatus instead, so a size must be passed as a
        // long, e.g. 2048L.
        this.fileSize = fileSize;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    /** Sets the file status. */
    protected void setFileId(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    /**
     * Keeps the text after the last slash: "/sdcard/a/b.jpg" gives "b.jpg". A path with no slash
     * is returned whole, with an error logged. Null or empty input is returned unchanged.
     */
    protected static String getFileNameFromFilePath(String filePath) {
        String fileName = filePath;
        if (!TextUtils.isEmpty(filePath)) {
            int istart = filePath.lastIndexOf("/");
            if (-1 != istart) {
                fileName = filePath.substring(istart + 1);
            } else {
                LogApi.e(TAG, "getFileNameFromFilePath fileName not found");
            }
        }
        return fileName;
    }

    /**
     * Checks run in this order: Messaging instance present, file path passing checkShareFileError,
     * then a non-negative message id for fileId. Any failure returns ZFAILED without starting a
     * transfer.
     */
    protected static int sendFileExt(String peerUri, String filePath, String fileId) {
        int ret = ZFAILED;
        Messaging instance = Messaging.getInstance();
        if (null == instance) {
            LogApi.e(TAG, "sendFileExt instance is empty");
        } else if (MessagingApi.checkShareFileError(filePath, false)) {
            LogApi.e(TAG, "sendFileExt filePath is error");
        } else {
            long msgId = MessageTable.queryMsgIdByFileId(fileId);
            if (0 > msgId) {
                LogApi.e(TAG, "sendFileExt msgId is error");
            } else {
                instance.transferFileExt(peerUri, filePath, msgId, fileId);
                ret = ZOK;
            }
        }
        return ret;
    }

    /**
     * Cuts at the first " size:": "/sdcard/x.png size:1024" gives "/sdcard/x.png". A path that
     * itself contains " size:" is cut at that point. Returns null when the body is empty, the tag
     * is missing, or nothing precedes the tag.
     */
    protected static String getFilePathFromBody(String body) {
        String filePath = null;
        if (TextUtils.isEmpty(body)) {
            LogApi.e(TAG, "getFilePathFromBody body is empty");
        } else {
            int iStart = body.indexOf(" size:");
            if (-1 == iStart) {
                LogApi.e(TAG, "getFilePathFromBody body is error");
            } else {
                filePath = body.substring(0, iStart);
                if (TextUtils.isEmpty(filePath)) {
                    LogApi.e(TAG, "getFilePathFromBody filePath is empty");
                    filePath = null;
                }
            }
        }
        return filePath;
    }

    /**
     * Returns -1 on any failure, including an empty path part before the tag. For "/sdcard/x.png
     * size:1024" the text after the tag is "1024", giving 1024. For "x size: 12" the text " 12"
     * fails Long.parseLong, so the result is -1.
     */
    protected static long getFileSizeFromBody(String body) {
        long fileSize = -1;
        if (TextUtils.isEmpty(body)) {
            LogApi.e(TAG, "getFileSizeFromBody body is empty");
        } else {
            int iStart = body.indexOf(" size:");
            if (-1 == iStart) {
                LogApi.e(TAG, "getFileSizeFromBody body is error");
            } else {
                String fileName = body.substring(0, iStart);
                if (TextUtils.isEmpty(fileName)) {
                    LogApi.e(TAG, "getFileSizeFromBody fileName is empty");
                } else {
                    // the size value follows the six-character " size:" tag
                    String strFileSize = body.substring(iStart + 6);
                    if (TextUtils.isEmpty(strFileSize)) {
                        LogApi.e(TAG, "getFileSizeFromBody strFileSize is empty");
                    } else {
                        try {
                            fileSize = Long.parseLong(strFileSize);
                        } catch (NumberFormatException e) {
                            LogApi.e(TAG, "getFileSizeFromBody parseLong");
                        }
                    }
                }
            }
        }
        return fileSize;
    }
}
