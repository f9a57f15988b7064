package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciPartp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatManager implements ChatFeatureEventListener {

    /**
     * The runtime class name is used, so a subclass logs under its own tag.
     */
    private final String TAG = "IM_" + getClass().getSimpleName();

    private Logger logger = Logger.getLogger(TAG);

    /**
     * Application context.
     */
    private Context mContext;

    /**
     * Maps SC group session ids to the group entries of live sessions.
     */
    HashMap<Long, ChatGroupEntry> mGroupSessionMap = new HashMap<Long, ChatGroupEntry>();

    private NodeSciAdapter mMessagingProcesser = null;

    private boolean bIdleExitGrpSendBye = true;
    private boolean bSuptPrvImExt = false;
    private boolean bWithRecipientList = true;
    private boolean bChairmanChangeSaveDB = false;

    /**
     * Pending invites are parked here until the user answers. Single-chat invites are keyed by the
     * number that getOnlyUri returns, and group invites by the global group id. Accept, decline
     * and reject remove the entries they read, so each invite can be answered only once, even when
     * nothing is sent.
     */
    private HashMap<String, Long> mChatSCSessId = new HashMap<String, Long>();
    private HashMap<String, String> mChatSCName = new HashMap<String, String>();
    private HashMap<String, String> mChatUri = new HashMap<String, String>();
    private HashMap<String, Long> mChatSCPartListId = new HashMap<String, Long>();
    private HashMap<String, String> mChatConversationId = new HashMap<String, String>();

    private String DM_IM_CONFFACTORYURI;

    private String[] groupMembersArray;

    private void broadcastIncomingFileMsgExt(String pcUri, long dwSessId) {
        LogApi.d(TAG, "broadcastIncomingFileMsgExt() msgId:" + dwSessId);
        FileMessageExt fielMsgExt = null;
        Intent intent = null;
        // The session id is used as the message id for the lookup. If no file message matches,
        // nothing is broadcast.
        fielMsgExt = MessageConversation.getFileMsgExtFromMsgId(dwSessId);
        if (null == fielMsgExt)
        {
            LogApi.e(TAG, "broadcastIncomingFileMsgExt fielMsgExt is null");
            return;
        }
        // This is a local broadcast, so only receivers inside this app get the message.
        intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", fielMsgExt);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void singleInviteAccept(String sAddress) {
        String sPhone = SysApi.PhoneUtils.getOnlyUri(sAddress);
        Long dwSessId = 0L;
        String pcName = null;
        String pcUri = null;

        if (mChatSCSessId != null && mChatSCSessId.containsKey(sPhone)) {
            dwSessId = mChatSCSessId.remove(sPhone);
        }
        if (mChatSCName != null && mChatSCName.containsKey(sPhone)) {
            pcName = mChatSCName.remove(sPhone);
        }
        if (mChatUri != null && mChatUri.containsKey(sPhone)) {
            pcUri = mChatUri.remove(sPhone);
        }
        logger.debug("singleInviteAccept pcUri:" + pcUri + " dwSessId = " + dwSessId);
        // The pending entry has already been consumed, so an invite that is not sent here cannot
        // be accepted later. A session id of 0 means no invite was pending.
        if (dwSessId > 0 && !TextUtils.isEmpty(pcUri) && getNetAndImsStatus()) {
            mMessagingProcesser.singleInviteAccept(dwSessId, pcUri, pcName);
        }
    }

    public void singleInviteDecline(String sAddress) {
        String sPhone  = SysApi.PhoneUtils.getOnlyUri(sAddress);
        Long dwSessId = 0L;
        String pcName = null;
        String pcUri = null;

        if (mChatSCSessId != null && mChatSCSessId.containsKey(sPhone)) {
            dwSessId = mChatSCSessId.remove(sPhone);
        }
        if (mChatSCName != null && mChatSCName.containsKey(sPhone)) {
            pcName = mChatSCName.remove(sPhone);
        }
        if (mChatUri != null && mChatUri.containsKey(sPhone)) {
            pcUri = mChatUri.remove(sPhone);
        }

        logger.debug("singleInviteDecline pcUri:" + pcUri + " dwSessId = " + dwSessId);
        if (dwSessId > 0 && !TextUtils.isEmpty(pcUri)) {
            logger.debug("singleInviteDecline 00 mChatUri:" + mChatUri + " dwSessId = " + dwSessId);
            if (getNetAndImsStatus()) {
                mMessagingProcesser.singleInviteDecline(dwSessId, pcUri, pcName);
            }
        }
    }


    public void groupInviteAccept(String pcGlobalGrpId) {
        Long dwSessId = 0L;
        Long dwPartpLstId = 0L;
        String pcChatUri = null;
        String convId = null;

        // A missing pending entry means the invite has already been answered or withdrawn. In that
        // case the group chat is reported as canceled instead of accepted.
        if (mChatSCSessId != null && mChatSCSessId.containsKey(pcGlobalGrpId)) {
            dwSessId = mChatSCSessId.remove(pcGlobalGrpId);
            if (mChatSCPartListId != null &&mChatSCPartListId.containsKey(pcGlobalGrpId)) {
                dwPartpLstId = mChatSCPartListId.remove(pcGlobalGrpId);
            }
            if (mChatUri != null && mChatUri.containsKey(pcGlobalGrpId)) {
                pcChatUri = mChatUri.remove(pcGlobalGrpId);
            }
            if (mChatConversationId != null && mChatConversationId.containsKey(pcGlobalGrpId)) {
                convId = mChatConversationId.remove(pcGlobalGrpId);
            }
            logger.info("groupInviteAccept groupId:" + pcGlobalGrpId + " dwSessId = " + dwSessId
                    + " convId = " + convId);

            // Both ids must be positive. A missing participant list leaves dwPartpLstId at 0 and
            // aborts the accept, even though the session entry is already gone.
            if (dwSessId > 0 && dwPartpLstId > 0 && !TextUtils.isEmpty(pcGlobalGrpId)) {
                ChatGroupEntry globalEntry = MessageTable.getInstance()
                        .getChatGroupEntryGlobalGroupId(pcGlobalGrpId);

                logger.debug("groupInviteAccept pcGlobalGrpId:" + pcGlobalGrpId);
                // The local group is created on first acceptance and then read back. Everything
                // below works on the stored entry, not on the invite data.
                if (null == globalEntry) {
                    // No local group for this global group id yet, create one.
                    long thread_id = createGroup(dwSessId, dwPartpLstId, pcGlobalGrpId);
                    MessageTable.getInstance().addClearMarkTextGroupMessage(thread_id,
                            System.currentTimeMillis());
                }

                // This second lookup picks up the row that createGroup just inserted.
                globalEntry = MessageTable.getInstance()
                        .getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
                if (null == globalEntry) {
                    logger.debug("groupInviteAccept null == globalEntry error");
                } else {
                    String initor = "";
                    String initorTmp = "";
                    if (TextUtils.isEmpty(pcChatUri)) {
                        initor = "";
                    } else {
                        initor = SciCfg.getUriUserPart(pcChatUri);
                    }
                    if (globalEntry != null) {
                        HashMap<String, ChatMemberEntry> memberHash = MessageTable
                                .getInstance()
                                .getGroupMemberHashByThreadId(
                                        globalEntry.getThreadId());
                        initorTmp = SysApi.PhoneUtils.getOnlyUri(initor);
                        String owner = MessageTable.getInstance().getMyAddress();

                        // The inviter is added with role 0 when not yet a member, unless the
                        // inviter is us.
                        if (!memberHash.containsKey(initorTmp)
                                && !SciCfg.compareUri(owner, initor)) {
                            // the chairman is not exist, need add it to list.
                            logger.debug("groupInviteAccept scInvitor = " + pcChatUri
                                    + ",after adjust number = " + initor);
                            MessageTable
                                    .getInstance()
                                    .addGroupChatMember(globalEntry.getThreadId(), null, initor, 0, 0);
                        }
                    }
                    // This runs before the accept is sent, so the local member list already
                    // matches the invite's participant list. It also runs when there is no
                    // network.
                    compareGroupPartpLstMember(globalEntry, dwPartpLstId, initorTmp);

                    if (getNetAndImsStatus()) {
                        mMessagingProcesser.groupInviteAccept(dwSessId, dwPartpLstId,
                                pcGlobalGrpId, convId);
                    }
                }
            } else {
                logger.info("groupInviteAccept return,abort accept");
            }
        } else {
            logger.debug("groupInviteAccept not containsKey groupId:" + pcGlobalGrpId);
            if (!TextUtils.isEmpty(pcGlobalGrpId)) {
                onGroupChatCanceled(pcGlobalGrpId);
            }
        }
    }

    public void groupInviteReject(String pcGlobalGrpId, long dwReason) {
        Long dwSessId = 0L;
        Long dwPartpLstId = 0L;
        String convId = null;

        if (mChatSCSessId != null && mChatSCSessId.containsKey(pcGlobalGrpId)) {
            dwSessId = mChatSCSessId.remove(pcGlobalGrpId);
        }
        if (mChatSCPartListId != null && mChatSCPartListId.containsKey(pcGlobalGrpId)) {
            dwPartpLstId = mChatSCPartListId.remove(pcGlobalGrpId);
        }
        if (mChatConversationId != null && mChatConversationId.containsKey(pcGlobalGrpId)) {
            convId = mChatConversationId.remove(pcGlobalGrpId);
        }
        logger.debug("groupInviteReject groupId:" + pcGlobalGrpId + " dwSessId = "
                + dwSessId +"reason =" + dwReason + " convId = " + convId);

        // The stored ids are consumed even when this check fails, so a reject that cannot be sent
        // now cannot be retried.
        if (dwSessId > 0 && dwPartpLstId > 0 && !TextUtils.isEmpty(pcGlobalGrpId)
                && getNetAndImsStatus()) {
            mMessagingProcesser.groupInviteReject(dwSessId, dwPartpLstId, pcGlobalGrpId,
                    dwReason, convId);

        }
    }

    @Override
    public void onReceiveSingleInvite(long dwSessId, String pcUri, String pcName) {
        // The key is normalized here the same way accept and decline normalize it, so both sides
        // find the same entry. A repeated invite from the same number overwrites the earlier one.
        String sPhone = SysApi.PhoneUtils.getOnlyUri(pcUri);
        mChatSCSessId.put(sPhone, dwSessId);
        mChatSCName.put(sPhone, pcName);
        mChatUri.put(sPhone, pcUri);
    }

    @Override
    public void onReceiveGroupInvite(long dwSessId, long dwPartpLstId, String pcGlobalGrpId,
            String pcSubject, String pcUri, String convId) {
        logger.debug("onReceiveGroupInvite  sendBroadcast pcGlobalGrpId:" + pcGlobalGrpId + ", pcUri"
                + pcUri);
        // These entries are stored before the auto-reject check, so groupInviteReject can find and
        // consume them. mChatUri is stored only afterwards, so an auto-rejected invite leaves no
        // URI behind.
        mChatSCSessId.put(pcGlobalGrpId, dwSessId);
        mChatSCPartListId.put(pcGlobalGrpId, dwPartpLstId);
        mChatConversationId.put(pcGlobalGrpId, convId);

        // When leaving an idle group does not send BYE, an invite for a group in state 6 is
        // rejected at once with reason 1. The group is then marked ready, and no invite broadcast
        // is sent.
        if (!getIdleExitGrpSendBye()) {
            ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(
                    pcGlobalGrpId);
            if (getGroupChatStateByGroupEntry(info) == 6) {
                groupInviteReject(pcGlobalGrpId, 1L);
                MessageTable.getInstance().markChatGroupStatusAsReady(info.getThreadId());
                return;
            }
        }

        mChatUri.put(pcGlobalGrpId, pcUri);
        String pcContact = MessageUtil.getUriUserPart(pcUri);

        GroupConversation tmpConversation = new GroupConversation();
        tmpConversation.setGlobalGroupId(pcGlobalGrpId);
        tmpConversation.setServerSubject(pcSubject);
        tmpConversation.setSubject(pcSubject);
        tmpConversation.setChairMan(pcContact);
        tmpConversation.setTime(System.currentTimeMillis());

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_INVITE");
        intent.putExtra("conversion", tmpConversation);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onGroupChatNotFound(long dwGroupId, long dwCookie, String pcGlobalGrpId,
            String pcConversationId) {
        LogApi.d(TAG, "onGroupChatNotFound: dwGroupId = " + dwGroupId
                + " pcGlobalGrpId = " + pcGlobalGrpId);
        // The group is looked up first by the SC group id of a live session, then by global group
        // id, then by conversation id. The first match is recreated.
        ChatGroupEntry entry = mGroupSessionMap.get(dwGroupId);
        if (null == entry && !TextUtils.isEmpty(pcGlobalGrpId)) {
            entry = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
        }

        if (null == entry && !TextUtils.isEmpty(pcConversationId)) {
            entry = MessageTable.getInstance().getChatGroupEntryConversationId(pcConversationId);
        }

        if (null == entry) {
            LogApi.d(TAG, "onGroupChatNotFound: dwGroupId=" + dwGroupId + " Entry is null");
        } else {
            long threadId = entry.getThreadId();
            LogApi.d(TAG, "onGroupChatNotFound threadId = " + threadId);
            onGroupReCreate(threadId, true);
        }
    }

    /**
     * Creates a local group entry for an incoming group invite.
     *
     * @param dwSessId
     *        Sess id for the invite message
     * @param dwPartpLstId
     *        participant list id for the invite message
     * @param pcGlobalGrpId
     *        pcGlobalGrpId for the invite message
     * @return The thread Id of the created group
     */
    private long createGroup(long dwSessId, long dwPartpLstId, String pcGlobalGrpId) {
        String groupName = MessageTable.getInstance().generateGroupName();
        // Contribution and conversation ids are generated separately, so they differ. The server's
        // global group id is kept as given.
        String contributionId = SciIm.imGenerateGlobalGrpId();
        String conversationId = SciIm.imGenerateGlobalGrpId();

        long entryId = MessageTable.getInstance().addIncomingChatGroupEntry(0L, dwSessId,
                groupName, pcGlobalGrpId,
                "", "", System.currentTimeMillis(),
                conversationId, contributionId, null);

        // The thread id is set equal to the new entry id. If resetting it fails, this is only
        // logged, and the id is still returned and used as the thread id.
        long thread_id = entryId;
        if (!MessageTable.getInstance().resetGroupThreadId(entryId, thread_id)) {
            LogApi.d(TAG, " createGroupInvite fail hreadid:" + thread_id);
        } else {
            LogApi.d(TAG, "createGroup thread_id:" + thread_id);
        }
        return thread_id;
    }

    /**
     * Re-creates the group of the given thread if the current user owns it.
     *
     * @param threadId
     *        thread id of the group
     * @param bIsNotFound
     *        if the group is not found in server, then should try change group chat URI.
     */
    private void onGroupReCreate(long threadId, boolean bIsNotFound) {
        ChatGroupEntry groupentry = MessageTable.getInstance().getChatGroupEntryByThreadId(
                threadId);
        if (null != groupentry) {
            String curUser = MessageTable.getInstance().getMyAddress();
            LogApi.d(TAG, "onGroupReCreate curUser = " + curUser
                    + " OwnerAddr = " + groupentry.getOwnerAddr()
                    + " bIsNotFound = " + bIsNotFound);
            /**
             * Check if I am the owner of the group.
             */
            if (SciCfg.compareUri(curUser, groupentry.getOwnerAddr())) {
                long scGroupId = groupentry.getScGroupId();
                // The old session mapping is dropped so a stale SC group id cannot resolve to this
                // entry.
                mGroupSessionMap.remove(scGroupId);
                // A group the server no longer knows is retargeted at the configured conference
                // factory URI. Otherwise the thread is taken off the auto-recreate list.
                if (bIsNotFound) {
                    groupentry.setChatUri(SciCfg
                            .getDmParam(DM_IM_CONFFACTORYURI));
                } else {
                    ResendManager.mGroupAutoReCreate.remove(Long.valueOf(threadId));
                }
                retrieveGroupChatByEntry(groupentry, null);
                LogApi.d(TAG, "onGroupReCreate scGroupId = " + scGroupId);
            }
        }
    }

    private void onGroupReJoin(long threadId) {
        ChatGroupEntry groupentry = MessageTable.getInstance().getChatGroupEntryByThreadId(
                threadId);

        if (null != groupentry) {
            String curUser = MessageTable.getInstance().getMyAddress();
            logger.debug("onGroupReJoin curUser = " + curUser
                    + " OwnerAddr = " + groupentry.getOwnerAddr());
            /**
             * Check if I am the owner of the group.
             */
            if (SciCfg.compareUri(curUser, groupentry.getOwnerAddr())) {
                long scGroupId = groupentry.getScGroupId();
                mGroupSessionMap.remove(scGroupId);
                ResendManager.mGroupAutoReCreate.remove(Long.valueOf(threadId));
                long thread_id = groupentry.getThreadId();
                String subjectOfGroup = groupentry.getServerSubject();
                String chatUri = groupentry.getChatUri();
                String globalGroupId = groupentry.getGlobalGroupId();

                String conversationId = groupentry.getConversationId();
                String[] members = null;
                int index = 0;
                List<ChatMemberEntry> groupMemberList = MessageTable
                        .getInstance().getGroupMemberListByThreadId(threadId,
                                0);
                // members stays null when the group has no stored members.
                if (groupMemberList.size() > 0) {
                    members = new String[groupMemberList.size()];
                    for (ChatMemberEntry entry : groupMemberList) {
                        members[index++] = entry.getRcsUri();
                    }
                }
                logger.debug("onGroupReJoin scGroupId = " + scGroupId
                        + " threadId = " + threadId);
                if (getNetAndImsStatus()) {
                    // Each rejoin gets a freshly generated contribution id. The stored
                    // conversation id is reused.
                    String contId = SciIm.imGenerateGlobalGrpId();
                    logger.debug("onGroupReJoin conversationId:" + conversationId
                            + " contId:" + contId
                            + " membersArray:" + members);

                    // Depending on configuration, the rejoin sends either the member list or no
                    // recipient list at all.
                    if (getGroupRejoinWithRecipientList()) {
                        mMessagingProcesser.reCreateGroup(thread_id, subjectOfGroup, globalGroupId,
                                chatUri, members, conversationId, contId);
                    } else {
                        mMessagingProcesser.reCreateGroupX(thread_id, subjectOfGroup, globalGroupId,
                                chatUri, null, conversationId, contId);
                    }
                }
            }
        }
    }

    /**
     * Reconciles the local member list of a group with the participant list
     * received with a group invite, and collects the remaining local members
     * into groupMembersArray.
     *
     * @param entry
     *        Group Entry Db definition
     * @param partpLstId
     *        participant list id
     * @param chairMan
     *        number of the group chairman
     */
    private void compareGroupPartpLstMember(ChatGroupEntry entry, long partpLstId,
            String chairMan) {
        if (null == entry) {
            LogApi.d(TAG, "compareGroupPartpLstMember: null == entry");
            return;
        }

        LogApi.d(TAG, "compareGroupPartpLstMember: globalGroupId = "
                + entry.getGlobalGroupId()
                + "chatUri = " + entry.getChatUri()
                + "membetcount = " + entry.getMemberCount()
                + "topic = " + entry.getSubject());
        int tmpNum = SciPartp.lstGetSize(partpLstId);
        if (tmpNum > 0) {
            long threadId = entry.getThreadId();
            String myAddress = entry.getOwnerAddr();
            if (null == myAddress) {
                myAddress = "";
            }
            String[] sA = new String[4];
            HashMap<String, ChatMemberEntry> memberHash = MessageTable
                    .getInstance().getGroupMemberHashByThreadId(
                            threadId);

            for (int index = 0; index < tmpNum; index++) {
                // sA is filled in place and reused for each participant. Slot 1 holds the URI,
                // slot 2 the SDK status and slot 3 the role, which must parse as a decimal
                // integer.
                SciPartp.lstGetPartp(partpLstId, index, sA);
                String ursenum = SciCfg.getUriUserPart(sA[1]);
                int partpRole = ChatMemberTable
                        .convertMTCPartpRoleToSAPartpRole(Integer.parseInt(sA[3]));

                String processedNum = SysApi.PhoneUtils.getOnlyUri(ursenum);
                LogApi.d(TAG, "compareGroupPartpLstMember number = " + ursenum
                        + ", SDK status:" + sA[2]);
                // Our own entry in the server list is skipped, so we are never added or
                // role-updated as a member. A null owner address is compared as "".
                if (SciCfg.compareUri(myAddress, processedNum)) {
                    continue;
                }
                // A matched member is removed from memberHash. By the end of the loop, only local
                // members the server did not list remain in the map.
                if (memberHash.containsKey(processedNum)) {
                    ChatMemberEntry member = memberHash.remove(processedNum);
                    if (partpRole != member.getRole()) {
                        logger.debug("ursenum = " + ursenum + " partpRole = " + partpRole);
                        MessageTable.getInstance().updateGroupChatMemberRole(
                                member.getRecordId(), partpRole);
                    }
                } else {
                    LogApi.d(TAG, "compareGroupPartpLstMember addGroupChatMember ursenum = "
                            + ursenum);
                    // memberHash is keyed by the normalized number, so the raw number is also
                    // checked in the table before inserting. This avoids a duplicate row.
                    String addr = GroupMessageTable.getGroupMemberbyAddress(threadId,
                            ursenum);
                    if(TextUtils.isEmpty(addr)){
                        MessageTable.getInstance().addGroupChatMember(threadId, null,
                            ursenum, 0, partpRole);
                    }
                }
            }
            // The chairman is removed after the loop so the inviter never lands in
            // groupMembersArray. Whatever is still in memberHash exists locally but was missing
            // from the server list.
            if (memberHash.containsKey(chairMan)) {
                ChatMemberEntry entry2 = memberHash.remove(chairMan);
                LogApi.d(TAG, "compareGroupPartpLstMember include "
                        + "chairMan = " + chairMan);
            }

            int index = 0;
            // The array is sized before null members are skipped, so each skipped member leaves a
            // trailing null slot. When the server list is empty, this method never runs, and the
            // array keeps whatever the previous call left in it.
            groupMembersArray = new String[memberHash.size()];
            Iterator<Map.Entry<String, ChatMemberEntry>> iterator = memberHash
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ChatMemberEntry> tmpEntry = iterator.next();
                ChatMemberEntry member = tmpEntry.getValue();
                if (null == member) {
                    LogApi.d(TAG, "compareGroupPartpLstMember member is null");
                    continue;
                }
                groupMembersArray[index++] = member.getRcsUri();

                LogApi.d(TAG, "compareGroupPartpLstMember member number = "
                        + member.getRcsUri() + " index = " + index);
            }
            LogApi.d(TAG, "compareGroupPartpLstMember groupMembersArray length = "
                    + groupMembersArray.length);
        }
    }

    /**
     * Sending needs both a usable network and a connected IMS registration. Without them, callers
     * skip the server call but keep their local changes.
     */
    private boolean getNetAndImsStatus() {
        boolean imsStatus = false;
        if (SysApi.NetUtils.isNetworkAvailable(mContext)) {
            if (LoginApi.isImsConnected()) {
                imsStatus = true;
            }
        }
        logger.debug("getNetAndImsStatus imsStatus = " + imsStatus);
        return imsStatus;
    }

    /**
     * This map is static, so all instances share it. Null addresses are never stored, and looking
     * up a null address returns null.
     */
    protected static final HashMap<String, String> contactUriMap = new HashMap<String, String>();

    protected static void setContactUri(String address, String uri)
    {
        if (address != null)
        {
            contactUriMap.put(address, uri);
        }
    }

    protected static String getContactUri(String address)
    {
        return address == null ? null : contactUriMap.get(address);
    }

    public boolean getIdleExitGrpSendBye() {
        LogApi.d(TAG, "getIdleExitGrpSendBye bIdleExitGrpSendBye = " + bIdleExitGrpSendBye);
        return bIdleExitGrpSendBye;
    }

    public void setIdleExitGrpSendBye(boolean bSupIdleExitGrp) {
        bIdleExitGrpSendBye = bSupIdleExitGrp;
    }

    public boolean getIsSuptPrvImExt() {
        LogApi.d(TAG, "getIsSuptPrvImExt bSuptPrvImExt = " + bSuptPrvImExt);
        return bSuptPrvImExt;
    }

    public void setIsSuptPrvImExt(boolean bSuptPrvImExt) {
        this.bSuptPrvImExt = bSuptPrvImExt;
    }

    public boolean getGroupRejoinWithRecipientList() {
        LogApi.d(TAG, "getGroupAutoRejoinWithRecipientList bWithRecipientList = "
                + bWithRecipientList);
        return bWithRecipientList;
    }

    public void setGroupRejoinWithRecipientList(boolean bWithList) {
        this.bWithRecipientList = bWithList;
    }

    @Override
    public void onImSessChangeStatus(int statusCode, String peerUri) {
        LogApi.d(TAG, "onImSessChangeStatus() statusCode:" + statusCode + ", peerUri:" + peerUri);

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_SESSION_RELEASED");
        intent.putExtra("status", statusCode);
        intent.putExtra("number", peerUri);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

    }

    public void setChairmanChangeSaveDB(boolean bSaveDB) {
        bChairmanChangeSaveDB = bSaveDB;
    }
}
