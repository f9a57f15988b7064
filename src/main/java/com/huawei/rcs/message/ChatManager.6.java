package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives chat feature events, keeps the SC group id to ChatGroupEntry mapping that later events
 * depend on, and passes each event on to the registered listeners and to local broadcasts.
 */
public class ChatManager implements ChatFeatureEventListener {

    private Logger logger = Logger.getLogger(TAG);
    HashMap<Long, ChatGroupEntry> mGroupSessionMap = new HashMap<Long, ChatGroupEntry>();
    HashMap<Long, GroupMessageList> mGroupMessageList = new HashMap<Long, GroupMessageList>(); 
    private boolean bNewGroup = true;
    private Context mContext;
    /**
     * This list is static, so every ChatManager instance notifies the same set of listeners.
     */
    private static final List<ChatManagerEventListener> mChatManagerListeners = new ArrayList<ChatManagerEventListener>();
    private HashMap<String, Long> mChatSCSessId = new HashMap<String, Long>();
    private HashMap<String, String> mChatUri = new HashMap<String, String>();
    private HashMap<String, Long> mChatSCPartListId = new HashMap<String, Long>();
    private HashMap<Long, String> mReUpdateServerTopic = new HashMap<Long, String>();
    private HashMap<Long, String> mReTransferRight = new HashMap<Long, String>();
    private static ResendManager mResendManager = null;

