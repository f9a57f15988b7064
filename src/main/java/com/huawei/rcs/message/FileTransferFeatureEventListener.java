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
    public void onFileTransferAccepted(long recordId, long transferId);
    
    /**
     * Callback for FileTransfer rejectFileTransfer .
     */
    public void onFileTransferRejected(long recordId, long transferId);
    
    /**
     * Callback for File transfer cancelFileTransferSession .
     */
    public void onFileTransferCanceled(long recordId, long transferId);
    
    /**
     * Callback for onFileTransferTerminate .
     */
    public void onFileTransferTerminated(long recordId, long transferId);
    
    
    /**
     * Callback for onFileTransferCompleted .
     */
    public void onFileTransferCompleted(long recordId, long transferId);
    
    /**
     * Callback for onFileTransferFailed .
     */
    public void onFileTransferFailed(long recordId, long transferId);

    /**
     * Callback for File transfer updateFileTransferProgress .
     */
    public void onUpdateFileTransferProgress(long recordId, long transferId, int transferredSize, int totalSize);
    
    /**
     * Callback for File transfer fileStarted .
     * 
     * @param recordId the record id
     */
    public void handleFileStarted(long recordId);

    /**
     * Callback for File transfer queryFileTransferRecordId .
     * 
     * @param transferId the transfer id
     * @return the record id
     */
    public long queryFileTransferRecordId(long transferId);

    /**
     * Callback for File transfer saveFileTransferId .
     * 
     * @param recordId the record id
     * @param transferId the transfer id
     * @return true, if successful
     */
    public boolean saveFileTransferId(long recordId, long transferId);

    /**
     * Callback for File transfer saveFileGlobalTransferId .
     * 
     * @param recordId the record id
     * @param globalTransId the global transfer id
     * @return true, if successful
     */
    public boolean saveFileGlobalTransferId(long recordId, String globalTransId);
    
    /**
     * Maps a global transfer id back to its record id.
     */
    public long queryFileMsgId(String globalTransId);
    
    /**
     * Returns long, while status values elsewhere in this package are int.
     */
    public long queryFileStatus(String globalTransId);
    
    /**
     * Returns long, unlike saveFileTransferId and saveFileGlobalTransferId, which return boolean.
     */
    public long saveGlobalMsgId(long recordId, String globalMsgId);

    /**
     * Among the one-to-one receive callbacks, this is the only one that takes a file id.
     */
    public void onReceiveFileTransfer(long transferId,
            String senderUri, 
            String displayName, 
            String fileName,
            int fileSize, 
            String globalMsgId, 
            String globalMsgTime,
            String globalTransId, 
            String previewPath,
            String downloadUrl, 
            long validity, 
            int transferType, 
            String contributionId,
            String replyToContId,
            boolean needDisplay,
            String fileId,
            int serviceKind);

    /**
     * Same parameters as onReceiveFileTransfer, minus fileId.
     */
    public void onReceiveImageFileTransfer(long transferId,
            String senderUri, 
            String displayName, 
            String fileName,
            int fileSize, 
            String globalMsgId, 
            String globalMsgTime,
            String globalTransId, 
            String previewPath,
            String downloadUrl, 
            long validity, 
            int transferType, 
            String contributionId,
            String replyToContId,
            boolean needDisplay,
            int serviceKind);

    /**
     * durationSec comes right after fileSize and there is no previewPath, so positional arguments
     * do not line up with the other receive callbacks.
     */
    public void onReceivePttFileTransfer(long transferId, 
            String senderUri, 
            String displayName, 
            String fileName,
            int fileSize, 
            long durationSec, 
            String globalMsgId, 
            String globalMsgTime,
            String globalTransId, 
            String downloadUrl,
            long validity, 
            int transferType, 
            String contributionId,
            String replyToContId,
            boolean needDisplay,
            int serviceKind);

    /**
     * duration sits between globalTransId and previewPath. In the PTT callback the length comes right
     * after fileSize instead.
     */
    public void onReceiveVideoFileTransfer(long transferId, 
            String senderUri, 
            String displayName,  
            String fileName,
            int fileSize, 
            String globalMsgId, 
            String globalMsgTime,
            String globalTransId, 
            long duration, 
            String previewPath,
            String downloadUrl, 
            long validity,
            int transferType, 
            String contributionId, 
            String replyToContId,
            boolean needDisplay,
            int serviceKind);

    /**
     * Same parameter list as onReceiveImageFileTransfer and onReceiveLocationTransfer, so a
     * swapped call still compiles.
     */
    public void onReceiveVcardTransfer(long transferId, 
            String senderUri, 
            String displayName, 
            String fileName,
            int fileSize, 
            String globalMsgId, 
            String globalMsgTime,
            String globalTransId, 
            String previewPath, 
            String downloadUrl, 
            long validity, 
            int transferType, 
            String contributionId, 
            String replyToContId,
            boolean needDisplay,
            int serviceKind);
    
    /**
     * The signature is identical to onReceiveVcardTransfer. Only the method name tells the two
     * kinds apart.
     */
    public void onReceiveLocationTransfer(long transferId, 
            String senderUri, 
            String displayName, 
            String fileName,
            int fileSize, 
            String globalMsgId, 
            String globalMsgTime,
            String globalTransId, 
            String previewPath, 
            String downloadUrl, 
            long validity, 
            int transferType, 
            String contributionId, 
            String replyToContId,
            boolean needDisplay,
            int serviceKind);
    
    /**
    * Receive an group chat image invite.
    */
   public void onReceiveGroupImageTransfer(long transferId, 
           String globalGrpId, 
           String chatUri, 
           String subject,
           
           String peerDisplayName, 
           String peerNumber, 
           String fileName,           
           long fileSize,
           String globalMsgId,  
           String globalMsgTime,  
           String globalTransId,
           long partpLstId,
           String previewPath,
           String downloadUrl, 
           long validity,
           int transferType,
     
           String convId, 
           String contId,
           String replyToContId, 
           String replyTo);

   /**
   * Receive an group chat ptt invite.
   */
   public void onReceiveGroupPttTransfer(long transferId, 
           String globalGrpId, 
           String chatUri, 
           String subject,
           
           String peerDisplayName, 
           String peerNumber, 
           String fileName,           
           long fileSize,
           long durationSec,
           String globalMsgId,  
           
           String globalMsgTime,  
           String globalTransId,
           long partpLstId, 
           String downloadUrl, 
           long validity,
           int transferType, 
           String convId, 
           String contId,
           String replyToContId, 
           String replyTo);

   /**
   * Receive an group chat video invite.
   */
   public void onReceiveGroupVideoTransfer(long transferId, 
           String globalGrpId, 
           String chatUri, 
           String subject,
           String peerDisplayName, 
           String peerNumber, 
           String fileName,           
           long fileSize,
           long duration,
           String globalMsgId,  
           String globalMsgTime,  
           String globalTransId,
           long partpLstId,
           String previewPath, 
           String downloadUrl,
           long validity,
           int transferType, 
           String convId, 
           String contId,
           String replyToContId, 
           String replyTo);

   /**
   * Receive an group chat common file invite. is not include image\ptt\video
   */
   public void onReceiveGroupFileTransfer(long transferId, 
           String globalGrpId, 
           String chatUri, 
           String subject,
           String peerDisplayName, 
           String peerNumber, 
           String fileName,           
           long fileSize,
           String globalMsgId,  
           String globalMsgTime,  
           String globalTransId,
           long partpLstId,
           String previewPath,
           String downloadUrl, 
           long validity,
           int transferType, 
           String convId, 
           String contId,
           String replyToContId, 
           String replyTo);

}
