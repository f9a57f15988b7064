package com.huawei.rcs.message;
import android.content.Intent;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChatManager implements ChatFeatureEventListener {
    private final String TAG = "IM_" + getClass().getSimpleName();
    private Logger logger = Logger.getLogger(TAG);
    /**
     * Keyed by sc group id. A session counts as live only when the stored entry's thread id also
     * matches the group's thread id, so every lookup below checks both.
     */
    HashMap<Long, ChatGroupEntry> mGroupSessionMap = new HashMap<Long, ChatGroupEntry>();
    private NodeSciAdapter mMessagingProcesser = null;
    private static ResendManager mResendManager = null;
    private String mActiveGroupName = null;
    private boolean bNewGroup = true;
    private String DM_IM_CONFFACTORYURI;
    private String DM_IM_AS_URI;

    /**
     * Marks the message read locally whenever network and IMS are up, even when no display
     * notification is sent afterwards.
     */
    protected void sendDisplayIndicator(String sendAddr, long receiveMessageId, boolean isNeedSend) {
        if(getNetAndImsStatus()){
            MessageTable.getInstance().markIncomingTextMessageAsRead(receiveMessageId);
            boolean result = MessageTable.getInstance().markSmsExtMessageAsRead(receiveMessageId);
            if(logger.isActivated()) logger.debug("sendDisplayIndicator id = " + receiveMessageId+", read=YES, result=" + result+",isNeedSend:"+isNeedSend);
            if(MessagingApi.getAllowSendDisplayStatus() && isNeedSend){
                String globalMsgId = MessageTable.getInstance().queryGlobalMsgId(receiveMessageId);
                // Without a global message id there is nothing to acknowledge, so no indicator
                // goes out; the local read mark above still stands.
                if (!TextUtils.isEmpty(globalMsgId)) {
                    String globalDateTime = MessageTable.queryGlobalDateTime(receiveMessageId);
                    String instanceId = MessageTable.queryInstaneId(receiveMessageId);
                    Message msg = MessageTable.queryGroupMessageExtParambyMsgId(receiveMessageId);
                	long threadId = MessageTable.getConversationIdByAddress(sendAddr);
                	String convId = MessageTable.getInstance().getChatConversationIdByThreadId(threadId);
                    String contributionId = msg != null? msg.getContributionId():null;
                    if(logger.isActivated()) logger.debug("sendDisplayIndicator contributionId = " + contributionId);
                    
                    // Messages with no stored contribution id get a freshly generated one, so the
                    // indicator always carries a non-empty value.
                    if (TextUtils.isEmpty(contributionId)) {
                        contributionId = SciIm.imGenerateGlobalGrpId();
                    }
                    
                    if(logger.isActivated()) logger.debug("sendDisplayIndicator globalMsgId=" + globalMsgId + ", globalDateTime = "
                            + globalDateTime+"convId = " + convId + " contributionId = " + contributionId);
                   	mMessagingProcesser.sendDisplayIndicator(receiveMessageId, sendAddr, globalMsgId, globalDateTime,
                        		instanceId, convId,contributionId);
                }
            }
        }     
    }
    /**
     * Returns 0 when the thread has no group entry, and -1 when the database is not in use. With
     * no intent, the service kind defaults to 0 and the referenced message id to -1.
     */
    protected long sendMassTextMsg(long threadId, List<String> pcMemberList, String text, Intent intent) {
        long msg_id = -1;
        String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
        String As_Uri = SciCfg.getDmParam(DM_IM_AS_URI);
        int serviceKind = 0;
        long msgId = -1;
        if(intent != null){
            serviceKind = intent.getIntExtra("serviceKind", 0);
            msgId = intent.getLongExtra("messageId", -1);
        }

        // An empty or missing device-management AS URI falls back to the fixed default URI.
        if (As_Uri == null || As_Uri.equals("")) {
            As_Uri = "sip:messaging.operator.example";
        }

        ChatGroupEntry entry =  MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);
        if (entry == null) {
            msg_id = 0;
        } else {
            String conversationId = entry.getConversationId();
            LogApi.d(TAG, "sendMassTextMsg conversationId: "+conversationId);
            // Entries without a conversation id get a generated one for this send only; it is not
            // written back to the entry.
            if (TextUtils.isEmpty(conversationId)) {
                conversationId = SciIm.imGenerateGlobalGrpId();
            }
            String contributionId = SciIm.imGenerateGlobalGrpId();
            // msg_id stays -1 when the database is not in use, and that value is still passed to
            // the send call below.
            if (Messaging.getSupDb()) {
                msg_id = MessageTable.getInstance().addTextMassMessage(threadId, text, strGlobalMsgId,
                        0, contributionId, null, null, msgId, serviceKind);
            }
            if(getNetAndImsStatus()){
                mMessagingProcesser.sendMassTextMessage(msg_id, As_Uri, pcMemberList, text,
                		strGlobalMsgId, conversationId, contributionId, null, null, serviceKind);
            }
        }
        return msg_id;
    }
    /**
     * Reuses the original msgId and global message id rather than creating new ones. Conversation
     * and contribution ids are sent as null.
     */
    protected long resendMassTextMsg(long threadId, long msgId, String strGlobalMsgId, List<String> pcMemberList, String text) {
        String As_Uri = SciCfg.getDmParam(DM_IM_AS_URI);
        if (As_Uri == null || As_Uri.equals("")) {
            As_Uri = "sip:messaging.operator.example";    
        }      
        // The stored status is reset and the status-change broadcast goes out before the send, so
        // the UI reflects the retry even when the network is down.
        MessageTable.getInstance().markGroupMessageStatus(msgId, 0);
        broadCastMessageStatusChangeEvent(msgId, 3);

        // The resend manager is static and may not be set; the retry entry is keyed by the global
        // message id.
        if(null != mResendManager) {
            mResendManager.addToResendList(strGlobalMsgId, 1, 3);
        }
        int serviceKind = MessageTable.getInstance().getGroupServiceKind(msgId);
        logger.debug(" resendMassTextMessage get serviceKind:"+serviceKind);
        if(getNetAndImsStatus()){
            mMessagingProcesser.sendMassTextMessage(msgId, As_Uri, pcMemberList, text, strGlobalMsgId, null, null, null, null, serviceKind);
        }
        return msgId;
    }
    public void sendComposingStatus(String recipient) {
    	mMessagingProcesser.sendComposingStatus(recipient);
    }
    
    public void sendGroupComposingStatus(String groupName) {
    	ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
    	if (info == null) {
    	    logger.debug(" sendGroupComposingStatus fail to  groupName:" + groupName);
    	    return;
    	}
    	if(getNetAndImsStatus()){
            mMessagingProcesser.sendGroupComposingStatus(info.getGlobalGroupId());
        }
    }