    /**
     * One worker thread, so incoming group text messages are stored and announced in the order
     * they arrive, off the caller's thread. Location messages do not go through it and run on the
     * caller's thread.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    @Override
    public void onReceiveComposingStatus(String senderUri, boolean isComposing, int sessType, long scGroupId) {
        if (logger.isActivated()) {
            logger.debug("onReceiveComposingStatus: senderUri=" + senderUri
                    + ", isComposing = " + isComposing
                    + ", sessType = " + sessType
                    + " scGroupId = " + scGroupId);
        }
        String groupName = null;
        // Listeners get the raw sender URI; the broadcast below carries only the user part of it.
        for (ChatManagerEventListener listener : mChatManagerListeners) {
            listener.onReceiveComposingStatus(senderUri, isComposing);
        }

        // When the URI has no user part, the full URI becomes the peer number, so the broadcast
        // always has a non-empty peer if senderUri is non-empty.
        String number = SciCfg.getUriUserPart(senderUri);
        if (TextUtils.isEmpty(number)) {
            number = senderUri;
        }

        Intent intent = new Intent("com.huawei.rcs.message.COMPOSING");
        intent.putExtra("peer_info", new PeerInfo(number));
        intent.putExtra("composing_status", isComposing);
        // session type 1 is a group session
        if (1 == sessType) {
            // group_id is added only for an SC group id registered by onGroupChatCreated. Without
            // it, a group composing event is broadcast with no group extra.
            ChatGroupEntry info = mGroupSessionMap.get(scGroupId);
            if (info != null) {
                groupName = info.getName();
                intent.putExtra("group_id", groupName);
            }
        }
        logger.debug("onReceiveComposingStatus: number = " + number + " groupName = " + groupName);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public long queryMsgId(String globalMsgId) {
        long result = 0L;
        result = MessageTable.queryMsgId(globalMsgId);
        if (logger.isActivated()) {
            logger.debug("queryMsgId: globalMsgId=" + globalMsgId
                    + ", result message id=" + result);
        }
        return result;
    }

    @Override
    public boolean saveGlobalMsgId(long msgId, String globalMsgId) {
        boolean result = false;
        result = MessageTable.getInstance().saveGlobalMsgId(msgId, globalMsgId);
        if (logger.isActivated()) {
            logger.debug("saveGlobalMsgId: msgId=" + msgId + ", globalMsgId="
                    + globalMsgId + ", result=" + result);
        }
        return result;
    }

    @Override
    public long queryGroupMsgId(String globalMsgId) {
        long result = 0L;
        result = MessageTable.queryGroupMsgId(globalMsgId);
        if (logger.isActivated()) {
            logger.debug("queryGroupMsgId: globalMsgId=" + globalMsgId
                    + ", result message id=" + result);
        }
        return result;
    }

    @Override
    public boolean updateSingleMsgContributionId(long msgId, String contributionId) {
        boolean result = false;
        result = MessageTable.getInstance().updateSingleChatMsgContributionId(msgId, contributionId);
        if (logger.isActivated()) {
            logger.debug("saveSingleMsgContributionId: msgId=" + msgId
                    + ", contributionId=" + contributionId
                    + ", result=" + result);
        }
        return result;
    }

    @Override
    public boolean updateSingleChatConversationId(long threadId, String contributionId) {
        boolean result = false;
        result = MessageTable.getInstance().updateSingleChatConversationId(threadId, contributionId);
        if (logger.isActivated()) {
            logger.debug("saveSingleMsgContributionId: threadId=" + threadId
                    + ", contributionId=" + contributionId
                    + ", result=" + result);
        }
        return result;
    }
    
    @Override
    public boolean updateSingleChatConversationIdByMsgId(long msgId, String conversationId){
        boolean result = false;
    
        long sessionId = MessageTable.getInstance().querySingleChatMsgThreadId(msgId);
        // -1 means no thread was found for the message; nothing is updated and false is returned.
        if(sessionId == -1){
            logger.debug("updateSingleChatConversationIdByMsgId threadId is null");
            return false;
        }
    
        result = MessageTable.getInstance().updateSingleChatConversationId(sessionId, conversationId);
        if (logger.isActivated()) {
            logger.debug("updateSingleChatConversationIdByMsgId: threadId=" + sessionId
                    + ", conversationId=" + conversationId
                    + ", result=" + result);
        }
        return result;
    }
    
    @Override
    public boolean saveGroupGlobalMsgId(long msgId, String globalMsgId) {
        boolean result = false;

        result = MessageTable.getInstance().saveGroupGlobalMsgId(msgId, globalMsgId);
        if (logger.isActivated()) {
            logger.debug("saveGroupGlobalMsgId: msgId=" + msgId + ", globalMsgId="
                    + globalMsgId + ", result=" + result);
        }
        return result;
    }

    @Override
    public void onReceiveIncomingGroupMessage(final long scGroupId,
            final String senderName,
            final String senderNum,
            final String text,
            final String pcGlobalMsgId,
            final String pcMsgDateTime,
            final String referredByUri,
            final int serviceKind) {
        Runnable command = new Runnable(){
        @Override
        public void run() {

        if (logger.isActivated()) {
            logger.debug("onReceiveIncomingGroupMessage : scGroupId = " + scGroupId + ", senderName = "
                    + senderName + ", senderNum = " + senderNum);
        }

        // A message for a group that onGroupChatCreated never registered, or that was removed on
        // delete, is dropped without being stored.
        ChatGroupEntry info = mGroupSessionMap.get(scGroupId);
        if (info == null) {
            logger.debug("onReceiveIncomingGroupMessage: dwGroupId=" + scGroupId
                    + " Entry is null");
            return;
        }

        logger.debug("sa_ImReceiveGrouopMsgOk: globalMsgId= " + pcGlobalMsgId + " groupId = "
                + scGroupId + " topic = " + info.getSubject());

        String groupName = info.getName();
        String topic = info.getSubject();
        long sessionid = info.getThreadId();
        boolean bActive = isActiveGroup(groupName);
        // date is the local receive time; the sender's own time, pcMsgDateTime, is stored
        // separately.
        long date = System.currentTimeMillis();
        // The message is stored first so that the listeners and the broadcast can be given its row
        // id.
        long msgId = MessageTable.getInstance().addIncomingTextGroupMessage(sessionid,
                senderNum,
                text,
                pcGlobalMsgId, date,
                bActive,
                pcMsgDateTime,
                referredByUri,
                serviceKind);

        for (ChatManagerEventListener listener : mChatManagerListeners) {
            listener.onReceiveIncomingGroupMessage(msgId, info.getThreadId(), groupName,
                    topic, senderNum, senderName, text, date);
        }

        // Update the 'disp_in_chat_list' flag for chat group entry
        MessageTable.getInstance().updateChatGroupIsDispInChatList(sessionid, 1);
        broadcastIncomingMessage(null, msgId, 2);
        }
        };
        mExecutorService.execute(command);
    }

    @Override
    public void onReceiveIncomingGroupLocationMessage(long scGroupId,
            String senderName,
            String senderNum,
            String text,
            String pcGlobalMsgId,
            String pcMsgDateTime) {
        if (logger.isActivated()) {
            logger.debug("onReceiveIncomingGroupLocationMessage : scGroupId = " + scGroupId
                    + ", senderName = " + senderName
                    + ", senderNum = " + senderNum
                    + ", text = " + text
                    + "pcMsgDateTime = " + pcMsgDateTime);
        }

        ChatGroupEntry info = mGroupSessionMap.get(scGroupId);
        if (info == null) {
            logger.debug("onReceiveIncomingGroupLocationMessage: dwGroupId=" + scGroupId
                    + " Entry is null");
            return;
        }

        logger.debug("sa_ImReceiveGrouopLocationOk: globalMsgId= " + pcGlobalMsgId + " groupId = "
                + scGroupId + " topic = " + info.getSubject());

        String groupName = info.getName();
        String topic = info.getSubject();
        long sessionid = info.getThreadId();
        boolean bActive = isActiveGroup(groupName);
        long date = System.currentTimeMillis();
        long msgId = MessageTable.getInstance().addIncomingLocationGroupMessage(sessionid,
                senderNum,
                text,
                pcGlobalMsgId,
                date, bActive,
                pcMsgDateTime);
        for (ChatManagerEventListener listener : mChatManagerListeners) {
            listener.onReceiveIncomingGroupLocationMessage(msgId, info.getThreadId(), groupName,
                    topic, senderNum, senderName, text, date);
        }

        // Update the 'disp_in_chat_list' flag for chat group entry
        MessageTable.getInstance().updateChatGroupIsDispInChatList(sessionid, 1);
        broadcastIncomingMessage(null, msgId, 2);
    }

    @Override
    public void onGroupChatCreated(long dwGroupId,
            long dwCookie,
            String pcGlobalGrpId,
            String pcChatUri,
            String pcConversationId,
            String pcContId,
            String pcReplyToContId) {
        logger.debug("onGroupChatCreated: dwGroupId = " + dwGroupId
                + " pcGlobalGrpId = " + pcGlobalGrpId
                + " pcChatUri = " + pcChatUri
                + " pcContId = " + pcContId
                + " pcReplyToContId = " + pcReplyToContId);

        ChatGroupEntry info = null;
        // Lookup order is global group id, then conversation id, then chat URI; the first match
        // wins. If none match, nothing is registered or resent.
        if (!TextUtils.isEmpty(pcGlobalGrpId)) {
            info = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
            if (info == null) {
                info = MessageTable.getInstance().getChatGroupEntryConversationId(
                        pcConversationId);
            }
            if (info == null) {
                info = MessageTable.getInstance().getChatGroupEntryChatUri(pcChatUri);
            }
            if (info == null) {
                logger.error("onGroupChatCreated: dwGroupId=" + dwGroupId + " info is null error");
                return;
            }
        }

        // Registering the SC group id here is what lets later message, composing and delete events
        // for this id find the entry.
        mGroupSessionMap.put(dwGroupId, info);
        long sessionid = info.getThreadId();
        MessageTable.getInstance().saveScGroupId(sessionid, dwGroupId);

        logger.debug("onGroupChatCreated: dwGroupId=" + dwGroupId + " get ChatGroupEntry OK");

        if (!TextUtils.isEmpty(pcGlobalGrpId)) {
            MessageTable.getInstance().saveGroupGlobalGroupId(sessionid,
                    pcGlobalGrpId,
                    pcChatUri);
            MessageTable.getInstance().saveGroupContributionId(sessionid, pcContId);
            MessageTable.getInstance().saveGroupReplyToContributionId(sessionid, pcReplyToContId);
            info.setContributionId(pcContId);
            info.setReplyToContributionId(pcReplyToContId);
            info.setGlobalGroupId(pcGlobalGrpId);
            info.setChatUri(pcChatUri);

            // For a group that is not new and not yet ready (status 1), the participant list is
            // read back from the stack. Only a positive list id is used.
            if (!bNewGroup && (info.getStatus() != 1)) {
                long dwPartListId = SciIm.imGetPartpLstIdC(dwGroupId);
                if (0L < dwPartListId) {
                    addGroupPartpLstMember(info, dwPartListId, 0, false);
                }
            }
        }

        // remove the re-create group id
        ResendManager.removeReCreateGroupList(sessionid);
        // For a new group, each resend step runs only when its pending list has entries; with no
        // pending message lists the resend manager resends on its own. For an existing group,
        // every step runs unconditionally. All resends happen before the group is marked ready.
        if (bNewGroup) {
            if (mGroupMessageList.size() == 0) {
                mResendManager.reSendGroupMsgForCreated();
            } else {
                // resend group message which is send failed.
                reSendGroupMessageInList(sessionid, dwGroupId);
            }

            // re-add group member in resend list
            if (ResendManager.getGroupAddMemberList().size() != 0) {
                reAddGroupMemberInList(sessionid, dwGroupId);
            }

            // re-update server topic in resend list
            if (mReUpdateServerTopic.size() != 0) {
                reUpdateServerTopic(sessionid, dwGroupId);
            }

            // re-transfer group right in resend list
            if (mReTransferRight.size() != 0) {
                reTransferGrpRight(sessionid, dwGroupId);
            }

            // re-remove group member in resend list
            reRemoveGroupMemberInList(sessionid);
        } else {
            // resend group message which is send failed.
            reSendGroupMessageInList(sessionid, dwGroupId);
            // re-add group member in resend list
            reAddGroupMemberInList(sessionid, dwGroupId);
            // re-remove group member in resend list
            reRemoveGroupMemberInList(sessionid);
        }

        // The guard avoids rewriting the stored status when the group is already ready.
        if (info.getStatus() != 1) {
            MessageTable.getInstance().markChatGroupStatusAsReady(sessionid);
            info.setStatus(1);
        }

        // send created OK event notification to up layer
        for (ChatManagerEventListener listener : mChatManagerListeners) {
            listener.onChatGroupCreated(info.getName(), info.getGlobalGroupId());

        }

        logger.debug("onGroupChatCreated: dwGroupId=" + dwGroupId + " function end ok");
    }

    // re-create group error notification
    @Override
    public void onGroupChatCreatedError(long threadId) {
        logger.debug("onGroupChatCreatedError: threadId = " + threadId);
        ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);

        if (info == null) {
            logger.debug("onGroupChatCreatedError: threadId = " + threadId
                    + " Entry is null");
            return;
        }

        // Remove the resend manager stack information
        ResendManager.removeGroupMsgFromList(threadId);
        // needClearData becomes true if the thread had pending messages or pending member
        // additions. Listeners then get onChatGroupReCreatedError before onChatGroupDeleted.
        boolean needClearData = false;
        GroupMessageList messageList = removeGroupMessageList(threadId);
        if (messageList != null) {
            needClearData = true;
        }
        messageList = (GroupMessageList) ResendManager.getGroupAddMemberList().remove(Long.valueOf(threadId));
        if (messageList != null) {
            needClearData = true;
        }
        
        // Anything still marked as sending for this thread is marked failed, because no session is
        // left to send it.
        MessageTable.getInstance().markAllOutboxSendingGroupMessageStatusAsFailed(
                threadId);

        // notification the application
        for (ChatManagerEventListener listener : mChatManagerListeners) {
            if (needClearData) {
                listener.onChatGroupReCreatedError(info.getName(),
                        info.getGlobalGroupId());
            }
            listener.onChatGroupDeleted(info.getName(), info.getGlobalGroupId());
        }
    }
    
    // re-create group error notification
    public void onGroupChatCreatedFailed(ChatGroupEntry info) {
        if(info == null){
            logger.error("onGroupChatCreatedFailed: entry == null error.");
            return;
        }
        
        logger.debug("onGroupChatCreatedFailed: threadId = " + info.getThreadId());

        // Remove the resend manager stack information
        ResendManager.removeGroupMsgFromList(info.getThreadId());
        removeGroupMessageList(info.getThreadId());
        ResendManager.getGroupAddMemberList().remove(Long.valueOf(info.getThreadId()));
        MessageTable.getInstance().markAllOutboxSendingGroupMessageStatusAsFailed(
                info.getThreadId());

        // notification the application
        for (ChatManagerEventListener listener : mChatManagerListeners) {
            listener.onChatGroupReCreatedError(info.getName(),
                    info.getGlobalGroupId());
        }
    }

    @Override
    public void onGroupChatDeleted(long dwGroupId, long dwCookie,
            long errCode, String pcGlobalGrpId,
            String pcConversationId) {
        logger.debug("onGroupChatDeleted: dwGroupId = " + dwGroupId + " errCode = " + errCode);

        // Lookup order is the in-memory map by SC group id, then stored entries by global group
        // id, then by conversation id.
        ChatGroupEntry info = mGroupSessionMap.get(dwGroupId);

        if (info == null && !TextUtils.isEmpty(pcGlobalGrpId)) {
            info = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
        }
        if (info == null && !TextUtils.isEmpty(pcConversationId)) {
            info = MessageTable.getInstance().getChatGroupEntryConversationId(pcConversationId);
        }

        if (info == null) {
            logger.debug("onGroupChatDeleted: dwGroupId=" + dwGroupId + " Entry is null");
            return;
        }

        long threadId = info.getThreadId();

        boolean needClearData = false;
        GroupMessageList messageList = removeGroupMessageList(threadId);
        if (messageList != null) {
            needClearData = true;
        }

        // Notify messenger for the group status changes
        if (info.getStatus() != 3) {
            String globalGroupId = info.getGlobalGroupId();
            if (globalGroupId == null || "".equals(globalGroupId)) {
                boolean bActive = isActiveGroup(info.getName());
                MessageTable.getInstance().markChatGroupStatusAsEnd(threadId);
                MessageTable.getInstance().addGroupEndTextGroupMessage(threadId, bActive);
            }
        }
        // The SC group id is unregistered before the error code is examined. Later events for this
        // id are then ignored, even if the group is re-created under a new id.
        mGroupSessionMap.remove(Long.valueOf(dwGroupId));
        this.onGroupChatRemoveSession(String.valueOf(dwGroupId));
        // error code 25: the group no longer exists
        if (25L == errCode) {
            boolean bActive = isActiveGroup(info.getName());
            MessageTable.getInstance().markChatGroupStatusAsEnd(threadId);
            MessageTable.getInstance().addGroupRemovedTextGroupMessage(threadId, bActive);
            needClearData = false;
		} else if (mResendManager.reCreateGroup(threadId)) {
            // add the group object to reCreated map
            ResendManager.getGroupWaitCreateMap().put(threadId, info);
            // When re-creation is accepted, the entry waits in the wait-create map. Outbox
            // messages are not failed and listeners are not told of a deletion.
            logger.debug("onGroupChatDeleted: resend reCreate group = " + dwGroupId
                    + ", threadId = " + threadId);
            return;
		} else {
			// The auto re-create map is created lazily on the first delete that reaches this
			// branch.
			if (ResendManager.mGroupAutoReCreate == null) {
				ResendManager.mGroupAutoReCreate = new ConcurrentHashMap<Long, ChatGroupEntry>();
			}

			// Error 23 queues the group for automatic re-creation, but execution still falls
			// through to the failure and deletion notifications below.
			if (23L == errCode
					&& ResendManager.mGroupAutoReCreate != null) {
	            // add the group object to reCreated map
				ResendManager.mGroupAutoReCreate.put(info.getThreadId(), info);
			}

			// Errors 24 and 10 are handled as a creation failure: listeners get only a re-create
			// error and no deletion event.
			if ((24L == errCode)
					|| (10L == errCode)) {
				onGroupChatCreatedFailed(info);
				return;
			}
		}
        // group created failed or deleted. notification the application
        MessageTable.getInstance().markAllOutboxSendingGroupMessageStatusAsFailed(threadId);
        for (ChatManagerEventListener listener : mChatManagerListeners) {
            if (needClearData) {
                listener.onChatGroupReCreatedError(info.getName(),
                        info.getGlobalGroupId());
            }
            listener.onChatGroupDeleted(info.getName(), info.getGlobalGroupId());
        }

        logger.debug("sa_GroupCreate Failed or Deleted: dwGroupId = " + dwGroupId
                + " globalGroupId = " + info.getGlobalGroupId());

        // Pending member additions are dropped last, after listeners have been told.
        ResendManager.getGroupAddMemberList().remove(Long.valueOf(threadId));
    }
    
    /**
     * Keys in these maps are the SC group id as a decimal string, e.g. 42L becomes "42". An absent
     * key leaves the maps unchanged.
     */
    public void onGroupChatRemoveSession(String dwGroupId){
        if ((mChatSCSessId != null)&& mChatSCSessId.containsKey(dwGroupId)){
            mChatSCSessId.remove(dwGroupId);
        }
        
        if((mChatSCPartListId != null)&& mChatSCPartListId.containsKey(dwGroupId)){
            mChatSCPartListId.remove(dwGroupId);
        }
        
        if((mChatUri != null)&&mChatUri.containsKey(dwGroupId)){
            mChatUri.remove(dwGroupId);
        }
    }
    @Override
    public void onGroupChatCanceled(long dwGroupId, String pcGlobalGrpId){
        // Session maps are cleared before the cancel is broadcast.
        this.onGroupChatRemoveSession(String.valueOf(dwGroupId));
        onGroupChatCanceled(pcGlobalGrpId);
    }
    public void onGroupChatCanceled(String pcGlobalGrpId) {
        logger.debug("onGroupChatCanceled  sendBroadcast pcGlobalGrpId:" + pcGlobalGrpId);
        // The broadcast carries only the global group id and the local cancel time. Receivers must
        // read it under the extra key "conversion" exactly as spelled.
        GroupConversation groupConv = new GroupConversation();
        groupConv.setGlobalGroupId(pcGlobalGrpId);
        groupConv.setTime(System.currentTimeMillis());
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_CANCELED");
        intent.putExtra("conversion", groupConv);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
