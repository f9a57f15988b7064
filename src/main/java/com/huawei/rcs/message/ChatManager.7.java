package com.huawei.rcs.message;

import android.content.Context;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciPartp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Receives group chat events from the stack and mirrors them into MessageTable and the static
 * listeners. Every handler except onGroupChatInvited looks the group up in mGroupSessionMap first
 * and drops the event if the group is not there.
 */
public class ChatManager implements ChatFeatureEventListener {
    private final String TAG = "IM_" + getClass().getSimpleName();

    /**
     * Static; retry and removal go through static ResendManager calls, which only run while this
     * field is non-null.
     */
    private static ResendManager mResendManager = null;
    // chat manager event listeners
    private static final List<ChatManagerEventListener> mChatManagerListeners = new ArrayList<>();

    private Logger logger = Logger.getLogger(TAG);

    private Context mContext;

    /**
     * Keyed by the stack's dwGroupId; only onGroupChatInvited adds entries, so events for a group
     * that was never invited here are ignored.
     */
    HashMap<Long, ChatGroupEntry> mGroupSessionMap = new HashMap<Long, ChatGroupEntry>();
    /**
     * Keyed by thread id; while a thread has a list here, a failed send is not handed to
     * ResendManager for retry.
     */
    HashMap<Long, GroupMessageList> mGroupMessageList = new HashMap<>();

    private NodeSciAdapter mMessagingProcesser = null;
    
    /**
     * Chooses between member-enter and invite system messages, and whether queued messages are
     * resent when an existing group is invited again.
     */
    private boolean bNewGroup = true;

    /**
     * Members waiting to be added once the group is joined. It is consumed by the next invite for
     * an existing group and cleared even when the add is skipped for network state, so it is never
     * sent twice.
     */
    private String[] groupMembersArray;

