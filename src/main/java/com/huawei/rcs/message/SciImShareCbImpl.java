/*
 * Connects the share engine's one-to-one file transfer callbacks to one
 * FileTransferFeatureEventListener held in a shared instance that is created on first use. Two
 * kinds of call pass through it. Some are events the listener acts on: accepted, rejected,
 * canceled, progress and the arrival of each media type. Others are lookups and saves the engine
 * uses to tie its transfer ids to stored records. Every method reads the one listener field when
 * it fires, so the setter must run before transfers start. With no listener, events get 1, lookups
 * -1 and saves false, and nothing is retried later.
 */
package com.huawei.rcs.message;

import com.huawei.sci.SciShareCb;

/**
 * Hands the share engine's one-to-one file events to the file transfer feature listener
 * (FileTransferManager), with the arguments it reads. Returns 1 for an event while no listener is
 * set.
 */
public class SciImShareCbImpl implements SciShareCb.ShareCallback {
    /**
     * Created on the first getInstance call and never reset.
     */
    private static SciImShareCbImpl sInstance;

    /**
     * Shared by every callback below, including the record lookups, so clearing it turns all of
     * them into their failure values at once.
     */
    private FileTransferFeatureEventListener mListener;

    /**
     * Class-level lock, so concurrent first callers still end up with one instance.
     */
    public static synchronized SciImShareCbImpl getInstance() {
        if (sInstance == null) {
            sInstance = new SciImShareCbImpl();
        }
        return sInstance;
    }

    /** null clears it. */
    public void setFileTransferFeatureEventListener(FileTransferFeatureEventListener listener) {
        mListener = listener;
    }

    /**
     * Each state change for a transfer carries two ids: recordId for the stored record and
     * transferId for the engine's session. Both are passed on without checking that they belong
     * together.
     */
    @Override
    public int onFileTransferAccepted(long recordId, long transferId) {
        if (mListener == null) {
            return 1;
        }
        mListener.onFileTransferAccepted(recordId, transferId);
        return 0;
    }

    @Override
    public int onFileTransferRejected(long recordId, long transferId) {
        if (mListener == null) {
            return 1;
        }
        mListener.onFileTransferRejected(recordId, transferId);
        return 0;
    }

    @Override
    public int onFileTransferCanceled(long recordId, long transferId) {
        if (mListener == null) {
            return 1;
        }
        mListener.onFileTransferCanceled(recordId, transferId);
        return 0;
    }

    @Override
    public int onFileTransferTerminated(long recordId, long transferId) {
        if (mListener == null) {
            return 1;
        }
        mListener.onFileTransferTerminated(recordId, transferId);
        return 0;
    }

    @Override
    public int onFileTransferCompleted(long recordId, long transferId) {
        if (mListener == null) {
            return 1;
        }
        mListener.onFileTransferCompleted(recordId, transferId);
        return 0;
    }

    @Override
    public int onFileTransferFailed(long recordId, long transferId) {
        if (mListener == null) {
            return 1;
        }
        mListener.onFileTransferFailed(recordId, transferId);
        return 0;
    }

    /**
     * The counts are ints, as the engine gives them, and are passed on without computing a
     * percentage; a totalSize of 0 reaches the listener as it is.
     */
    @Override
    public int onUpdateFileTransferProgress(long recordId, long transferId, int transferredSize,
            int totalSize) {
        if (mListener == null) {
            return 1;
        }
        mListener.onUpdateFileTransferProgress(recordId, transferId, transferredSize, totalSize);
        return 0;
    }

    /**
     * Only the record id is given at this point, with no transfer id.
     */
    @Override
    public int handleFileStarted(long recordId) {
        if (mListener == null) {
            return 1;
        }
        mListener.handleFileStarted(recordId);
        return 0;
    }

    @Override
    public long queryFileTransferRecordId(long transferId) {
        // -1 marks the missing listener; otherwise the listener's own answer is returned
        // unchanged.
        return mListener == null ? -1 : mListener.queryFileTransferRecordId(transferId);
    }

    /**
     * Pairs with queryFileTransferRecordId: this one saves a transferId for a record, the other
     * asks for a record by transferId, and both go to the same listener.
     */
    @Override
    public boolean saveFileTransferId(long recordId, long transferId) {
        return mListener == null ? false : mListener.saveFileTransferId(recordId, transferId);
    }

    /**
     * queryFileMsgId and queryFileStatus take the same globalTransId string that this saves; false
     * without a listener.
     */
    @Override
    public boolean saveFileGlobalTransferId(long recordId, String globalTransId) {
        return mListener == null ? false : mListener.saveFileGlobalTransferId(recordId, globalTransId);
    }

    @Override
    public long queryFileMsgId(String globalTransId) {
        return mListener == null ? -1 : mListener.queryFileMsgId(globalTransId);
    }

    /**
     * The status comes back as a long, and -1 without a listener.
     */
    @Override
    public long queryFileStatus(String globalTransId) {
        return mListener == null ? -1 : mListener.queryFileStatus(globalTransId);
    }

