/*
 * Receives the IM engine's group chat callbacks through a lazily created singleton. It forwards
 * each callback, with its arguments unchanged, to one chat listener, the same listener type
 * SciImCbImpl uses. Group lifecycle, membership changes, subject changes, send results and
 * incoming messages all check for a listener, forward the event, and return 0. The three lookup
 * methods return the listener's answer, or -1 or false when no listener is set. The listener must
 * therefore be set before the engine calls in.
 */
package com.huawei.rcs.message;

import com.huawei.sci.SciImCb;

/**
 * Hands the IM engine's group events to the chat feature listener (ChatManager), with the
 * arguments it reads. Returns 1 for an event while no listener is set.
 */
public class SciImGroupCbImpl implements SciImCb.GrpChatCallback {
    /**
     * Created by the first getInstance call and shared by every caller afterwards.
     */
    private static SciImGroupCbImpl sInstance;

    /**
     * Kept apart from SciImCbImpl's listener, so both singletons must be given a listener for
     * group and one-to-one events to arrive.
     */
    private ChatFeatureEventListener mListener;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized SciImGroupCbImpl getInstance() {
        if (sInstance == null) {
            sInstance = new SciImGroupCbImpl();
        }
        return sInstance;
    }

    /** null clears it. */
    public void setChatFeatureEventListener(ChatFeatureEventListener listener) {
        mListener = listener;
    }

    @Override
    public int onGroupChatCreated(long dwGroupId, long dwCookie, String pcGlobalGrpId, String pcChatUri,
            String pcConversationId, String pcContId, String pcReplyToContId) {
        // The 1 tells the engine the event was not handed on. Every event callback below checks
        // this first.
        if (mListener == null) {
            return 1;
        }
        mListener.onGroupChatCreated(dwGroupId, dwCookie, pcGlobalGrpId, pcChatUri, pcConversationId,
                pcContId, pcReplyToContId);
        // 0 is returned once the listener returns, whatever it did with the event.
        return 0;
    }

    @Override
    public int onGroupChatInvited(long dwGroupId, String pcSubject, String pcGlobalGrpId, String pcChatUri,
            String conversationId, String pcContId, String pcReplyToContId) {
        if (mListener == null) {
            return 1;
        }
        mListener.onGroupChatInvited(dwGroupId, pcSubject, pcGlobalGrpId, pcChatUri, conversationId,
                pcContId, pcReplyToContId);
        return 0;
    }

    @Override
    public int onReceiveGroupInvite(long dwSessId, long dwPartpLstId, String pcGlobalGrpId, String pcSubject,
            String pcUri, String convId) {
        if (mListener == null) {
            return 1;
        }
        // The session id, participant list id, global group id, subject, URI and conversation id
        // all go through unchanged.
        mListener.onReceiveGroupInvite(dwSessId, dwPartpLstId, pcGlobalGrpId, pcSubject, pcUri, convId);
        return 0;
    }

    @Override
    public int onGroupChatCanceled(long dwGroupId, String pcGlobalGrpId) {
        if (mListener == null) {
            return 1;
        }
        mListener.onGroupChatCanceled(dwGroupId, pcGlobalGrpId);
        return 0;
    }

    @Override
    public int onGroupChatDeleted(long dwGroupId, long dwCookie, long errCode, String pcGlobalGrpId,
            String pcConversationId) {
        if (mListener == null) {
            return 1;
        }
        // errCode is handed to the listener as the engine gave it; nothing here inspects it.
        mListener.onGroupChatDeleted(dwGroupId, dwCookie, errCode, pcGlobalGrpId, pcConversationId);
        return 0;
    }

    @Override
    public int onGroupChatNotFound(long dwGroupId, long dwCookie, String pcGlobalGrpId,
            String pcConversationId) {
        if (mListener == null) {
            return 1;
        }
        // Forwarded like a deletion but with no error code: the listener gets the ids and the
        // conversation id.
        mListener.onGroupChatNotFound(dwGroupId, dwCookie, pcGlobalGrpId, pcConversationId);
        return 0;
    }

    @Override
    public int onGroupChatUpdate(long dwGroupId, long dwCookie, long dwPartpLstIdS, int grpConfState) {
        if (mListener == null) {
            return 1;
        }
        // grpConfState and the participant list id are passed through unchanged; the listener
        // interprets them.
        mListener.onGroupChatUpdate(dwGroupId, dwCookie, dwPartpLstIdS, grpConfState);
        return 0;
    }

    @Override
    public int onGroupChatSubjectChange(long dwGroupId, String pcSubject) {
        if (mListener == null) {
            return 1;
        }
        mListener.onGroupChatSubjectChange(dwGroupId, pcSubject);
        return 0;
    }

