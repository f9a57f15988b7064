package com.huawei.rcs.message;

import android.content.Context;

/**
 * Holds the data of a file transfer record.
 *
 */
public class FileTransferEntry {

    /** m_context. */
    private Context mContext;

    /** The Constant STATUS_READY. */
    public static final int STATUS_READY = 0;

    /** The Constant STATUS_ACCEPTED. */
    public static final int STATUS_ACCEPTED = 1;

    /** The Constant STATUS_TRANSFERRING. */
    public static final int STATUS_TRANSFERRING = 2;

    /** The Constant STATUS_COMPLETED. */
    public static final int STATUS_COMPLETED = 3;

    /** The Constant STATUS_CANCELED. */
    public static final int STATUS_CANCELED = 4;

    /** The Constant STATUS_REJECTED. */
    public static final int STATUS_REJECTED = 5;

    /** The Constant STATUS_TERMINATED. */
    public static final int STATUS_TERMINATED = 6;

    /** The Constant STATUS_FAILED. */
    public static final int STATUS_FAILED = 7;

    /** The Constant FILE_TYPE_IMAGE. */
    public static final int FILE_TYPE_IMAGE = 0;

    /** The Constant FILE_TYPE_PTT. */
    public static final int FILE_TYPE_PTT = 1;

    /** The Constant FILE_TYPE_GENERIC. */
    public static final int FILE_TYPE_GENERIC = 2;

    /** The Constant TYPE_INCOMING. */
    public static final int TYPE_INCOMING = 1;

    /** The Constant TYPE_OUTGOING. */
    public static final int TYPE_OUTGOING = 2;

    /**
     * Record Id.
     */
    private long recordId;

    /**
     * Message Id.
     */
    private long messageId;

    /**
     * Thread to which the file transfer record belongs.
     */
    private long threadId;

    /**
     * Transfer Id.
     */
    private long transferId;

    /**
     * Status of the file transfer.
     */
    private int status;

    /**
     * Progress of the file transfer.
     */
    private long progress;

    /**
     * Display Name of the Sender.
     */
    private String peerName;

    /**
     * Uri of the Sender.
     */
    private String peerUri;

    /**
     * Compress path.
     */
    private String compressPath;

    /**
     * Global Transfer Id.
     */
    private String globalTransId;

    /**
     * Global Message Id.
     */
    private String globalMsgId;

    /**
     * Global Date.
     */
    private String globalDate;

    /**
     * Chat type.
     */
    private int chattype;

    /**
     * Type of the file.
     */
    private int type;

    /**
     * Filetype.
     */
    private String filetype;

    /**
     * Filesize.
     */
    private long filesize;

    /**
     * FileContent.
     */
    private String fileContent;

    /**
     * Fileduration.
     */
    private int duration;

    /**
     * Filename.
     */
    private String filename;

    /**
     * Download Url.
     */
    private String fileDownloadUrl;

    /**
     * Validity of the file.
     */
    private long fileValidity;

    /**
     * Contribution Id.
     */
    private String contributionId;

    /**
     * Transfer type.
     */
    private int transferType;

    /** The reply to. */
    private String replyTo;

    /** The reply to contribution id. */
    private String replyToContId;

    /** The filehash. */
    private String filehash;

    /** need to display in chat thread */
    private boolean needDisplay;

    /** Service kind. */
    private int serviceKind;

    /**
     * recordId is the only field used by equals and hashCode.
     */
    public long getRecordId() {
        return recordId;
    }

    /**
     * Changing the record id of an entry that is already held in a hash-based collection makes it
     * unreachable there.
     */
    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getMessageID() {
        return messageId;
    }

