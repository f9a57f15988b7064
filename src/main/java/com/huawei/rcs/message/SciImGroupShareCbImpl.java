/*
 * Forwards each group image, file, voice and video arrival from the share engine to one
 * FileTransferFeatureEventListener. Every value is passed unchanged and in the same order.
 * getInstance creates one shared instance on first use, the setter installs the listener, and
 * every callback reads that one field at the moment it fires. Events that arrive before the setter
 * runs, or after it is cleared, are not queued or replayed: they are answered with status 1 and
 * dropped.
 */
package com.huawei.rcs.message;

import com.huawei.sci.SciShareCb;

/**
 * Hands the share engine's group file events to the file transfer feature listener
 * (FileTransferManager), with the arguments it reads. Returns 1 for an event while no listener is
 * set.
 */
public class SciImGroupShareCbImpl implements SciShareCb.GrpShareCallback {
    /**
     * Created on the first getInstance call and never reset, so a listener set on it stays until
     * it is replaced or cleared.
     */
    private static SciImGroupShareCbImpl sInstance;

    /**
     * The single receiver for all four callbacks, so replacing it redirects all of them at once.
     */
    private FileTransferFeatureEventListener mListener;

    /**
     * Synchronized on the class, so two first callers cannot each create an instance; later calls
     * only return the stored one.
     */
    public static synchronized SciImGroupShareCbImpl getInstance() {
        if (sInstance == null) {
            sInstance = new SciImGroupShareCbImpl();
        }
        return sInstance;
    }

    /** null clears it. */
    public void setFileTransferFeatureEventListener(FileTransferFeatureEventListener listener) {
        mListener = listener;
    }

    /**
     * Image arrival in a group: all twenty values are passed on in the same order, with nothing
     * checked or converted here.
     */
    @Override
    public int onReceiveGroupImageTransfer(long transferId, String globalGrpId, String chatUri,
            String subject, String peerDisplayName, String peerNumber, String fileName, long fileSize,
            String globalMsgId, String globalMsgTime, String globalTransId, long partpLstId,
            String previewPath, String downloadUrl, long validity, int transferType, String convId,
            String contId, String replyToContId, String replyTo) {
        if (mListener == null) {
            return 1;
        }
        mListener.onReceiveGroupImageTransfer(transferId, globalGrpId, chatUri, subject, peerDisplayName,
                peerNumber, fileName, fileSize, globalMsgId, globalMsgTime, globalTransId, partpLstId,
                previewPath, downloadUrl, validity, transferType, convId, contId, replyToContId, replyTo);
        // 0 only means the event was handed on; whatever the listener does with it does not change
        // the return value.
        return 0;
    }

    /**
     * File arrival takes the same argument list as image arrival and goes to its own listener
     * method, so the listener knows the kind only from which method is called.
     */
    @Override
    public int onReceiveGroupFileTransfer(long transferId, String globalGrpId, String chatUri,
            String subject, String peerDisplayName, String peerNumber, String fileName, long fileSize,
            String globalMsgId, String globalMsgTime, String globalTransId, long partpLstId,
            String previewPath, String downloadUrl, long validity, int transferType, String convId,
            String contId, String replyToContId, String replyTo) {
        if (mListener == null) {
            return 1;
        }
        mListener.onReceiveGroupFileTransfer(transferId, globalGrpId, chatUri, subject, peerDisplayName,
                peerNumber, fileName, fileSize, globalMsgId, globalMsgTime, globalTransId, partpLstId,
                previewPath, downloadUrl, validity, transferType, convId, contId, replyToContId, replyTo);
        return 0;
    }

    /**
     * Voice arrival: unlike the image and file variants it carries durationSec right after
     * fileSize and has no previewPath.
     */
    @Override
    public int onReceiveGroupPttTransfer(long transferId, String globalGrpId, String chatUri, String subject,
            String peerDisplayName, String peerNumber, String fileName, long fileSize, long durationSec,
            String globalMsgId, String globalMsgTime, String globalTransId, long partpLstId,
            String downloadUrl, long validity, int transferType, String convId, String contId,
            String replyToContId, String replyTo) {
        if (mListener == null) {
            return 1;
        }
        mListener.onReceiveGroupPttTransfer(transferId, globalGrpId, chatUri, subject, peerDisplayName,
                peerNumber, fileName, fileSize, durationSec, globalMsgId, globalMsgTime, globalTransId,
                partpLstId, downloadUrl, validity, transferType, convId, contId, replyToContId, replyTo);
        return 0;
    }

    /**
     * Video arrival: carries both duration, after fileSize, and previewPath, so its listener call
     * has one more argument than the image one.
     */
    @Override
    public int onReceiveGroupVideoTransfer(long transferId, String globalGrpId, String chatUri,
            String subject, String peerDisplayName, String peerNumber, String fileName, long fileSize,
            long duration, String globalMsgId, String globalMsgTime, String globalTransId, long partpLstId,
            String previewPath, String downloadUrl, long validity, int transferType, String convId,
            String contId, String replyToContId, String replyTo) {
        if (mListener == null) {
            return 1;
        }
        mListener.onReceiveGroupVideoTransfer(transferId, globalGrpId, chatUri, subject, peerDisplayName,
                peerNumber, fileName, fileSize, duration, globalMsgId, globalMsgTime, globalTransId,
                partpLstId, previewPath, downloadUrl, validity, transferType, convId, contId, replyToContId,
                replyTo);
        return 0;
    }
}
