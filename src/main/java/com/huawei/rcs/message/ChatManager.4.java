package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Send methods return 0 when the group name is unknown. They return MSGID_NULL (-1) when the
 * message could not be sent and the group could not be retrieved; otherwise they return the local
 * message id.
 */
public class ChatManager implements ChatFeatureEventListener {
    /**
     * Static, so listeners are shared by every ChatManager instance.
     */
    private static final List<ChatManagerEventListener> mChatManagerListeners =
        new ArrayList<ChatManagerEventListener>();
    /**
     * Static and may be null. The send paths below check for null before registering resends.
     */
    private static ResendManager mResendManager = null;
    private final String TAG = "IM_" + getClass().getSimpleName();
    private Context mContext;
    private Logger logger = Logger.getLogger(TAG);


    /**
     * Sentinel returned by the send helpers when there is no usable session for the thread.
     */
    private long MSGID_NULL = -1;
    /**
     * Active group sessions.
     */
    //<ScGroupId, groupentry>
    HashMap<Long, ChatGroupEntry> mGroupSessionMap =
        new HashMap<Long, ChatGroupEntry>();
    /**
     * To save the group message from user input and that 
     * may be sent after session is created.
     */
    //<ThreadId, list>
    HashMap<Long, GroupMessageList> mGroupMessageList =
        new HashMap<Long, GroupMessageList>();

    /*
     * Sends the group requests to the IM stack.
     */
    private NodeSciAdapter mMessagingProcesser = null;
    /**
     * Subjects changed while the group had no active session, keyed by thread id. A later change
     * for the same thread replaces the earlier one.
     */
    private HashMap<Long, String> mReUpdateServerTopic = new HashMap<Long, String>();

    /**
     * Clears the group chat history and adds a clear mark message.
     */
    public void clearGroupChatHistory(final long threadId) {
        // Drop any messages still waiting for the group session first, so they are not sent after
        // the user has cleared the conversation.
        removeGroupMessageList(threadId);
        // Read the last message time before the history is cleared, because clearing removes the
        // rows it comes from. If no message exists it is -1, and the clear mark is stamped with
        // the current time instead.
        long latestTime = GroupMessageTable.getLastMessageTime(mContext, threadId);
        LogApi.d(TAG, "clearGroupChatHistory() latestTime: " + latestTime);
        MessageTable.getInstance().clearGroupChatHistory(threadId);
        MessageTable.getInstance().addClearMarkTextGroupMessage(threadId, (latestTime == -1) ? System.currentTimeMillis() : latestTime);
    }

    /**
     * To remove the user messages list.
     * @param threadId
     */
    public GroupMessageList removeGroupMessageList(long threadId) {
        LogApi.d(TAG, "removeGroupMessageList() threadId = " + threadId + " mGroupMessageList.size() = " + mGroupMessageList.size());
        return mGroupMessageList.remove(threadId);
    }

    /**
     * Returns false when nothing is queued for the thread. Otherwise every queued body is dropped
     * and true is returned.
     */
    public boolean removeGroupResendMessageList(long threadId) {
        LogApi.d(TAG, "removeGroupResendMessageList()");
        GroupMessageList msgList = mGroupMessageList.get(threadId);
        if(msgList == null) {
             return false;
        }
        List<GroupMessageList.GroupMessageBody> msg = msgList.getMessageList();
        if(msg != null && msg.size() > 0) {
            for(GroupMessageList.GroupMessageBody body : msg) {
                // Only entries whose type is not 1 get a failure status (-1) reported. Type 1
                // entries are discarded without any status update.
                if (1L != body.getMsgType()) {
                    onMessageDeliveryStatusUpdate(body.getMsgId(), -1);
                    logger.debug("reSendGroupMessageInList: broadcast failed msgId=" + body.getMsgId());
                }
            }
        }
        // Empty the list before removing it from the map, so a caller still holding the returned
        // GroupMessageList sees no pending bodies.
        msgList.removeAllMessage();
        removeGroupMessageList(threadId);
        return true;
    }

