package com.huawei.rcs.message;

/**
 * Listener to handle file transfer events.
 * 
 *
 */

public interface FileTransferFeatureEventListener {
    /** The Constant FILE_TYPE_IMAGE. */
    public static final int FILE_TYPE_IMAGE = 0;

    /** The Constant FILE_TYPE_PTT. */
    public static final int FILE_TYPE_PTT = 1;

    /** The Constant FILE_TYPE_VCARD. */
    public static final int FILE_TYPE_VCARD = 2;

    /** The Constant FILE_TYPE_GENERIC. */
    public static final int FILE_TYPE_GENERIC = 3;

    /** The Constant FILE_TYPE_VIDEO. */
    public static final int FILE_TYPE_VIDEO = 4;

    /** The Constant FILE_TYPE_LOCATION. */
    public static final int FILE_TYPE_LOCATION = 5;

    /**
     * Callback for FileTransfer acceptFileTransfer .
     */
    public void onFileTransferAccepted(long msgId, long transferId);
    
    /**
     * Callback for FileTransfer rejectFileTransfer .
     */
    public void onFileTransferRejected(long msgId, long transferId);
    
    /**
     * Callback for File transfer cancelFileTransferSession .
     */
    public void onFileTransferCanceled(long msgId, long transferId);
    
    /**
     * Callback for onFileTransferTerminate .
     */
    public void onFileTransferTerminated(long msgId, long transferId);
    
    
    /**
     * Callback for onFileTransferCompleted .
     */
    public void onFileTransferCompleted(long msgId, long transferId);
    
    /**
     * Callback for onFileTransferFailed .
     */
    public void onFileTransferFailed(long msgId, long transferId);

    /**
     * Callback for File transfer updateFileTransferProgress .
     */
    public void onUpdateFileTransferProgress(long msgId, long transferId, int status, int total);
    
    /**
     * Callback for File transfer fileStarted .
     * 
     * @param msgId the message id
     */
    public void handleFileStarted(long msgId);

    /**
     * Callback for File transfer queryFileTransferRecordId .
     * 
     * @param msgId the message id
     * @return the transferId
     */
    public long queryFileTransferRecordId(long msgId);

    /**
     * Callback for File transfer saveFileTransferId .
     * 
     * @param msgId the message id
     * @param transferId the transfer id
     * @return true, if successful
     */
    public boolean saveFileTransferId(long msgId, long transferId);

    /**
     * Callback for File transfer saveFileGlobalTransferId .
     * 
     * @param msgId the message id
     * @param globalTransId the global transfer id
     * @return true, if successful
     */
    public boolean saveFileGlobalTransferId(long msgId, String globalTransId);
    
    /**
     * Maps a global transfer id back to a local message id.
     */
    public long queryFileMsgId(String globalTransId);
    
    /**
     * Returns long, while status values elsewhere in this package are int.
     */
    public long queryFileStatus(String globalTransId);
    
    /**
     * Returns long, unlike saveFileTransferId and saveFileGlobalTransferId, which return boolean.
     */
    public long saveGlobalMsgId(long msgId, String globalMsgId);

    /**
     * Among the one-to-one receive callbacks, this is the only one that takes extra. fileType
     * arrives as a String, not as one of the int FILE_TYPE_* constants.
     */
    public void onReceiveFileTransfer(long msgId,
            String peerUri, 
            String peerDisplayName, 
            String globalTransId,
            int chatType, 
            String globalMsgId, 
            String globalMsgTime,
            String fileName, 
            String fileType,
            String fileContent, 
            long fileSize, 
            int status, 
            String contributionId,
            String replyTo,
            boolean needDisplay,
            String extra,
            int serviceKind);

    /**
     * Same parameters as onReceiveFileTransfer, minus extra.
     */
    public void onReceiveImageFileTransfer(long msgId,
            String peerUri, 
            String peerDisplayName, 
            String globalTransId,
            int chatType, 
            String globalMsgId, 
            String globalMsgTime,
            String fileName, 
            String fileType,
            String fileContent, 
            long fileSize, 
            int status, 
            String contributionId,
            String replyTo,
            boolean needDisplay,
            int serviceKind);

