/*
 * Receives the IM engine's one-to-one chat callbacks through a lazily created singleton. It
 * forwards each callback, with its arguments unchanged, to the chat listener set on it. Event
 * callbacks return 0 once forwarded. The lookup and update callbacks return the listener's own
 * answer, or -1 or false when no listener is set. The listener must therefore be set before the
 * engine starts calling in, or those events and lookups are lost.
 */
package com.huawei.rcs.message;

import com.huawei.sci.SciImCb;

/**
 * Hands the IM engine's one-to-one events to the chat feature listener (ChatManager), with the
 * arguments it reads. Returns 1 for an event while no listener is set.
 */
public class SciImCbImpl implements SciImCb.ImCallback {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static SciImCbImpl sInstance;

    /**
     * Every callback in this class is sent here. Events reach ChatManager only while this is set.
     */
    private ChatFeatureEventListener mListener;

    private FileTransferFeatureEventListener mFileTransferListener;

    /**
     * Synchronized so that two threads calling at once for the first time still share one
     * instance. Later calls take the lock too.
     */
    public static synchronized SciImCbImpl getInstance() {
        if (sInstance == null) {
            sInstance = new SciImCbImpl();
        }
        return sInstance;
    }

    /** null clears it. */
    public void setChatFeatureEventListener(ChatFeatureEventListener listener) {
        mListener = listener;
    }

    /** null clears it. */
    public void setFileTransferFeatureEventListener(FileTransferFeatureEventListener listener) {
        mFileTransferListener = listener;
    }

    @Override
    public int onReceiveIncomingMessage(String pcMsgId, String pcSenderName, String pcSenderId,
            String pcBody, String pcTime, boolean reportAsIM, int messageCurrent, int messageTotal,
            int messageRef, String pcConversationID, String pcContributionId,
            String pcInReplyToContributionId, String pcReplyToContributionId,
            boolean pbDispositionNotification, int serviceKind) {
        // The 1 tells the engine the event was not handed on. Every event callback below repeats
        // this check first.
        if (mListener == null) {
            return 1;
        }
        mListener.onReceiveIncomingMessage(pcMsgId, pcSenderName, pcSenderId, pcBody, pcTime, reportAsIM,
                messageCurrent, messageTotal, messageRef, pcConversationID, pcContributionId,
                pcInReplyToContributionId, pcReplyToContributionId, pbDispositionNotification, serviceKind);
        // 0 is returned once the listener call comes back, whatever the listener did with the
        // event.
        return 0;
    }

    @Override
    public int onReceiveLocationMessage(String pcGlobalMsgId, String pcUri, String pcName, String pcLocation,
            String datetime, boolean bNeedDisp) {
        if (mListener == null) {
            return 1;
        }
        mListener.onReceiveLocationMessage(pcGlobalMsgId, pcUri, pcName, pcLocation, datetime, bNeedDisp);
        return 0;
    }

    @Override
    public int onMessageDeliveryStatusUpdate(long rcsMsgId, int status) {
        // The engine's rcsMsgId and status go to the listener unchanged; no mapping happens here.
        if (mListener == null) {
            return 1;
        }
        mListener.onMessageDeliveryStatusUpdate(rcsMsgId, status);
        return 0;
    }

    @Override
    public int onMassMessageDeliveryStatusUpdate(long rcsMsgId, String recipientId, int status) {
        // Unlike the single-message update, this also passes recipientId, the recipient the status
        // belongs to.
        if (mListener == null) {
            return 1;
        }
        mListener.onMassMessageDeliveryStatusUpdate(rcsMsgId, recipientId, status);
        return 0;
    }

    @Override
    public int onReceiveComposingStatus(String senderUri, boolean isComposing, int sessType, long scGroupId) {
        if (mListener == null) {
            return 1;
        }
        // sessType and scGroupId are passed through unchanged, so the listener decides which
        // session the composing state belongs to.
        mListener.onReceiveComposingStatus(senderUri, isComposing, sessType, scGroupId);
        return 0;
    }

    @Override
    public int onReceiveSingleInvite(long dwSessId, String pcUri, String pcName) {
        if (mListener == null) {
            return 1;
        }
        mListener.onReceiveSingleInvite(dwSessId, pcUri, pcName);
        return 0;
    }

    @Override
    public int onImSessChangeStatus(int statusCode, String peerUri) {
        if (mListener == null) {
            return 1;
        }
        mListener.onImSessChangeStatus(statusCode, peerUri);
        return 0;
    }

    @Override
    public int onReceiveIncomingFileMsgExt(String pcPeerName, String pcPeerUri, String pcPeerNumber,
            boolean bReportAsIm, String pcGlobalMsgId, String pcGlobalMsgTime, String pcInstanceId,
            String pcFileName, long dwFileSize, String pcFileId, int iFileStatus) {
        if (mListener == null) {
            return 1;
        }
        // Incoming file messages also go to mListener, the chat listener, with the file name,
        // size, id and status passed through.
        mListener.onReceiveIncomingFileMsgExt(pcPeerName, pcPeerUri, pcPeerNumber, bReportAsIm,
                pcGlobalMsgId, pcGlobalMsgTime, pcInstanceId, pcFileName, dwFileSize, pcFileId, iFileStatus);
        return 0;
    }

    @Override
    public long queryMsgId(String globalMsgId) {
        // With no listener this answers -1, so queryMsgId("x") gives -1. Otherwise the listener's
        // value is returned as is.
        return mListener == null ? -1 : mListener.queryMsgId(globalMsgId);
    }

    @Override
    public boolean saveGlobalMsgId(long msgId, String globalMsgId) {
        // false reports that the save did not happen when no listener is set.
        return mListener == null ? false : mListener.saveGlobalMsgId(msgId, globalMsgId);
    }

    @Override
    public boolean updateSingleMsgContributionId(long msgId, String contributionId) {
        // Same rule as saveGlobalMsgId: false without a listener, otherwise the listener's result.
        return mListener == null ? false : mListener.updateSingleMsgContributionId(msgId, contributionId);
    }

    @Override
    public boolean updateSingleChatConversationId(long threadId, String conversationId) {
        // This locates the conversation by threadId, while the next method uses a msgId. Both
        // return false when no listener is set.
        return mListener == null ? false : mListener.updateSingleChatConversationId(threadId, conversationId);
    }

    @Override
    public boolean updateSingleChatConversationIdByMsgId(long msgId, String conversationId) {
        return mListener == null ? false : mListener.updateSingleChatConversationIdByMsgId(msgId,
                conversationId);
    }
}