    /**
     * Invitation to join chat group.
     */
    @Override
    public void onGroupChatInvited(long dwGroupId, String pcSubject, String pcGlobalGrpId, String pcChatUri, String conversationId,
        String pcContId, String pcReplyToContId) {
        logger.debug("onGroupChatInvited: groupId = " + dwGroupId + " topic = " + pcSubject
                + " globalGroupId = " + pcGlobalGrpId + " chatUri = " + pcChatUri + " conversationId = " + conversationId);
        
        // Existing groups are matched by global group id, then conversation id, then chat URI. An
        // empty global group id skips matching, so every such invite creates a new entry.
        if(!TextUtils.isEmpty(pcGlobalGrpId)) {
            ChatGroupEntry globalEntry = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
            if(globalEntry == null) {
                //add conversationId 
                globalEntry = MessageTable.getInstance().getChatGroupEntryConversationId(conversationId);
            }
            if(globalEntry == null) {
                globalEntry = MessageTable.getInstance().getChatGroupEntryChatUri(pcChatUri);
            }
           
            if((globalEntry != null)) {
                
                long threadId = globalEntry.getThreadId();
                String groupName = globalEntry.getName();
                // Rebinds the new stack group id to the stored thread, so an existing conversation
                // is reused instead of duplicated.
                MessageTable.getInstance().saveScGroupId(threadId, dwGroupId);
                // Subjects are filled only when empty, so a subject already stored for the thread
                // is kept.
                if (TextUtils.isEmpty(globalEntry.getServerSubject())) {
                    MessageTable.getInstance().updateServerGroupSubject(threadId, pcSubject);
                    
                }
                if (TextUtils.isEmpty(globalEntry.getSubject())) {
                    MessageTable.getInstance().updateGroupSubject(threadId, pcSubject);
                }
                MessageTable.getInstance().saveGroupChatUri(threadId, pcChatUri);
                MessageTable.getInstance().saveGroupContributionId(threadId, pcContId);
                // A non-empty conversation id also replaces the contribution id saved just above.
                if(!TextUtils.isEmpty(conversationId)) {
                    MessageTable.getInstance().saveGroupConversationId(threadId, conversationId);
                    MessageTable.getInstance().saveGroupContributionId(threadId, conversationId);
                }
                MessageTable.getInstance().saveGroupReplyToContributionId(threadId, pcReplyToContId);
                mGroupSessionMap.put(Long.valueOf(dwGroupId), globalEntry);

                // One-element array used as an out parameter for updateGroupPartpLstMember; its
                // value is not read on this path.
                long messageId=0;
                long[] msgId = {messageId};
                long partpLstId = SciIm.imGetPartpLstIdS(dwGroupId);
                    // A participant list id of zero or less means the stack has no list for this
                    // group.
                    if (0L < partpLstId) {
                        updateGroupPartpLstMember(globalEntry, partpLstId, -1, msgId);
                    }

                // Queued work is replayed only in non-new-group mode, and before listeners hear of
                // the invite.
                if(!bNewGroup) {
                    reSendGroupMessageInList(threadId, dwGroupId);
                    reRemoveGroupMemberInList(threadId);
                }
                
                logger.debug("null != globalEntry onGroupChatInvited:dwGroupId = " + dwGroupId+" groupName="+groupName);
                Iterator<ChatManagerEventListener> it_null = mChatManagerListeners.iterator();
                while (it_null.hasNext()) {
                    it_null.next().onChatGroupInvited(groupName, pcGlobalGrpId);
                }
                // Pending members are added only after listeners are notified and only while
                // network and IMS are up.
                if (groupMembersArray != null && groupMembersArray.length > 0) {
                    logger.debug("onGroupChatInvited:groupMembersArray.length="
                            + groupMembersArray.length);
                    if (getNetAndImsStatus()) {
                        mMessagingProcesser.addGroupChatMember(threadId,
                                globalEntry.getScGroupId(), groupMembersArray);
                    }
                    groupMembersArray = null;
                }
                // The status is set to 1 in the database and in the cached entry, so a repeat
                // invite does no extra write.
                if (globalEntry.getStatus() != 1) {
                    MessageTable.getInstance().markChatGroupStatusAsReady(threadId);
                    globalEntry.setStatus(1);
                }
                // Stops here so a matched group never falls through to creating a new entry.
                return;
            }else {
                logger.debug("onGroupChatInvited:dwGroupId = " + dwGroupId+" pcGlobalGrpId="+pcGlobalGrpId);
            }
        }
        String groupName = MessageTable.getInstance().generateGroupName();
        // A new entry gets a generated name; the server subject is stored separately.
        long result = MessageTable.getInstance().addIncomingChatGroupEntry(0, dwGroupId, groupName,
                pcGlobalGrpId, pcChatUri, pcSubject, System.currentTimeMillis(),conversationId,pcContId,pcReplyToContId);
        long thread_id = result;

        if (!MessageTable.getInstance().resetGroupThreadId(result, thread_id)) {
            logger.debug(" onGroupChatInvited fail to set threadid:" + thread_id);
        } else {
            ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryByThreadId(thread_id);
            // Without an entry the group is not put in mGroupSessionMap, so later events for this
            // dwGroupId are dropped.
            if (entry == null) {
                logger.debug("onGroupChatInvited: canot get entry");
                return;
            } else {
                long partpLstId = SciIm.imGetPartpLstIdS(dwGroupId);
                // In new-group mode members are added with no system message if the list is empty.
                // Otherwise an invite message is always written: from the member list, or with an
                // empty member string when there is no list or it is empty.
                if(bNewGroup) {
                        addGroupPartpLstMember(entry, partpLstId, 1, true);
                }
                else if (0 < partpLstId) {
                        if(!addGroupPartpLstMember(entry, partpLstId, 1, true)) {
                            MessageTable.getInstance().addGroupInviteTextGroupMessage(thread_id, "",false);
                        }
                }else {
                        MessageTable.getInstance().addGroupInviteTextGroupMessage(thread_id, "",false);
                }
                // Registered before listeners are notified, so a listener calling back through
                // queryGroupChatThreadId gets the thread.
                mGroupSessionMap.put(Long.valueOf(dwGroupId), entry);
                if (entry.getStatus() != 1) {
                    MessageTable.getInstance().markChatGroupStatusAsReady(thread_id);
                    entry.setStatus(1);
                }
              
                Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
                while (it.hasNext()) {
                    it.next().onChatGroupInvited(groupName, pcGlobalGrpId);
                }
                LogApi.d(TAG, "onGroupChatInvited:end");
            }
        }
    }

