/*
 * Receives the native IM engine's events through static methods and hands each one to one of three
 * listener slots. One-to-one messages and sessions go to imCallback, group sessions go to
 * grpChatCallback, and missed calls go to noticeCallback. Every entry point reads its slot at the
 * moment of the call and forwards all arguments unchanged, so the native caller gets back exactly
 * the listener's value. Nothing is queued, so events that arrive before the matching setter has
 * run are lost. Besides events, the engine calls the query, save and update methods to tie its
 * global message and conversation ids to the app's local message and thread ids.
 */
package com.huawei.sci;

/**
 * Static bridge between the native IM engine and the SDK: the native side delivers one-to-one,
 * group and notice events to the callbacks registered here (one slot each). Each event method
 * returns 0 when it was handled and 1 when nothing listens; the lookups return what the store
 * answers.
 */
public class SciImCb {
	/**
	 * Each slot holds one listener. A later setter call replaces the earlier one, and there is no
	 * way to register several listeners.
	 */
	static ImCallback imCallback;
	static GrpChatCallback grpChatCallback;
	/**
	 * Read only by onReceiveMissCall. Setting it does not affect the other two slots.
	 */
	static NoticeCallback noticeCallback;

	/**
	 * One-to-one events and the lookups of one-to-one messages.
	 */
	public interface ImCallback {
		/**
		 * The fifteen parameters arrive in the order the static onReceiveIncomingMessage received
		 * them from the engine. The int returned here is passed back to the engine unchanged.
		 */
		int onReceiveIncomingMessage(String pcMsgId, String pcSenderName, String pcSenderId, String pcBody,
				String pcTime, boolean reportAsIM, int messageCurrent, int messageTotal, int messageRef,
				String pcConversationID, String pcContributionId, String pcInReplyToContributionId,
				String pcReplyToContributionId, boolean pbDispositionNotification, int serviceKind);

		int onReceiveLocationMessage(String pcGlobalMsgId, String pcUri, String pcName, String pcLocation,
				String datetime, boolean bNeedDisp);

		/**
		 * status is forwarded as a raw int from the engine. Its values are not interpreted
		 * anywhere in this class.
		 */
		int onMessageDeliveryStatusUpdate(long rcsMsgId, int status);

		int onMassMessageDeliveryStatusUpdate(long rcsMsgId, String recipientId, int status);

		int onReceiveComposingStatus(String senderUri, boolean isComposing, int sessType, long scGroupId);

		int onReceiveSingleInvite(long dwSessId, String pcUri, String pcName);

		int onImSessChangeStatus(int statusCode, String peerUri);

		int onReceiveIncomingFileMsgExt(String pcPeerName, String pcPeerUri, String pcPeerNumber,
				boolean bReportAsIm, String pcGlobalMsgId, String pcGlobalMsgTime, String pcInstanceId,
				String pcFileName, long dwFileSize, String pcFileId, int iFileStatus);

		/**
		 * The static wrapper answers -1 when no listener is set, so a listener that also returns
		 * -1 for some id cannot be told apart from having no listener at all.
		 */
		long queryMsgId(String globalMsgId);

		/**
		 * Stores the link between a local message id and a global id, which is the same link
		 * queryMsgId is asked to read back.
		 */
		boolean saveGlobalMsgId(long msgId, String globalMsgId);

		boolean updateSingleMsgContributionId(long msgId, String contributionId);

		/**
		 * This version keys the conversation id by thread, and the ByMsgId version by message.
		 * Both wrappers answer false when the slot is empty.
		 */
		boolean updateSingleChatConversationId(long threadId, String conversationId);

		boolean updateSingleChatConversationIdByMsgId(long msgId, String conversationId);
	}

	/**
	 * Group session events and the lookups of group messages.
	 */
	public interface GrpChatCallback {
		/**
		 * dwCookie has the same type and name as the cookie parameter of SciIm.imCreateGroup and
		 * imCreateGroupX. The event also reports the engine's dwGroupId together with the global
		 * group id and chat URI.
		 */
		int onGroupChatCreated(long dwGroupId, long dwCookie, String pcGlobalGrpId, String pcChatUri,
				String pcConversationId, String pcContId, String pcReplyToContId);

		int onGroupChatInvited(long dwGroupId, String pcSubject, String pcGlobalGrpId, String pcChatUri,
				String conversationId, String pcContId, String pcReplyToContId);