    /**
     * This method is used to send message to group
     *
     * @param groupName
     *            receiver of group message
     * @param text
     *            Message content
     * @return message id, 0 if the group is unknown
     */
    public long sendGroupTextMessage(final String groupName, final String text,
            final Intent intent) {
        ChatGroupEntry info =
                MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (info == null) {
            return 0;
        }
        long thread_id = info.getThreadId();

        int serviceKind = 0;
        long fallbackMsgId = -1;
        // Without an intent the message is sent as service kind 0 with no fallback message id
        // (-1).
        if(intent != null) {
            serviceKind = intent.getIntExtra("serviceKind", 0);
            fallbackMsgId = intent.getLongExtra("messageId",-1);
        }
        String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
        String jsonText = Conversation.getTextLocationJson(text, intent);
        long msg_id = MessageTable.getInstance().addOutgoingTextGroupMessage(thread_id,
                jsonText != null ? jsonText : text, strGlobalMsgId, 0, fallbackMsgId, serviceKind);
        // Only permanent groups (non-empty global group id) are registered for resend. Temporary
        // groups rely on their live session only.
        if(!TextUtils.isEmpty(info.getGlobalGroupId()) && mResendManager != null) {
            mResendManager.addToResendList(strGlobalMsgId, 1, 2);
        }
        MessageTable.getInstance().updateChatGroupIsDispInChatList(thread_id, 1);

        return sendGroupTextMessageByEntry(info, msg_id, jsonText != null ? jsonText : text, strGlobalMsgId, serviceKind);
    }

    public long sendGroupTextMessageExt(final String groupName, final String groupUri, final String text ,
    final Intent intent) {

    ChatGroupEntry info =
            MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
    if (info == null) {
        return 0;
    }
    long thread_id = info.getThreadId();

    String strGlobalMsgId = SciIm.imGenerateGlobalMsgIdExt();
    String jsonText = Conversation.getTextLocationJson(text, intent);
    long msg_id = MessageTable.getInstance().addOutgoingTextGroupMessage(thread_id,
            jsonText != null ? jsonText : text, strGlobalMsgId, 0, -1, 0);
    if(!TextUtils.isEmpty(info.getGlobalGroupId()) && mResendManager != null) {
        mResendManager.addToResendList(strGlobalMsgId, 1, 2);
    }
    MessageTable.getInstance().updateChatGroupIsDispInChatList(thread_id, 1);
    return sendGroupTextMessageByEntryExt(info, msg_id, jsonText != null ? jsonText : text, strGlobalMsgId);
}

    public long sendGroupTextMessageAsFail(final String groupName, final String text) {
        ChatGroupEntry info =
                MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (info == null) {
            return 0;
        }
        long thread_id = info.getThreadId();
        String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
        // The service kind is looked up through the id stored for this newly generated global id.
        // The message itself is stored with status 4 and never handed to the stack.
        long fallbackId = queryMsgId(strGlobalMsgId);
        int serviceKind = MessageTable.getInstance().getGroupServiceKind(fallbackId);
        return MessageTable.getInstance().addOutgoingTextGroupMessage(thread_id,
                text, strGlobalMsgId, 4, -1, serviceKind);
    }

    /**
     * This method used to resend group text message.
     *
     * @param groupName
     *            receiver of messages
     * @param msg_id
     * @param text
     * @return msgid success, 0 if fail
     */
    public long resendGroupTextMessage(final String groupName, final long msg_id, final String text) {
        ChatGroupEntry info =
                MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        // The stored message is looked up before the group check. Either one missing makes the
        // resend return 0 without changing any status.
        GroupMessageEntry msgEntry = GroupMessageTable.getGroupMessageByMsgId(mContext, msg_id);
        if (info == null) {
            return 0;
        }
        if(msgEntry == null) {
            logger.error("resendGroupTextMessage groupName("+groupName
                    +") can't found msg("+msg_id+")");
            return 0;
        }
        int serviceKind = MessageTable.getInstance().getGroupServiceKind(msg_id);
        logger.debug(" resendGroupTextMessage get serviceKind:"+serviceKind);
        //update message status to sending
        MessageTable.getInstance().markGroupMessageStatus(msg_id, 0);

        // Mark the row as sending and notify listeners before the send is attempted, so the UI
        // leaves the failed state even if the message ends up queued.
        broadCastMessageStatusChangeEvent(msg_id, 2);
        if(mResendManager != null) {
            // A resend reuses the original global message id and local row. Unlike a first send,
            // it is registered for resend whether or not the group is permanent.
            mResendManager.addToResendList(msgEntry.getGlobalMsgId(),
                    1, 2);
        }
        return sendGroupTextMessageByEntry(info, msg_id, text, msgEntry.getGlobalMsgId(), serviceKind);
    }