    /**
     * Group chat update.
     */
    @Override
    public void onGroupChatUpdate(long dwGroupId, long dwCookie, long dwPartpLstIdS, int grpConfState) {
        logger.debug("onGroupChatUpdate: dwGroupId = " + dwGroupId + " dwPartpLstIdS = "
                + dwPartpLstIdS);
        ChatGroupEntry info = mGroupSessionMap.get(Long.valueOf(dwGroupId));
        if (info == null) {
            logger.debug("onGroupChatUpdate: dwGroupId=" + dwGroupId + " Entry is null");
            return;
        }

        // Filled by updateGroupPartpLstMember and handed to listeners with the member update.
        long messageId=0;
        long[] msgId = {messageId};
        if (0L < dwPartpLstIdS) {
            String groupName = info.getName();
            boolean bResult = updateGroupPartpLstMember(info, dwPartpLstIdS, grpConfState, msgId);
            if (bResult) {
                logger.debug("onGroupChatUpdate: groupName = " + groupName);
                // Groups saved to contacts also need a contact-change broadcast.
                if(info.getIsSavedToContact() == 1) {
                    Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent(); 
                }
                Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
                while (it.hasNext()) {
                    it.next().onChatGroupMemberUpdate(groupName,msgId[0]);
                }
            }
        }

    }

    /**
     * Group chat subject change.
     */
    @Override
    public void onGroupChatSubjectChange(long dwGroupId, String pcSubject) {

        ChatGroupEntry info = mGroupSessionMap.get(Long.valueOf(dwGroupId));
        if (info == null) {
            logger.debug("onGroupChatUpdate: dwGroupId=" + dwGroupId + " Entry is null");
            return;
        }
        logger.debug("onGroupChatSubjectChange: dwGroupId = " + dwGroupId + ", groupName = "
                + info.getName() + ", new pcSubject = " + pcSubject
                + ", old Subject in db = " + info.getServerSubject());

        // Compares with the server subject, not the local one, so a group whose local subject
        // differs still gets the server's change.
        if (!info.getServerSubject().equals(pcSubject)) {
            logger.debug("old != new");

            String groupName = info.getName();
            // Database and cached entry are both updated so the next comparison uses the new
            // subject.
            MessageTable.getInstance().updateServerGroupSubject(info.getThreadId(), pcSubject);
            
            info.setServerSubject(pcSubject);
            
            if(info.getIsSavedToContact() == 1) {
                Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent();
            }
            
            Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
            while (it.hasNext()) {
                it.next().onChatGroupSubjectChange(groupName, pcSubject);
            }
            // The system message is keyed by dwGroupId, not by thread id.
            MessageTable.getInstance().addSubjectChangeTextGroupMessage(dwGroupId, info.getChairMan(), pcSubject);

        }
        logger.debug("old == new");

    }

    /**
     * Add members OK.
     */
    @Override
    public void onGroupChatPartpAddOk(long dwGroupId, long dwCookie, long dwPartpLstId) {
        logger.debug("onGroupChatPartpAddOk: dwGroupId = " + dwGroupId + " dwPartpLstId = "
                + dwPartpLstId);

        ChatGroupEntry info = mGroupSessionMap.get(Long.valueOf(dwGroupId));
        if (info == null) {

            logger.debug("onGroupChatPartpAddOk: dwGroupId=" + dwGroupId + " Entry is null");
            return;
        }


        String groupName = info.getName();
        logger.debug("onGroupChatPartpAddOk: groupName = " + groupName);
        
        Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
        while (it.hasNext()) {
            it.next();
        }

    }

    /**
     * Add group chat member failed.
     */
    @Override
    public void onGroupChatPartpAddFailed(long dwGroupId, long dwCookie, String pcUri,
            long dwStatCode) {
        logger.debug("onGroupChatPartpAddFailed: dwGroupId = " + dwGroupId + " pcUri = " + pcUri
                + " dwStatCode = " + dwStatCode);

        ChatGroupEntry info = mGroupSessionMap.get(Long.valueOf(dwGroupId));
        if (info == null) {
            logger.debug("onGroupChatPartpAddFailed: dwGroupId=" + dwGroupId + " Entry is null");
            return;
        }

        String groupName = info.getName();
        logger.debug("onGroupChatPartpAddOk: groupName = " + groupName);
    
            Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
            while (it.hasNext()) {
                it.next().onChatGroupMemberAdded(groupName, pcUri, false);
            }

    }

    /**
     * Remove members OK.
     */
    @Override
    public void onGroupChatPartpRemoveOk(long dwGroupId, long dwCookie, long dwPartpLstId) {
        logger.debug("onGroupChatPartpRemoveOk: dwGroupId = " + dwGroupId + " dwPartpLstId = "
                + dwPartpLstId);

        ChatGroupEntry info = mGroupSessionMap.get(Long.valueOf(dwGroupId));
        if (info == null) {
            logger.debug("onGroupChatPartpRemoveOk: dwGroupId=" + dwGroupId + " Entry is null");
            return;
        }

        String groupName = info.getName();

        logger.debug("onGroupChatPartpRemoveOk: groupName = " + groupName);

        Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
        while (it.hasNext()) {
            it.next();
        }
    }

