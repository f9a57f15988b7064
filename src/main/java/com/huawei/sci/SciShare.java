/*
 * Declares the file share engine as static native methods with no Java state. Outgoing sends take
 * the caller's recordId, which is its local record, and a globalTransId, which genGlobalTransferId
 * can produce. accept, reject, cancel, getSipInstance and getFileHash all take the engine's
 * transfer id. The progress and end of each transfer arrive through SciShareCb, whose callbacks
 * carry both the recordId and the transferId.
 */
package com.huawei.sci;

/**
 * Native interface of the file share engine: one-to-one, group and mass sends, accept, reject,
 * cancel and download of transfers, and the location file it writes and reads.
 * <br>
 * Return values are engine status codes (0 = ok); shareIdOut[0] receives the transfer id.
 */
public class SciShare {
    public native static boolean isSupIcon();

    public native static int sendFile(String number, long recordId, String file, int duration,
            String globalTransId, long[] shareIdOut, String preview, boolean isResend, int shareType,
            String convId, String contId, String replyToContId, int serviceKind);

    /**
     * Takes both a global message id and a global transfer id, plus a fileId, which is the same
     * kind of value SciIm.imSendFileMsgExt takes.
     */
    public native static int sendFileMXExt(String myUri, String peerUri, long recordId, String globalMsgId,
            String filePath, String convId, String contId, String replyToContId, String replyTo, String fileId,
            String globalTransId);

    public native static int accept(long transferId, long msgId, String fullFilename);

    public native static int reject(long transferId);

    public native static int cancel(long transferId);

    /**
     * Group sends name the group by global group id, chat URI, subject and a SciPartp list, not by
     * a SciIm session id.
     */
    public native static int sendGrpFile(long recordId, String globalGrpId, String chatUri, String subject,
            long partpLstId, String fileName, int timeLen, String globalTransId, long[] shareIdOut,
            String preview, boolean isResend, int shareType, String convId, String contId,
            String replyToContId);

    /**
     * The mass send takes asUri and a SciPartp list of recipients in place of the single number
     * that sendFile takes.
     */
    public native static int sendFileForMass(String asUri, long recordId, long partpLstId, String fileName,
            int timeLen, String globalTransId, long[] shareIdOut, String preview, boolean isResend,
            int shareType, String convId, String contId, String replyToContId);

    /**
     * fileHash and fileSize describe the file already offered; getFileHash reads a hash for a
     * given transfer id.
     */
    public native static int downloadFile(String number, long recordId, String globalGrpId, String file,
            long fileSize, long timeLen, String globalTransId, long shareType, int transferType,
            long[] shareIdOut, String convId, String contId, String fileHash);

    public native static String genGlobalTransferId();

    public native static int saveRcsLocFile(String body, String longitude, String latitude, String accuracy,
            String filePath, String globalTransId);

    /**
     * Reads back the four values that saveRcsLocFile wrote for filePath, each through its own
     * String array.
     */
    public native static int readRcsLocFile(String[] bodyOut, String[] longitudeOut, String[] latitudeOut,
            String[] accuracyOut, String filePath);

    public native static String getSipInstance(long transferId);

    public native static String getFileHash(long transferId);
}
