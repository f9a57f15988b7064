package com.huawei.rcs.message;

/**
 * The interface represents for listen to Cds Event
 *
 */
public interface ChatFeatureEventListener {

    /**
     * These codes are not the same as BaseMessageEntry's MESSAGE_STATUS_ values; for example,
     * delivered is 2 in both, but failure is -1 here and 4 there.
     */
    public static final int STATUS_MESSAGE_FAILURE = -1;

    public static final int STATUS_MESSAGE_SENT = 1;

    public static final int STATUS_MESSAGE_DELIVERED = 2;

    public static final int STATUS_MESSAGE_DISPLAYED = 3;

    /**
     * Group chat is created.
     *
     * @param dwGroupId
     * @param dwCookie
     * @param pcGlobalGrpId
     * @param pcChatUri
     * @param pcConversationId
     * @param pcContId
     * @param pcReplyToContId
     */
    void onGroupChatCreated(long dwGroupId, long dwCookie, String pcGlobalGrpId, String pcChatUri,
                            String pcConversationId,
                            String pcContId, String pcReplyToContId);

    /**
     * A one-to-one chat invitation: the session id and the inviter's URI and name.
     */
    void onReceiveSingleInvite(long dwSessId, String pcUri, String pcName);

    /**
     * Maps an SC group id to the conversation thread that holds its messages.
     */
    long queryGroupChatThreadId(long dwGroupId);

    void onImSessChangeStatus(int statusCode, String peerUri);

    /**
     * Group chat creation failed.
     *
     * @param threadId
     */
    void onGroupChatCreatedError(long threadId);

    /**
     * Group chat is deleted.
     *
     * @param dwGroupId
     * @param dwCookie
     * @param errCode
     * @param pcGlobalGrpId
     * @param pcConversationId
     */
    void onGroupChatDeleted(long dwGroupId, long dwCookie, long errCode, String pcGlobalGrpId, String pcConversationId);

    /**
     * Group chat is canceled.
     *
     * @param dwGroupId
     * @param pcGlobalGrpId
     */
    void onGroupChatCanceled(long dwGroupId, String pcGlobalGrpId);

    /**
     * Group chatSubject is changed
     *
     * @param dwGroupId
     * @param pcSubject
     */
    void onGroupChatSubjectChange(long dwGroupId, String pcSubject);

    /**
     * Group chat is not found for abnormal group chat act.
     *
     * @param dwGroupId
     * @param dwCookie
     * @param pcGlobalGrpId
     * @param pcConversationId
     */
    void onGroupChatNotFound(long dwGroupId, long dwCookie, String pcGlobalGrpId, String pcConversationId);

    /**
     * Group chat invitation request received.
     *
     * @param dwSessId
     * @param dwPartpLstId
     * @param pcGlobalGrpId
     * @param pcSubject
     * @param pcUri
     * @param convId
     */
    void onReceiveGroupInvite(long dwSessId, long dwPartpLstId, String pcGlobalGrpId,
                              String pcSubject, String pcUri, String convId);

    /**
     * This side joined a group it was invited to (or re-joined one it knew).
     */
    void onGroupChatInvited(long dwGroupId, String pcSubject, String pcGlobalGrpId, String pcChatUri,
                            String conversationId, String pcContId, String pcReplyToContId);

    /**
     * Group chat partp added.
     *
     * @param dwGroupId
     * @param dwCookie
     * @param dwPartpLstId
     */
    void onGroupChatPartpAddOk(long dwGroupId, long dwCookie, long dwPartpLstId);

    /**
     * Failure callbacks carry the member's URI and a status code instead of the participant list
     * id passed on success.
     */
    void onGroupChatPartpAddFailed(long dwGroupId, long dwCookie, String pcUri, long dwStatCode);

    void onGroupChatPartpRemoveOk(long dwGroupId, long dwCookie, long dwPartpLstId);

    void onGroupChatPartpRemoveFailed(long dwGroupId, long dwCookie, String pcUri, long dwStatCode);