    /**
     * Remove group chat member failed.
     */
    @Override
    public void onGroupChatPartpRemoveFailed(long dwGroupId, long dwCookie, String pcUri,
            long dwStatCode) {
        logger
                .debug("onGroupChatPartpRemoveFailed: dwGroupId = " + dwGroupId + " pcUri = "
                        + pcUri + " dwStatCode = " + dwStatCode);
        ChatGroupEntry info = mGroupSessionMap.get(Long.valueOf(dwGroupId));
        if (info == null) {
            logger.debug("onGroupChatPartpRemoveFailed: dwGroupId=" + dwGroupId + " Entry is null");
            return;
        }

        String groupName = info.getName();
        logger.debug("onGroupChatPartpRemoveFailed: groupName = " + groupName);
      
            Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
            while (it.hasNext()) {
                it.next().onChatGroupMemberDeleted(groupName, pcUri, false);
            }
            
    }

    /**
     * Group member enter.
     */
    @Override
    public void onGroupChatPartpEnter(long dwGroupId, long dwCookie, String pcName, String pcNum) {

        logger.debug("onGroupChatPartpEnter: dwGroupId = " + dwGroupId);

    }

    /**
     * Group member leave.
     */
    @Override
    public void onGroupChatPartpLeave(long dwGroupId, long dwCookie, String pcName, String pcNum) {
        logger.debug("onGroupChatPartpLeave: dwGroupId = " + dwGroupId);
    }

    // send group message OK.
    @Override
    public void onGroupChatSendMsgOk(long dwMsgId) {

        // Dropping the message from the resend list stops any later retry of a message that
        // already went out.
        GroupMessageEntry groupMessage = GroupMessageTable.getGroupMessageByMsgId(mContext, dwMsgId);
        if (groupMessage != null) {
            if (mResendManager != null) {
                ResendManager.removeFromResendList(groupMessage.getGlobalMsgId());
            }
        }

        MessageTable.getInstance().markGroupMessageStatus(dwMsgId, 1);
        broadCastMessageStatusChangeEvent(dwMsgId, 2);

        Message msg = MessageTable.getInstance().getMessageByMessageId(dwMsgId, 2);
        MessagingApi.ananlysis(msg);
    }

    // send group message failed.
    @Override
    public void onGroupChatSendMsgFailed(long dwMsgId) {

        logger.debug("onGroupChatSendMsgFailed: dwMsgId = " + dwMsgId);
        logger.debug("sa_ImSendGroupMsgFailed: msgId = " + dwMsgId);

        GroupMessageEntry groupMessage = GroupMessageTable.getGroupMessageByMsgId(mContext, dwMsgId);
        if (groupMessage == null) {
            logger.error("onGroupChatSendMsgFailed: groupMessage is null");
            return;
        }

        long threadId = groupMessage.getThreadId();
        logger.debug("onGroupChatSendMsgFailed: threadId = " + threadId);

        // A failed send is retried only when no GroupMessageList exists for its thread.
        GroupMessageList list = mGroupMessageList.get(Long.valueOf(threadId));
        if (list == null) {

            if (mResendManager != null) {
                // If a retry is queued the message keeps its current status; it is marked failed
                // only when no retry is accepted.
                if (ResendManager.retrySend(groupMessage.getGlobalMsgId(), 1, 2)) {
                    return;
                }
            }

        } else {
            logger.debug("mGroupMessageList not null,no try reSend text or location");
        }

        // save to db
        MessageTable.getInstance().markGroupMessageStatus(dwMsgId, 4);
        // broad status.
        broadCastMessageStatusChangeEvent(dwMsgId, 2);

        Message msg = MessageTable.getInstance().getMessageByMessageId(dwMsgId, 2);
        MessagingApi.ananlysis(msg);

    }

