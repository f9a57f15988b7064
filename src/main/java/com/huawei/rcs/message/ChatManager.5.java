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
import com.huawei.sci.SciLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Handles group membership changes and the engine callbacks for message delivery status, incoming
 * text and incoming file-extension messages, writing them to MessageTable and broadcasting the
 * results locally.
 */
public class ChatManager implements ChatFeatureEventListener {

    private final String TAG = "IM_" + getClass().getSimpleName();

    private Logger logger = Logger.getLogger(TAG);

    /**
     * Keyed by the group's SC group id; callers also compare the entry's thread id before treating
     * a group as active.
     */
    HashMap<Long, ChatGroupEntry> mGroupSessionMap = new HashMap<Long, ChatGroupEntry>();

    /**
     * Removals requested while no session exists, keyed by group thread id.
     */
    HashMap<Long, GroupRemoveMemberList> mGroupRemoveMemberList = new HashMap<Long, GroupRemoveMemberList>();

    private NodeSciAdapter mMessagingProcesser = null;

    private boolean bNewGroup = true;

    /**
     * Chairman transfers held back while no session exists, keyed by group thread id.
     */
    private HashMap<Long, String> mReTransferRight = new HashMap<Long, String>();

    private static ResendManager mResendManager = null;

    /**
     * Static, so every instance notifies the same listeners.
     */
    private final static List<ChatManagerEventListener> mChatManagerListeners = new ArrayList<ChatManagerEventListener>();

    private Context mContext;

    /**
     * Records the new members and then sends the add request now, or queues it until the group
     * session is retrieved. The URIs are joined with commas, so members "a" and "b" give "a,b",
     * and the array keeps the same order. An empty list gives "" and an empty array.
     */
    public void addGroupChatMember(String groupName, List<ChatMemberEntry> memberList) {
        ChatGroupEntry groupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(
                groupName);

        if (groupEntry != null) {
            long groupThreadId = groupEntry.getThreadId();
            long groupCid = groupEntry.getScGroupId();

            String memberIdString = "";

            String[] addMemArray = new String[memberList.size()];
            int index = 0;
            for (ChatMemberEntry member : memberList) {
                if (index == 0) {
                    memberIdString = member.getRcsUri();
                } else {
                    memberIdString = memberIdString + "," + member.getRcsUri();
                }
                addMemArray[index] = member.getRcsUri();
                index++;

                // When bNewGroup is set, members go straight into the local member table and
                // listeners get msgId -1. Otherwise only an invite text message is stored.
                if (bNewGroup) {
                    MessageTable.getInstance().addGroupChatMember(groupThreadId, null,
                            member.getRcsUri(), 0, 0);
                    if (groupEntry.getIsSavedToContact() == 1) {
                        Messaging.getInstance()
                                .broadCastMessageGroupConversationContactChangedEvent();
                    }
                }
            }

            long msgId = -1;
            if (bNewGroup) {
                Iterator<ChatManagerEventListener> ite = mChatManagerListeners.iterator();
                while (ite.hasNext()) {
                    ChatManagerEventListener listener = ite.next();
                    listener.onChatGroupMemberUpdate(groupName, msgId);
                }
            } else {
                MessageTable.getInstance().addMemberInviteTextGroupMessage(groupThreadId,
                        memberIdString);
            }

            String globalGropId = groupEntry.getGlobalGroupId();
            // Without a global group id, the request is sent only to a session whose thread id
            // matches. Nothing is queued in this branch.
            if (TextUtils.isEmpty(globalGropId)) {
                ChatGroupEntry exsitgroup = mGroupSessionMap.get(groupCid);
                if (exsitgroup != null && exsitgroup.getThreadId() == groupEntry.getThreadId()) {
                    if (getNetAndImsStatus()) {
                        mMessagingProcesser.addGroupChatMember(groupThreadId, groupCid, addMemArray);

                    }

                } else {
                    logger.debug("addGroupChatMember error groupName=" + groupName);
                }
            } else {
                // This returns after the local table writes above, so those members stay recorded
                // but no request is sent or queued.
                if (bNewGroup && TextUtils.isEmpty(groupEntry.getChatUri())) {
                    return;
                }

                GroupMessageList memberList1 = (GroupMessageList) ResendManager.getGroupAddMemberList().get(
                        groupThreadId);
                // A retrieval for this thread is already pending, so the members are appended to
                // its queued list rather than starting a second retrieval.
                if (memberList1 != null) {
                    memberList1.addMessageBody(1, 0L, memberIdString, "");
                    logger.debug("sa_AddMember group is not active and create it :globalGropId = "
                            + groupEntry.getGlobalGroupId() + "topic = " + groupEntry.getSubject()
                            + "membercount = " + addMemArray.length + "thread_id = "
                            + groupThreadId);
                } else {
                    ChatGroupEntry exsitgroup = mGroupSessionMap.get(groupCid);
                    if (exsitgroup != null && exsitgroup.getThreadId() == groupEntry.getThreadId()) {
                        if (getNetAndImsStatus()) {
                            mMessagingProcesser.addGroupChatMember(groupThreadId, groupCid,
                                    addMemArray);
                        }

                        logger.debug("sa_AddMember group is active :globalGropId = "
                                + groupEntry.getGlobalGroupId() + "topic = " + groupEntry.getSubject()
                                + "membercount = " + addMemArray.length + "thread_id = "
                                + groupThreadId);
                    } else {
                        // The queue entry is stored before retrieveGroupChatByEntry so a later add
                        // for this thread finds it and appends.
                        GroupMessageList memberList11 = new GroupMessageList(groupThreadId);
                        memberList11.addMessageBody(1, 0L, memberIdString, "");
                        ResendManager.getGroupAddMemberList().put(groupThreadId, memberList11);
                        logger.debug("addGroupChatMember retrieve Group Chat groupName="
                                + groupName);
                        retrieveGroupChatByEntry(groupEntry, addMemArray);
                    }
                }
            }
        }
    }

