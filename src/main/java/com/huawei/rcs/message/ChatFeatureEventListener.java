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
     * @param recordId
     * @param scGroupId
     * @param name
     * @param ownerAddr
     * @param chatUri
     * @param subject
     * @param chairMan
     */
    void onGroupChatCreated(long recordId, long scGroupId, String name, String ownerAddr,
                            String chatUri,
                            String subject, String chairMan);

    /**
     * Group id and name are passed with the peer address here, without a record id, unlike
     * onReceiveGroupInvite.
     */
    void onReceiveSingleInvite(long scGroupId, String groupName, String address);

    /**
     * Maps a group record id to the conversation thread that holds its messages.
     */
    long queryGroupChatThreadId(long recordId);

    void onImSessChangeStatus(int status, String address);

    /**
     * Group chat creation failed.
     *
     * @param threadId
     */
    void onGroupChatCreatedError(long threadId);

    /**
     * Group chat is deleted.
     *
     * @param threadId
     * @param recordId
     * @param scGroupId
     * @param chatUri
     * @param subject
     */
    void onGroupChatDeleted(long threadId, long recordId, long scGroupId, String chatUri, String subject);

    /**
     * Group chat is canceled.
     *
     * @param threadId
     * @param chatAddress
     */
    void onGroupChatCanceled(long threadId, String chatAddress);

    /**
     * Group chatSubject is changed
     *
     * @param threadId
     * @param subject
     */
    void onGroupChatSubjectChange(long threadId, String subject);

    /**
     * Group chat is not found for abnormal group chat act.
     *
     * @param recordId
     * @param scGroupId
     * @param chatUri
     * @param subject
     */
    void onGroupChatNotFound(long recordId, long scGroupId, String chatUri, String subject);

    /**
     * Group chat invitation request received.
     *
     * @param recordId
     * @param scGroupId
     * @param name
     * @param ownerAddr
     * @param chatUri
     * @param subject
     */
    void onReceiveGroupInvite(long recordId, long scGroupId, String name,
                              String ownerAddr, String chatUri, String subject);

    /**
     * This side joined a group it was invited to (or re-joined one it knew).
     */
    void onGroupChatInvited(long dwGroupId, String pcSubject, String pcGlobalGrpId, String pcChatUri,
                            String conversationId, String pcContId, String pcReplyToContId);

    /**
     * Group chat partp added.
     *
     * @param threadId
     * @param recordId
     * @param scGroupId
     */
    void onGroupChatPartpAddOk(long threadId, long recordId, long scGroupId);

    /**
     * Failure callbacks carry the chat address and a status code instead of the scGroupId passed
     * on success.
     */
    void onGroupChatPartpAddFailed(long threadId, long recordId, String chatAddress, long status);

    void onGroupChatPartpRemoveOk(long threadId, long recordId, long scGroupId);

    void onGroupChatPartpRemoveFailed(long threadId, long recordId, String chatAddress, long status);

    public void onGroupChatUpdate(long threadId, long recordId, long scGroupId, int eventType);

    /**
     * Group chat partp entered.
     *
     * @param threadId
     * @param recordId
     * @param chatAddress
     * @param nickName
     */
    public void onGroupChatPartpEnter(long threadId, long recordId, String chatAddress, String nickName);

    public void onGroupChatPartpLeave(long threadId, long recordId, String chatAddress, String nickName);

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
     * @param msg_id
     * @param ftFile
     * @param rcsType
     * @param otherParam
     */
    void onGroupChatSendFtHttpMsg(long msg_id, String ftFile, String rcsType, String otherParam);

    /**
     * The global message id is a long here, while the receive callbacks carry it as a String, so
     * callers convert before notifying.
     */
    void onMessageDeliveryStatusUpdate(long globalMsgId, int status);

    /**
     * Per-recipient variant: one call per address of a message sent to several people.
     */
    void onMassMessageDeliveryStatusUpdate(long globalMsgId, String address, int status);

    void onReceiveLocationMessage(String address, String displayAddress, String latitude, String longitude,
                                  String globalMsgId, boolean isRead);

    void onReceiveMissCall(int simId, String address, String dateStr, String body,
                           String displayAddress, long missCalltype);

    void onReceiveIncomingGroupLocationMessage(long threadId, String address, String displayAddress, String latitude,
                                               String longitude, String globalMsgId);

    void onReceiveIncomingFileMsgExt(String fileSender, String fileDate, String fileTitle, boolean isReadable,
                                     String fileUrl, String globalMsgId, String vcardfileName, String fileInfoId,
                                     long fileSize, String strAliser, int ftType);

    void onReceiveComposingStatus(String address, boolean isComposing, int refresh, long threadId);

    /**
     * Group chat received a group chat message which sent by another clientA.
     *
     * @param threadId
     * @param address
     * @param body         the message content value be received
     * @param displayName  the message sender value
     * @param globalMsgId  the global message id value
     * @param contributeID the contributionId referred by OMA RCS
     * @param date         the time and date when message received
     * @param imdnFlag
     */
    void onReceiveIncomingGroupMessage(long threadId, String address, String body, String displayName,
                                       String globalMsgId, String contributeID, String date, int imdnFlag);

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
     * Links the message to its conversation by global id; the variant below does the same by peer
     * address.
     */
    boolean updateSingleChatConversationId(long msgId, String globalMsgId);

    boolean updateSingleChatConversationIdByMsgId(long msgId, String address);

    boolean updateSingleMsgContributionId(long msgId, String globalMsgId);

    /**
     * Date is passed as a String here, while ChatManagerEventListener hands dates on as long.
     */
    void onReceiveIncomingMessage(String address, String body, String displayName,
                                  String globalMsgId, String date, boolean flashIndication, int snf,
                                  int messageClass, int ttl, String messageId, String refer,
                                  String extendedMessageId, String serialType, boolean fromBlackList, int mimsgtype);
}