    public long resendGroupTextMessageExt(final String groupName, final long msg_id, final String text) {
        ChatGroupEntry info =
                MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        GroupMessageEntry msgEntry = GroupMessageTable.getGroupMessageByMsgId(mContext, msg_id);
        if (info == null) {
            return 0;
        }
        if(msgEntry == null) {
            logger.error("resendGroupTextMessage groupName("+groupName
                    +") can't found msg("+msg_id+")");
            return 0;
        }
        //update message status to sending
        MessageTable.getInstance().markGroupMessageStatus(msg_id, 0);

        broadCastMessageStatusChangeEvent(msg_id, 2);
        if(mResendManager != null) {
            mResendManager.addToResendList(msgEntry.getGlobalMsgId(),
                    1, 2);
        }
        return sendGroupTextMessageByEntryExt(info, msg_id, text, msgEntry.getGlobalMsgId());
    }

    public long sendGroupLocationMessage(final String groupName, final String locationInfo , long msgId) {
        ChatGroupEntry info =
                MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        String strGlobalMsgId;
        long thread_id;
        if (info == null) {
            return 0;
        }
        long msg_id;
        // A positive msgId means resending an existing location row. Its thread and global id come
        // from the stored message, not from the group entry.
        if(msgId > 0){
            msg_id = msgId;
            GroupMessageEntry msgEntry = GroupMessageTable.getGroupMessageByMsgId(mContext, msg_id);
            if (msgEntry == null) {
                logger.error("sendGroupLocationMessage groupName(" + groupName
                        + ") can't found msg(" + msg_id + ")");
                return 0;
            }
            thread_id = msgEntry.getThreadId();
            strGlobalMsgId = msgEntry.getGlobalMsgId();
            MessageTable.getInstance().markGroupMessageStatus(msg_id, 0);
            broadCastMessageStatusChangeEvent(msgId, 2);
         }else{
            thread_id = info.getThreadId();
            strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
            // The stored text carries a "[Location]" prefix, while the raw locationInfo is what
            // gets sent. Location messages always go out with service kind 0.
            msg_id = MessageTable.getInstance().addOutgoingLocationGroupMessage(thread_id,
                    "[Location]" + locationInfo, 0, strGlobalMsgId);
        }

        if(!TextUtils.isEmpty(info.getGlobalGroupId()) && mResendManager != null) {
            // Type 3 registers a location message for resend, where text messages use 1.
            mResendManager.addToResendList(strGlobalMsgId, 3, 2);
        }
        MessageTable.getInstance().updateChatGroupIsDispInChatList(thread_id, 1);
        logger.error("sa_SendGroupLocation: globalmsgId = " + info.getGlobalGroupId()
                + "msgId = " + msg_id
                + "thread_id = " + info.getThreadId());
        return sendGroupTextMessageByEntry(info, msg_id,
                locationInfo, strGlobalMsgId, 0);
    }

    public long sendGroupLocationMessageAsFail(final String groupName, final String locationInfo) {
        ChatGroupEntry info =
                MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
        long thread_id;
        if (info == null) {
            return 0;
        }
        thread_id = info.getThreadId();
        return MessageTable.getInstance().addOutgoingLocationGroupMessage(thread_id,
                "[Location]" + locationInfo, 4, strGlobalMsgId);
    }

