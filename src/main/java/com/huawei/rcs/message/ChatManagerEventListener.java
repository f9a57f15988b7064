package com.huawei.rcs.message;

import com.huawei.rcs.common.PeerInfo;

import java.util.List;

/**
 * The interface represents for listen to Cds Event
 *
 */
public interface ChatManagerEventListener {

    /**
     * Group chat is created.
     *
     * @param groupName
     * @param globalGrpId
     */
    void onChatGroupCreated(String groupName, String globalGrpId);

    /**
     * Group chat is deleted.
     *
     * @param groupName
     * @param globalGrpId
     */
    void onChatGroupDeleted(String groupName, String globalGrpId);

    /**
     * Group chatSubject is changed.
     *
     * @param groupName
     * @param subject
     */
    void onChatGroupSubjectChange(String groupName, String subject);

    /**
     * Group chat invitation request received.
     *
     * @param groupName
     * @param globalGrpId
     */
    void onChatGroupInvited(String groupName, String globalGrpId);

    /**
     * Group chat re created failed
     *
     * @param groupName
     * @param globalGrpId
     */
    void onChatGroupReCreatedError(String groupName, String globalGrpId);

    /**
     * chat group partp info change
     *
     * @param groupName
     * @param partpInfoType
     * @param partpList
     */
    void onChatGroupPartpInfoChange(String groupName, int partpInfoType, List<PeerInfo> partpList);

    /**
     * One-to-one chat receives an incoming message
     *
     * @param msgId
     * @param threadId
     * @param contact
     * @param senderName
     * @param body
     * @param globalMsgId
     * @param dateTime
     */
    void onReceiveIncomingMessage(long msgId, long threadId, String contact, String senderName, String body,
            String globalMsgId, String dateTime);

    /**
     * Group chat receives an incoming message
     *
     * @param msgId
     * @param threadId
     * @param groupName
     * @param subject
     * @param senderNum
     * @param senderName
     * @param text
     * @param date
     */
    void onReceiveIncomingGroupMessage(long msgId, long threadId, String groupName, String subject, String senderNum,
            String senderName, String text, long date);

    /**
     * The same arguments as onReceiveIncomingGroupMessage.
     */
    void onReceiveIncomingGroupLocationMessage(long msgId, long threadId, String groupName, String subject,
            String senderNum, String senderName, String text, long date);

    /**
     * Carries only the sender and the flag; the session type and SC group id from
     * ChatFeatureEventListener are not forwarded.
     */
    void onReceiveComposingStatus(String senderUri, boolean isComposing);

    /**
     * Single-chat location; msgId and threadId identify the stored message.
     */
    void onReceiveLocationMessage(long msgId, long threadId, String senderUri, String senderName, String location,
            String dateTime);

    /**
     * Same parameters as ChatFeatureEventListener.onReceiveMissCall, passed through unchanged.
     */
    void onReceiveMissCall(int iReason, String pcOrig, String pcDest, String pcCaller, String pcCallee,
            long ulTimeSec);

    /**
     * group chat member added
     *
     * @param groupName
     * @param uri
     * @param success
     */
    void onChatGroupMemberAdded(String groupName, String uri, boolean success);

    /**
     * group chat member deleted
     *
     * @param groupName
     * @param uri
     * @param success
     */
    void onChatGroupMemberDeleted(String groupName, String uri, boolean success);

    /**
     * group chat member update
     *
     * @param groupName
     * @param msgId
     */
    public void onChatGroupMemberUpdate(String groupName, long msgId);
}
