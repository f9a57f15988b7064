package com.huawei.sci;

/**
 * Static bridge between the native IM engine and the SDK: the native side delivers one-to-one,
 * group and notice events to the callbacks registered here (one slot each). Each event method
 * returns 0 when it was handled and 1 when nothing listens; the lookups return what the store
 * answers.
 */
public class SciImCb {
	static ImCallback imCallback;
	static GrpChatCallback grpChatCallback;
	static NoticeCallback noticeCallback;

	/**
	 * One-to-one events and the lookups of one-to-one messages.
	 */
	public interface ImCallback {
		int onReceiveIncomingMessage(String pcMsgId, String pcSenderName, String pcSenderId, String pcBody,
				String pcTime, boolean reportAsIM, int messageCurrent, int messageTotal, int messageRef,
				String pcConversationID, String pcContributionId, String pcInReplyToContributionId,
				String pcReplyToContributionId, boolean pbDispositionNotification, int serviceKind);

		int onReceiveLocationMessage(String pcGlobalMsgId, String pcUri, String pcName, String pcLocation,
				String datetime, boolean bNeedDisp);

		int onMessageDeliveryStatusUpdate(long rcsMsgId, int status);

		int onMassMessageDeliveryStatusUpdate(long rcsMsgId, String recipientId, int status);

		int onReceiveComposingStatus(String senderUri, boolean isComposing, int sessType, long scGroupId);

		int onReceiveSingleInvite(long dwSessId, String pcUri, String pcName);

		int onImSessChangeStatus(int statusCode, String peerUri);

		int onReceiveIncomingFileMsgExt(String pcPeerName, String pcPeerUri, String pcPeerNumber,
				boolean bReportAsIm, String pcGlobalMsgId, String pcGlobalMsgTime, String pcInstanceId,
				String pcFileName, long dwFileSize, String pcFileId, int iFileStatus);

		long queryMsgId(String globalMsgId);

		boolean saveGlobalMsgId(long msgId, String globalMsgId);

		boolean updateSingleMsgContributionId(long msgId, String contributionId);

		boolean updateSingleChatConversationId(long threadId, String conversationId);

		boolean updateSingleChatConversationIdByMsgId(long msgId, String conversationId);
	}

	/**
	 * Group session events and the lookups of group messages.
	 */
	public interface GrpChatCallback {
		int onGroupChatCreated(long dwGroupId, long dwCookie, String pcGlobalGrpId, String pcChatUri,
				String pcConversationId, String pcContId, String pcReplyToContId);

		int onGroupChatInvited(long dwGroupId, String pcSubject, String pcGlobalGrpId, String pcChatUri,
				String conversationId, String pcContId, String pcReplyToContId);

		int onReceiveGroupInvite(long dwSessId, long dwPartpLstId, String pcGlobalGrpId, String pcSubject,
				String pcUri, String convId);

		int onGroupChatCanceled(long dwGroupId, String pcGlobalGrpId);

		int onGroupChatDeleted(long dwGroupId, long dwCookie, long errCode, String pcGlobalGrpId,
				String pcConversationId);

		int onGroupChatNotFound(long dwGroupId, long dwCookie, String pcGlobalGrpId, String pcConversationId);

		int onGroupChatUpdate(long dwGroupId, long dwCookie, long dwPartpLstIdS, int grpConfState);

		int onGroupChatSubjectChange(long dwGroupId, String pcSubject);

		int onGroupChatPartpAddOk(long dwGroupId, long dwCookie, long dwPartpLstId);

		int onGroupChatPartpAddFailed(long dwGroupId, long dwCookie, String pcUri, long dwStatCode);

		int onGroupChatPartpRemoveOk(long dwGroupId, long dwCookie, long dwPartpLstId);

		int onGroupChatPartpRemoveFailed(long dwGroupId, long dwCookie, String pcUri, long dwStatCode);

		int onGroupChatPartpEnter(long dwGroupId, long dwCookie, String pcName, String pcNum);

		int onGroupChatPartpLeave(long dwGroupId, long dwCookie, String pcName, String pcNum);

		int onGroupChatSendMsgOk(long dwMsgId);

		int onGroupChatSendMsgFailed(long dwMsgId);

		int onGroupChatSendFtHttpMsg(long dwShareId, String pcGlobalGrpId, String pcGlobalMsgId, String pcMsg);

		int onReceiveIncomingGroupMessage(long scGroupId, String senderName, String senderNum, String text,
				String pcGlobalMsgId, String pcMsgDateTime, String referredByUri, int serviceKind);

		int onReceiveIncomingGroupLocationMessage(long scGroupId, String senderName, String senderNum,
				String text, String pcGlobalMsgId, String pcMsgDateTime);

		long queryGroupChatThreadId(long dwGroupId);

		long queryGroupMsgId(String globalMsgId);

		boolean saveGroupGlobalMsgId(long msgId, String globalMsgId);
	}

	/**
	 * Notices of the engine.
	 */
	public interface NoticeCallback {
		int onReceiveMissCall(int iReason, String pcOrig, String pcDest, String pcCaller, String pcCallee,
				long ulTimeSec);
	}

	public static void setCallback(ImCallback cb){
		imCallback = cb;
	}

	public static void setGrpChatCallback(GrpChatCallback cb){
		grpChatCallback = cb;
	}

	public static void setNoticeCallback(NoticeCallback cb){
		noticeCallback = cb;
	}
}