    /**
     * This method used to send group message.
     *
     * @param entry
     * @param msg_id
     * @param text
     * @return msg_id, or MSGID_NULL if the group chat could not be retrieved
     */
    private long sendGroupTextMessageByEntry(ChatGroupEntry entry, long msg_id,
            String text, String strGlobalMsgId, int iServiceKind) {
        long thread_id = entry.getThreadId();
        long scGroupId = entry.getScGroupId();
        String globalId = entry.getGlobalGroupId();
        logger.debug("sendGroupTextMessageByEntry msg_id=" + msg_id
                + ", strGlobalMsgId=" + strGlobalMsgId
                + " GlobalGroupId = " + globalId
                + " iServiceKind = " + iServiceKind);

        // An empty global group id marks a temporary group. It is only sent through an already
        // active session and is never queued or retrieved, so a missing session yields MSGID_NULL.
        if (TextUtils.isEmpty(globalId)) {
            logger.debug("sendGroupTextMessageByEntry send temporary group chat message");
            msg_id = sendGroupTextMsgByScGroupId(entry, scGroupId,
                    msg_id, text, strGlobalMsgId, iServiceKind);
        } else {
            GroupMessageList msgList = mGroupMessageList.get(thread_id);
            if (null != msgList) {
                logger.debug("sa_sendGroupMsg and location is not active and create it : msg_id="
                        + msg_id + ", GlobalMsgId="
                        + strGlobalMsgId + " GlobalGroupId = "
                        + globalId + " threadId = " + thread_id);
                msgList.addMessageBody(0,
                        msg_id, text, strGlobalMsgId);
                logger.debug("sendGroupTextMessageByEntry wait msg_id=" + msg_id);
                // A message for this thread is already queued while the group is being re-created,
                // so this one joins the queue in order. Sending it directly could let it arrive
                // before the earlier queued ones.
                mResendManager.addToReCreateGroupList(thread_id, entry);
            } else {
                /*
                 * No message is waiting for this group yet.
                 */
                logger.debug("sendGroupTextMessageByEntry permanent GlobalGroupId = " + globalId);
                // MSGID_NULL (-1) here means no live session for this thread. The message is then
                // queued under the thread id and the group is retrieved, and the queue is sent
                // once the session exists. If retrieval returns null, -1 is passed back to the
                // caller.
                if (MSGID_NULL == sendGroupTextMsgByScGroupId(entry, scGroupId,
                        msg_id, text, strGlobalMsgId,
                        iServiceKind)) {
                    GroupMessageList msglist = new GroupMessageList(thread_id);
                    msglist.addMessageBody(0,
                            msg_id, text, strGlobalMsgId);
                    mGroupMessageList.put(thread_id, msglist);
                    logger.debug("sendGroupTextMessageByEntry retrieve Group Chat msg_id=" + msg_id);
                    if (retrieveGroupChatByEntry(entry, null) == null) {
                        msg_id = MSGID_NULL;
                    }
                }
            }
        }
        return msg_id;
    }

    private long sendGroupTextMessageByEntryExt(ChatGroupEntry entry, long msg_id,
            String text, String strGlobalMsgId) {
        long thread_id = entry.getThreadId();
        long scGroupId = entry.getScGroupId();
        String globalId = entry.getGlobalGroupId();
        String groupUri = entry.getChatUri();
        logger.debug("sendGroupTextMessageByEntryExt msg_id=" + msg_id
                + ", strGlobalMsgId=" + strGlobalMsgId
                + " GlobalGroupId = " + globalId
                + "groupUri" + groupUri);

        if (TextUtils.isEmpty(globalId)) {
            logger.debug("sendGroupTextMessageByEntry send temporary group chat message");
            msg_id = sendGroupTextMsgByScGroupIdExt(entry, scGroupId, groupUri,
                    msg_id, text, strGlobalMsgId);
        } else {
            GroupMessageList msgList = mGroupMessageList.get(thread_id);
            if (null != msgList) {
                logger.debug("sa_sendGroupMsgExt and location is not active and create it : msg_id="
                        + msg_id + ", GlobalMsgId=" + strGlobalMsgId + " GlobalGroupId = "
                        + globalId + " threadId = " + thread_id);
                msgList.addMessageBody(0,
                        msg_id, text, strGlobalMsgId);
                logger.debug("sendGroupTextMessageByEntryExt wait msg_id=" + msg_id);
                mResendManager.addToReCreateGroupList(thread_id, entry);
            } else {
                /*
                 * No message is waiting for this group yet.
                 */
                logger.debug("sendGroupTextMessageByEntryExt permanent GlobalGroupId = " + globalId);
                if (MSGID_NULL == sendGroupTextMsgByScGroupIdExt(entry, scGroupId, groupUri,
                        msg_id, text, strGlobalMsgId)) {
                    GroupMessageList msglist = new GroupMessageList(thread_id);
                    msglist.addMessageBody(0,
                            msg_id, text, strGlobalMsgId);
                    mGroupMessageList.put(thread_id, msglist);
                    logger.debug("sendGroupTextMessageByEntryExt retrieve Group Chat msg_id=" + msg_id);
                }
            }
        }
        return msg_id;
    }