    public void setMessageID(long messageId) {
        this.messageId = messageId;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    /**
     * TYPE_INCOMING is 1 and TYPE_OUTGOING is 2. The default of 0 matches neither.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChatType() {
        return chattype;
    }

    public void setChatType(int chattype) {
        this.chattype = chattype;
    }

    public String getFileName() {
        return filename;
    }

    public void setFileName(String filename) {
        this.filename = filename;
    }

    public long getFilesize() {
        return filesize;
    }

    /**
     * The size is stored as given, with no range check.
     */
    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String content) {
        this.fileContent = content;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getTransferId() {
        return transferId;
    }

    public void setTransferId(long transferId) {
        this.transferId = transferId;
    }

    /**
     * Takes one of the STATUS_* values, 0 to 7. The default of 0 equals STATUS_READY, so a new
     * entry reads as ready.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getProgress() {
        return progress;
    }

    /**
     * The progress is stored as given. This class does not relate it to filesize.
     */
    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String getPeerName() {
        return peerName;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public String getPeerUri() {
        return peerUri;
    }

    public void setPeerUri(String peerUri) {
        this.peerUri = peerUri;
    }

    public String getGlobalTransId() {
        return globalTransId;
    }

    public void setGlobalTransId(String globalTransId) {
        this.globalTransId = globalTransId;
    }

    public String getGlobalMsgId() {
        return globalMsgId;
    }

    public void setGlobalMsgId(String globalMsgId) {
        this.globalMsgId = globalMsgId;
    }

    public String getGlobalDate() {
        return globalDate;
    }

    public void setGlobalDate(String globalDate) {
        this.globalDate = globalDate;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getFileDownloadUrl() {
        return this.fileDownloadUrl;
    }

    public void setFileDownloadUrl(String downloadUrl) {
        this.fileDownloadUrl = downloadUrl;
    }

    public long getFileValidity() {
        return this.fileValidity;
    }

    public void setFileValidity(long validity) {
        this.fileValidity = validity;
    }

    /**
     * MessageConsts.TransferPrototol: 0 MSRP, 1 HTTP, 2 unknown.
     */
    public int getTransferType() {
        return this.transferType;
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }

    public String getContributionId() {
        return contributionId;
    }

    public void setContributionId(String contributionId) {
        this.contributionId = contributionId;
    }

    /**
     * Gets the reply to contribution id.
     * 
     * @return the reply to contribution id
     */
    public String getReplyToContId() {
        return replyToContId;
    }

    /**
     * Sets the reply to contribution id.
     * 
     * @param replyToContId the new reply to contribution id
     */
    public void setReplyToContId(String replyToContId) {
        this.replyToContId = replyToContId;
    }

    /**
     * Gets the reply to.
     * 
     * @return the reply to
     */
    public String getReplyTo() {
        return replyTo;
    }

    /**
     * Sets the reply to.
     * 
     * @param replyTo the new reply to
     */
    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    /**
     * Gets the filehash.
     * 
     * @return the filehash
     */
    public String getFilehash() {
        return this.filehash;
    }

    /**
     * Sets the filehash.
     * 
     * @param filehash the new filehash
     */
    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public boolean getNeedDisplay() {
        return this.needDisplay;
    }

    public void setNeedDisplay(boolean needDisplay) {
        this.needDisplay = needDisplay;
    }

    /**
     * Gets the servicekind.
     * 
     * @return the servicekind
     */
    public int getServiceKind() {
        return this.serviceKind;
    }

    /**
     * Sets the servicekind.
     * 
     * @param serviceKind the new servicekind
     */
    public void setServiceKind(int serviceKind) {
        this.serviceKind = serviceKind;
    }

    /**
     * Constructor.
     * @param context the context
     */
    public FileTransferEntry(Context context) {
        mContext = context;
    }

    /**
     * Constructor.
     */
    public FileTransferEntry() {
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Only ids, name, size, progress, download URL, validity and transfer type appear in the
        // text. Peer data, status and global ids are left out.
        return "FileTransferEntry: recordId=" + recordId + "; threadId=" + threadId
                + "; transferId=" + transferId + "; filename=" + filename + "; filesize="
                + filesize + ";progress=" + progress + "; downloadUrl=" + fileDownloadUrl
                + ";validity=" + fileValidity + "; transferType=" + transferType;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o) {
        // Equality is by recordId alone, so entries with the same record id but different status
        // or progress are equal. Instances of subclasses also pass the instanceof check.
        boolean result = true;
        if (o == this)
            return result;
        if (!(o instanceof FileTransferEntry)) {
            result = false;
        } else {
            FileTransferEntry ft = (FileTransferEntry) o;
            if (recordId != ft.getRecordId()) {
                result = false;
            }
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // consistent with equals, which compares recordId only
        return (int) (recordId ^ (recordId >>> 32));
    }
}
