/*
 * Tracks outgoing single and group chat messages and file transfers, keyed by global id, from the
 * moment they are queued until they are confirmed, removed or timed out. addToResendList stores an
 * entry and posts a timeout to the shared handler; when the timeout fires the entry is marked as
 * exhausted, and if isNeedUpdateMessageStatus agrees, a failure status goes to the IM or
 * file-transfer callback and the entry is dropped. When the login broadcast reports status 1,
 * pending group re-creations and rejoins are retried and queued messages are posted to the
 * handler, which calls retrySend; retrySend picks a per-kind helper by chat type and message type,
 * and that helper loads the stored record and hands it to a callback. Resends per entry are capped
 * by mMaxRetryTimes, which is 3 or 0 depending on bSupAutoResend. setContext and both callbacks
 * must be set before any timeout or resend runs.
 */
package com.huawei.rcs.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ResendManager {
    /**
     * One pending send. In this class chatType 1 is single chat and 2 is group chat. Message types
     * 1, 3 and 17 to 20 count as non-file in isFileMessage, and 4 to 8 are dispatched as file
     * transfers. As a non-static inner class, each instance holds a reference to an enclosing
     * ResendManager.
     */
    public class MessageRetryEntity {
        /**
         * Counts resends that a helper reported as dispatched and is compared against
         * mMaxRetryTimes. The send-timeout handler sets it straight to the limit, so any later
         * retrySend queues the entry for removal instead of resending it.
         */
        public int  retryTime = 0;
        public String strGlobalId;
        public int  msgtype;
        public int  chatType;
        public int  iWait;
        public int iImMode;

        /**
         * retryTime starts at 0 and iImMode at 0; reSendSingleChatMessage sets the mode to 8
         * before posting the entry.
         */
        public MessageRetryEntity(String sGlobalId, int iRetryTime, int imsgtype, int ichatType,int Waittype) {
            this.strGlobalId = sGlobalId;
            this.msgtype = imsgtype;
            this.chatType = ichatType;
            this.iWait = Waittype;
        }

        public String toString() {
            return "MessageRetryEntityInfo: retryTime=" + retryTime + "; strGlobalId=" + strGlobalId
                    + "; msgtype=" + msgtype + "; chatType=" + chatType + "; waittype=" + iWait;
        }

        /**
         * Called by retrySend only when a resend helper returned true; the log shows the count
         * before the increment.
         */
        public void incRetryTime() {
            logger.debug("addToReCreateGroupList before retryTime " + retryTime);
            retryTime++;
        }

        public void setWaittype(int waittype) {
            iWait = waittype;
        }

        /**
         * Passed as the third argument of the single-text resend callback; other resend kinds pass
         * -1 there.
         */
        public int getImMode() {
            return iImMode;
        }

        public void setImMode(int iImMode) {
            this.iImMode = iImMode;
        }
    }

    private static Logger logger = Logger.getLogger(ResendManager.class.getName());
    /**
     * With auto-resend on, retryTime values 0, 1 and 2 pass the check in retrySend and 3 stops it,
     * so an entry is resent at most three times. With the value 0 used when auto-resend is off, 0
     * >= 0 is already true, so retrySend never resends and queues each id for removal on its first
     * call.
     */
    private static final int MAX_RETRY_TIMES = 3;
    private static final int MAX_RETRY_TIMES_FOR_GSMA = 0;
    /**
     * Timeout messages carry the global id string as obj, delayed-send messages carry the
     * MessageRetryEntity, and the group-create timeout carries the ChatGroupEntry.
     * Handler.removeMessages matches obj by reference, so cancelling needs the same object that
     * was posted.
     */
    private static final int WHAT_MESSAGE_SEND_TIMEOUT = 1;
    private static final int WHAT_GROUP_CREATE_TIMEOUT = 2;
    private static final int WHAT_MESSAGE_SINGLE_DELAY_SEND = 3;
    private static final int WHAT_MESSAGE_GROUP_DELAY_SEND = 4;

    /**
     * Values stored in MessageRetryEntity.iWait: whether the server was reachable when the entry
     * was added or last retried.
     */
    private static final int ENTITY_SERVER_CONNECTED      = 1;
    private static final int ENTITY_WAIT_SERVER_CONNECTED = 2;

    /**
     * Receive failure statuses and resend commands; they are called without a null check from the
     * handler and the resend helpers.
     */
    private static ICommonCallback mImCallback;
    private static ICommonCallback mFtCallback;
    private static LocalBroadcastManager mLocalBroadcastManager = null;
    /**
     * Set true in setContext and on each retrySend that finds the link up, and false whenever a
     * resend attempt finds no network or IMS; addToResendList reads it to choose the wait type.
     */
    private static boolean bServerConnected;

    /**
     * Pending entries in insertion order, searched linearly by global id; addToResendList keeps at
     * most one entry per id.
     */
    private static List<MessageRetryEntity> mSendMessageMap = new ArrayList<MessageRetryEntity>();
    /**
     * Thread id to the group waiting to be created; each value has a WHAT_GROUP_CREATE_TIMEOUT
     * pending for that exact object.
     */
    private static ConcurrentHashMap<Long, ChatGroupEntry> mGroupWaitCreateMap = new ConcurrentHashMap<Long, ChatGroupEntry>();

    /**
     * Ids that retrySend found at or over the retry limit. The resend loops drain it after they
     * finish iterating, because removing from mSendMessageMap inside an index loop would shift the
     * remaining elements.
     */
    private static List<String> removeGlobalIdLst =  new ArrayList<String>();
    /**
     * Scratch list used only inside markAllSendingMessageAsFailed and cleared before it returns.
     */
    private static List<String> failedGlobalIdMap =  new ArrayList<String>();

    /* key is threadid   */
    protected static ConcurrentHashMap<Long, ChatGroupEntry> mGroupAutoReCreate = new ConcurrentHashMap<Long, ChatGroupEntry>();
    /**
     * Number of re-create requests sent per thread; removeReCreateGroupList resets it, so a later
     * wait starts from zero again.
     */
    private static HashMap<Long, Integer> mGroupCreatedTimesMap = new HashMap<Long, Integer>();

    /**
     * reCreateGroup checks only whether this map is non-empty, not whether it has an entry for the
     * thread being re-created.
     */
    private static HashMap<Long, GroupMessageList> mGroupAddMemberList = new HashMap<Long, GroupMessageList>();

    private static Context mContext = null;
    /**
     * Recomputed from bSupAutoResend at the start of reCreateGroup, retrySend and each handler
     * message.
     */
    private static int  mMaxRetryTimes = MAX_RETRY_TIMES;
    /**
     * Milliseconds, 180000 meaning three minutes. When dmSupOffline is "0" and dmDeliTimeout is
     * set, it is replaced by that many seconds times 1000, so "60" gives 60000, and it keeps that
     * value for every later timeout.
     */
    private static int  mMaxSendTimeOut = 180000;
    private static boolean bSupAutoResend = true;
    /**
     * Returns the static map itself, so callers change the state this class reads.
     */
    public static HashMap<Long, GroupMessageList> getGroupAddMemberList() {
        return mGroupAddMemberList;
    }
    public static List<MessageRetryEntity> getSendMessageMap() {
        return mSendMessageMap;
    }
    protected static ConcurrentHashMap<Long, ChatGroupEntry> getGroupWaitCreateMap() {
        return mGroupWaitCreateMap;
    }

    /**set Context and register the login status receiver*/
    public void setContext(Context context) {
        if (mContext == null) {
            mContext = context;
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
            mLocalBroadcastManager.registerReceiver(mLoginStatusChangedReceiver, new IntentFilter("com.huawei.rcs.login.STATUS_CHANGED"));
            // The link is assumed up until a resend attempt finds otherwise.
            bServerConnected = true;

            dmSupOffline = SysApi.getDMConfig("./IM/RCS/Ext/RCS-e/imCapAlwaysON");
            dmDeliTimeout = SysApi.getDMConfig("./APPLICATION/joyn/deliveryTimeout");
        }
    }

    public void setImCallback(ICommonCallback ImCallback) {
        mImCallback = ImCallback;
    }

    public void setFtCallback(ICommonCallback FtCallback) {
        mFtCallback = FtCallback;
    }

    /**
     * Reports failure for single chat types 1, 3 and 17 to 20 through the IM callback, and for 4
     * to 8 through the file callback. Group chat reports only types 1 and 3 through IM and 4 to 8
     * through files. Any other combination reports nothing.
     */
    private static void updateMessageStatus(MessageRetryEntity msgReEntry) {
        // Update failed status
        if (1 == msgReEntry.chatType) {
            switch ((msgReEntry.msgtype)) {
            case 1:
            case 3:
            case 17:
            case 18:
            case 19:
            case 20:
                //update single text message status is fail.
                mImCallback.handleMessage(ICommonCallback.STATUS_SINGLE_MESSAGE_SEND_FAIL, -1L, -1L, msgReEntry.strGlobalId);
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                //update single file transfer http status is fail.
                mFtCallback.handleMessage(ICommonCallback.STATUS_SINGLE_FILE_SEND_FAIL, -1L, -1L, msgReEntry.strGlobalId);

                break;

            default:
                break;
            }
        }

        if (2 == msgReEntry.chatType) {
            switch ((msgReEntry.msgtype)) {
            case 1:
            case 3:
                //update group text message status is fail.
                mImCallback.handleMessage(ICommonCallback.STATUS_GROUP_MESSAGE_SEND_FAIL, -1L, -1L, msgReEntry.strGlobalId);
               break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                //update group file transfer http status is fail
                mFtCallback.handleMessage(ICommonCallback.STATUS_GROUP_FILE_SEND_FAIL, -1L, -1L, msgReEntry.strGlobalId);
                break;

            default:
                  break;
           }
        }
    }

    /**
     * Returns the first entry whose id equals the argument, or null when there is no match or the
     * id is null.
     */
    public static MessageRetryEntity getMessageRetryEntity(String strGlobalMsgId) {
        //get data from mSendMessageMap by globalmsgid
        MessageRetryEntity msgReEntry = null;
        if (null != strGlobalMsgId) {
            for (int i = 0; i < mSendMessageMap.size(); i++) {
                if (strGlobalMsgId.equals(mSendMessageMap.get(i).strGlobalId)) {
                    msgReEntry = mSendMessageMap.get(i);
                    break;
                }
            }
            return msgReEntry;
        }
        return null;
    }

    /**
     * Does not remove anything directly. It posts a send timeout 100 ms later for every pending
     * id, so the usual timeout path decides per entry whether to report failure. The timeout
     * posted when each entry was added stays scheduled too, and whichever runs second finds the
     * entry already gone if the first removed it.
     */
    public static void markAllSendingMessageAsFailed() {
        // change all sending message to send fail.
        int mapMax = mSendMessageMap.size();
        for (int i = 0; i < mapMax; i++) {
            String strGlobalId = mSendMessageMap.get(i).strGlobalId;
            failedGlobalIdMap.add(strGlobalId);
        }

        Iterator<String> it = failedGlobalIdMap.iterator();
        while (it.hasNext()) {
            String globalId = it.next();
            mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_MESSAGE_SEND_TIMEOUT, globalId), 100L);
            logger.debug("markAllSendingMessageAsFailed send timeout,globalId = "+globalId );
        }

        failedGlobalIdMap.clear();
    }
    /**
     * Any type outside 1, 3 and 17 to 20 counts as a file, including values that
     * updateMessageStatus and retrySend do not handle.
     */
    private static boolean isFileMessage(int msgtype) {
        //Judge the msgtype is TEXT or Not
        return (1 != msgtype
                && 20 != msgtype
                && 19 != msgtype
                && 18 != msgtype
                && 3 != msgtype
                && 17 != msgtype);
    }

    /**
     * True when IMS is not connected or the network is unavailable; the network check uses
     * mContext, which setContext provides.
     */
    private static boolean getNotNetOrImsStatus() {
        return !((LoginApi.isImsConnected()) && (SysApi.NetUtils.isNetworkAvailable(mContext)));
    }

    /**
     * A text entry always gives true. A file entry gives true when its transfer status is neither
     * 1 nor 2, and when its status is 1 or 2 it gives true only while the network or IMS is down.
     * For example, a file with status 1 while connected gives false, so the timeout leaves it in
     * the list. A null entry gives false.
     */
    public static boolean isNeedUpdateMessageStatus(MessageRetryEntity msgReEntry) {
       //Judge current message is need to change status to fail
        int status = 0;
        boolean isUpdate=false;
        boolean isgroup=false;
        if (null == msgReEntry) {
            return isUpdate;
        }

        if (2 == msgReEntry.chatType) {
            isgroup = true;
        }

        status = MessageTable.getFileTransferStatusByGlobalTransId(msgReEntry.strGlobalId, isgroup);
        boolean bIsFile = isFileMessage(msgReEntry.msgtype);
        logger.debug("isNeedUpdateMessageStatus() status = "+status+" bIsFile = "+bIsFile);
        /*file message still transferring no need to update status with fail*/
        if (!bIsFile || ((1 != status) && (2 != status))) {
            logger.debug("isNeedUpdateMessageStatus() isUpdate = "+isUpdate);
            isUpdate = true;
        }

        // for file transfer, if no network, change message status to fail.
        if ((bIsFile)&& ((1 == status)
                || (2 == status) )
                && getNotNetOrImsStatus() ) {
            logger.debug("isNeedUpdateMessageStatus() No Network isUpdate = "+isUpdate);
            isUpdate = true;
        }

        logger.debug("isNeedUpdateMessageStatus() isUpdate = "+isUpdate);
        return isUpdate;
    }

    /**
     * put replaces any earlier group waiting on this thread, and that group's pending timeout is
     * cancelled so that only the new one can fire. The per-thread re-create count is not reset
     * here. A non-numeric dmDeliTimeout makes parseInt throw after the entry is already in the map
     * but before its timeout is posted.
     */
    public void addToReCreateGroupList(Long threadId, ChatGroupEntry chatGroupEntry) {
        //Add a group to mGroupWaitCreateMap if the group created failed.
        ChatGroupEntry earlier = mGroupWaitCreateMap.put(threadId, chatGroupEntry);
        // a timeout still pending for an earlier wait of this thread is replaced by this one
        if (earlier != null) {
            mHandler.removeMessages(WHAT_GROUP_CREATE_TIMEOUT, earlier);
        }
        logger.debug("addToReCreateGroupList threadId " + threadId +" dmSupOffline = "+dmSupOffline + " dmDeliTimeout = "+dmDeliTimeout );
        // dmDeliTimeout, unit as seconds now, need to cover it to mill seconds.
        if("0".equals(dmSupOffline)){
            if(!TextUtils.isEmpty(dmDeliTimeout)){
                mMaxSendTimeOut = Integer.parseInt(dmDeliTimeout) * 1000;
            }
        }
         // Timeout strategy, if no response before the timeout, consider it as failed
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_GROUP_CREATE_TIMEOUT, chatGroupEntry), mMaxSendTimeOut);
    }

    /**
     * Cancels the waiting group's timeout using the same object that was posted, then clears the
     * re-create count. Both the group-create timeout and a reCreateGroup that decides not to
     * re-create call this.
     */
    public static void removeReCreateGroupList(long threadId) {
        logger.debug("removeReCreateGroupList threadId " + threadId);

        ChatGroupEntry waiting = mGroupWaitCreateMap.remove(threadId);
        if (waiting != null) {
            mHandler.removeMessages(WHAT_GROUP_CREATE_TIMEOUT, waiting);
        }
        mGroupCreatedTimesMap.remove(threadId);
    }

    /*Add the message to mSendMessageMap and computing the timeout */
    public void addToResendList(String strGlobalId, int msgtype, int chatType) {
        int iwaittype;
        MessageRetryEntity msgEntry = null;

        if (null != getMessageRetryEntity(strGlobalId)) {
            logger.debug("AddToResendList mSendMessageMap have " + strGlobalId);
            return;
        }
        logger.debug("AddToResendList bServerConnected = "+bServerConnected);
        if (bServerConnected) {
            iwaittype = ENTITY_SERVER_CONNECTED;
        } else {
            iwaittype = ENTITY_WAIT_SERVER_CONNECTED;
        }

        msgEntry = new MessageRetryEntity(strGlobalId, 0, msgtype, chatType,iwaittype);

        //dmDeliTimeout, unit as seconds, need to cover it to mill-seconds.
        if("0".equals(dmSupOffline)){
            if(!TextUtils.isEmpty(dmDeliTimeout)){
                mMaxSendTimeOut = Integer.parseInt(dmDeliTimeout) * 1000;
            }
        }

        //Send a message about timeout
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_MESSAGE_SEND_TIMEOUT, strGlobalId), mMaxSendTimeOut);
        mSendMessageMap.add(msgEntry);

        logger.debug("addToResendList strGlobalId =" + strGlobalId + " msgtype=" + msgtype
                + " chatType = " + chatType + " dmSupOffline = " + dmSupOffline
                + " dmDeliTimeout = " + dmDeliTimeout + " sendMap count = " + mSendMessageMap.size());
    }

    /* delete the message with the threadid*/
    public static void removeGroupMsgFromList(long threadid) {
        // Works in two passes: it first collects the ids whose stored group message or group file
        // belongs to the thread, then removes them, so the index loop never sees the list shrink.
        // If the catch runs, the ids collected so far are still removed.
        List<String> globalIdList = new ArrayList<String>();
        logger.debug("RemoveGroupMsgFromList threadid =" + threadid);
        try {
            MessageRetryEntity val = null;
            GroupMessageEntry groupMessage = null;
            FileTransferEntry fileTransferEntry = null;

            for (int i = 0; i < mSendMessageMap.size(); i++) {
                val = mSendMessageMap.get(i);
                if (2 == val.chatType) {
                    if (1 == val.msgtype || 3 == val.msgtype) {
                        groupMessage = GroupMessageTable.getGroupMessageByGlobalMsgId(mContext, val.strGlobalId);
                        if (groupMessage != null && groupMessage.getThreadId() == threadid) {
                            globalIdList.add(groupMessage.getGlobalMsgId());
                        }
                    } else {
                        // The argument 2 asks for the group-chat transfer record, the same as
                        // reSendGroupFile uses.
                        fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByGlobalTransId(val.strGlobalId,2);
                        if (fileTransferEntry != null && fileTransferEntry.getThreadId() == threadid) {
                            globalIdList.add(fileTransferEntry.getGlobalTransId());
                        }
                    }

                }
            }
        } catch (ConcurrentModificationException e) {
            logger.debug("RemoveGroupMsgFromList ConcurrentModificationException");
        }

        Iterator<String> iter = globalIdList.iterator();
        while (iter.hasNext()) {
            String globalId = iter.next();
            removeFromResendList(globalId);
        }

        globalIdList.clear();
    }

    /* Remove a message from mSendMessageMap and cancel its pending handler messages */
    public static void removeFromResendList(String strGlobalId) {
        if (0 == mSendMessageMap.size()) {
            logger.debug("RemoveFromResendList mSendMessageMap is empty");
            return;
        }
        MessageRetryEntity msgEntry = getMessageRetryEntity(strGlobalId);
        if (null == msgEntry) {
            logger.debug("RemoveFromResendList msgEntry is empty strGlobalMsgId = " + strGlobalId);
            return;
        }
        mSendMessageMap.remove(msgEntry);
        //remove outtime list
        if (!TextUtils.isEmpty(msgEntry.strGlobalId))
        {
            mHandler.removeMessages(WHAT_MESSAGE_SEND_TIMEOUT, msgEntry.strGlobalId);
            mHandler.removeMessages(WHAT_MESSAGE_SINGLE_DELAY_SEND, msgEntry);// remove post msg
            mHandler.removeMessages(WHAT_MESSAGE_GROUP_DELAY_SEND, msgEntry);
        }
        logger.debug("RemoveFromResendList strGlobalId =" + msgEntry.strGlobalId + ",msgtype="
                + msgEntry.msgtype + ",chatType = " + msgEntry.chatType + "; sendmap count = " + mSendMessageMap.size());
    }

    /**
     * Maps the global id to a local message id, where -1 means not found, and then to the stored
     * entry. It copies the global id onto that entry and hands it to the IM callback with the
     * entity's mode. It returns true only when the callback was called, which is what retrySend
     * counts as a retry.
     */
    private static boolean reSendTextMsg(MessageRetryEntity msgReEntry) {
        long msgId = -1;
        boolean ret = false;

        if (null == msgReEntry) {
            logger.debug("reSendTextMsg msgReEntry is empty");
            return ret;
        }

        msgId = MessageTable.queryMsgId(msgReEntry.strGlobalId);
        if (-1 == msgId) {
            logger.debug("reSendTextMsg msgId is -1");
            return ret;
        }

        MessageEntry msgEntry = MessageTable.getMessageEntryByMessageId(mContext, msgId);
        if (null == msgEntry) {
            logger.debug("reSendTextMsg msgEntry is empty");
            return ret;
        }
        msgEntry.setGlobalMsgId(msgReEntry.strGlobalId);

        logger.debug("reSendTextMsg address = " + msgEntry.address + ",mId = " + msgEntry.mId + ",strGlobalId:"
                + msgReEntry.strGlobalId + ",getGlobalMsgId" + msgEntry.getGlobalMsgId());
        mImCallback.handleMessage(ICommonCallback.CMD_SINGLE_RESEND_MESSAGE, -1L, msgReEntry.getImMode(), msgEntry);

        ret = true;
        return ret;
    }

    /**
     * Same lookup as the text path, plus the service kind taken from the message's extension
     * record; the mode argument is -1 here.
     */
    private static boolean reSendLocationMsg(MessageRetryEntity msgReEntry) {
        long msgId = -1;
        boolean ret = false;

        if (null == msgReEntry) {
            logger.debug("reSendLocationMsg msgReEntry is empty");
            return ret;
        }

        msgId = MessageTable.queryMsgId(msgReEntry.strGlobalId);
        if (-1 == msgId) {
            logger.debug("reSendLocationMsg msgId is -1");
            return ret;
        }

        MessageEntry msgEntry = MessageTable.getMessageEntryByMessageId(mContext, msgId);
        if (null == msgEntry) {
            logger.debug("reSendLocationMsg msgEntry is empty");
            return ret;
        }
        // querySingleMessageExtParambyMsgId is dereferenced directly, so a message with no
        // extension record ends this call with an exception.
        Message msg=MessageTable.querySingleMessageExtParambyMsgId(msgId);
        msgEntry.setServiceKind(msg.getServiceKind());
        mImCallback.handleMessage(ICommonCallback.CMD_SINGLE_RESEND_LOCATION, -1L, -1L, msgEntry);
        ret = true;
        return ret;
    }

    /**
     * Looks up the single-chat transfer with flag 1 and copies the service kind from the message
     * that the transfer belongs to, found through getMessageID.
     */
    private static boolean reSendFile(MessageRetryEntity msgReEntry) {
        boolean ret = false;
        long msgId = -1;
        if (null == msgReEntry) {
            logger.debug("reSendFile msgReEntry is empty!");
            return ret;
        }
        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByGlobalTransId(msgReEntry.strGlobalId
                ,1);
        if (null == fileTransferEntry) {
            logger.debug("reSendFile groupMessage is null!");
            return ret;
        }

        // The file's service kind is read from the message the transfer is attached to.
        msgId = fileTransferEntry.getMessageID();
        Message msg=MessageTable.querySingleMessageExtParambyMsgId(msgId);
        fileTransferEntry.setServiceKind(msg.getServiceKind());
        mFtCallback.handleMessage(ICommonCallback.CMD_SINGLE_RESEND_FILE, -1L, -1L, fileTransferEntry);
        ret = true;
        return ret;
    }

    /**
     * Loads the stored group message by global id and passes it to the IM group-resend command;
     * false when nothing is stored.
     */
    private static boolean reSendGroupMsg(MessageRetryEntity msgReEntry) {
        boolean ret = false;
        if (null == msgReEntry) {
            logger.debug("reSendTextMsg msgReEntry is empty!");
            return ret;
        }
        GroupMessageEntry groupMessage = GroupMessageTable.getGroupMessageByGlobalMsgId(mContext, msgReEntry.strGlobalId);
        if (null == groupMessage) {
            logger.debug("reSendTextMsg groupMessage is null!");
            return ret;
        }

        mImCallback.handleMessage(ICommonCallback.CMD_GROUP_RESEND_MESSAGE, -1L, -1L, groupMessage);
        ret = true;
        return ret;
    }
    /**
     * Same as reSendGroupMsg but issues the group location resend command.
     */
    private static boolean reSendGroupLocationMsg(MessageRetryEntity msgReEntry) {
        boolean ret = false;
        if (null == msgReEntry) {
            logger.debug("reSendTextMsg msgReEntry is empty!");
            return ret;
        }
        GroupMessageEntry groupMessage = GroupMessageTable.getGroupMessageByGlobalMsgId(mContext, msgReEntry.strGlobalId);
        if (null == groupMessage) {
            logger.debug("reSendTextMsg groupMessage is null!");
            return ret;
        }

        mImCallback.handleMessage(ICommonCallback.CMD_GROUP_RESEND_LOCATION, -1L, -1L, groupMessage);
        ret = true;
        return ret;
    }

    /**
     * Looks up the group transfer with flag 2 and passes it unchanged; unlike the single-chat
     * path, no service kind is copied.
     */
    private static boolean reSendGroupFile(MessageRetryEntity msgReEntry) {
        boolean ret = false;
        if (null == msgReEntry) {
            logger.debug("reSendFile msgReEntry is empty!");
            return ret;
        }

        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByGlobalTransId(msgReEntry.strGlobalId
            ,2);
        if (null == fileTransferEntry) {
            logger.debug("reSendFile groupMessage is null!");
            return ret;
        }

        mFtCallback.handleMessage(ICommonCallback.CMD_GROUP_RESEND_FILE, -1L, -1L, fileTransferEntry);
        ret = true;
        return ret;
    }

    /* resend the single message or a file */
    public boolean reSendSingleChatMessage() {
        boolean ret = false;
        MessageRetryEntity val = null;
        long lDelay = 0;
        /*do not resend if not network or ims connection*/
        if (getNotNetOrImsStatus()) {
            logger.debug("reSendSingleChatMessage server disconnect");
            bServerConnected = false;
            return ret;
        }
        logger.debug("reSendSingleChatMessage mSendMessageMap.size =" + mSendMessageMap.size());

        try {
            for (int i = 0; i < mSendMessageMap.size(); i++) {
                val =  mSendMessageMap.get(i);
                if(val != null) {
                    val.setImMode(8);
                }
                mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_MESSAGE_SINGLE_DELAY_SEND, val), lDelay);
            }
        } catch (ConcurrentModificationException e) {
            logger.debug("reSendSingleChatMessage ConcurrentModificationException");
        }
        // The posted resends run when the handler dequeues them, so ids they add to
        // removeGlobalIdLst may only be drained by a later call of one of these loops.
        Iterator<String> iter = removeGlobalIdLst.iterator();
        while (iter.hasNext()) {
            String globalId = iter.next();
            removeFromResendList(globalId);
        }

        removeGlobalIdLst.clear();

        ret = true;
        return ret;
    }

    /**
     * Posts each pending entry as a group delayed send; lDelay comes out 0 for every index. The
     * handler calls retrySend, which dispatches on the entity's own chatType, so single-chat
     * entries are resent by this path as well.
     */
    public boolean reSendGroupMsgForCreated() {
        boolean ret = false;
        MessageRetryEntity val = null;
        long lDelay = 0;

        if (getNotNetOrImsStatus()) {
            logger.debug("reSendGroupMsgForCreated server disconnect");
            bServerConnected = false;
            return ret;
        }

        logger.debug("reSendGroupMsgForCreated mSendMessageMap.size =" + mSendMessageMap.size());

        try {
            for (int i = 0; i < mSendMessageMap.size(); i++) {
                val =  mSendMessageMap.get(i);
                lDelay = i * 0;
                mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_MESSAGE_GROUP_DELAY_SEND, val), lDelay);
            }
        } catch (ConcurrentModificationException e) {
            logger.debug("reSendGroupMsgForCreated ConcurrentModificationException");
        }

        Iterator<String> iter = removeGlobalIdLst.iterator();
        while (iter.hasNext()) {
            String globalId = iter.next();
            removeFromResendList(globalId);
        }

        removeGlobalIdLst.clear();

        ret = true;
        return ret;
    }

    /**
     * Unlike the two posting loops, this calls retrySend directly for group entries of type 1 or
     * 3, so ids that hit the limit during this call are drained before it returns.
     */
    public boolean reSendGroupTextMsgWhenOk() {
        boolean ret = false;
        MessageRetryEntity val = null;

        if (getNotNetOrImsStatus()) {
            logger.debug("reSendGroupTextMsgWhenOk server disconnect");
            bServerConnected = false;
            return ret;
        }

        logger.debug("reSendGroupTextMsgWhenOk mSendMessageMap.size =" + mSendMessageMap.size());

        try {
            for (int i = 0; i < mSendMessageMap.size(); i++) {
                val =  mSendMessageMap.get(i);
                if (val == null) {
                    continue;
                }
                if (2 == val.chatType
                        && (1 == val.msgtype || 3 == val.msgtype))
                {
                    retrySend(val.strGlobalId, val.msgtype, 2);
                }
            }
        } catch (ConcurrentModificationException e) {
            logger.debug("reSendGroupTextMsgWhenOk ConcurrentModificationException");
        }

        Iterator<String> iter = removeGlobalIdLst.iterator();
        while (iter.hasNext()) {
            String globalId = iter.next();
            removeFromResendList(globalId);
        }

        removeGlobalIdLst.clear();

        ret = true;
        return ret;
    }

    /**
     * reCreateGroup may remove the current key. ConcurrentHashMap's key-set iterator tolerates
     * that without throwing. Always returns true.
     */
    public boolean reLoopCreateGroup() {

        for (Long val : mGroupWaitCreateMap.keySet()) {
            logger.debug("reLoopCreateGroup lThreadId = " + val);
            reCreateGroup(val);
        }
        return true;
    }

    /**
     * Sends a rejoin for each thread only while connected. Keys are never removed here, so the
     * same threads are rejoined on every later reconnect.
     */
    public void reLoopAutoCreateGroup() {

        for (Long val : mGroupAutoReCreate.keySet()) {
            logger.debug("reLoopAutoCreateGroup lThreadId = " + val);
            if (getNotNetOrImsStatus()) {
                logger.debug("reLoopAutoCreateGroup server disconnected, wait server connected.");
            } else{
                mImCallback.handleMessage(ICommonCallback.CMD_GROUP_REJOIN, val, -1L, null);
            }

        }
    }
    /**
     * Scans group entries until one of this thread has a stored record and retryTime under the
     * limit, which requests a re-create. Entries at or over the limit that are seen before that
     * match, on any thread, get a fresh 100 ms timeout. The count check then blocks a waiting
     * thread once it has been re-created more than the limit. A non-empty add-member map allows
     * re-creation while the count is at most the limit. With a limit of 3, counts 0 to 3 pass, so
     * at most four requests are sent. With a limit of 0, only the add-member path can pass, and
     * only once.
     */
    public boolean reCreateGroup(long lThreadId) {
        boolean ret = false;
        boolean bNeedCreate = false;
        MessageRetryEntity val  = null;
        Integer iTimes = 0;
        logger.debug("reCreateGroup threadId = " + lThreadId);
        if(getSupAutoResend()){
            mMaxRetryTimes = MAX_RETRY_TIMES;
        }else {
            mMaxRetryTimes = MAX_RETRY_TIMES_FOR_GSMA;
        }
        /*check if have send message with this group and retry times less than the max than
           bNeedCreate = true*/
        try {
            for (int i = 0; i < mSendMessageMap.size(); i++) {
                val = mSendMessageMap.get(i);
                logger.debug("mSendMessageMap mSendMessageMap.size = " + mSendMessageMap.size());
                if (2 == val.chatType) {
                    if (1 == val.msgtype || 3 == val.msgtype) {
                        GroupMessageEntry groupMessage = GroupMessageTable.getGroupMessageByGlobalMsgId(mContext, val.strGlobalId);
                        if (null != groupMessage && groupMessage.getThreadId() == lThreadId && val.retryTime < mMaxRetryTimes) {
                            bNeedCreate = true;
                            break;
                        }
                        if (val.retryTime >= mMaxRetryTimes) {
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_MESSAGE_SEND_TIMEOUT,
                                    val.strGlobalId), 100L);
                        }

                    } else {
                        FileTransferEntry fileEntry = FileTransferTable.getFileTransferInfoByGlobalTransferid(mContext, val.strGlobalId,2);
                        if (null != fileEntry && fileEntry.getThreadId() == lThreadId && val.retryTime < mMaxRetryTimes) {
                            bNeedCreate = true;
                            break;
                        }
                        if (val.retryTime >= mMaxRetryTimes) {
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_MESSAGE_SEND_TIMEOUT,
                                    val.strGlobalId), 100L);
                        }

                    }
                }
            }
        }catch (ConcurrentModificationException e){
            logger.debug("reCreateGroup ConcurrentModificationException");
        }

        /* stop re-creating a waiting group once it has been created more than the max retry times */
        iTimes = mGroupCreatedTimesMap.get(lThreadId);
        if (iTimes == null) {
            iTimes = 0;
        }
        if (mGroupWaitCreateMap.containsKey(lThreadId) && iTimes > mMaxRetryTimes) {
            bNeedCreate = false;
        }
        if (mGroupAddMemberList.size() > 0 && iTimes <= mMaxRetryTimes) {
            bNeedCreate = true;
        }

        logger.debug("reCreateGroup bNeedCreate = " + bNeedCreate);
        // When re-creation is needed but the link is down, the method returns true without
        // counting, so the thread stays waiting for the next reconnect. Otherwise the count goes
        // up before the callback.
        if (bNeedCreate) {
            if (getNotNetOrImsStatus()) {
                logger.debug("reCreateGroup server disconnected, wait server connected.");
                bServerConnected = false;
            } else {
                iTimes = iTimes + 1;
                mGroupCreatedTimesMap.put(lThreadId, iTimes);
                logger.debug("reCreateGroup createdTimes = " + iTimes);
                mImCallback.handleMessage(ICommonCallback.CMD_GROUP_RECREATE, lThreadId, -1L, null);
            }
            ret = true;
        } else {
            // Not needed: the wait state and count are cleared, the chat manager drops its queued
            // messages for the thread, and the result is false.
            removeReCreateGroupList(lThreadId);
            ManagerFactory.createChatManager().removeGroupMessageList(lThreadId);
            ret = false;
        }
        return ret;
    }

    /**
     * The chatType argument is only logged; dispatch uses the stored entity. Checks run in this
     * order: an empty id or an unknown id returns false, an entry at the limit is queued for
     * removal and returns false, a link that is down marks the entry waiting and returns true
     * without sending. Otherwise one helper is dispatched, and retryTime goes up only when that
     * helper succeeds. With a limit of 3, retryTime 2 resends and becomes 3, and the next call
     * queues the id instead.
     */
    public static boolean retrySend(String strGlobalId, int msgType, int chatType) {
        boolean ret = false;
        logger.debug("retrySend strGlobalMsgId = " + strGlobalId + ",msgType = " + msgType + ",chatType = " + chatType);
        if (TextUtils.isEmpty(strGlobalId)) {
            logger.debug("retrySend strGlobalMsgId is null!");
            return ret;
        }

        MessageRetryEntity msgReEntry = getMessageRetryEntity(strGlobalId);
        if (msgReEntry == null) {
            logger.debug("retrySend mSendMessageMap is empty with strGlobalMsgId:" + strGlobalId);
            return ret;
        }
        if(getSupAutoResend()){
            mMaxRetryTimes = MAX_RETRY_TIMES;
        }else {
            mMaxRetryTimes = MAX_RETRY_TIMES_FOR_GSMA;
        }
        logger.debug("retrySend retry times = " + msgReEntry.retryTime + ", mMaxRetryTimes = " + mMaxRetryTimes);

        // if over the max retry times, do not retry. need to save failed status
        if (msgReEntry.retryTime >= mMaxRetryTimes) {
            removeGlobalIdLst.add(strGlobalId);
            return ret;

        }

        if ( getNotNetOrImsStatus()) {
            //should not call retry if no network or ims status.
            logger.debug("retrySend server disconnected, wait server connected!");
            bServerConnected = false;
            msgReEntry.setWaittype(ENTITY_WAIT_SERVER_CONNECTED);
            return true;
        }

        bServerConnected = true;
        msgReEntry.setWaittype(ENTITY_SERVER_CONNECTED);
        boolean reSendRet = false;

        if (1 == msgReEntry.chatType) {
            switch ((msgReEntry.msgtype)) {
            case 1:
                reSendRet = reSendTextMsg(msgReEntry);
                break;

            case 3:
                reSendRet = reSendLocationMsg(msgReEntry);
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                reSendRet = reSendFile(msgReEntry);
                break;

            case 17:
            case 18:
            case 19:
            case 20:
                reSendRet = reSendTextMsg(msgReEntry);
                break;

            default:
                break;
            }

        }

        if (2 == msgReEntry.chatType) {
            switch (msgReEntry.msgtype) {
            case 1:
                reSendRet = reSendGroupMsg(msgReEntry);
                break;

            case 3:
                reSendRet  = reSendGroupLocationMsg(msgReEntry);
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                reSendRet = reSendGroupFile(msgReEntry);
                break;

            default:
                break;
            }
        }

        // The result is true even when no case matched or the helper failed; only the counter
        // shows whether a resend went out.
        if (reSendRet) {
            msgReEntry.incRetryTime();
        }

        logger.debug("retrySend " + msgReEntry.toString());
        ret = true;
        return ret;
    }
    //deal with the timeout and delayed resend messages
    static Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg){
            if (getSupAutoResend()) {
                mMaxRetryTimes = MAX_RETRY_TIMES;
            } else {
                mMaxRetryTimes = MAX_RETRY_TIMES_FOR_GSMA;
            }
            switch (msg.what) {
            case WHAT_MESSAGE_SEND_TIMEOUT:
                String strGlobalMsgId = (String)msg.obj;
                if (mSendMessageMap.size() == 0) {
                    break;
                }
                MessageRetryEntity msgReEntry = getMessageRetryEntity(strGlobalMsgId);
                if (msgReEntry == null) {
                    logger.debug("WHAT_MESSAGE_SEND_TIMEOUT entry is null,globalmsgid=" + strGlobalMsgId);
                    break;
                }
                // Setting the count to the limit is done even when the status is not updated. An
                // entry kept this way, for example a group file still in status 1 with the link
                // up, stays listed, is queued for removal by the next retrySend, and gets a new
                // 100 ms timeout from each reCreateGroup scan.
                msgReEntry.retryTime = mMaxRetryTimes;
                logger.debug("send message timeout(WHAT_MESSAGE_SEND_TIMEOUT) : " + msgReEntry.toString());
                if (isNeedUpdateMessageStatus(msgReEntry)) {
                    /*If the conditions for updating the state are satisfied, update message status to write in the failed.
                      And remove the uploading globalid from the SendMessageMap, */
                    updateMessageStatus(msgReEntry);
                    removeFromResendList(msgReEntry.strGlobalId);
                }

                break;

            // msg.obj is the ChatGroupEntry posted by addToReCreateGroupList. The thread's wait
            // state, its re-create count and the chat manager's queued group messages are all
            // dropped.
            case WHAT_GROUP_CREATE_TIMEOUT:
                long threadId = ((ChatGroupEntry) msg.obj).getThreadId();
                logger.debug("create group timeout(WHAT_GROUP_CREATE_TIMEOUT)");
                removeReCreateGroupList(threadId);
                ManagerFactory.createChatManager().removeGroupMessageList(threadId);
                break;
            // Files whose single-chat transfer status is 1 or 2 are skipped, as the existing check
            // describes. Only chatType 1 entries are resent from this branch, so group entries
            // posted by reSendSingleChatMessage are ignored here.
            case WHAT_MESSAGE_SINGLE_DELAY_SEND:
                MessageRetryEntity val = (MessageRetryEntity) msg.obj;
                logger.debug("send message (WHAT_MESSAGE_SINGLE_DELAY_SEND)");
                boolean bIsFile = false;
                int  status = 0;
                if (val == null) {
                    break;
                }
                status = MessageTable.getFileTransferStatusByGlobalTransId(val.strGlobalId,false);
                bIsFile = isFileMessage(val.msgtype);
                logger.debug("reSendSingleChatMessage fileStatus = " + status + " bIsFile = " + bIsFile);

                /* File message do not resend if uploading now*/
                if ((bIsFile) && ((1 == status)
                        || (2 == status) )) {
                    break;
                }

                if (1 == val.chatType) {
                    /*Re-send the file or single message */
                    retrySend(val.strGlobalId, val.msgtype, 1);
                }

                break;
            // Queries the transfer status with the group flag and calls retrySend for any entry
            // that is not a transferring file, whatever its chat type.
            case WHAT_MESSAGE_GROUP_DELAY_SEND:
                MessageRetryEntity valEntry = (MessageRetryEntity) msg.obj;
                logger.debug("send message (WHAT_MESSAGE_GROUP_DELAY_SEND)");
                boolean bFile = false;
                int  status1 = 0;
                if (valEntry == null) {
                    break;
                }
                status1 = MessageTable.getFileTransferStatusByGlobalTransId(valEntry.strGlobalId,true);
                bFile   = isFileMessage(valEntry.msgtype);
                logger.debug("reSendGroupMsgForCreated status = " + status1 + " bFile = " + bFile);

                if ((bFile) && ((1 == status1)
                        || (2 == status1) )) {
                    break;
                }

                retrySend(valEntry.strGlobalId, valEntry.msgtype, 2);
                break;

            default:
                break;
            }
        }
    };

    /*last received ims login status*/
    private int ims_old_status = 0;
    /**
     * Both stay null until setContext, so "0".equals gives false and the 180000 ms default is
     * used.
     */
    private static String dmSupOffline = null;
    private static String dmDeliTimeout = null;
    /**
     * Takes effect the next time a limit is recomputed: in reCreateGroup, in retrySend or in the
     * next handler message.
     */
    public static void setSupAutoResend(boolean autoResend){
       bSupAutoResend = autoResend;
    }

    public static boolean getSupAutoResend(){
      logger.debug("getSupAutoResend bSupAutoResend "+bSupAutoResend);
        return bSupAutoResend;
    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this process reach
     * it. A missing new_status extra reads as -1.
     */
    private BroadcastReceiver mLoginStatusChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int new_status = intent.getIntExtra("new_status", -1);
            logger.debug("mLoginStatusChangedReceiver ims_old_status = " + ims_old_status + ",newstats = " + new_status);

            // Status 1 restarts group re-creation first, then rejoins, and then posts the pending
            // messages. Only the single-chat posting loop is used here, so group entries posted by
            // it are not resent by the handler.
            if (1 == new_status) {
                /* when the service is back to normal, re-start sending messages*/
                logger.debug("mGroupWaitCreateMap.size = " + mGroupWaitCreateMap.size() + ",mSendMessageMap.size = " + mSendMessageMap.size());
                reLoopCreateGroup();
                reLoopAutoCreateGroup();

                if (mSendMessageMap.size() > 0) {
                    reSendSingleChatMessage();
                }
            }

            ims_old_status = new_status;
        }
    };
}