		/**
		 * convId, pcGlobalGrpId, dwSessId and dwPartpLstId are the values to pass to
		 * SciIm.groupInviteAccept or groupInviteReject when answering this invitation.
		 */
		int onReceiveGroupInvite(long dwSessId, long dwPartpLstId, String pcGlobalGrpId, String pcSubject,
				String pcUri, String convId);

		int onGroupChatCanceled(long dwGroupId, String pcGlobalGrpId);

		int onGroupChatDeleted(long dwGroupId, long dwCookie, long errCode, String pcGlobalGrpId,
				String pcConversationId);

		int onGroupChatNotFound(long dwGroupId, long dwCookie, String pcGlobalGrpId, String pcConversationId);

		/**
		 * dwPartpLstIdS is a SciPartp list id, the same kind SciIm.imGetPartpLstIdS returns for a
		 * session. grpConfState is a raw engine value.
		 */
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

		/**
		 * Turns the engine's group session id into the app's thread id. The wrapper answers -1
		 * when no group listener is set.
		 */
		long queryGroupChatThreadId(long dwGroupId);

		/**
		 * These are the group counterparts of queryMsgId and saveGlobalMsgId. Because they sit on
		 * the group listener, a process that set only an ImCallback gets -1 and false for group
		 * ids.
		 */
		long queryGroupMsgId(String globalMsgId);

		boolean saveGroupGlobalMsgId(long msgId, String globalMsgId);
	}

	/**
	 * Notices of the engine.
	 */
	public interface NoticeCallback {
		/**
		 * All six values are passed through from the engine untouched; this class reads none of
		 * them.
		 */
		int onReceiveMissCall(int iReason, String pcOrig, String pcDest, String pcCaller, String pcCallee,
				long ulTimeSec);
	}

	/**
	 * Passing null empties the one-to-one slot, after which its events answer 1 and its lookups
	 * answer -1 or false.
	 */
	public static void setCallback(ImCallback cb){
		imCallback = cb;
	}

	/**
	 * This slot is independent of imCallback: setting one leaves the other's events answering 1.
	 */
	public static void setGrpChatCallback(GrpChatCallback cb){
		grpChatCallback = cb;
	}

	/**
	 * Only onReceiveMissCall uses this slot.
	 */
	public static void setNoticeCallback(NoticeCallback cb){
		noticeCallback = cb;
	}

	/*
	 * Entry points the native side calls, one per event or lookup. Each forwards to the callback of
	 * its slot; with none registered an event returns 1, a lookup -1 or false.
	 */
	public static int onReceiveIncomingMessage(String pcMsgId, String pcSenderName, String pcSenderId,
			String pcBody, String pcTime, boolean reportAsIM, int messageCurrent, int messageTotal,
			int messageRef, String pcConversationID, String pcContributionId,
			String pcInReplyToContributionId, String pcReplyToContributionId,
			boolean pbDispositionNotification, int serviceKind) {
		if (imCallback == null) {
			return 1;
		}
		// Unlike SciShareCb, no entry point in this class logs anything, so an event that finds an
		// empty slot leaves no trace in the log.
		return imCallback.onReceiveIncomingMessage(pcMsgId, pcSenderName, pcSenderId, pcBody, pcTime,
				reportAsIM, messageCurrent, messageTotal, messageRef, pcConversationID, pcContributionId,
				pcInReplyToContributionId, pcReplyToContributionId, pbDispositionNotification, serviceKind);
	}

	public static int onReceiveLocationMessage(String pcGlobalMsgId, String pcUri, String pcName,
			String pcLocation, String datetime, boolean bNeedDisp) {
		if (imCallback == null) {
			return 1;
		}
		return imCallback.onReceiveLocationMessage(pcGlobalMsgId, pcUri, pcName, pcLocation, datetime,
				bNeedDisp);
	}

	/**
	 * The delivery update and the mass update both go to imCallback, never to the group slot, even
	 * for ids that belong to group messages.
	 */
	public static int onMessageDeliveryStatusUpdate(long rcsMsgId, int status) {
		if (imCallback == null) {
			return 1;
		}
		return imCallback.onMessageDeliveryStatusUpdate(rcsMsgId, status);
	}

	public static int onMassMessageDeliveryStatusUpdate(long rcsMsgId, String recipientId, int status) {
		if (imCallback == null) {
			return 1;
		}
		return imCallback.onMassMessageDeliveryStatusUpdate(rcsMsgId, recipientId, status);
	}

	public static int onReceiveComposingStatus(String senderUri, boolean isComposing, int sessType,
			long scGroupId) {
		if (imCallback == null) {
			return 1;
		}
		return imCallback.onReceiveComposingStatus(senderUri, isComposing, sessType, scGroupId);
	}