    /**
     * Sends the removal at once if the group session is active. Otherwise it merges the members
     * into the pending list for the thread and retrieves the group.
     */
    public void removeGroupChatMember(String groupName, List<ChatMemberEntry> memberList) {

        ChatGroupEntry groupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(
                groupName);

        if (groupEntry != null) {
            long groupThreadId = groupEntry.getThreadId();
            long groupCid = groupEntry.getScGroupId();

            String[] removeMemArray = new String[memberList.size()];
            int index = 0;
            for (ChatMemberEntry member : memberList) {
                removeMemArray[index] = member.getRcsUri();
                index++;
            }

            ChatGroupEntry exsitgroup = mGroupSessionMap.get(groupCid);
            if (exsitgroup != null) {
                // An entry under the same SC group id but another thread id is left alone; nothing
                // is sent or queued.
                if (exsitgroup.getThreadId() == groupEntry.getThreadId()) {
                    if (getNetAndImsStatus()) {
                        mMessagingProcesser.removeGroupChatMember(groupThreadId, groupCid,
                                removeMemArray);
                    }

                    logger.debug("removeGroupChatMember group is active :globalGropId = "
                            + groupEntry.getGlobalGroupId() + "topic = " + groupEntry.getSubject()
                            + "membercount = " + removeMemArray.length + "thread_id = "
                            + groupThreadId);
                }
            } else {

                GroupRemoveMemberList removeMemberList = mGroupRemoveMemberList.get(groupThreadId);

                if (removeMemberList == null) {
                    removeMemberList = new GroupRemoveMemberList(groupThreadId);
                    for (ChatMemberEntry member : memberList) {
                        removeMemberList.addMember(member);
                    }
                    logger.debug("removeGroupChatMemberList group is not active :removeMemberList is null.");
                    mGroupRemoveMemberList.put(groupThreadId, removeMemberList);
                } else {
                    // Members are matched by record id, so asking to remove the same member twice
                    // keeps only one entry.
                    List<ChatMemberEntry> mList = removeMemberList.getMemberList();
                    for (ChatMemberEntry memberAdd : memberList) {
                        boolean isExist = false;
                        for (ChatMemberEntry memberExist : mList) {
                            if (memberAdd.getRecordId() == memberExist.getRecordId()) {
                                isExist = true;
                            }
                        }

                        if (!isExist)
                            removeMemberList.addMember(memberAdd);
                    }
                    logger.debug("removeGroupChatMemberList group is not active :removeMemberList is not null.");
                    mGroupRemoveMemberList.put(groupThreadId, removeMemberList);
                }
                retrieveGroupChatByEntry(groupEntry, null);

            }
        }
    }