    public void onGroupChatUpdate(long dwGroupId, long dwCookie, long dwPartpLstIdS, int grpConfState);

    /**
     * Group chat partp entered.
     *
     * @param dwGroupId
     * @param dwCookie
     * @param pcName
     * @param pcNum
     */
    public void onGroupChatPartpEnter(long dwGroupId, long dwCookie, String pcName, String pcNum);

    public void onGroupChatPartpLeave(long dwGroupId, long dwCookie, String pcName, String pcNum);

    /**
     * Group chat message sent.
     *
     * @param msg_id
     */
    void onGroupChatSendMsgOk(long msg_id);

    void onGroupChatSendMsgFailed(long msg_id);

    /**
     * Group chat file message sent over HTTP.
     *
     * @param dwShareId
     * @param pcGlobalGrpId
     * @param pcGlobalMsgId
     * @param pcMsg
     */
    void onGroupChatSendFtHttpMsg(long dwShareId, String pcGlobalGrpId, String pcGlobalMsgId, String pcMsg);

    /**
     * rcsMsgId is the local message id; status is one of the STATUS_MESSAGE_ codes above.
     */
    void onMessageDeliveryStatusUpdate(long rcsMsgId, int status);

    /**
     * Per-recipient variant: one call per address of a message sent to several people.
     */
    void onMassMessageDeliveryStatusUpdate(long rcsMsgId, String recipientId, int status);

    void onReceiveLocationMessage(String pcGlobalMsgId, String pcUri, String pcName, String pcLocation,
                                  String datetime, boolean bNeedDisp);

    void onReceiveMissCall(int iReason, String pcOrig, String pcDest, String pcCaller,
                           String pcCallee, long ulTimeSec);

    void onReceiveIncomingGroupLocationMessage(long scGroupId, String senderName, String senderNum, String text,
                                               String pcGlobalMsgId, String pcMsgDateTime);

    void onReceiveIncomingFileMsgExt(String pcPeerName, String pcPeerUri, String pcPeerNumber, boolean bReportAsIm,
                                     String pcGlobalMsgId, String pcGlobalMsgTime, String pcInstanceId, String pcFileName,
                                     long dwFileSize, String pcFileId, int iFileStatus);

    void onReceiveComposingStatus(String senderUri, boolean isComposing, int sessType, long scGroupId);

    /**
     * Group chat received a group chat message which sent by another clientA.
     *
     * @param scGroupId
     * @param senderName    the message sender value
     * @param senderNum
     * @param text          the message content value be received
     * @param pcGlobalMsgId the global message id value
     * @param pcMsgDateTime the time and date when message was sent
     * @param referredByUri
     * @param serviceKind
     */
    void onReceiveIncomingGroupMessage(long scGroupId, String senderName, String senderNum, String text,
                                       String pcGlobalMsgId, String pcMsgDateTime, String referredByUri, int serviceKind);

    /**
     * Group and single chats have separate lookup and save methods, so a global id must go to the
     * one that matches the chat it came from.
     */
    long queryGroupMsgId(String globalMsgId);

    long queryMsgId(String globalMsgId);

    /**
     * The boolean result reports whether the id was stored; callers decide what to do on false.
     */
    boolean saveGlobalMsgId(long msgId, String globalMsgId);

    boolean saveGroupGlobalMsgId(long msgId, String globalMsgId);

    /**
     * Stores the conversation id of a one-to-one thread; the variant below finds the thread from a
     * message id.
     */
    boolean updateSingleChatConversationId(long threadId, String conversationId);

    boolean updateSingleChatConversationIdByMsgId(long msgId, String conversationId);

    boolean updateSingleMsgContributionId(long msgId, String contributionId);

    void onReceiveIncomingMessage(String pcMsgId, String pcSenderName, String pcSenderId,
                                  String pcBody, String pcTime, boolean reportAsIM, int messageCurrent,
                                  int messageTotal, int messageRef, String pcConversationID, String pcContributionId,
                                  String pcInReplyToContributionId, String pcReplyToContributionId,
                                  boolean pbDispositionNotification, int serviceKind);
}