	public static int onReceiveSingleInvite(long dwSessId, String pcUri, String pcName) {
		if (imCallback == null) {
			return 1;
		}
		return imCallback.onReceiveSingleInvite(dwSessId, pcUri, pcName);
	}

	public static int onImSessChangeStatus(int statusCode, String peerUri) {
		if (imCallback == null) {
			return 1;
		}
		return imCallback.onImSessChangeStatus(statusCode, peerUri);
	}

	public static int onReceiveIncomingFileMsgExt(String pcPeerName, String pcPeerUri, String pcPeerNumber,
			boolean bReportAsIm, String pcGlobalMsgId, String pcGlobalMsgTime, String pcInstanceId,
			String pcFileName, long dwFileSize, String pcFileId, int iFileStatus) {
		if (imCallback == null) {
			return 1;
		}
		return imCallback.onReceiveIncomingFileMsgExt(pcPeerName, pcPeerUri, pcPeerNumber, bReportAsIm,
				pcGlobalMsgId, pcGlobalMsgTime, pcInstanceId, pcFileName, dwFileSize, pcFileId, iFileStatus);
	}

	/**
	 * Lookups follow the same pattern as events, but the empty-slot answer is -1 because the
	 * return type is long.
	 */
	public static long queryMsgId(String globalMsgId) {
		if (imCallback == null) {
			return -1;
		}
		return imCallback.queryMsgId(globalMsgId);
	}

	/**
	 * The save and update wrappers answer false on an empty slot, so the engine sees the same
	 * result as a save the listener refused.
	 */
	public static boolean saveGlobalMsgId(long msgId, String globalMsgId) {
		if (imCallback == null) {
			return false;
		}
		return imCallback.saveGlobalMsgId(msgId, globalMsgId);
	}

	public static boolean updateSingleMsgContributionId(long msgId, String contributionId) {
		if (imCallback == null) {
			return false;
		}
		return imCallback.updateSingleMsgContributionId(msgId, contributionId);
	}

	/**
	 * Keyed by threadId, unlike the ByMsgId wrapper below, which is keyed by msgId. Both forward
	 * the conversationId unchanged.
	 */
	public static boolean updateSingleChatConversationId(long threadId, String conversationId) {
		if (imCallback == null) {
			return false;
		}
		return imCallback.updateSingleChatConversationId(threadId, conversationId);
	}

	public static boolean updateSingleChatConversationIdByMsgId(long msgId, String conversationId) {
		if (imCallback == null) {
			return false;
		}
		return imCallback.updateSingleChatConversationIdByMsgId(msgId, conversationId);
	}

