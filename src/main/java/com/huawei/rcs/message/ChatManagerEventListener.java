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
     * @param recordId
     * @param subject
     */
    void onChatGroupCreated(String recordId, String subject);

    /**
     * Group chat is deleted.
     *
     * @param recordId
     * @param subject
     */
    void onChatGroupDeleted(String recordId, String subject);

    /**
     * Group chatSubject is changed.
     *
     * @param recordId
     * @param subject
     */
    void onChatGroupSubjectChange(String recordId, String subject);

    /**
     * Group chat invitation request received.
     *
     * @param recordId
     * @param subject
     */
    void onChatGroupInvited(String recordId, String subject);

    /**
     * Group chat re created failed
     *
     * @param recordId
     * @param subject
     */
    void onChatGroupReCreatedError(String recordId, String subject);

    /**
     * chat group partp info change
     *
     * @param recordId
     * @param reasonCode
     * @param partpList
     */
    void onChatGroupPartpInfoChange(String recordId, int reasonCode, List<PeerInfo> partpList);

    /**
     * Group chat receives an incoming message
     *
     * @param recordId
     * @param smsUri
     * @param uri
     * @param body
     * @param displayRCSAddress
     * @param contributionId
     * @param globalMsgId
     */
    void onReceiveIncomingMessage(long recordId, long smsUri, String uri, String body, String displayRCSAddress,
            String contributionId, String globalMsgId);

    /**
     * Group chat receives an incoming message
     *
     * @param recordId
     * @param smsUri
     * @param uri
     * @param body
     * @param displayRCSAddress
     * @param globalMsgId
     * @param contributionId
     * @param date
     */
    void onReceiveIncomingGroupMessage(long recordId, long smsUri, String uri, String body, String displayRCSAddress,
            String globalMsgId, String contributionId, long date);

    /**
     * Unlike ChatFeatureEventListener, record ids are long in the message callbacks but String in
     * the group lifecycle callbacks above, and dates are long.
     */
    void onReceiveIncomingGroupLocationMessage(long recordId, long smsUri, String uri, String displayAddress,
            String latitude, String longitude, String globalMsgId, long date);

    /**
     * Carries only the address and the flag; the thread id and refresh value from
     * ChatFeatureEventListener are not forwarded.
     */
    void onReceiveComposingStatus(String address, boolean isComposing);

    /**
     * Single-chat location; recordId and smsUri identify the stored record.
     */
    void onReceiveLocationMessage(long recordId, long smsUri, String address, String displayAddress, String latitude,
            String longitude);

    /**
     * Same parameters as ChatFeatureEventListener.onReceiveMissCall, passed through unchanged.
     */
    void onReceiveMissCall(int simId, String address, String dateStr, String body, String displayAddress,
            long missCalltype);

    /**
     * group chat member added
     *
     * @param recordId
     * @param uri
     * @param isOwner
     */
    void onChatGroupMemberAdded(String recordId, String uri, boolean isOwner);

    /**
     * group chat member deleted
     *
     * @param recordId
     * @param uri
     * @param isOwner
     */
    void onChatGroupMemberDeleted(String recordId, String uri, boolean isOwner);

    /**
     * group chat member update
     *
     * @param recordId
     * @param threadId
     */
    public void onChatGroupMemberUpdate(String recordId, long threadId);
}