/**
 * Returns the generated group name, or null when the thread id cannot be stored for the new entry.
 */
public String initiateGroupChat(String subject, List<ChatMemberEntry> members) {
        String groupName = MessageTable.getInstance().generateGroupName();
        long currentDatetime = System.currentTimeMillis();
        String conversationId = SciIm.imGenerateGlobalGrpId();
        String contributionId = SciIm.imGenerateGlobalGrpId();
        long entryId = MessageTable.getInstance().addOutgoingChatGroupEntry(0, groupName, subject,
                currentDatetime, conversationId, contributionId, null);

        // The group's thread id is set to its own entry row id.
        long thread_id = entryId;
        boolean result = MessageTable.getInstance().resetGroupThreadId(entryId, thread_id);
        if (!result) {
            logger.debug(" initiateGroupChat fail to set threadid:" + thread_id);
            groupName = null;
        } else {
            String[] membersArray = new String[members.size()];
            String memberAddress = "";
            int index = 0;
            Iterator<ChatMemberEntry> iterator = members.iterator();
            while (iterator.hasNext()) {
                ChatMemberEntry info = iterator.next();
                // Builds a comma-separated list of member URIs, for example "a,b,c", for the log
                // and the invite message. membersArray holds the same URIs in order.
                if (0 == index) {
                    memberAddress = info.getRcsUri();
                } else {
                    memberAddress += ("," + info.getRcsUri());
                }
                membersArray[index++] = info.getRcsUri();
                if(bNewGroup) {
                    MessageTable.getInstance().addGroupChatMember(thread_id, null, info.getRcsUri(),
                                    0, 0);
                }
            }
            String globalGrpId = null;
            // Order matters here. Members, the global group id and the ready status are stored
            // before the create request, so a later retry through the recreate list finds a
            // complete entry.
            if(bNewGroup) {
                globalGrpId = SciIm.imGenerateGlobalGrpId(); 
                MessageTable.getInstance().saveGroupGlobalGroupId(
                        thread_id, globalGrpId, null);
                MessageTable.getInstance().markChatGroupStatusAsReady(thread_id);
                MessageTable.getInstance().addClearMarkTextGroupMessage(thread_id, System.currentTimeMillis());
                if(getNetAndImsStatus()){
                    // The group is queued for recreation even when offline, because the entry is
                    // re-read and added to the recreate list whatever the network state.
                    mMessagingProcesser.reCreateGroup(thread_id, subject, globalGrpId, null, membersArray, conversationId, contributionId);
                }
                ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryByThreadId(thread_id);
                if(entry != null){
                   // the creator of the group is its chairman
                   MessageTable.getInstance().updateChatGroupChairMan(entry.getThreadId(), entry.getOwnerAddr());
                   mResendManager.addToReCreateGroupList(thread_id, entry);
                }
            } else {
                MessageTable.getInstance().addMemberInviteTextGroupMessage(
                        thread_id, memberAddress);
                if(getNetAndImsStatus()){
                  mMessagingProcesser.createGroup(thread_id, subject, membersArray);
                }
                ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryByThreadId(thread_id);
                if(entry != null)
                       mResendManager.addToReCreateGroupList(thread_id, entry);
            }
            logger.debug("initiateGroupChat groupname" + groupName + " threadid:"
                    + thread_id + " member = " + memberAddress + " globalGrpId = "+ globalGrpId);
        }
        return groupName;
    }

    /**
     * Returns null for a missing group, for status 3 or 6, or when there is no global group id.
     * Otherwise it returns the group name, and rejoins only when no live session exists.
     */
    public String retrieveGroupChat(String groupName) {
        ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (entry == null) {
            groupName = null;
        } else {
            if ((3 == entry.getStatus()) || (6 == entry.getStatus()) ) {
               groupName = null;
			} else {
			    String globalId = entry.getGlobalGroupId();
			    if (globalId != null && !"".equals(globalId)) {
                    long scGroupId = entry.getScGroupId();
                    ChatGroupEntry exsitgroup = mGroupSessionMap.get(scGroupId);
                    // A live session for this thread means nothing needs to be done, and the name
                    // is returned unchanged.
                    if (exsitgroup == null || exsitgroup.getThreadId() != entry.getThreadId()) {
                    	groupName = retrieveGroupChatByEntry(entry,null);
                    }
                } else {
                    groupName = null;
                }
			}
        }
        return groupName;
    }
    /**
     * Returns the group name when a recreate request was queued, and null when the entry is null
     * or has no chat URI in the non-new-group mode.
     */
    private String retrieveGroupChatByEntry(ChatGroupEntry entry,
            String[] addMemArray) {
        String groupName = null;
        if (entry == null) {
            groupName = null;
        } else {
            groupName = entry.getName();
            long thread_id = entry.getThreadId();
            // Uses the local subject when the table has no server subject for this thread.
            String serverSubject = ((null == MessageTable.getInstance()
                    .getServerSubjectByThreadId(thread_id)) ? entry.getSubject()
                    : entry.getServerSubject());
            String chatUri = entry.getChatUri();
            String globalId = entry.getGlobalGroupId();
            String contributionId = entry.getContributionId();
            String conversationId = entry.getConversationId();
            // Without a chat URI in this mode the group cannot be rejoined, so pending outgoing
            // messages are failed and removed from the resend list.
            if (!bNewGroup && (TextUtils.isEmpty(chatUri))) {
                MessageTable.getInstance().markAllSendingGroupMessageStatusAsFailed(thread_id);
                removeGroupMessageList(thread_id);
                logger.debug("retrieveGroupChat failed groupname:" + groupName
                        + " no chatUri:" + chatUri);
                groupName = null;
            } else {
                logger.debug("retrieveGroupChat conversationId:" + conversationId
                        + " contributionId:" + contributionId);
                List<ChatMemberEntry> list = MessageTable.getInstance()
                        .getGroupMemberListByThreadId(thread_id, 0);
                // With no stored members, the member array passed by the caller is used. From
                // retrieveGroupChat that array is null.
                if (1 > list.size()) {
                    if(getNetAndImsStatus()){
                        String contId = SciIm.imGenerateGlobalGrpId();
                        boolean bDefaultUri = isDefaultGroupChatUri(entry
                                .getChatUri());
                        // The full recreate with members is used when rejoin-with-recipient-list
                        // is set, or when the chat URI is the conference factory URI. Otherwise
                        // the X variant is sent with no member list.
                        if (getGroupRejoinWithRecipientList() || bDefaultUri) {
                        	mMessagingProcesser.reCreateGroup(thread_id, serverSubject, globalId,
                                    chatUri, addMemArray, conversationId, contId);
                        } else {
                        	mMessagingProcesser.reCreateGroupX(thread_id, serverSubject, globalId,
                                    chatUri, null, conversationId, contId);
                        }
                    }
                    logger.debug("retrieveGroupChat groupname:" + groupName
                            + " threadid:" + thread_id + " no member");
                    mResendManager.addToReCreateGroupList(thread_id, entry);
                } else {
                    String[] membersArray = new String[list.size()];
                    String memberAddress = "";
                    int index = 0;
                    Iterator<ChatMemberEntry> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ChatMemberEntry info = iterator.next();
                        if (0 == index) {
                            memberAddress = info.getRcsUri();
                        } else {
                            memberAddress += ("," + info.getRcsUri());
                        }
                        membersArray[index++] = info.getRcsUri();
                        logger.debug("retrieveGroupChat member.getRcsUri():"
                                + info.getRcsUri());
                    }
                    logger.debug("retrieveGroupChat index:" + index
                            + " globalGroupId = " + globalId + " chatUri = "
                            + chatUri);

                    logger.debug("sa_createGroup: pcGlobalGrpId = " + globalId
                            + " serverSubject = " + serverSubject
                            + " pcChatUri = " + chatUri + " thread_id = "
                            + thread_id + " member:" + memberAddress);
                    if(getNetAndImsStatus()){
                        // Each attempt uses a fresh contribution id but keeps the stored
                        // conversation id.
                        String contId = SciIm.imGenerateGlobalGrpId();
                        logger.debug("retrieveGroupChat conversationId:" + conversationId
                                + " contId:" + contId);
                        boolean bDefaultUri = isDefaultGroupChatUri(entry
                                .getChatUri());
                        if (getGroupRejoinWithRecipientList() || bDefaultUri) {
                        	mMessagingProcesser.reCreateGroup(thread_id, serverSubject, globalId,
                                    chatUri, membersArray, conversationId, contId);
                        } else {
                        	mMessagingProcesser.reCreateGroupX(thread_id, serverSubject, globalId,
                                    chatUri, null, conversationId, contId);
                        }
                    }
                    mResendManager.addToReCreateGroupList(thread_id, entry);
                    logger.debug("retrieveGroupChat groupname:" + groupName + " threadid:"
                            + thread_id + " member:" + memberAddress);
                }
            }
        }
        return groupName;
    }
    /**
     * False whenever the device-management conference factory URI is empty. The comparison ignores
     * case.
     */
    private boolean isDefaultGroupChatUri(String chatUri) {
        boolean bDefaultUri = false;
        String defaultUri = SciCfg.getDmParam(DM_IM_CONFFACTORYURI);
        if (!TextUtils.isEmpty(defaultUri)) {
            bDefaultUri = defaultUri.equalsIgnoreCase(chatUri);
        }
        logger.debug("isDefaultGroupChatUri defaultUri:" + defaultUri + " bDefaultUri:" + bDefaultUri
                            + " chatUri = "+ chatUri);
        return bDefaultUri;
    }
    public void registerActiveGroup(String groupName) {
        mActiveGroupName = groupName;
    }

    /**
     * Clears the active group whatever name is passed.
     */
    public void removeActiveGroup(String groupName) {
        mActiveGroupName  = null;
    }

    private boolean isActiveGroup(String groupName) {
        boolean isActive = false;
        if (mActiveGroupName != null) {
            isActive = mActiveGroupName.equals(groupName);
        }
        return isActive;
    }
    /**
     * Statuses 0 to 2 map to 1 when a session is live, to 2 when the group has a global id and can
     * be rejoined, and to 4 otherwise. Statuses 3, 4 and 6 pass through unchanged. A null entry or
     * any other status gives 0.
     */
    public int getGroupChatStateByGroupEntry(ChatGroupEntry info) {
        int state = 0;
        if (info == null) {
            state = 0;
        } else {
            switch (info.getStatus()) {
            case 0:
            case 1:
            case 2:
            {
                long scGroupId = info.getScGroupId();
                ChatGroupEntry exsitgroup = mGroupSessionMap.get(scGroupId);
                if (exsitgroup != null && exsitgroup.getThreadId() == info.getThreadId()) {
                    state = 1;
                } else {
                    String globalId = info.getGlobalGroupId();
                    if (globalId != null && !"".equals(globalId)) {
                        state = 2;
                    } else {
                        state =  4;
                    }
                }
            }
                break;
            case 3:
                state =  3;
                break;
            case 4:
                state =  4;
                break;
            case 6:
                state =  6;
                break;

            default:
                break;
            }
        }
        return state;
    }
    /**
     * A group counts as permanent exactly when it has a non-empty global group id.
     */
    public boolean isPremanentGroup(String groupName){
        boolean isPremanent =false;
        ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (info != null) {
            String globalId = info.getGlobalGroupId();
            if (globalId != null && !"".equals(globalId)) {
                isPremanent =true;
            }
        }
        return isPremanent;
    }
     public void leaveGroupChat(String groupName) {

        ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (info == null) {
            return ;
        } else {
            long thread_id = info.getThreadId();
            long scGroupId = info.getScGroupId();
            ChatGroupEntry exsitgroup = mGroupSessionMap.get(scGroupId);
            // The session is dropped from the map even when offline, so no session entry remains
            // after leaving.
            if (exsitgroup != null && exsitgroup.getThreadId() == info.getThreadId()) {
            	if(getNetAndImsStatus()){
                    mMessagingProcesser.destroyGroup(thread_id, scGroupId, info.getConversationId());
                }
                mGroupSessionMap.remove(scGroupId);
            }
            // This fails every sending message in the resend manager, not only this group's.
            MessageTable.getInstance().markAllSendingGroupMessageStatusAsFailed(thread_id);
            ResendManager.markAllSendingMessageAsFailed();
            removeGroupMessageList(thread_id);
            // Only non-permanent groups that are not already in status 3 are ended here. The end
            // notice is marked read if the group is currently open.
            if (info.getStatus() != 3) {
                String globalId = info.getGlobalGroupId();
                if (globalId == null || "".equals(globalId)) {
                    boolean read = isActiveGroup(groupName);
                    MessageTable.getInstance().markChatGroupStatusAsEnd(thread_id);
                    MessageTable.getInstance().addGroupEndTextGroupMessage(thread_id, read);
                }
            }
        }

     }
     
     /**
      * bClearData deletes all of the group's data. Otherwise, pending messages are failed and an
      * end notice is added. bDismiss dismisses the live session instead of exiting it.
      */
     public void exitGroupChat(String groupName, boolean bClearData, boolean bDismiss) {

        ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (info == null) {
            return ;
        } else {
            long threadId = info.getThreadId();
            long scGroupId = info.getScGroupId();
            String globalId = info.getGlobalGroupId();
            ChatGroupEntry exsitgroup = mGroupSessionMap.get(scGroupId);

            logger.debug("sa_exitGroup threadId = " + threadId
                    + " groupId = " + scGroupId + " topic = "
                    + info.getSubject() + " globalGroupId = " + globalId
                    + " exsitgroup = " + exsitgroup + " bClearData = " + bClearData);

            if (bClearData) {
                MessageTable.getInstance().deleteGroupChatAllByThreadId(threadId);
            } else {
                MessageTable.getInstance().markAllSendingGroupMessageStatusAsFailed(threadId);
                MessageTable.getInstance().addGroupEndTextGroupMessage(threadId, true);
                ResendManager.markAllSendingMessageAsFailed();
            }
            if (info.getIsSavedToContact() == 1) {
                Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent();
            }
            removeGroupMessageList(threadId);
            // Signalling happens only when the idle-exit BYE setting is on or a session entry
            // exists. Otherwise the group is only moved to status 6, which the log calls
            // STATUS_DUMMY_END.
            if (getIdleExitGrpSendBye() || exsitgroup != null) {
                if (info.getStatus() != 3) {
                    MessageTable.getInstance().markChatGroupStatusAsEnd(threadId);
                }
                if (bDismiss) {
                    if (exsitgroup != null && exsitgroup.getThreadId() == info.getThreadId()) {
                        if(getNetAndImsStatus()){
                            mMessagingProcesser.dismissGroup(threadId, scGroupId, info.getConversationId());
                        }
                        mGroupSessionMap.remove(scGroupId);
                    }
                } else {
                    // Permanent groups are exited by global id and chat URI, without needing a
                    // live session. Non-permanent groups can only be exited through a live
                    // session.
                    if (!TextUtils.isEmpty(globalId)) {
                        if(getNetAndImsStatus()){
                            logger.debug("exitGroupChat getServerSubject = "+ info.getServerSubject());
                            // Prefers the server subject, and falls back to the local subject when
                            // none is stored.
                            if(info.getServerSubject() == null){
                                mMessagingProcesser.exitPremanentGroup(threadId,
                                        info.getSubject(), globalId, info.getChatUri(),
                                        info.getConversationId());
                            }else{
                                mMessagingProcesser.exitPremanentGroup(threadId,
                                        info.getServerSubject(), globalId, info.getChatUri(),
                                        info.getConversationId());
                            }

                        }
                    } else {
                        if (exsitgroup != null && exsitgroup.getThreadId() == info.getThreadId()) {
                            if(getNetAndImsStatus()){
                                mMessagingProcesser.exitGroup(threadId, scGroupId, info.getConversationId());
                            }
                            mGroupSessionMap.remove(scGroupId);
                        }
                    }
                }
            } else {
               if (info.getStatus() != 6) {
                   MessageTable.getInstance().updateChatGroupStatus(threadId, 6);
               }
               logger.debug("sa_exitGroup STATUS_DUMMY_END getStatus = " + info.getStatus());
            }
        }
    }

     /**
      * Tears down a live session before the rows are deleted; a missing entry is ignored.
      */
     public void deleteGroupChat(long threadId) {

         ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);
         if (info == null) {
             return ;
         } else {
             long scGroupId = info.getScGroupId();
             ChatGroupEntry exsitgroup = mGroupSessionMap.get(scGroupId);
             if (exsitgroup != null && exsitgroup.getThreadId() == info.getThreadId()) {
                 if(getNetAndImsStatus()){
                     mMessagingProcesser.destroyGroup(threadId, scGroupId,  info.getConversationId());
                 }
                 mGroupSessionMap.remove(scGroupId);
             }
             MessageTable.getInstance().deleteGroupChatAllByThreadId(threadId);
             removeGroupMessageList(threadId);
         }
     }

}