    // group chat ft http message notify event
    @Override
    public void onGroupChatSendFtHttpMsg(long dwShareId, String pcGlobalGrpId,
            String pcGlobalMsgId, String pcMsg) {

        logger.debug("onGroupChatSendFtHttpMsg pcGlobalGrpId = " + pcGlobalGrpId
                + " pcGlobalMsgId = " + pcGlobalMsgId + " dwShareId = " + dwShareId);
        // Falls back to the share id when no file transfer entry matches. When one matches, the
        // global message id is saved against that entry's message id.
        long dwMsgId = dwShareId;

        FileTransferEntry fileEntry = MessageTable.getInstance().getFileTransferEntryByTransferId(dwShareId);
        if (fileEntry != null) {
            dwMsgId = fileEntry.getMessageID();
            saveGroupGlobalMsgId(dwMsgId, pcGlobalMsgId);
        }

        logger.debug("onGroupChatSendFtHttpMsg dwMsgId = " + dwMsgId);

        ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
        if (entry == null) {
            logger.error("onGroupChatSendFtHttpMsg getChatGroupEntryGlobalGroupId [id: " + pcGlobalGrpId + "] failed.");
            return;
        }
        sendGroupTextMessageByEntry(entry, dwShareId, pcMsg, pcGlobalMsgId, 0);
    }

    // query group chat thread id by dwGroupId
    @Override
    public long queryGroupChatThreadId(long dwGroupId) {

        ChatGroupEntry info = mGroupSessionMap.get(Long.valueOf(dwGroupId));
        if (info == null) {
            // Zero means the group is not known to this manager.
            return 0;
        } else {
            return info.getThreadId();
        }
    }

    
    /**
     * Add a partpLst's members to group.
     * @param entry {@link ChatGroupEntry} new group entry.
     * @param partpLstId {@link long} partpLst id.
     * @param status {@link int} status of this action.
     * @param bWithInvite {@link boolean} whether to add an invite message instead of a member enter message.
     * @return {@link boolean} add members result. true means success, false means failure.
     */
    private boolean addGroupPartpLstMember(ChatGroupEntry entry, long partpLstId, int status, boolean bWithInvite) {
        // An empty or missing list adds nothing and returns false; onGroupChatInvited relies on
        // this to write an invite message instead.
        int lstSize = SciPartp.lstGetSize(partpLstId);
        if (lstSize <= 0) {
            return false;
        }

        long threadId = entry.getThreadId();
        
        String groupName = entry.getName();
        // System messages for the group currently shown are stored as read.
        boolean read = isActiveGroup(groupName);
        
        // A null owner address becomes empty, so the own-address comparison below still runs for
        // every participant.
        String myAddress = entry.getOwnerAddr();
        if (myAddress == null) {
            myAddress = "";
        }

        String memberAddress = "";
        // Reused for each participant; slot 1 holds the URI and slot 3 a role that must parse as a
        // decimal integer, or parseInt throws NumberFormatException.
        String[] sA = new String[4];
        
        for (int index = 0; index < lstSize; ++index) {
            SciPartp.lstGetPartp(partpLstId, index, sA);
            String ursenum = SciCfg.getUriUserPart(sA[1]);
            int partpRole = ChatMemberTable.convertMTCPartpRoleToSAPartpRole(Integer.parseInt(sA[3]));

            // The owner is skipped, so they are neither stored as a member nor named in the system
            // message.
            if (!SysApi.PhoneUtils.compareUri(myAddress,ursenum)) {
                // Builds a comma list, e.g. "111" then "111,222".
                if ("".equals(memberAddress)) {
                    memberAddress = ursenum;
                } else {
                    memberAddress = memberAddress + "," + ursenum;
                }
                MessageTable.getInstance().addGroupChatMember(threadId, null, ursenum, status, partpRole);
                
            }
        }

        // New-group mode writes an enter message only when another member exists and never writes
        // an invite.
        if(bNewGroup) {
            if(!"".equals(memberAddress)) {
                MessageTable.getInstance().addMemberEnterTextGroupMessage(threadId,memberAddress,read);
            }
        }else {
            if (!"".equals(memberAddress)) {
                
                if(bWithInvite) {
                    MessageTable.getInstance().addGroupInviteTextGroupMessage(threadId, memberAddress,read);
                }else {
                    MessageTable.getInstance().addMemberEnterTextGroupMessage(threadId, memberAddress,read);
                }

                logger.debug("addGroupPartpLstMember groupname" + groupName+" enter member:"+memberAddress);
            } else {
                
                // With only the owner in the list, an invite message with an empty member string
                // may still be written.
                if(bWithInvite) {
                    MessageTable.getInstance().addGroupInviteTextGroupMessage(threadId, "",read);                    
                }
                logger.debug("addGroupPartpLstMember groupname" + groupName+" no member");
                
            }            
        }
        // True whenever the list had entries, even if only the owner was in it.
        return true;
    }
}