    @Override
    public int onGroupChatPartpAddOk(long dwGroupId, long dwCookie, long dwPartpLstId) {
        if (mListener == null) {
            return 1;
        }
        // Successful and failed additions arrive as separate callbacks. Success carries a
        // participant list id, while failure carries the URI and a status code.
        mListener.onGroupChatPartpAddOk(dwGroupId, dwCookie, dwPartpLstId);
        return 0;
    }

    @Override
    public int onGroupChatPartpAddFailed(long dwGroupId, long dwCookie, String pcUri, long dwStatCode) {
        if (mListener == null) {
            return 1;
        }
        // The failed participant is identified by pcUri, with dwStatCode passed unchanged.
        mListener.onGroupChatPartpAddFailed(dwGroupId, dwCookie, pcUri, dwStatCode);
        return 0;
    }

    @Override
    public int onGroupChatPartpRemoveOk(long dwGroupId, long dwCookie, long dwPartpLstId) {
        if (mListener == null) {
            return 1;
        }
        // Removal mirrors addition: a list id on success, and a URI with a status code on failure.
        mListener.onGroupChatPartpRemoveOk(dwGroupId, dwCookie, dwPartpLstId);
        return 0;
    }

    @Override
    public int onGroupChatPartpRemoveFailed(long dwGroupId, long dwCookie, String pcUri, long dwStatCode) {
        if (mListener == null) {
            return 1;
        }
        mListener.onGroupChatPartpRemoveFailed(dwGroupId, dwCookie, pcUri, dwStatCode);
        return 0;
    }

    @Override
    public int onGroupChatPartpEnter(long dwGroupId, long dwCookie, String pcName, String pcNum) {
        if (mListener == null) {
            return 1;
        }
        // Entry and leave events carry the participant's name and number, not a URI.
        mListener.onGroupChatPartpEnter(dwGroupId, dwCookie, pcName, pcNum);
        return 0;
    }

    @Override
    public int onGroupChatPartpLeave(long dwGroupId, long dwCookie, String pcName, String pcNum) {
        if (mListener == null) {
            return 1;
        }
        mListener.onGroupChatPartpLeave(dwGroupId, dwCookie, pcName, pcNum);
        return 0;
    }

    @Override
    public int onGroupChatSendMsgOk(long dwMsgId) {
        if (mListener == null) {
            return 1;
        }
        // Only the message id is given, so the listener must find the message from it.
        mListener.onGroupChatSendMsgOk(dwMsgId);
        return 0;
    }

    @Override
    public int onGroupChatSendMsgFailed(long dwMsgId) {
        if (mListener == null) {
            return 1;
        }
        mListener.onGroupChatSendMsgFailed(dwMsgId);
        return 0;
    }

    @Override
    public int onGroupChatSendFtHttpMsg(long dwShareId, String pcGlobalGrpId, String pcGlobalMsgId,
            String pcMsg) {
        if (mListener == null) {
            return 1;
        }
        // Forwards the share id together with the global group and message ids and the message
        // text.
        mListener.onGroupChatSendFtHttpMsg(dwShareId, pcGlobalGrpId, pcGlobalMsgId, pcMsg);
        return 0;
    }

    @Override
    public int onReceiveIncomingGroupMessage(long scGroupId, String senderName, String senderNum,
            String text, String pcGlobalMsgId, String pcMsgDateTime, String referredByUri, int serviceKind) {
        if (mListener == null) {
            return 1;
        }
        // referredByUri and serviceKind are forwarded with the text, unlike the group location
        // message below.
        mListener.onReceiveIncomingGroupMessage(scGroupId, senderName, senderNum, text, pcGlobalMsgId,
                pcMsgDateTime, referredByUri, serviceKind);
        return 0;
    }

    @Override
    public int onReceiveIncomingGroupLocationMessage(long scGroupId, String senderName, String senderNum,
            String text, String pcGlobalMsgId, String pcMsgDateTime) {
        if (mListener == null) {
            return 1;
        }
        mListener.onReceiveIncomingGroupLocationMessage(scGroupId, senderName, senderNum, text,
                pcGlobalMsgId, pcMsgDateTime);
        return 0;
    }

    @Override
    public long queryGroupChatThreadId(long dwGroupId) {
        // -1 stands for no thread when no listener is set. Otherwise the listener maps dwGroupId
        // to its thread id.
        return mListener == null ? -1 : mListener.queryGroupChatThreadId(dwGroupId);
    }

    @Override
    public long queryGroupMsgId(String globalMsgId) {
        // Same -1 rule as queryGroupChatThreadId, but the lookup is keyed by global message id.
        return mListener == null ? -1 : mListener.queryGroupMsgId(globalMsgId);
    }

    @Override
    public boolean saveGroupGlobalMsgId(long msgId, String globalMsgId) {
        // false reports that nothing was saved when no listener is set.
        return mListener == null ? false : mListener.saveGroupGlobalMsgId(msgId, globalMsgId);
    }
}