    /**
     * pttSeconds comes right after chatType and there is no fileContent, so positional arguments
     * do not line up with the other receive callbacks.
     */
    public void onReceivePttFileTransfer(long msgId, 
            String peerUri, 
            String peerDisplayName, 
            String globalTransId,
            int chatType, 
            long pttSeconds, 
            String globalMsgId, 
            String globalMsgTime,
            String fileName, 
            String fileType,
            long fileSize, 
            int status, 
            String contributionId,
            String replyTo,
            boolean needDisplay,
            int serviceKind);

    /**
     * duration sits between fileName and fileType. In the PTT callback the length comes right
     * after chatType instead.
     */
    public void onReceiveVideoFileTransfer(long msgId, 
            String peerUri, 
            String peerDisplayName,  
            String globalTransId,
            int chatType, 
            String globalMsgId, 
            String globalMsgTime,
            String fileName, 
            long duration, 
            String fileType,
            String fileContent, 
            long fileSize,
            int status, 
            String contributionId, 
            String replyTo,
            boolean needDisplay,
            int serviceKind);

    /**
     * Same parameter list as onReceiveImageFileTransfer and onReceiveLocationTransfer, so a
     * swapped call still compiles.
     */
    public void onReceiveVcardTransfer(long msgId, 
            String peerUri, 
            String peerDisplayName, 
            String globalTransId,
            int chatType, 
            String globalMsgId, 
            String globalMsgTime,
            String fileName, 
            String fileType, 
            String fileContent, 
            long fileSize, 
            int status, 
            String contributionId, 
            String replyTo,
            boolean needDisplay,
            int serviceKind);
    
    /**
     * The signature is identical to onReceiveVcardTransfer. Only the method name tells the two
     * kinds apart.
     */
    public void onReceiveLocationTransfer(long msgId, 
            String peerUri, 
            String peerDisplayName, 
            String globalTransId,
            int chatType, 
            String globalMsgId, 
            String globalMsgTime,
            String fileName, 
            String fileType, 
            String fileContent, 
            long fileSize, 
            int status, 
            String contributionId, 
            String replyTo,
            boolean needDisplay,
            int serviceKind);
    
    /**
    * Receive an group chat image invite.
    */
   public void onReceiveGroupImageTransfer(long msgId, 
           String peerUri, 
           String peerDisplayName, 
           String groupUri,
           
           String globalTransId, 
           String globalMsgId, 
           String fileName,           
           long fileSize,
           String fileType,  
           String content,  
           String fileHttpId,
           long validity,
           String thumbUrl,
           String phoneId, 
           long timestamp,
           int status,
     
           String contributionId, 
           String replyTo,
           String replyToContId, 
           String extra);

   /**
   * Receive an group chat ptt invite.
   */
   public void onReceiveGroupPttTransfer(long msgId, 
           String peerUri, 
           String peerDisplayName, 
           String groupUri,
           
           String globalTransId, 
           String globalMsgId, 
           String fileName,           
           long fileSize,
           long duration,
           String fileType,  
           
           String content,  
           String fileHttpId,
           long validity, 
           String phoneId, 
           long pttSeconds,
           int status, 
           String contributionId, 
           String replyTo,
           String replyToContId, 
           String extra);

   /**
   * Receive an group chat video invite.
   */
   public void onReceiveGroupVideoTransfer(long msgId, 
           String peerUri, 
           String peerDisplayName, 
           String groupUri,
           String globalTransId, 
           String globalMsgId, 
           String fileName,           
           long fileSize,
           long duration,
           String fileUrl,  
           String content,  
           String fileHttpId,
           long validity,
           String phoneId, 
           String thumbUrl,
           long timestamp,
           int status, 
           String contributionId, 
           String replyTo,
           String replyToContId, 
           String extra);

   /**
   * Receive an group chat common file invite. is not include image\ptt\video
   */
   public void onReceiveGroupFileTransfer(long msgId, 
           String peerUri, 
           String peerDisplayName, 
           String groupUri,
           String globalTransId, 
           String globalMsgId, 
           String fileName,           
           long fileSize,
           String fileUrl,  
           String content,  
           String ftHttpId,
           long validity,
           String thumbUrl,
           String phoneId, 
           long timestamp,
           int status, 
           String contributionId, 
           String replyTo,
           String replyToContId, 
           String extra);

}