    /**
     * The new chairman is written to the database before the session is checked, so the local
     * state changes even when nothing is sent. member must not be null.
     */
    public void transferGroupRight(String groupName, ChatMemberEntry member) {
        ChatGroupEntry groupEntry = MessageTable.getInstance()
                .getChatGroupEntryByGroupName(groupName);

        if (groupEntry == null) {
            logger.debug("transferGroupRight info == null !");
            return;
        } else {
            long groupThreadId = groupEntry.getThreadId();
            long groupCid = groupEntry.getScGroupId();
            String globalGropId = groupEntry.getGlobalGroupId();

            String memberUri = member.getRcsUri();
            logger.debug("sa_transferGroupRight globalId = " + globalGropId + " groupId = "
                    + groupCid);
            MessageTable.getInstance().updateChatGroupChairMan(groupThreadId, memberUri);
            HashMap<String, ChatMemberEntry> membersMap = MessageTable.getInstance()
                    .getGroupMemberHashByThreadId(groupThreadId);

            // The member map is keyed by the bare address from getOnlyUri, so the raw URI is
            // normalised before the lookup.
            String address = SysApi.PhoneUtils.getOnlyUri(memberUri);

            if (membersMap.containsKey(address)) {
                ChatMemberEntry entry = membersMap.remove(address);
                logger.debug("transferGroupRight memberUri is exist! " + "memberUri = " + memberUri
                        + " address =" + address + " recordId = " + entry.getRecordId());
                long recordId = entry.getRecordId();

                // The member's role is updated only when that address is already in the group's
                // member table.
                MessageTable.getInstance().updateGroupChatMemberRole(recordId, 2);
            }

            ChatGroupEntry exsitgroup = mGroupSessionMap.get(groupCid);
            logger.debug("sa_transferGroupRight threadId = " + groupThreadId + " groupId = "
                    + groupCid + " topic = " + groupEntry.getSubject() + " globalGroupId = "
                    + globalGropId + " exsitgroup = " + exsitgroup);
            // With a matching session, the in-memory entry is updated and the request is sent. A
            // session under another thread id only reaches the log line below.
            if (exsitgroup != null) {
                if (exsitgroup.getThreadId() == groupEntry.getThreadId()) {
                    exsitgroup.setChairMan(memberUri);
                    if (getNetAndImsStatus()) {
                        mMessagingProcesser.transferChairmanRight(groupThreadId, groupCid,
                                memberUri);
                    }
                    return;
                }
            } else {
                // Holds the transfer, keyed by thread id, until the session is retrieved.
                mReTransferRight.put(groupThreadId, memberUri);
                logger.debug("sa_transferGroupRight resend server right transfer to: " + memberUri);
                retrieveGroupChatByEntry(groupEntry, null);
            }
            logger.debug("transferGroupRight resend groupName=" + groupName);
        }
    }