	/**
	 * All group entry points from here on check grpChatCallback only, so having an ImCallback
	 * registered does not help them.
	 */
	public static int onGroupChatCreated(long dwGroupId, long dwCookie, String pcGlobalGrpId,
			String pcChatUri, String pcConversationId, String pcContId, String pcReplyToContId) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatCreated(dwGroupId, dwCookie, pcGlobalGrpId, pcChatUri,
				pcConversationId, pcContId, pcReplyToContId);
	}

	public static int onGroupChatInvited(long dwGroupId, String pcSubject, String pcGlobalGrpId,
			String pcChatUri, String conversationId, String pcContId, String pcReplyToContId) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatInvited(dwGroupId, pcSubject, pcGlobalGrpId, pcChatUri,
				conversationId, pcContId, pcReplyToContId);
	}

	public static int onReceiveGroupInvite(long dwSessId, long dwPartpLstId, String pcGlobalGrpId,
			String pcSubject, String pcUri, String convId) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onReceiveGroupInvite(dwSessId, dwPartpLstId, pcGlobalGrpId, pcSubject, pcUri,
				convId);
	}

	public static int onGroupChatCanceled(long dwGroupId, String pcGlobalGrpId) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatCanceled(dwGroupId, pcGlobalGrpId);
	}

	public static int onGroupChatDeleted(long dwGroupId, long dwCookie, long errCode, String pcGlobalGrpId,
			String pcConversationId) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatDeleted(dwGroupId, dwCookie, errCode, pcGlobalGrpId,
				pcConversationId);
	}

	public static int onGroupChatNotFound(long dwGroupId, long dwCookie, String pcGlobalGrpId,
			String pcConversationId) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatNotFound(dwGroupId, dwCookie, pcGlobalGrpId, pcConversationId);
	}

	/**
	 * grpConfState is forwarded as a plain int whose values belong to the engine.
	 */
	public static int onGroupChatUpdate(long dwGroupId, long dwCookie, long dwPartpLstIdS, int grpConfState) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatUpdate(dwGroupId, dwCookie, dwPartpLstIdS, grpConfState);
	}

	public static int onGroupChatSubjectChange(long dwGroupId, String pcSubject) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatSubjectChange(dwGroupId, pcSubject);
	}

	public static int onGroupChatPartpAddOk(long dwGroupId, long dwCookie, long dwPartpLstId) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatPartpAddOk(dwGroupId, dwCookie, dwPartpLstId);
	}

	public static int onGroupChatPartpAddFailed(long dwGroupId, long dwCookie, String pcUri,
			long dwStatCode) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatPartpAddFailed(dwGroupId, dwCookie, pcUri, dwStatCode);
	}

	public static int onGroupChatPartpRemoveOk(long dwGroupId, long dwCookie, long dwPartpLstId) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatPartpRemoveOk(dwGroupId, dwCookie, dwPartpLstId);
	}

	public static int onGroupChatPartpRemoveFailed(long dwGroupId, long dwCookie, String pcUri,
			long dwStatCode) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatPartpRemoveFailed(dwGroupId, dwCookie, pcUri, dwStatCode);
	}

	public static int onGroupChatPartpEnter(long dwGroupId, long dwCookie, String pcName, String pcNum) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatPartpEnter(dwGroupId, dwCookie, pcName, pcNum);
	}

	public static int onGroupChatPartpLeave(long dwGroupId, long dwCookie, String pcName, String pcNum) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatPartpLeave(dwGroupId, dwCookie, pcName, pcNum);
	}

	public static int onGroupChatSendMsgOk(long dwMsgId) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatSendMsgOk(dwMsgId);
	}

	public static int onGroupChatSendMsgFailed(long dwMsgId) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatSendMsgFailed(dwMsgId);
	}

	/**
	 * Forwards an HTTP file-transfer message of a group to the group listener, keyed by both
	 * dwShareId and the global group and message ids.
	 */
	public static int onGroupChatSendFtHttpMsg(long dwShareId, String pcGlobalGrpId, String pcGlobalMsgId,
			String pcMsg) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onGroupChatSendFtHttpMsg(dwShareId, pcGlobalGrpId, pcGlobalMsgId, pcMsg);
	}

	/**
	 * Unlike the one-to-one message, a group message carries referredByUri and no conversation or
	 * contribution ids.
	 */
	public static int onReceiveIncomingGroupMessage(long scGroupId, String senderName, String senderNum,
			String text, String pcGlobalMsgId, String pcMsgDateTime, String referredByUri, int serviceKind) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onReceiveIncomingGroupMessage(scGroupId, senderName, senderNum, text,
				pcGlobalMsgId, pcMsgDateTime, referredByUri, serviceKind);
	}

	public static int onReceiveIncomingGroupLocationMessage(long scGroupId, String senderName,
			String senderNum, String text, String pcGlobalMsgId, String pcMsgDateTime) {
		if (grpChatCallback == null) {
			return 1;
		}
		return grpChatCallback.onReceiveIncomingGroupLocationMessage(scGroupId, senderName, senderNum, text,
				pcGlobalMsgId, pcMsgDateTime);
	}

	/**
	 * -1 here means only that no group listener is set. What a listener returns for an unknown
	 * group is up to that listener.
	 */
	public static long queryGroupChatThreadId(long dwGroupId) {
		if (grpChatCallback == null) {
			return -1;
		}
		return grpChatCallback.queryGroupChatThreadId(dwGroupId);
	}

	public static long queryGroupMsgId(String globalMsgId) {
		if (grpChatCallback == null) {
			return -1;
		}
		return grpChatCallback.queryGroupMsgId(globalMsgId);
	}

	/**
	 * Answers false on an empty slot, so a group global id the engine reports before a listener
	 * exists is never stored.
	 */
	public static boolean saveGroupGlobalMsgId(long msgId, String globalMsgId) {
		if (grpChatCallback == null) {
			return false;
		}
		return grpChatCallback.saveGroupGlobalMsgId(msgId, globalMsgId);
	}

	/**
	 * The only entry point that uses the notice slot. Like the others, it answers 1 when the slot
	 * is empty.
	 */
	public static int onReceiveMissCall(int iReason, String pcOrig, String pcDest, String pcCaller,
			String pcCallee, long ulTimeSec) {
		if (noticeCallback == null) {
			return 1;
		}
		return noticeCallback.onReceiveMissCall(iReason, pcOrig, pcDest, pcCaller, pcCallee, ulTimeSec);
	}
}
