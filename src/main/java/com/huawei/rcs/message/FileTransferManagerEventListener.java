package com.huawei.rcs.message;

/**
 * Listener to handle file transfer events.
 * 
 *
 */
public interface FileTransferManagerEventListener {

    /**
     * Callback for getIncomingFileTransfer .
     * 
     * @param msgId the message id
     * @param transferId the transfer id
     * @param threadId the thread id
     * @param chatType the chat type 
     * @param fileName the file name
     * @param peerUri the peer uri
     * @param fileType the file type
     * @param peerName the peer name
     */ 
    public void onReceiveIncomingFileTransfer(long msgId, long transferId, long threadId,
            int chatType, String fileName, String peerUri, int fileType, String peerName);

    /**
     * Callback for getIncomingImageFileTransfer .
     * 
     * @param msgId the message id
     * @param transferId the transfer id
     * @param threadId the thread id
     * @param fileName the file name
     * @param peerUri the peer uri
     * @param status the status
     * @param peerName the peer name
     */
    public void onReceiveIncomingImageFileTransfer(long msgId, long transferId, long threadId, String fileName,
            String peerUri, int status, String peerName);

    /**
     * Callback for getIncomingPTTFileTransfer .
     * 
     * @param msgId the message id
     * @param transferId the transfer id
     * @param threadId the thread id
     * @param fileName the file name
     * @param peerUri the peer uri
     * @param duration the duration
     * @param status the status
     * @param peerName the peer name
     */
    public void onReceiveIncomingPttFileTransfer(long msgId, long transferId, long threadId, String fileName,
            String peerUri, int duration, int status, String peerName);

    /**
     * Callback for getIncomingVideoFileTransfer .
     * 
     * @param msgId the message id
     * @param transferId the transfer id
     * @param threadId the thread id
     * @param fileName the file name
     * @param peerUri the peer uri
     * @param status the status
     * @param peerName the peer name
     */
    public void onReceiveIncomingVideoFileTransfer(long msgId, long transferId, long threadId, String fileName,
            String peerUri, int status, String peerName);

    /**
     * Callback for FileTransfer getGroupTransferId .
     * 
     * @param recordId the record id
     * @param messageId the message id
     * @param senderNum the sender's number
     * @param fileName the file name
     * @param fileType the file type
     * @param previewImage the preview image
     */
    public void onReceiveIncomingGroupTransfer(long recordId, long messageId,
            String senderNum, String fileName, int fileType, String previewImage);
    
    /**
     * Callback for FileTransfer acceptFileTransfer .
     * 
     * @param msgId the message id
     */
    public void onFileTransferAccepted(long msgId);

    /**
     * Callback for FileTransfer rejectFileTransfer .
     * 
     * @param msgId the message id
     */
    public void onFileTransferRejected(long msgId);


    /**
     * Callback for File transfer cancelFileTransferSession .
     * 
     * @param msgId the message id
     */
    public void onFileTransferCanceled(long msgId);

    /**
     * Callback for onFileTransferTerminate .
     * @param msgId the msg id
     */
    public void onFileTransferTerminated(long msgId);

    /**
     * Callback for onFileTransferCompleted .
     * 
     * @param msgId the message id
     */
    public void onFileTransferCompleted(long msgId);

    /**
     * Callback for onFileTransferFailed .
     * 
     * @param msgId the message id
     */
    public void onFileTransferFailed(long msgId);


    /**
     * Callback for File transfer updateFileTransferProgress .
     * 
     * @param recordId the record id
     * @param curSize the size transferred
     * @param totalSize the total size
     */
    public void onUpdateFileTransferProgress(long recordId, int curSize, int totalSize);

    /**
     * Callback for File transfer fileStarted .
     * 
     * @param msgId the message id
     */
    public void handleFileStarted(long msgId);

}