    @Override
    public void onMessageDeliveryStatusUpdate(long rcsMsgId, int status) {
        boolean updateSuccess = false;
        int new_status = 2;
        Message msg = MessageTable.getInstance().getMessageByMessageId(rcsMsgId, 1);
        if (msg == null) {
            logger.debug("Update message Message msg == null error");
            return;
        }

        String dmSupOffline = SysApi.getDMConfig("./IM/RCS/Ext/RCS-e/imCapAlwaysON");
        logger.debug("onMessageDeliveryStatusUpdate msg type:" + msg.getType() + " msgid = "
                + rcsMsgId + ",globalmsgid = " + msg.getGlobalMsgId() + ",status = " + status
                + " dmSupOffline = " + dmSupOffline);
        // A stored status of 0 ends the callback with no update or broadcast. Status 3 maps to
        // this same value 0.
        if (msg.status == 0) {
            logger.debug("onMessageDeliveryStatusUpdate msg type:" + msg.getType() + " msgid = "
                    + rcsMsgId + ",globalmsgid = " + msg.getGlobalMsgId() + ",status = " + status
                    + ",msg.status = " + msg.status);
            return;
        } else if ("0".equals(dmSupOffline)) {
            // When the DM setting is "0", a status of 1 marks the message as sent and returns. It
            // sends no broadcast and leaves the resend list untouched.
            if (status == 1) {
                logger.debug("not support offline message, status == STATUS_MESSAGE_SENT return");
                MessageTable.markOutgoingTextMessageStatusAsSent(rcsMsgId);
                return;
            }
        }

        if (mResendManager != null) {
            // On failure a retry is tried first. If it is accepted, the message is not marked
            // failed. Any other outcome takes the message off the resend list.
            if (-1 == status) {
                updateSuccess = ResendManager.retrySend(msg.getGlobalMsgId(), msg.getType(), 1);

                if (updateSuccess) {
                    return;
                }
            }
            ResendManager.removeFromResendList(msg.getGlobalMsgId());
        }
        // Looked up before the switch because delivered (2) and displayed (3) also update the file
        // transfer row, to 8 and 9.
        long fileRecordId = MessageTable.queryFileRecordIdByMsgId(Long.toString(rcsMsgId), 1);
        if (Messaging.getSupDb()) {
            switch (status) {
                case 1:
                    updateSuccess = MessageTable.markOutgoingTextMessageStatusAsSent(rcsMsgId);
                    new_status = 16;

                    break;
                case 2:
                    updateSuccess = MessageTable.markOutgoingTextMessageStatusAsDelivered(rcsMsgId);
                    MessageTable.getInstance().updateFileTransferStatus(fileRecordId, 8);
                    new_status = 8;
                    break;
                case 3:
                    updateSuccess = MessageTable.getInstance().markOutgoingTextMessageStatusAsDisplayed(rcsMsgId);
                    MessageTable.getInstance().updateFileTransferStatus(fileRecordId, 9);
                    new_status = 0;
                    break;
                case -1:
                    updateSuccess = MessageTable.getInstance()
                            .markOutgoingTextMessageStatusAsFailure(rcsMsgId);
                    new_status = 64;
                    break;
                default:
                    break;
            }
        }

        if (logger.isActivated()) {
            logger.debug("Update message status: _id=" + rcsMsgId + ", " + "status=" + status
                    + ", result=" + updateSuccess);
        }
        msg.setStatus(new_status);
        // Only the status 1 path passes the message to ananlysis.
        if (status == 1) {
            MessagingApi.ananlysis(msg);
        }
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
        intent.putExtra("message", msg);
        if (intent != null) {
            logger.debug("broadCastMessageStatusChangeEvent msgId = " + rcsMsgId);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    @Override
    public void onMassMessageDeliveryStatusUpdate(long rcsMsgId, String recipientId, int status) {
        boolean updateSuccess = false;
        int new_status = 2;

        Message msg = MessageTable.getInstance().getMessageByMessageId(rcsMsgId, 3);
        if (msg == null) {
            logger.debug("Update mass Message msg == null error");
            return;
        }

        logger.debug("onMassMessageDeliveryStatusUpdate msg type:" + msg.getType() + " msgid = "
                + rcsMsgId + ",globalmsgid = " + msg.getGlobalMsgId() + ",status = " + status);
        if (msg.status == 0) {
            logger.debug("onMassMessageDeliveryStatusUpdate msg type:" + msg.getType() + " msgid = "
                    + rcsMsgId + ",globalmsgid = " + msg.getGlobalMsgId() + ",status = " + status
                    + ",msg.status = " + msg.status);
            return;
        }

        if (Messaging.getSupDb()) {
            switch (status) {
                case 1:
                    updateSuccess = MessageTable.getInstance().markGroupMessageStatus(rcsMsgId, 1);
                    new_status = 16;

                    break;
                case 2:
                    updateSuccess = MessageTable.getInstance().markGroupMessageStatus(rcsMsgId, 2);
                    new_status = 8;
                    break;
                case 3:
                    updateSuccess = MessageTable.getInstance().markGroupMessageStatus(rcsMsgId, 3);
                    new_status = 0;
                    break;
                case -1:
                    updateSuccess = MessageTable.getInstance().markGroupMessageStatus(rcsMsgId, 4);
                    new_status = 64;
                    break;
                default:
                    break;
            }
        }

        if (logger.isActivated()) {
            logger.debug("Update mass message status: _id=" + rcsMsgId + ", " + "status=" + status
                    + ", result=" + updateSuccess);
        }

        // When a recipient is given, the peer is replaced by the user part of its URI, used as
        // both the number and the second name field.
        if (recipientId != null) {
            logger.debug("Update mass message pcPeerUri: " + recipientId);
            String number = MessageUtil.getUriUserPart(recipientId);
            PeerInfo mPeerInfo = new PeerInfo("", number, number);
            msg.setPeer(mPeerInfo);
        }

        msg.setStatus(new_status);

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
        intent.putExtra("message", msg);

        SciLog.logNty(TAG, "send broadcast EVENT_MESSAGE_STATUS_CHANGED pcPeerUri: "
                + recipientId + " new_status = " + new_status);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onReceiveIncomingMessage(String pcMsgId, String pcSenderName, String pcSenderId,
            String pcBody, String pcTime, boolean reportAsIM, int messageCurrent,
            int messageTotal, int messageRef, String pcConversationID, String pcContributionId,
            String pcInReplyToContributionId, String pcReplyToContributionId,
            boolean pbDispositionNotification, int reportASISMS) {
        long threadId = -1;
        long rowId = -1;

        String contact = "";
        String global_id = "";
        String strBody = pcBody;

        LogApi.d(TAG, "onReceiveIncomingMessage: " + "globalMsgId=" + pcMsgId + ", senderUri="
                + pcSenderId + ", text=" + pcBody + ", msgDatetime=" + pcTime + ", isIpMessage:"
                + reportAsIM + ",currentNumber:" + messageCurrent + ",totalNumber:" + messageTotal
                + ",refNumber:" + messageRef + ",bNeedDisp:" + pbDispositionNotification
                + ",serviceKind:" + reportASISMS);

        if (TextUtils.isEmpty(pcSenderId)) {
            LogApi.e(TAG, "onReceiveIncomingMessage is Failed: inSsenderUri== null");
            return;
        } else {
            contact = MessageUtil.getUriUserPart(pcSenderId);
            // The sender's full URI is recorded for the contact before any database work.
            setContactUri(contact, pcSenderId);
        }

        global_id = pcMsgId;

        if (Messaging.getSupDb()) {
            threadId = MessageTable.getInstance().getOrCreateThreadId(contact);

            // A thread id of 0 or below drops the message without notifying anyone.
            if (threadId <= 0) {
                logger.debug("onReceiveIncomingMessage exception thread_id:" + threadId);
                return;
            }

            // A conversation id either creates the single-chat conversation row or replaces the id
            // on the existing one.
            if (!TextUtils.isEmpty(pcConversationID)) {
                boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(
                        threadId, false);
                logger.debug("onReceiveIncomingMessage from db thread_id:" + threadId
                        + " existConv = " + existConv);
                if (!existConv) {
                    MessageTable.getInstance().addSingleChatConversation(threadId, pcConversationID,
                            contact, null, System.currentTimeMillis(), 0);
                } else {
                    MessageTable.getInstance().updateSingleChatConversationId(threadId,
                            pcConversationID);
                }
            }

            if (reportAsIM) {
                // Segmented messages get their position in front, so part 2 of 3 reading "hi" is
                // stored as "2/3 hi". Listeners receive the prefixed text.
                if (messageTotal > 1) {
                    strBody = messageCurrent + "/" + messageTotal + " " + pcBody;
                }
            }

            rowId = MessageTable.getInstance().addIncomingTextMessage(threadId, contact, strBody,
                    global_id, pcTime, (reportAsIM ? "rcs.ipsms" : "rcs.im"), pcContributionId,
                    pcInReplyToContributionId, pcReplyToContributionId, pbDispositionNotification,
                    reportASISMS);

            if (reportAsIM) {
                // Segment indices are saved only for messages reported as IM, matching the
                // "rcs.ipsms" type above.
                SmsExtTable.updateIndexInfo(rowId, messageCurrent, messageTotal, messageRef);
            }

            logger.debug("onReceiveIncomingMessage thread_id:" + threadId + " msg_id:" + rowId);
        }

        Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
        while (it.hasNext()) {
            ChatManagerEventListener listener = it.next();
            listener.onReceiveIncomingMessage(rowId, threadId, contact, pcSenderName, strBody,
                    global_id, pcTime);
        }

        if (logger.isActivated()) {
            logger.info("broascast Receive text message from " + contact + " senderName = "
                    + pcSenderName);
        }
        broadcastIncomingMessage(pcSenderName, rowId, 1);
    }

    @Override
    public void onReceiveIncomingFileMsgExt(String pcPeerName, String pcPeerUri,
            String pcPeerNumber, boolean bReportAsIm, String pcGlobalMsgId, String pcGlobalMsgTime,
            String pcInstanceId, String pcFileName, long dwFileSize, String pcFileId,
            int iFileStatus) {
        long threadId = -1;
        long msgId = -1;
        boolean isExistFileId = false;
        if (TextUtils.isEmpty(pcPeerUri)) {
            LogApi.e(TAG, "onReceiveIncomingFileMsgExt pcPeerUri is empty");
            return;
        }
        if (TextUtils.isEmpty(pcFileId)) {
            LogApi.e(TAG, "onReceiveIncomingFileMsgExt pcFileId is empty");
            return;
        }
        msgId = MessageTable.queryMsgIdByFileId(pcFileId);
        // Any id of 0 or more counts as already stored.
        if (msgId >= 0) {
            LogApi.i(TAG, "onReceiveIncomingFileMsgExt pcFileId is exist");
            isExistFileId = true;
        }
        String contact = MessageUtil.getUriUserPart(pcPeerUri);
        setContactUri(contact, pcPeerUri);

        if (Messaging.getSupDb()) {
            threadId = MessageTable.getInstance().getOrCreateThreadId(contact);
            if (threadId <= 0) {
                LogApi.e(TAG, "onReceiveIncomingFileMsgExt exception thread_id:" + threadId);
                return;
            }

            if (0 == iFileStatus) {
                // A repeated request for a known file id is dropped, so no second row is created.
                if (isExistFileId) {
                    LogApi.e(TAG,
                            "onReceiveIncomingFileMsgExt FILE_TYPE_REQUEST fileId is already exist");
                    return;
                }
                msgId = MessageTable.getInstance().addIncomingFileMsgExt(threadId, contact,
                        pcGlobalMsgId, pcGlobalMsgTime, "rcs.file_ext", bReportAsIm,
                        pcFileName, dwFileSize, pcFileId, iFileStatus);
            } else {
                if (!isExistFileId) {
                    LogApi.e(TAG, "onReceiveIncomingFileMsgExt fileId not found");
                    return;
                }

                // only a pending request may move on to another status
                int iOldFileStatus = MessageTable.getInstance().queryFileStatusByFileId(pcFileId);
                if (iOldFileStatus != 0) {
                    LogApi.e(TAG, "onReceiveIncomingFileMsgExt iOldFileStatus is not request");
                    return;
                }

                // status 1: send the file to the peer
                if (1 == iFileStatus) {
                    // The local path is read back from the body stored with the original request.
                    String body = MessageTable.queryInstaneIdByFileId(pcFileId);
                    String filePath = FileMessageExt.getFilePathFromBody(body);
                    FileMessageExt.sendFileExt(pcPeerUri, filePath, pcFileId);
                }
            }

            LogApi.d(TAG, "onReceiveIncomingFileMsgExt thread_id : " + threadId + " msg_id : "
                    + msgId);
            MessageTable.getInstance().saveFileStatusByFileId(pcFileId, iFileStatus);
        }

        // When getSupDb is false, the broadcast carries the stored id found by file id, or -1 if
        // none was found.
        broadcastIncomingFileMsgExt(pcPeerUri, msgId);
    }

}
