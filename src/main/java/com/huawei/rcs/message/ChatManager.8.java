package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciPartp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatManager implements ChatFeatureEventListener{

    private final String TAG = "IM_" + getClass().getSimpleName();
    private Logger logger = Logger.getLogger(TAG);
    private Context mContext;
    // <scGroupId, ChatGroupEntry>
    HashMap<Long, ChatGroupEntry> mGroupSessionMap = new HashMap<Long, ChatGroupEntry>();
    // <threadId, GroupMessageList>
    HashMap<Long, GroupMessageList> mGroupMessageList = new HashMap<Long, GroupMessageList>();
    // <threadId, GroupRemoveMemberList>
    HashMap<Long, GroupRemoveMemberList> mGroupRemoveMemberList = new HashMap<Long, GroupRemoveMemberList>();

    private static final List<ChatManagerEventListener> mChatManagerListeners = new ArrayList<ChatManagerEventListener>();

    private NodeSciAdapter mMessagingProcesser = null;
    private boolean bIsNewVersion = true;
    private boolean bChairmanChangeSaveDB = false;

    //<threadId, serverSubject>
    private HashMap<Long, String> mReUpdateServerTopic = new HashMap<Long, String>();
    //<threadId, nextChairman>
    private HashMap<Long, String> mReTransferRight = new HashMap<Long, String>();

    /**
     * Reconciles the participant list reported for a group with the members stored for its thread,
     * and writes the system messages for the changes. Returns true when any member was added,
     * changed status, left or was rejected. msgId[0] receives the id of the enter or leave
     * message. When both happen, the leave message id is the one that remains.
     */
    private boolean updateGroupPartpLstMember(ChatGroupEntry groupEntry, long dwPartplstId, int dwGrpConfState, long[] msgId){
        logger.debug("sa_ImGroupUpdate: globalGroupId = " + groupEntry.getGlobalGroupId() + "chatUri = " + groupEntry.getChatUri() +
                     "membetcount = " + groupEntry.getMemberCount() + "topic = " + groupEntry.getSubject() + "ownerAddr = " + groupEntry.getOwnerAddr());
        if(dwGrpConfState == 1){
            logger.debug("conference state is partial");
        }else if(dwGrpConfState == 0){
            logger.debug("conference state is full");
        }else if(dwGrpConfState == 2){
            logger.debug("conference state is deleled");
        }
        // An empty or invalid participant list returns false before the database or msgId is
        // touched.
        int lstSize = SciPartp.lstGetSize(dwPartplstId);
        if(lstSize <= 0){
            return false;
        }

        boolean ret = false;
        long dwGroupId = groupEntry.getThreadId();
        String groupName = groupEntry.getName();
        boolean read = isActiveGroup(groupName);
        String myAddress = groupEntry.getOwnerAddr();
        if(myAddress == null){
            myAddress = "";
        }
        String addMember = "";
        String statusChangedMember = "";
        String delMember = "";
        String rejectedMember = "";
        String number = null;
        int status = 0;
        int role = 0;
        String[] sA = new String[4];

        // No stored members means the group is being filled for the first time. Members added in
        // that pass get rows but no "entered" message.
        boolean bNotFirstCreated = true;
        HashMap<String, ChatMemberEntry> memberHash = MessageTable.getInstance().getGroupMemberHashByThreadId(dwGroupId);
        if(memberHash.size() == 0){
            bNotFirstCreated = false;
        }

        boolean bPartpRoleChanged = false;
        List<PeerInfo> partpRoleChgList = new ArrayList<PeerInfo>();
        List<Long> rmvPartpIdList = new ArrayList<Long>();
        logger.debug("updateGroupPartpLstMember (include me) lstSize = " + lstSize);
        for(int i=0; i<lstSize; i++){
            // sA is filled per participant: [1] URI, [2] status code and [3] role code, the last
            // two as decimal strings.
            long dwPartpId = SciPartp.lstGetPartp(dwPartplstId, i, sA);
            if(!TextUtils.isEmpty(sA[1])){
                number = SciCfg.getUriUserPart(sA[1]);

                if(!TextUtils.isEmpty(sA[2])){
                    status = ChatMemberTable.convertMTCStatusToSAStatus(Integer.parseInt(sA[2]));
                }
                if(!TextUtils.isEmpty(sA[3])){
                    role = ChatMemberTable.convertMTCPartpRoleToSAPartpRole(Integer.parseInt(sA[3]));
                }

                // first save the role Chair
                if (role == 2)
                {
                    GroupConversation grpConv = GroupConversation.getConversationByGroupId(groupName);
                    if (grpConv != null)
                    {
                        String oldChairman = grpConv.getChairMan();

                        logger.debug("onGroupChatPartpInfoChange oldChairman = " + oldChairman);

                        // report partpRole change if the chairman has changed
                        if (!TextUtils.isEmpty(oldChairman)
                            && !SysApi.PhoneUtils.compareUri(oldChairman, number))
                        {
                            logger.debug("onGroupChatPartpInfoChange " + "oldChairman = " + oldChairman + " newChairman = " + number);
                            PeerInfo partpInfo = new PeerInfo(null,number);
                            partpRoleChgList.add(partpInfo);
                            bPartpRoleChanged = true;
                        }

                        // update chairman
                        MessageTable.getInstance().updateChatGroupChairMan(groupEntry.getThreadId(), number);
                    }
                }

                logger.debug("updateGroupPartpLstMember number = " + number + ",SDK status:" + sA[2] +
                            ",SA status:" + status + " role:" + role);
                // The own address is never stored as a member. It is skipped only after the
                // chairman handling above.
                if(SysApi.PhoneUtils.compareUri(myAddress, number)){
                    continue;
                }
                String address = SysApi.PhoneUtils.getOnlyUri(number);
                logger.debug("updateGroupPartpLstMember ursenum = " + number + " getOnlyUri address = " + address);
                if(memberHash.containsKey(address)){
                    // Each matched entry is removed from memberHash. What is left after the loop
                    // are the stored members absent from this list, which the full-state pass
                    // below relies on.
                    ChatMemberEntry member = memberHash.remove(address);
                    if (member == null)
                    {
                        logger.debug("updateGroupPartpLstMember member is null for memberHash");
                    }
                    else
                    {
                        if(status == 3){
                            // member deleted
                            logger.debug("updateGroupChatMemberStatus status == deleted containsKey ursenum = " + number + " dbStauts = " + member.getStatus());
                            // A deleted participant whose stored status is 0 is left in the
                            // database and not reported.
                            if(member.getStatus() == 0){
                                continue;
                            }
                            if(MessageTable.getInstance().removeGroupChatMember(dwGroupId, member.getRecordId())){
                                if("".equals(delMember)){
                                    delMember = member.getRcsUri();
                                }else{
                                    delMember += ","+member.getRcsUri();
                                }
                                // Removal from the participant list is deferred until after the
                                // loop, because lstGetPartp reads by index and removing entries
                                // mid-loop would shift them.
                                rmvPartpIdList.add(dwPartpId);
                            }
                        }else if(status == 6){
                            // member rejected
                            logger.debug("updateGroupChatMemberStatus status == rejected containsKey ursenum = " + number + " dbStauts = " + member.getStatus());
                            if(MessageTable.getInstance().removeGroupChatMember(dwGroupId, member.getRecordId())){
                                if("".equals(rejectedMember)){
                                    rejectedMember = member.getRcsUri();
                                }else{
                                    rejectedMember += ","+member.getRcsUri();
                                }
                                rmvPartpIdList.add(dwPartpId);
                            }
                        }else{
                            // neither deleted nor rejected
                            if(status != member.getStatus()){
                                logger.debug("updateGroupChatMemberStatus ursenum = " + number);
                                MessageTable.getInstance().updateGroupChatMemberStatus(member.getRecordId(), status);
                                if("".equals(statusChangedMember)){
                                    statusChangedMember = number;
                                }else{
                                    statusChangedMember += ","+number;
                                }
                            }
                            if (role != member.getRole())
                            {
                                // update Role
                                logger.debug("ursenum = " + number + " partpRole = " + role);
                                MessageTable.getInstance().updateGroupChatMemberRole(member.getRecordId(), role);
                            }
                        }
                    }
                }else{
                    // member not yet in the DB
                    if(status != 3
                        && status != 6){
                        logger.debug("addGroupChatMember status != deleted ursenum = " + number);
                        // This is a second lookup by address in the group message table. A
                        // participant found there is neither added again nor announced.
                        String member = GroupMessageTable.getGroupMemberbyAddress(dwGroupId, number);
                        if(TextUtils.isEmpty(member)){
                            if("".equals(addMember)){
                                addMember = number;
                            }else{
                                addMember += ","+number;
                            }
                            MessageTable.getInstance().addGroupChatMember(dwGroupId,null, number, status, role);
                        }
                    }
                }
            }else{
                logger.debug("updateGroupPartpLstMember ursenum == null");
            }
        }

        // This runs only now that indexing through the list is finished.
        int rmvListSize = rmvPartpIdList.size();
        for (int i = 0; i < rmvListSize; i++)
        {
            SciPartp.lstRmvPartp(dwPartplstId, rmvPartpIdList.get(i));
        }

        if(!"".equals(addMember)){
            if (bNotFirstCreated)
            {
                msgId[0] = MessageTable.getInstance().addMemberEnterTextGroupMessage(dwGroupId, addMember, read);
                logger.debug("updateGroupPartpLstMember groupname"+groupName+" enter member:"+addMember);
            }
            ret = true;
        }
        if (!"".equals(statusChangedMember))
        {
            logger.debug("updateGroupPartpLstMember groupname"+groupName+" member status changed:"+statusChangedMember);
            ret = true;
        }
        //all of the deleted member in memberHash should be deleted from db.
        if (dwGrpConfState == 0)
        {
            logger.debug("conference state is full, size = " + memberHash.entrySet().size());
            for (Map.Entry<String, ChatMemberEntry> e : memberHash.entrySet())
            {//e maintains the DB's status
                ChatMemberEntry member = e.getValue();
                if (member == null)
                {
                    logger.debug("updateGroupPartpLstMember member is null");
                    continue;
                }
                // Stored members with status 0 are kept even when missing from a full list.
                if (0 == member.getStatus())
                {
                    logger.debug("updateGroupPartpLstMember ChatMemberTable.PARTCP_STATUS_DEFAULT == member.getStatus()");
                    continue;
                }
                logger.debug("conference state is full,delete DB address = " + member.getRcsUri());

                if(MessageTable.getInstance().removeGroupChatMember(dwGroupId, member.getRecordId())){
                    if("".equals(delMember)){
                        delMember = member.getRcsUri();
                    }else{
                        delMember += ","+member.getRcsUri();
                    }
                }
            }
        }
        if(!"".equals(delMember)){
            msgId[0] = MessageTable.getInstance().addMemberLeaveTextGroupMessage(dwGroupId, delMember, read);
            logger.debug("updateGroupPartpLstMember groupname "+groupName+" leave member:"+delMember);
            ret = true;
        }
        if(!"".equals(rejectedMember)){
            MessageTable.getInstance().addMemberRejectTextGroupMessage(dwGroupId, rejectedMember, read);
            logger.debug("updateGroupPartpLstMember groupname "+groupName+" rejected member:"+rejectedMember);
            ret = true;
        }

        // report partpRoleChanged after member is updated
        if (bPartpRoleChanged)
        {
            String newChairman = partpRoleChgList.get(0).getNumber();

            if (bChairmanChangeSaveDB && !TextUtils.isEmpty(newChairman))
            {
                MessageTable.getInstance().addGroupTransferRightGroupMessage(dwGroupId, newChairman);
            }
            Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
            while (it.hasNext())
            {
                ChatManagerEventListener l = it.next();
                // Event type 1 is used for the chairman change.
                l.onChatGroupPartpInfoChange(groupName, 1, partpRoleChgList);
            }
        }
        return ret;
    }

    /**
     * Resends the queued group messages of a thread once its session exists. Entries of type 1 are
     * member additions handled by reAddGroupMemberInList, so they are skipped here. The queue is
     * cleared whether or not IMS is registered, so nothing is retried later. Returns false only
     * when the thread has no queue.
     */
    private boolean reSendGroupMessageInList(long dwGroupId, long scGroupId){
        GroupMessageList msgList = mGroupMessageList.get(dwGroupId);
        if(msgList == null){
            return false;
        }
        List<GroupMessageList.GroupMessageBody> msg = msgList.getMessageList();
        if(msg != null && msg.size() > 0){
            for (GroupMessageList.GroupMessageBody body : msg)
            {
                if (1L != body.getMsgType())
                {
                    logger.debug("reSendGroupMessageInList: resend msgId=" + body.getMsgId());
                    boolean bImsRegistered = getNetAndImsStatus();
                    if (bImsRegistered)
                    {
                        // The last argument is always 0 here.
                        mMessagingProcesser.sendGroupTextMessage(body.getMsgId(), scGroupId, body.getText(), body.getGlobalMsgId(), 0);
                    }
                }
            }
        }
        msgList.removeAllMessage();
        removeGroupMessageList(dwGroupId);
        return true;
    }

    private boolean reSendGroupMessageInListExt(long dwGroupId, long scGroupId){
        GroupMessageList msgList = mGroupMessageList.get(dwGroupId);
        if(msgList == null){
            return false;
        }
        List<GroupMessageList.GroupMessageBody> msg = msgList.getMessageList();
        if(msg != null && msg.size() > 0){
            for (GroupMessageList.GroupMessageBody body : msg)
            {
                if (1L != body.getMsgType())
                {
                    logger.debug("reSendGroupMessageInList: resend msgId=" + body.getMsgId());
                    boolean bImsRegistered = getNetAndImsStatus();
                    if (bImsRegistered)
                    {
                    }
                }
            }
        }
        msgList.removeAllMessage();
        removeGroupMessageList(dwGroupId);
        return true;
    }

    /**
     * Replays queued member additions for a thread. The text of each type-1 entry is a
     * comma-separated address list sent as one request. The queue is removed even when nothing
     * could be sent.
     */
    private boolean reAddGroupMemberInList(long dwGroupId, long scGroupId)
    {
        GroupMessageList memberList = ResendManager.getGroupAddMemberList().get(
            dwGroupId);
        if (memberList == null)
        {
            return false;
        }
        List<GroupMessageList.GroupMessageBody> msg = memberList.getMessageList();
        if (msg != null && msg.size() > 0)
        {
            for (GroupMessageList.GroupMessageBody body : msg)
            {
                if (1L == body.getMsgType())
                {
                    String memberAddress = body.getText();
                    if (memberAddress != null)
                    {
                        boolean bImsRegistered = getNetAndImsStatus();
                        if (bImsRegistered)
                        {
                            mMessagingProcesser.addGroupChatMember(dwGroupId,
                                scGroupId, memberAddress.split(","));
                        }
                    }
                    logger.debug("reAddGroupMemberInList: readd member="
                        + memberAddress);
                }
            }
        }
        memberList.removeAllMessage();
        ResendManager.getGroupAddMemberList().remove(dwGroupId);
        return true;
    }

    /**
     * Applies a subject change queued while the session was missing. The queue is keyed by thread
     * id, while the session map is keyed by scGroupId. When the session is not found, false is
     * returned and the pending subject is kept for a later attempt.
     */
    private boolean reUpdateServerTopic(long dwGroupId, long scGroupId)
    {
        String serverSubject = mReUpdateServerTopic.get(dwGroupId);
        logger.debug("reUpdateServerTopic: threadId=" + dwGroupId + ",serverSubject=" + serverSubject);
        if(serverSubject != null){
            ChatGroupEntry exsitgroup = mGroupSessionMap.get(scGroupId);
            if (exsitgroup == null)
            {
                logger.debug("reUpdateServerTopic exsitgroup == null");
                return false;
            }
            else
            {
                logger.debug("reUpdateServerTopic exsitgroup.getName()" + exsitgroup.getName()
                        + "exsitgroup.getChairMan()" + exsitgroup.getChairMan());
                // The local entry, listeners and history message are updated even when IMS is not
                // registered. Only the server request depends on registration.
                exsitgroup.setServerSubject(serverSubject);
                exsitgroup.setSubject(serverSubject);
                if (exsitgroup.getIsSavedToContact() == 1) {
                    Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent();
                }
                boolean bImsRegistered = getNetAndImsStatus();
                if (bImsRegistered)
                {
                    mMessagingProcesser.modifySubject(dwGroupId, scGroupId, serverSubject);
                }
                Iterator<ChatManagerEventListener> it = mChatManagerListeners
                        .iterator();
                while (it.hasNext()) {
                    ChatManagerEventListener l = it.next();
                    l.onChatGroupSubjectChange(exsitgroup.getName(), serverSubject);
                }
            }
            MessageTable.getInstance().addSubjectChangeTextGroupMessage(dwGroupId, exsitgroup.getChairMan(), serverSubject);
            mReUpdateServerTopic.remove(dwGroupId);
        }else{
            return false;
        }
        return true;
    }

    /**
     * Applies a queued chairman transfer, with the same keys and keep-on-missing-session rule as
     * reUpdateServerTopic. The local chairman is set before, and regardless of, the server
     * request.
     */
    private boolean reTransferGrpRight(long dwGroupId, long scGroupId)
    {
        String nextChairman = mReTransferRight.get(dwGroupId);
        logger.debug("reTransferGrpRight: threadId=" + dwGroupId + ",nextChairman=" + nextChairman);
        if(nextChairman != null){
            ChatGroupEntry exsitgroup = mGroupSessionMap.get(scGroupId);
            if (exsitgroup == null)
            {
                logger.debug("reTransferGrpRight exsitgroup == null");
                return false;
            }
            else
            {
                logger.debug("reTransferGrpRight exsitgroup != null");
                exsitgroup.setChairMan(nextChairman);
                boolean bImsRegistered = getNetAndImsStatus();
                if (bImsRegistered)
                {
                    mMessagingProcesser.transferChairmanRight(dwGroupId, scGroupId, nextChairman);
                }
            }
            mReTransferRight.remove(dwGroupId);
        }else
        {
            return false;
        }
        return true;
    }

    /**
     * Replays queued member removals as one request. The scGroupId is read from the stored group.
     * If that group is gone, false is returned and the queue entry stays.
     */
    private boolean reRemoveGroupMemberInList(long dwGroupId)
    {
        GroupRemoveMemberList removeMemberList = mGroupRemoveMemberList.get(dwGroupId);
        if (removeMemberList == null)
        {
            return false;
        }
        ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByThreadId(dwGroupId);
        if (info != null)
        {
            long scGroupId = info.getScGroupId();
            List<ChatMemberEntry> memberList = removeMemberList.getMemberList();
            logger.debug("reRemoveGroupMemberInList: memberList.size() = " + memberList.size());
            if (memberList != null && memberList.size() > 0)
            {
                int memberCount = memberList.size();
                // The array is filled in list order, one URI per queued member.
                String[] membersArray = new String[memberCount];
                int i = 0;
                for (ChatMemberEntry body : memberList)
                {
                    logger.debug("reRemoveGroupMemberInList: member.getRcsUri() = " + body.getRcsUri());
                    membersArray[i++] = body.getRcsUri();
                }
                boolean bImsRegistered = getNetAndImsStatus();
                if (bImsRegistered)
                {
                    mMessagingProcesser.removeGroupChatMember(dwGroupId, scGroupId, membersArray);
                }
            }
            // The queue is dropped even when IMS was not registered and nothing was sent.
            removeMemberList.removeAllMember();
            mGroupRemoveMemberList.remove(dwGroupId);
            return true;
        }
        return false;
    }

    @Override
    public void onReceiveLocationMessage(String pcGlobalMsgId, String pcUri, String pcName, String pcLocation, String datetime, boolean bNeedDisp){
        String senderUri = MessageUtil.getUriUserPart(pcUri);
        String locationText = "[Location]";
        if (logger.isActivated())
        {
            logger.debug("Receive Location MessageEntry: globalMsgId=" + pcGlobalMsgId
                    + ", InSenderUri=" + pcUri + ", pcLocation =" + pcLocation + ",senderUri =" + senderUri);
        }
        // Text carrying "&version=1.0" is used as is. Otherwise it is converted with
        // reverseLocation, but only when bIsNewVersion is off.
        int end = pcLocation.indexOf("&version=1.0");
        if (!bIsNewVersion && end < 0)
        {
            // Only the part before "&subTitle=" is converted. When that part is empty, e.g. text
            // starting with the marker, the whole string is converted instead.
            String subLocation[] = pcLocation.split("&subTitle=");
            if (!TextUtils.isEmpty(subLocation[0]))
            {
                pcLocation = MessageUtil.reverseLocation(subLocation[0]);
            } else
            {
                pcLocation = MessageUtil.reverseLocation(pcLocation);
            }
        }
        if (logger.isActivated())
        {
            logger.debug("Receive Location: content=" + pcLocation + ", end=" + end
                    + ", bIsNewVersion =" + bIsNewVersion);
        }
        long thread_id = MessageTable.getInstance().getOrCreateThreadId(senderUri);
        // The stored text is prefixed with "[Location]", but listeners receive the location
        // without the prefix.
        long msg_id = MessageTable.getInstance().addIncomingLocationMessage(thread_id, senderUri,
                locationText + pcLocation, pcGlobalMsgId, datetime, bNeedDisp);
        Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
        while (it.hasNext()) {
            ChatManagerEventListener l = it.next();
            l.onReceiveLocationMessage(msg_id, thread_id, senderUri, pcName, pcLocation, datetime);
        }
        // Chat type 1 is used for this one-to-one location message.
        broadcastIncomingMessage(pcName, msg_id, 1);
    }

    @Override
    public void onReceiveMissCall(int iReason, String pcOrig, String pcDest,
            String pcCaller, String pcCallee, long ulTimeSec){
        Iterator<ChatManagerEventListener> it = mChatManagerListeners
                .iterator();
        while (it.hasNext()) {
            ChatManagerEventListener l = it.next();
            l.onReceiveMissCall(iReason, pcOrig, pcDest, pcCaller, pcCallee, ulTimeSec);
        }
    }

    /**
     * Sends the stored message, as read back from the table, to local receivers only, through
     * LocalBroadcastManager. Nothing leaves the process.
     */
    private void broadCastMessageStatusChangeEvent(long msg_id, int chatType) {
        LogApi.d(TAG, "broadCastMessageStatusChangeEvent() msg_id:"
                + msg_id + ", chatType:" + chatType);
        Message msg = MessageTable.getInstance().getMessageByMessageId(msg_id,
                chatType);
        Intent intent = new Intent(
                "com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
        intent.putExtra("message", msg);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void broadcastIncomingMessage(String senderName, long msg_id, int chatType) {
        LogApi.d(TAG, "broadcastIncomingMessage() msgId:"
                + msg_id + ", chatType:" + chatType);
        Message msg = MessageTable.getInstance().getMessageByMessageId(msg_id,
                chatType);
        // A non-empty sender name overrides the peer name read from the table. Otherwise the
        // stored name is kept.
        if (!TextUtils.isEmpty(senderName)) {
            msg.getPeer().setName(senderName);
        }
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", msg);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