    /**
     * This method used to send group message.
     *
     * @param scGroupId
     * @param msg_id
     * @param text
     * @param strGlobalMsgId
     * @return msg_id, or MSGID_NULL if the group session is not active
     */
    private long sendGroupTextMsgByScGroupId(ChatGroupEntry entry, long scGroupId,
            long msg_id, String text, String strGlobalMsgId, int iServiceKind) {

        ChatGroupEntry exsitgroup = mGroupSessionMap.get(scGroupId);
        logger.debug("sendGroupTextMsgByScGroupId scGroupId = " + scGroupId
                + " existGroup = " + exsitgroup + " msg_id = " + msg_id
                + " iServiceKind = " + iServiceKind);
        if (null != exsitgroup) {
            logger.debug("sa_sendGroupMsg and location is active : msg_id="
                    + msg_id + ", GlobalMsgId=" + strGlobalMsgId
                    + " GlobalGroupId = " + entry.getGlobalGroupId()
                    + "threadId = " + entry.getThreadId()
                    + " iServiceKind = " + iServiceKind);
            // A live session under this scGroupId only counts if it belongs to the same thread. A
            // session held by another thread is treated as no session, and the message is queued
            // rather than sent into the wrong conversation.
            if (exsitgroup.getThreadId() == entry.getThreadId()) {
                // When the network/IMS check fails, nothing is handed to the stack, yet msg_id is
                // still returned. Callers therefore see the message as accepted, not as
                // MSGID_NULL.
                if (getNetAndImsStatus()) {
                    mMessagingProcesser.sendGroupTextMessage(
                            msg_id, scGroupId, text, strGlobalMsgId, iServiceKind);
                }
            } else {
                msg_id = MSGID_NULL;
            }
        } else {
            msg_id = MSGID_NULL;
        }
        return msg_id;
    }

    private long sendGroupTextMsgByScGroupIdExt(ChatGroupEntry entry, long scGroupId,String scGroupUri,
            long msg_id, String text, String strGlobalMsgId) {
        logger.debug("sendGroupTextMsgByScGroupIdExt scGroupId = " + scGroupId
        + " msg_id = " + msg_id + " scGroupUri" + scGroupUri);
        logger.debug("sa_sendGroupMsgExt and location is active : msg_id="
                + msg_id + ", GlobalMsgId=" + strGlobalMsgId
                + " GlobalGroupId = " + entry.getGlobalGroupId()
                + "threadId = " + entry.getThreadId());
        // This path does not consult mGroupSessionMap. It sends whenever the network/IMS check
        // passes and always returns msg_id unchanged.
        if (getNetAndImsStatus()) {
            mMessagingProcesser.sendGroupTextMessageExt(
                msg_id, scGroupId, scGroupUri, text, strGlobalMsgId);
        }
        return msg_id;
    }