    /**
     * Unlike the other saves, this returns a long rather than a boolean: -1 without a listener.
     */
    @Override
    public long saveGlobalMsgId(long recordId, String globalMsgId) {
        return mListener == null ? -1 : mListener.saveGlobalMsgId(recordId, globalMsgId);
    }

    /**
     * Generic file arrival: only this variant carries fileId, and fileSize is an int here, unlike
     * the long in the group callbacks.
     */
    @Override
    public int onReceiveFileTransfer(long transferId, String senderUri, String displayName, String fileName,
            int fileSize, String globalMsgId, String globalMsgTime, String globalTransId, String previewPath,
            String downloadUrl, long validity, int transferType, String contributionId, String replyToContId,
            boolean needDisplay, String fileId, int serviceKind) {
        if (mListener == null) {
            return 1;
        }
        mListener.onReceiveFileTransfer(transferId, senderUri, displayName, fileName, fileSize, globalMsgId,
                globalMsgTime, globalTransId, previewPath, downloadUrl, validity, transferType,
                contributionId, replyToContId, needDisplay, fileId, serviceKind);
        return 0;
    }

    /**
     * Image arrival: the same values as the generic file arrival, minus fileId.
     */
    @Override
    public int onReceiveImageFileTransfer(long transferId, String senderUri, String displayName,
            String fileName, int fileSize, String globalMsgId, String globalMsgTime, String globalTransId,
            String previewPath, String downloadUrl, long validity, int transferType, String contributionId,
            String replyToContId, boolean needDisplay, int serviceKind) {
        if (mListener == null) {
            return 1;
        }
        mListener.onReceiveImageFileTransfer(transferId, senderUri, displayName, fileName, fileSize,
                globalMsgId, globalMsgTime, globalTransId, previewPath, downloadUrl, validity, transferType,
                contributionId, replyToContId, needDisplay, serviceKind);
        return 0;
    }

    /**
     * Voice arrival: durationSec follows fileSize, and there is no previewPath.
     */
    @Override
    public int onReceivePttFileTransfer(long transferId, String senderUri, String displayName,
            String fileName, int fileSize, long durationSec, String globalMsgId, String globalMsgTime,
            String globalTransId, String downloadUrl, long validity, int transferType, String contributionId,
            String replyToContId, boolean needDisplay, int serviceKind) {
        if (mListener == null) {
            return 1;
        }
        mListener.onReceivePttFileTransfer(transferId, senderUri, displayName, fileName, fileSize,
                durationSec, globalMsgId, globalMsgTime, globalTransId, downloadUrl, validity, transferType,
                contributionId, replyToContId, needDisplay, serviceKind);
        return 0;
    }

    /**
     * Video arrival: duration comes after globalTransId, not after fileSize as in the group video
     * callback.
     */
    @Override
    public int onReceiveVideoFileTransfer(long transferId, String senderUri, String displayName,
            String fileName, int fileSize, String globalMsgId, String globalMsgTime, String globalTransId,
            long duration, String previewPath, String downloadUrl, long validity, int transferType,
            String contributionId, String replyToContId, boolean needDisplay, int serviceKind) {
        if (mListener == null) {
            return 1;
        }
        mListener.onReceiveVideoFileTransfer(transferId, senderUri, displayName, fileName, fileSize,
                globalMsgId, globalMsgTime, globalTransId, duration, previewPath, downloadUrl, validity,
                transferType, contributionId, replyToContId, needDisplay, serviceKind);
        return 0;
    }

    /**
     * vCard arrival: the same argument list as image arrival, sent to its own listener method so
     * the listener can tell the kinds apart.
     */
    @Override
    public int onReceiveVcardTransfer(long transferId, String senderUri, String displayName, String fileName,
            int fileSize, String globalMsgId, String globalMsgTime, String globalTransId, String previewPath,
            String downloadUrl, long validity, int transferType, String contributionId, String replyToContId,
            boolean needDisplay, int serviceKind) {
        if (mListener == null) {
            return 1;
        }
        mListener.onReceiveVcardTransfer(transferId, senderUri, displayName, fileName, fileSize, globalMsgId,
                globalMsgTime, globalTransId, previewPath, downloadUrl, validity, transferType,
                contributionId, replyToContId, needDisplay, serviceKind);
        return 0;
    }

    /**
     * Location arrival: again the image argument list; the kind is known only from which method is
     * called.
     */
    @Override
    public int onReceiveLocationTransfer(long transferId, String senderUri, String displayName,
            String fileName, int fileSize, String globalMsgId, String globalMsgTime, String globalTransId,
            String previewPath, String downloadUrl, long validity, int transferType, String contributionId,
            String replyToContId, boolean needDisplay, int serviceKind) {
        if (mListener == null) {
            return 1;
        }
        mListener.onReceiveLocationTransfer(transferId, senderUri, displayName, fileName, fileSize,
                globalMsgId, globalMsgTime, globalTransId, previewPath, downloadUrl, validity, transferType,
                contributionId, replyToContId, needDisplay, serviceKind);
        return 0;
    }
}