    /**
     * Waiting for sending the file message after the group session is created.
     *
     */
    public boolean setWaitGroupFileMessage(String groupName,
            String file) {
        ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (entry == null) {
            return false;
        }
        long thread_id = entry.getThreadId();
        long scGroupId = entry.getScGroupId();
        GroupMessageList msgList = mGroupMessageList.get(thread_id);
        if (null != msgList) {
            logger.debug("sa_seng goupfile group is not active and create it globalGroupId = "
                            + entry.getGlobalGroupId() + " file = " + file
                            + " topic = " + entry.getSubject());
            logger.debug("setWaitGroupFileMessage wait file=" + file);
            return true;
        } else {
            ChatGroupEntry exsitgroup = mGroupSessionMap.get(scGroupId);
            if (null != exsitgroup && exsitgroup.getThreadId() == entry.getThreadId()) {
                logger.debug("sa_seng goupfile group is active globalGroupId = "
                        + entry.getGlobalGroupId() + " file = " + file
                        + " topic = " + entry.getSubject());
                return false;
            }
            // The empty list is registered before retrieval starts, so later sends for this thread
            // queue behind the file instead of retrieving the group again.
            msgList = new GroupMessageList(thread_id);
            mGroupMessageList.put(thread_id, msgList);
            logger.debug("setWaitGroupFileMessage retrieve Group Chat file=" + file);
            return retrieveGroupChatByEntry(entry, null) == null ? false : true;
        }
    }

    /**
     * This method used to modify the group subject of session.
     *
     * @param groupName
     * @param newSubject
     */
    public void modifyGroupSubject(String groupName, String newSubject) {
        ChatGroupEntry info =
           MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (info == null) {
            return;
        }

        long thread_id = info.getThreadId();
        // The database is updated first, whether or not a session is active, so the new subject
        // survives even if the server update is deferred.
        MessageTable.getInstance().updateServerGroupSubject(thread_id, newSubject);
        MessageTable.getInstance().updateGroupSubject(thread_id, newSubject);

        final long scGroupId = info.getScGroupId();
        logger.debug("modifyGroupSubject groupName = " + groupName
                + " thread_id = " + thread_id + " scGroupId = " + scGroupId
                + " newSubject = " + newSubject);
        ChatGroupEntry exsitgroup = mGroupSessionMap.get(scGroupId);
        if(exsitgroup == null)
        {
            logger.debug("modifyGroupSubject exsitgroup == null");
        }else{
            logger.debug("modifyGroupSubject exsitgroup.getThreadId() = " + exsitgroup.getThreadId() +
                    ", info.getThreadId() = " + info.getThreadId());
        }

        if(exsitgroup != null && exsitgroup.getThreadId() == info.getThreadId()){
            exsitgroup.setServerSubject(newSubject);
            exsitgroup.setSubject(newSubject);

            // Only groups saved to contacts trigger the contact-changed broadcast.
            if (info.getIsSavedToContact() == 1) {
                Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent();
            }

            if (getNetAndImsStatus()) {
                mMessagingProcesser.modifySubject(thread_id, scGroupId, newSubject);
            }
            for (ChatManagerEventListener listener : mChatManagerListeners) {
                listener.onChatGroupSubjectChange(groupName, newSubject);
            }
            MessageTable.getInstance().addSubjectChangeTextGroupMessage(thread_id,
                    info.getChairMan(), newSubject);
        }else{
            // With no active session, the subject is kept for this thread and the group is
            // retrieved. The server update is then pushed once the session exists, and no
            // subject-change message is added yet.
            mReUpdateServerTopic.put(thread_id, newSubject);
            logger.debug("modifyGroupSubject resend server subject : " + newSubject);
            retrieveGroupChatByEntry(info, null);
        }
    }

    /**
     * This method used to modify the group subject db only
     *
     * @param groupName
     * @param subject
     */
    public void updateGroupSubject(final String groupName, final String subject) {
        ChatGroupEntry info =
                MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (info == null) {
            return;
        }
        long thread_id = info.getThreadId();
        MessageTable.getInstance().updateGroupSubject(thread_id, subject);
        final long scGroupId = info.getScGroupId();
        ChatGroupEntry exsitgroup = mGroupSessionMap.get(scGroupId);
        if (exsitgroup != null && exsitgroup.getThreadId() == info.getThreadId()) {
            exsitgroup.setSubject(subject);
        if (info.getIsSavedToContact() == 1) {
                Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent();
            }
        }
    }

}
