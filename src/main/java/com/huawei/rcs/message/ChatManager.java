/*
 * Bridges the application and the IM stack reached through NodeSciAdapter. Outgoing calls first
 * write a row through MessageTable and queue its global id with the ResendManager, then hand the
 * request to the stack, but only while getNetAndImsStatus reports both network and IMS up. Stack
 * events come back through the ChatFeatureEventListener methods, and most group events find their
 * group in mGroupSessionMap by the stack's numeric group id. Group work asked for while no session
 * exists is parked in per-thread maps (messages, member adds and removals, subject and chairman
 * changes), and retrieveGroupChatByEntry asks the stack for a session; onGroupChatCreated then
 * replays the parked work. setContext must run before attachResendManager and before any
 * broadcast, since both use mContext.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import android.database.Cursor;
import com.huawei.rcs.utils.MessageUtil;
import java.io.UnsupportedEncodingException;
import com.huawei.sci.SciCfg;
import android.support.v4.content.LocalBroadcastManager;
import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciLog;
import java.util.concurrent.ConcurrentHashMap;
import com.huawei.sci.SciPartp;
import java.util.Map;
import com.huawei.rcs.login.LoginApi;

/**
 * Sends one-to-one, mass and group messages and handles group membership changes. Receives chat
 * feature events, keeps the SC group id to ChatGroupEntry mapping that later events depend on,
 * writes the events to MessageTable and passes each event on to the registered listeners and to
 * local broadcasts.
 *
 * Group send methods return 0 when the group name is unknown. They return MSGID_NULL (-1) when the
 * message could not be sent and the group could not be retrieved; otherwise they return the local
 * message id.
 */
public class ChatManager implements ChatFeatureEventListener {

    /**
     * Prefix stored in front of location bodies. sendLocation writes it with a trailing space,
     * while the group send and incoming paths write it without one. The resend branches of the
     * callback strip it again with an optional-space pattern, so either stored form is sent
     * without the tag.
     */
    public static final String SMS_TEXT_LOCATION = "[Location]";

    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = "IM_" + this.getClass().getSimpleName();

    private Logger logger = Logger.getLogger(TAG);

    /**
     * Returned by the send paths when nothing could be stored or sent. sendGroupTextMessageByEntry
     * compares against it to decide whether a permanent group's message must be parked and the
     * group retrieved.
     */
    private long MSGID_NULL = -1;

    /**
     * Error codes compared with onGroupChatDeleted's errCode: 10 and 24 end in
     * onGroupChatCreatedFailed, 23 also puts the group in the auto re-create map, and 25 ends the
     * group with a removed notice instead of a failure.
     */
    private final int IM_ERR_TIMEOUT = 10;

    private final int IM_ERR_MSRP_DISCONNECTED = 23; 
    private final int IM_ERR_REJECTED = 24;
    private final int IM_ERR_MSRP_BYE_CALL_COMPLETED = 25;

    /**
     * Static, so listeners added through any instance receive every instance's events. Event
     * methods call them in the order they were added, each inside the same loop.
     */
    private static final List<ChatManagerEventListener> mChatManagerListeners = new ArrayList<ChatManagerEventListener>();

    /**
     * Keyed by sc group id. A session counts as live only when the stored entry's thread id also
     * matches the group's thread id, so every lookup below checks both.
     * The incoming-message worker reads it too, so access is synchronized.
     */
    Map<Long, ChatGroupEntry> mGroupSessionMap = Collections.synchronizedMap(new HashMap<Long, ChatGroupEntry>());
    /**
     * To save the group message from user input and that 
     * may be sent after session is created.
     * Keyed by thread id; while a thread has a list here, a failed send is not handed to
     * ResendManager for retry.
     */
    HashMap<Long, GroupMessageList> mGroupMessageList = new HashMap<Long, GroupMessageList>();
    /**
     * Removals requested while no session exists, keyed by group thread id.
     */
    // <threadId, GroupRemoveMemberList>
    HashMap<Long, GroupRemoveMemberList> mGroupRemoveMemberList = new HashMap<Long, GroupRemoveMemberList>();

    /*
     * Sends the group requests to the IM stack.
     */
    private NodeSciAdapter mMessagingProcesser = null;

    /**
     * Name of the one group the user has open, if any. Incoming messages and notices for that
     * group are stored as read (isActiveGroup supplies the flag). Only one name is held at a time.
     */
    private String mActiveGroupName = null;
    /**
     * While true, locations go out and are stored as given. When false, the text before
     * "&subTitle=" is passed through MessageUtil.reverseLocation before sending or storing.
     */
    private boolean bIsNewVersion = true;
    /**
     * Chooses between two group schemes. When true, initiateGroupChat and addGroupChatMember store
     * members, the global id and the chairman locally at once, and groups are created through
     * reCreateGroup. When false, createGroup is used and more of the local state waits for stack
     * events. onGroupChatCreated and onGroupChatInvited replay parked work differently for each
     * value.
     */
    private boolean bNewGroup = true;

    /**
     * When false, exitGroupChat on a group with no session under its sc id only stores status 6
     * without contacting the server, and onReceiveGroupInvite rejects invites for a group whose
     * state reads 6.
     */
    private boolean bIdleExitGrpSendBye = true;

    /**
     * Only read and written through getIsSuptPrvImExt and setIsSuptPrvImExt in this class.
     */
    private boolean bSuptPrvImExt = false;
    /**
     * When true, re-creating or re-joining a group sends the stored member list with
     * reCreateGroup. When false, reCreateGroupX goes without members, except that
     * retrieveGroupChatByEntry still sends the list when the chat URI equals the conference
     * factory URI.
     */
    private boolean bWithRecipientList = true;
    /**
     * When true, a chairman change seen in a participant update also adds a transfer-right notice
     * to the group's messages.
     */
    private boolean bChairmanChangeSaveDB = false;

    /**
     * Pending invites. onReceiveSingleInvite keys these maps by the peer's bare URI, and
     * onReceiveGroupInvite by the global group id. The accept, decline and reject methods remove
     * every entry they read, so each invite can be answered once.
     */
    private HashMap<String, Long> mChatSCSessId = new HashMap<String, Long>();
    private HashMap<String, String> mChatSCName = new HashMap<String, String>();
    private HashMap<String, String> mChatUri = new HashMap<String, String>();
    private HashMap<String, Long> mChatSCPartListId = new HashMap<String, Long>();
    private HashMap<String, String> mChatConversationId = new HashMap<String, String>();
    /**
     * Subjects changed while the group had no active session, keyed by thread id. A later change
     * for the same thread replaces the earlier one.
     */
    //<threadId, serverSubject>
    private HashMap<Long, String> mReUpdateServerTopic = new HashMap<Long, String>();
    /**
     * Chairman transfers held back while no session exists, keyed by group thread id.
     */
    //<threadId, nextChairman>
    private HashMap<Long, String> mReTransferRight = new HashMap<Long, String>();

    /**
     * Static and set by attachResendManager, so all instances share one. Several paths check it
     * for null, but initiateGroupChat, retrieveGroupChatByEntry, the parking branch of the group
     * send methods and onGroupChatDeleted call it directly, so attachResendManager must run before
     * any group work.
     */
    private static ResendManager mResendManager = null;

    /**
     * Application context.
     */
    private Context mContext;

    /**
     * Chunk size in characters for split IP SMS text whose UTF-8 length equals its character
     * count. Text with any multi-byte character uses 65 instead.
     */
    private static final int MAX_USER_DATA_BYTES_WITH_HEADER = 130;

    /**
     * Reference number shared by the parts of one split IP SMS. It is set when the first part is
     * stored and then reused by the parts that follow, since the parts are sent in order by one
     * loop.
     */
    private int mIpSmsRefNumber = 0;

    /**
     * One worker thread, so onReceiveIncomingGroupMessage returns to the stack at once while
     * incoming group texts are stored and reported one at a time in arrival order.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Static map from a contact's user part to the full URI it last arrived with. The incoming
     * single-chat handlers fill it and getContactUri reads it.
     */
    protected static final HashMap<String,String> contactUriMap = new HashMap<String,String>();

    /**
     * Device management keys read through SciCfg.getDmParam. The conference factory URI is what
     * isDefaultGroupChatUri compares against and what onGroupReCreate switches to; the AS URI is
     * where mass messages are sent.
     */
    private String DM_IM_CONFFACTORYURI = "./IM/RCS/CONF-FCTY-URI";
    private String DM_IM_AS_URI = "./IM/RCS/AS_URI";

    /**
     * Local members that the server's invite list lacks, left by compareGroupPartpLstMember in
     * groupInviteAccept. onGroupChatInvited adds them to the joined group and then clears the
     * field. Only one set is held, so a second accept before the join replaces the first.
     */
    private String[] groupMembersArray = null;

    /**
     * Session types reported with composing events; only IM_CHAT_GROUP is tested.
     */
    private final int IM_CHAT_SINGLE = 0;
    private final int IM_CHAT_GROUP = 1;
    private final int IM_CHAT_PUB_GROUP = 2;

    /**
     * Handed to the ResendManager by attachResendManager. The what code chooses how the thread id,
     * the mode and the payload are read: a global id string, a MessageEntry, a GroupMessageEntry,
     * or nothing.
     */
    ICommonCallback mCallback;

    /**
     * Builds the callback, then registers this instance as the chat feature listener of
     * NodeSciAdapter.getInstance(), from which the stack events handled below arrive.
     */
    ChatManager() {
        // handles failure and resend commands posted by the resend manager
        mCallback = new ICommonCallback() {
            @Override
            public void handleMessage(int what, long threadId, long imMode, Object object) {
                switch (what) {
                    // A single message the resend manager gave up on; the payload is its global
                    // id. A row id of 0 or less from queryMsgId means no stored row, so only the
                    // log runs. Otherwise the row is marked failed and listeners are told with
                    // chat type 1.
                    case STATUS_SINGLE_MESSAGE_SEND_FAIL: {
                        String strMsgGlobalId = (String) object;
                        long msgId = MessageTable.queryMsgId(strMsgGlobalId);
                        if (msgId > 0L) {
                            MessageTable.getInstance().markOutgoingTextMessageStatusAsFailure(msgId);
                            broadCastMessageStatusChangeEvent(msgId, 1);
                            MessagingApi.ananlysis(msgId, 1);
                        }
                        logger.debug("STATUS_SINGLE_MESSAGE_SEND_FAIL strMsgGlobalId = " + strMsgGlobalId);
                        break;
                    }
                    // The group counterpart: a stored message gets status 4, the failure status
                    // that onMassMessageDeliveryStatusUpdate also writes, and a broadcast with
                    // chat type 2. A global id with no stored row is only logged.
                    case STATUS_GROUP_MESSAGE_SEND_FAIL: {
                        String globalMsgId = (String) object;
                        logger.debug("STATUS_GROUP_MESSAGE_SEND_FAIL globalMsgId = " + globalMsgId);
                        GroupMessageEntry groupMessage = GroupMessageTable.getGroupMessageByGlobalMsgId(mContext,
                                globalMsgId);
                        if (groupMessage != null) {
                            MessageTable.getInstance().markGroupMessageStatus(groupMessage.getId(), 4);
                            logger.debug("STATUS_GROUP_MESSAGE_SEND_FAIL msgId = " + groupMessage.getId());
                            broadCastMessageStatusChangeEvent(groupMessage.getId(), 2);
                            MessagingApi.ananlysis(groupMessage.getId(), 2);
                        }
                        break;
                    }
                    // Re-sends a stored single message. When config item 29 reads "1" the Ext
                    // sender is used. imMode goes through as the mode, so a value of 8 forces send
                    // mode 8 in either sender.
                    case CMD_SINGLE_RESEND_MESSAGE: {
                        MessageEntry msgEntry = (MessageEntry) object;
                        if (msgEntry != null) {
                            if ("1".equals(SciIm.getCfgValue(29, Integer.MAX_VALUE))) {
                                resendTextMessageExt(msgEntry.address, msgEntry.body, msgEntry.mId,
                                        msgEntry.getServiceType(), msgEntry.getGlobalMsgId(), (int) imMode);
                            } else {
                                resendTextMessage(msgEntry.address, msgEntry.body, msgEntry.mId,
                                        msgEntry.getServiceType(), msgEntry.getGlobalMsgId(), (int) imMode);
                            }
                            logger.debug("CMD_SINGLE_RESEND_MESSAGE address=" + msgEntry.address
                                    + ",body=" + msgEntry.body + ",mId=" + msgEntry.mId + ",GlobalMsgId:"
                                    + msgEntry.getGlobalMsgId() + ",imMode = " + imMode);
                        }
                        break;
                    }
                    case CMD_SINGLE_RESEND_LOCATION: {
                        MessageEntry msgEntry = (MessageEntry) object;
                        if (msgEntry != null) {
                            // With "http:" in the body only the text from there on is resent, and
                            // anything before it is dropped; without, the location as it was sent,
                            // without the stored "[Location]" tag.
                            int index = msgEntry.body.indexOf("http:");
                            String body = (index < 0) ? msgEntry.body.replaceFirst("^\\[Location\\] ?", "")
                                    : msgEntry.body.substring(index);
                            // The location goes out only while network and IMS are up; this branch
                            // does not park it otherwise.
                            if (getNetAndImsStatus()) {
                                mMessagingProcesser.sendLocation(msgEntry.mId, msgEntry.address,
                                        body, msgEntry.getGlobalMsgId(), msgEntry.getServiceKind());
                            }
                            logger.debug("CMD_SINGLE_RESEND_LOCATION address = " + msgEntry.address
                                    + ",body = " + msgEntry.body + ",mId = " + msgEntry.mId);
                        }
                        break;
                    }
                    // The group must still have a row for the message's thread, or the resend is
                    // dropped without a log. This path sends with service kind 0, not the stored
                    // one.
                    case CMD_GROUP_RESEND_MESSAGE: {
                        GroupMessageEntry groupMessage = (GroupMessageEntry) object;
                        if (groupMessage != null) {
                            ChatGroupEntry groupentry = MessageTable.getInstance()
                                    .getChatGroupEntryByThreadId(groupMessage.getThreadId());
                            if (groupentry != null) {
                                if ("1".equals(SciIm.getCfgValue(29, Integer.MAX_VALUE))) {
                                    sendGroupTextMessageByEntryExt(groupentry, groupMessage.getId(),
                                            groupMessage.getBody(), groupMessage.getGlobalMsgId());
                                } else {
                                    sendGroupTextMessageByEntry(groupentry, groupMessage.getId(),
                                            groupMessage.getBody(), groupMessage.getGlobalMsgId(), 0);
                                }
                                logger.debug("CMD_GROUP_RESEND_MESSAGE msgId = " + groupMessage.getId()
                                        + ",globalmsgid = " + groupMessage.getGlobalMsgId());
                            }
                        }
                        break;
                    }
                    // Re-creates the thread's group if the user owns it. bIsNotFound is false, so
                    // the chat URI is kept and the group leaves the auto re-create map.
                    case CMD_GROUP_RECREATE:
                        onGroupReCreate(threadId, false);
                        break;
                    case CMD_GROUP_RESEND_LOCATION: {
                        GroupMessageEntry groupMessage = (GroupMessageEntry) object;
                        if (groupMessage != null) {
                            // The same rule as the single-chat location resend applies here.
                            int index = groupMessage.getBody().indexOf("http:");
                            String body = (index < 0) ? groupMessage.getBody().replaceFirst("^\\[Location\\] ?", "")
                                    : groupMessage.getBody().substring(index);
                            ChatGroupEntry groupentry = MessageTable.getInstance()
                                    .getChatGroupEntryByThreadId(groupMessage.getThreadId());
                            if (groupentry != null) {
                                sendGroupTextMessageByEntry(groupentry, groupMessage.getId(), body,
                                        groupMessage.getGlobalMsgId(), 0);
                                logger.debug("CMD_GROUP_RESEND_MESSAGE msgId = " + groupMessage.getId()
                                        + ",globalmsgid = " + groupMessage.getGlobalMsgId() + " body = " + body);
                            }
                        }
                        break;
                    }
                    // Every message of the group failed: its resend entries are dropped, the
                    // server session is torn down when online, outbox messages are marked failed
                    // and listeners are told the group is deleted. The session map entry goes even
                    // when offline, so later sends park and retrieve.
                    case CMD_GROUP_MESSAGE_ALL_FAIL: {
                        ChatGroupEntry groupentry = MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);
                        if (groupentry != null) {
                            ResendManager.removeGroupMsgFromList(threadId);
                            if (getNetAndImsStatus()) {
                                mMessagingProcesser.destroyGroup(threadId, groupentry.getScGroupId(),
                                        groupentry.getConversationId());
                            }
                            MessageTable.getInstance().markAllOutboxSendingGroupMessageStatusAsFailed(threadId);
                            mGroupSessionMap.remove(Long.valueOf(groupentry.getScGroupId()));
                            Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
                            while (it.hasNext()) {
                                ChatManagerEventListener listener = it.next();
                                listener.onChatGroupDeleted(groupentry.getName(), groupentry.getGlobalGroupId());
                            }
                            logger.debug("CMD_GROUP_MESSAGE_ALL_FAIL threadId = " + threadId);
                        }
                        break;
                    }
                    // Re-joins the thread's group if the user owns it.
                    case CMD_GROUP_REJOIN:
                        onGroupReJoin(threadId);
                        break;
                    default:
                        break;
                }
            }
        };
        if (logger.isActivated()) {
            logger.info("Chat Manager is loaded.");
        }
        // Fetched in the constructor, so every outgoing call below can use it without a null
        // check.
        mMessagingProcesser = NodeSciAdapter.getInstance();
        mMessagingProcesser.setChatFeatureListener(this);
    }

    /**
     * Used by broadcasts, context-taking table lookups and the network check, so set it before
     * anything else.
     */
    public void setContext(Context context){
        this.mContext = context;
    }

    /**
     * Switches bNewGroup; see that field.
     */
    public void setbIsNewGroupScheme(boolean isNewGroupScheme) {
        this.bNewGroup = isNewGroupScheme;
    }

    /**
     * Needs setContext first, because the context is passed on here. The manager is kept in a
     * static field and shared by all instances.
     */
    public void attachResendManager() {
        mResendManager = ManagerFactory.getResendManagerInstance();
        mResendManager.setContext(mContext);
        mResendManager.setImCallback(mCallback);
    }

    /**
     * A listener added twice is called twice for each event.
     */
    public void addListener(ChatManagerEventListener listener) {
        if (logger.isActivated()) {
            logger.debug("Add ChatManagerListener: " + listener);
        }
        if(mChatManagerListeners != null)
            mChatManagerListeners.add(listener);
    }

    /**
     * Removes one occurrence of the listener.
     */
    public void removeListener(ChatManagerEventListener listener) {
        if (logger.isActivated()) {
            logger.debug("Remove ChatManagerListener: " + listener);
        }
        if (mChatManagerListeners.contains(listener)) {
            mChatManagerListeners.remove(listener);
        }
    }

    /**
     * With the "isIpMessage" extra set, the text is split by divideMessage and each part is stored
     * and sent as a numbered message counted from 1, returning the id of the last part. Example:
     * 300 ASCII characters give parts 1/3, 2/3 and 3/3 of 130, 130 and 40 characters. Otherwise
     * the text goes in one piece as part 0 of 0. Split mode with empty text yields no parts and
     * returns -1.
     */
    protected long sendTextMessage(String recipient, String text, Intent i) {
        boolean isSmsMode = false;
        if (i != null) {
    
            isSmsMode = i.getBooleanExtra("isIpMessage", false);
        }
        long msg_id = MSGID_NULL;
        if (isSmsMode) {
            List<String> texts = divideMessage(text);

            int size = texts.size();
            for (int index = 0; index < size; ++index) {
                String msg = texts.get(index);
                // Each part gets its own row and global id, but the parts share mIpSmsRefNumber,
                // set while part 1 is stored.
                msg_id = sendSingleTextMsg(recipient, i, isSmsMode, msg, size, index+1);
            }
        } else {
            msg_id = sendSingleTextMsg(recipient, i, isSmsMode, text, 0, 0);
        }

        return msg_id;
    }

    
    /**
     * Sends the text whole through sendSingleTextMsgExt as part 0 of 0 and returns its row id, or
     * -1 when nothing was stored.
     */
    protected long sendTextMessageExt(String recipient, String text, Intent i) {
        boolean isSmsMode =false;
        long msg_id = MSGID_NULL;
        if (isSmsMode) {
            List<String> texts = divideMessage(text);
            int size = texts.size();
            for (int index = 0; index < size; ++index) {
                String msg = texts.get(index);
    
                msg_id = sendSingleTextMsgExt(recipient, i, isSmsMode, msg, size, index + 1);
            }
        } else {
            msg_id = sendSingleTextMsgExt(recipient, i, isSmsMode, text, 0, 0);
        }

        return msg_id;
    }

    /**
     * Stores the message, queues its global id for resend, then sends. Intent extras override the
     * defaults: isSaveDB true, isPageMode false, replyTo, replyToContributionId, serviceKind 0,
     * and messageId -1, which is stored as a fallback id. With isSaveDB false nothing is stored or
     * queued, msg_id stays -1, and the stack is still called with that id when online.
     */
    private long sendSingleTextMsg(String recipient, Intent i, boolean isSmsMode,
            String msg, int totalNumber, int currentNumber) {
        boolean isSaveDB = true;
        boolean isPageMode = false;
        String replyTo = null;
        String replyToContId = null;
        int serviceKind = 0;
        long msgId = MSGID_NULL;
        if (null != i) {
            isSaveDB = i.getBooleanExtra("isSaveDB", true);
            isPageMode = i.getBooleanExtra("isPageMode", false);
            replyTo = i.getStringExtra("replyTo");
            replyToContId = i.getStringExtra("replyToContributionId");
            serviceKind = i.getIntExtra("serviceKind", 0);
            msgId = i.getLongExtra("messageId", MSGID_NULL);
        }

        LogApi.d(TAG, "sendSingleTextMsg recipient:" + recipient + ",text:" + msg + ",isSaveDB:"
                + isSaveDB + ",isPageMode:" + isPageMode + ",isSmsMode:" + isSmsMode
                + ",serviceKind:" + serviceKind + ",msgId:" + msgId);
        long msg_id = MSGID_NULL;
        String conversationId = null;
        String scConvId = null;
        // A new global id per call, so each part of a split message is tracked on its own by the
        // resend list.
        String globalMsgId = SciIm.imGenerateGlobalMsgId();
        // Returns {Integer sendMode, String type}; both are used below, the type for storage and
        // the resend list, the mode for the stack.
        Object[] sendModeAndSmsType = getTextSendModeAndSmsType(isPageMode, isSmsMode, i);
        if (isSaveDB) {
            //insert temp msg to db
            if (Messaging.getSupDb()) {
                // Makes sure the thread's single-chat conversation has a stored conversation id: a
                // missing conversation is created with a fresh one, and an empty id is replaced
                // and saved. That id is sent as scConvId.
                long thread_id = MessageTable.getInstance().getOrCreateThreadId(recipient);
                boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(thread_id, false);
                logger.debug("sendSingleTextMsg from db thread_id:" + thread_id + " existConv = " + existConv); 
                if (!existConv) {
                    scConvId = SciIm.imGenerateGlobalGrpId();
                    MessageTable.getInstance().addSingleChatConversation(thread_id, scConvId, recipient, null, System.currentTimeMillis(), 0);
                } else {
                    scConvId = MessageTable.getInstance().getChatConversationIdByThreadId(thread_id);
                    if (TextUtils.isEmpty(scConvId)) {
                        scConvId = SciIm.imGenerateGlobalGrpId();
                        MessageTable.getInstance().updateSingleChatConversationId(thread_id, scConvId);
                    }
                }
                // Fresh per message and stored in the position where sendSingleTextMsgExt stores
                // its contribution id; it is sent next to scConvId.
                conversationId = SciIm.imGenerateGlobalGrpId();
                msg_id = MessageTable.getInstance().addOutgoingTextMessage(thread_id, recipient,
                        msg, globalMsgId, (String)sendModeAndSmsType[1], 
                        conversationId, replyToContId, replyTo, msgId, serviceKind);
                if (currentNumber <= 1) {
                    // The cast binds before the modulo, so the long id is narrowed to int first
                    // and then reduced below 65535. For example, msg_id 70000 gives 70000 % 65535
                    // = 4465. It is refreshed for an unsplit message (currentNumber 0) and for the
                    // first part of a split one, whose later parts share that reference.
                    mIpSmsRefNumber = (int) msg_id % 65535;
                }

                // Part numbers and the reference are saved so that a resend can rebuild the same
                // split; resendTextMessage reads them back only for the rcs.ipsms type.
                if (isSmsMode) {
                    SmsExtTable.updateIndexInfo(msg_id, currentNumber, totalNumber,
                            mIpSmsRefNumber);
                }
            }
            // add to resend list
            if (null != mResendManager) {
                // The type comes from the stored service string. The last argument is the chat
                // type, with 1 single, 2 group and 3 mass as used throughout this class.
                mResendManager.addToResendList(globalMsgId, MessageTable.mapServiceToMessageType((String)sendModeAndSmsType[1]),
                        1);
            }
        }
        // send msg
        if (getNetAndImsStatus()) {
            // Offline, the stored row and its resend entry are left as they are and nothing is
            // sent here.
            mMessagingProcesser.sendTextMessage(msg_id, recipient, msg, globalMsgId, (Integer)sendModeAndSmsType[0], currentNumber,
                    totalNumber, mIpSmsRefNumber, scConvId, conversationId, 
                    replyToContId, replyTo, serviceKind);
        }
        return msg_id;
    }


    /**
     * Offers a file to a peer. Two Ext global ids are made: one becomes the message's global id,
     * and the other minus its first two characters becomes the file id by which acceptFileExt,
     * rejectFileExt and cancelFileExt later find the message. Example: an id "ab1234" gives file
     * id "1234"; an id of two characters or fewer leaves the file id null. The offer is not put on
     * the resend list.
     */
    protected long sendFileMsgExt(String recipient, String filePath, long fileSize, Intent i) {
        String globalMsgId = SciIm.imGenerateGlobalMsgIdExt();
        String scMsgId = SciIm.imGenerateGlobalMsgIdExt();
        String fileId = null;
        if (null != scMsgId && scMsgId.length() > 2) {
            fileId = scMsgId.substring(2);
        }
        long msg_id = MSGID_NULL;
        if (Messaging.getSupDb()) {
            long thread_id = MessageTable.getInstance().getOrCreateThreadId(recipient);
            boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(thread_id, false);
            logger.debug("sendFileMsgExt from db thread_id:" + thread_id + " existConv = " + existConv); 
            if (!existConv) {

                String scConvId = SciIm.imGenerateGlobalGrpId();
                MessageTable.getInstance().addSingleChatConversation(thread_id, scConvId, recipient, null, System.currentTimeMillis(), 0);
            } else {
                String scConvId = MessageTable.getInstance().getChatConversationIdByThreadId(thread_id);
                if (TextUtils.isEmpty(scConvId)) {
                    scConvId = SciIm.imGenerateGlobalGrpId();
                    MessageTable.getInstance().updateSingleChatConversationId(thread_id, scConvId);
                }
            }
            // Returns -1 when storage is off, yet the offer is still sent below when online.
            msg_id = MessageTable.getInstance().addOutgoingFileMsgExt(thread_id, recipient, null,
                    globalMsgId, true, false, filePath, fileSize, fileId);
        }

        if (getNetAndImsStatus()) {
            mMessagingProcesser.requestFileExt(null, recipient, 0, filePath, fileId, globalMsgId, fileSize);
        }
        return msg_id;
    }



    /**
     * Accepts an offered file. The stored body must read "<path> size:<n>": the path is everything
     * before the 6-character " size:" marker and n everything after it. Example: "/sdcard/a.jpg
     * size:2048" gives path /sdcard/a.jpg and size 2048. Status 1 is written before the accept is
     * sent. Returns 1 for an empty file id or a missing or malformed piece, and 0 otherwise, even
     * when offline. With storage off, the name and global id stay null and size 0.
     */
    protected int acceptFileExt(String recipient, String filePath, String fileId, Intent i) {
        int result = 0;
      
        String oldFilePath = null;
        String globalMsgId = null;
        
        String fileName = null;
        String strFileSize = null;
        long fileSize = 0L;
        int index = -1;
        if (TextUtils.isEmpty(fileId)) {
            LogApi.e(TAG, "acceptFileExt fileId is empty");

            return 1;
        } else {
            long msg_id = MSGID_NULL;
            String body = null;
            if (Messaging.getSupDb()) {
                // A negative id means no message carries this file id.
                msg_id = MessageTable.queryMsgIdByFileId(fileId);
                if (msg_id < 0) {
                    LogApi.e(TAG, "acceptFileExt msg_id is error");
                    return 1;
                }
                body = MessageTable.queryInstaneId(msg_id);
                if (TextUtils.isEmpty(body)) {
                    LogApi.e(TAG, "acceptFileExt body is empty");
                    return 1;
                }
                index = body.indexOf(" size:");
                if (-1 ==index) {
                    LogApi.e(TAG, "acceptFileExt body is error");
                    return 1;

                } else {
                    oldFilePath = body.substring(0, index);
                    if (TextUtils.isEmpty(oldFilePath)) {
                        LogApi.e(TAG, "acceptFileExt oldFilePath is empty");

                        return 1;
                    } else {
                        fileName = FileMessageExt.getFileNameFromFilePath(oldFilePath);
                        // The 6 skips the " size:" marker, leading space included.
                        strFileSize = body.substring(index + 6);
                        if (TextUtils.isEmpty(strFileSize)) {
                            LogApi.e(TAG, "acceptFileExt strFileSize is empty");
                            return 1;
                        } else {
                            try {
                                // A non-numeric size ends the method with 1 before any status is
                                // written.
                                fileSize = Long.parseLong(strFileSize);
                            } catch (NumberFormatException e) {
                                LogApi.e(TAG, "acceptFileExt parseLong");

                                return 1;
                            }
                        }
                        // Written before the network check, so an offline accept still shows as
                        // accepted locally.
                        MessageTable.getInstance().saveFileStatusByMsgId(msg_id, 1);
                        globalMsgId = SciIm.imGenerateGlobalMsgIdExt();
                        
                    }
                }
            }          
            if (getNetAndImsStatus()) {
                mMessagingProcesser.acceptFileExt(null, recipient, 0, fileName, fileId, globalMsgId, fileSize);      
            }
        }
        return result;
    }

    /**
     * Same parsing as acceptFileExt, writing status 2 instead. The do-while(false) lets each
     * failed check break out with iRet still 1; 0 is returned once the checks pass, whether or not
     * the stack is reached.
     */
    protected int rejectFileExt(String recipient, String fileid, Intent intent) {
        int iRet = 1;
        String strContributionId = null;
        String filename = null;
        long filesize = 0;
        long msg_id = -1;

        do {
            if (TextUtils.isEmpty(fileid)) {
                LogApi.e(TAG, "rejectFileExt fileId is empty");
                break;
            }

            if (Messaging.getSupDb()) {
                msg_id = MessageTable.queryMsgIdByFileId(fileid);

                if (msg_id < 0) {
                    LogApi.e(TAG, "rejectFileExt msg_id is error");
                    break;
                }

                String body = MessageTable.queryInstaneId(msg_id);

                if (TextUtils.isEmpty(body)) {
                    LogApi.e(TAG, "rejectFileExt body is empty");
                    break;
                }

                int i = body.indexOf(" size:");
                if (-1 == i) {
                    LogApi.e(TAG, "rejectFileExt body is error");
                    break;
                }

                String oldFilePath = body.substring(0, i);

                if (TextUtils.isEmpty(oldFilePath)) {
                    LogApi.e(TAG, "rejectFileExt oldFilePath is empty");
                    break;
                }

                filename = FileMessageExt.getFileNameFromFilePath(oldFilePath);

                String strFileSize = body.substring(i + 6);
                if (TextUtils.isEmpty(strFileSize)) {
                    LogApi.e(TAG, "rejectFileExt strFileSize is empty");
                    break;
                }

                try {
                    filesize = Long.parseLong(strFileSize);
                } catch (NumberFormatException e) {
                    LogApi.e(TAG, "rejectFileExt parseLong");
                    break;
                }

                MessageTable.getInstance().saveFileStatusByMsgId(msg_id, 2);
                strContributionId = SciIm.imGenerateGlobalMsgIdExt();
            }

            if (getNetAndImsStatus()) {
                mMessagingProcesser.rejectFileExt(null, recipient, 0, filename, fileid, strContributionId,
                        filesize);
            }
            iRet = 0;

        } while (false);

        return iRet;
    }

    /**
     * Unlike accept and reject, the path and size are read through FileMessageExt helpers, so this
     * method does not itself refuse a body lacking " size:". Status 3 is written, then the cancel
     * is sent when online.
     */
    protected int cancelFileExt(String recipient, String fileid, Intent intent) {
        int iRet = 1;
        String strContributionId = null;
        long msg_id = -1;
        String filename = null;
        long filesize = 0;

        do {
            if (TextUtils.isEmpty(fileid)) {
                LogApi.e(TAG, "cancelFileExt fileId is empty");
                break;
            }

            if (Messaging.getSupDb()) {
                msg_id = MessageTable.queryMsgIdByFileId(fileid);

                if (msg_id < 0) {
                    LogApi.e(TAG, "cancelFileExt msg_id is error");
                    break;
                }

                String body = MessageTable.queryInstaneId(msg_id);

                if (TextUtils.isEmpty(body)) {
                    LogApi.e(TAG, "cancelFileExt body is empty");
                    break;
                }

                filename = FileMessageExt.getFileNameFromFilePath(FileMessageExt.getFilePathFromBody(body));
                filesize = FileMessageExt.getFileSizeFromBody(body);

                MessageTable.getInstance().saveFileStatusByMsgId(msg_id, 3);
                strContributionId = SciIm.imGenerateGlobalMsgIdExt();
            }

            if (getNetAndImsStatus()) {
                mMessagingProcesser.cancelFileExt(null, recipient, 0, filename, fileid, strContributionId,
                        filesize);
            }

            iRet = 0;
        } while (false);

        return iRet;

    }

    /**
     * Ext counterpart of sendSingleTextMsg: an Ext global id, page mode on by default, service
     * kind 1 by default and no fallback message id. The stored conversation id and a fresh
     * contribution id are both sent, and the reference is refreshed only for part 0.
     */
    private long sendSingleTextMsgExt(String recipient, Intent intent, boolean isSmsMode, String text, int total,
            int current) {
        boolean bNeedSaveDB = true;
        boolean bPageMode = true;
        String strReplyContributionId = null;
        String strReplyTo = null;
        int iServiceKind = 0;
        String conversationId = null;
        String contributionId = null;

        if (intent != null) {
            bNeedSaveDB = intent.getBooleanExtra("isSaveDB", true);
            // Page mode defaults to true here, so without an intent getTextSendModeAndSmsType
            // gives mode 1 with type rcs.im.
            bPageMode = intent.getBooleanExtra("isPageMode", true);
            strReplyTo = intent.getStringExtra("replyTo");
            strReplyContributionId = intent.getStringExtra("replyToContributionId");
            iServiceKind = intent.getIntExtra("serviceKind", 1);
        }
        LogApi.d(TAG, "sendSingleTextMsgExt recipient:" + recipient + ",text:" + text + ",isSaveDB:" + bNeedSaveDB
                + ",isPageMode:" + bPageMode + ",isSmsMode:" + isSmsMode);

        String strGlobalMsgId = SciIm.imGenerateGlobalMsgIdExt();
        Object[] objs = getTextSendModeAndSmsType(bPageMode, isSmsMode, intent);
        long msg_id = -1;
        if (bNeedSaveDB) {
            if (Messaging.getSupDb()) {
                long threadId = MessageTable.getInstance().getOrCreateThreadId(recipient);
                boolean bchatConvExsist = MessageTable.getInstance().checkChatConversationByThreadId(threadId, false);

                logger.debug("sendSingleTextMsgExt from db thread_id:" + threadId + " existConv = "
                        + bchatConvExsist);

                if (!bchatConvExsist) {
                    conversationId = SciIm.imGenerateGlobalGrpId();
                    MessageTable.getInstance().addSingleChatConversation(threadId, conversationId, recipient, null,
                            System.currentTimeMillis(), 0);
                } else {
                    conversationId = MessageTable.getInstance().getChatConversationIdByThreadId(threadId);
                    if (TextUtils.isEmpty(conversationId)) {
                        conversationId = SciIm.imGenerateGlobalGrpId();
                        MessageTable.getInstance().updateSingleChatConversationId(threadId, conversationId);
                    }
                }

                contributionId = SciIm.imGenerateGlobalGrpId();

                msg_id = MessageTable.getInstance().addOutgoingTextMessage(threadId, recipient, text, strGlobalMsgId,
                        (String) objs[1], contributionId, strReplyContributionId, strReplyTo, -1, iServiceKind);

                if (current == 0) {
                    mIpSmsRefNumber = (int) msg_id % 65535;
                }

                if (isSmsMode) {
                    SmsExtTable.updateIndexInfo(msg_id, current, total, mIpSmsRefNumber);
                }

            }

            if (mResendManager != null) {
                mResendManager.addToResendList(strGlobalMsgId,
                        MessageTable.mapServiceToMessageType((String) objs[1]), 1);
            }
        }

        if (getNetAndImsStatus()) {
            mMessagingProcesser.sendTextMessage(msg_id, recipient, text, strGlobalMsgId, (Integer) objs[0], current,
                    total, mIpSmsRefNumber, conversationId, contributionId, strReplyContributionId, strReplyTo,
                    iServiceKind);
        }

        return msg_id;
    }

    /**
     * Page mode wins, then split IP SMS (2, rcs.ipsms). Otherwise the "textSendMode" extra picks 1
     * → 0 with offline_store, 2 → 6 with offline_sms, 3 → 5 with force_sms, and any other value
     * keeps 0 with rcs.im. Example: page mode off, no split, textSendMode 3 gives {5,
     * "rcs.im.force_sms"}.
     */
    private Object[] getTextSendModeAndSmsType(boolean bPageMode, boolean isSmsMode, Intent intent) {
        int sendMode = 0;
        String smsType = "rcs.im";
        if (bPageMode) {
            sendMode = 1;
        } else if (isSmsMode) {
            sendMode = 2;
            smsType = "rcs.ipsms";
        } else if (intent != null) {
            int iSendModeExt = intent.getIntExtra("textSendMode", -1);
            switch (iSendModeExt) {
            case 1:
                sendMode = 0;
                smsType = "rcs.im.offline_store";
                break;
            case 2:
                sendMode = 6;
                smsType = "rcs.im.offline_sms";
                break;
            case 3:
                sendMode = 5;
                smsType = "rcs.im.force_sms";
                break;
            }
        }
        LogApi.d(TAG, "getTextSendModeAndSmsType sendMode:" + sendMode + ",smsType:" + smsType);

        Object[] objs = new Object[2];
        objs[0] = sendMode;
        objs[1] = smsType;
        return objs;
    }

    /**
     * Splits by character count, not bytes. If the UTF-8 byte length exceeds the character count,
     * at least one character is multi-byte and chunks are 65 characters; otherwise 130. Example:
     * 100 CJK characters (300 bytes) give chunks of 65 and 35. Null or empty text gives an empty
     * list. If the encoding lookup fails, the byte length stays at length + 1, so 65 is used.
     */
    private List<String> divideMessage(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }

        int textLen = text.length();
        int zujieLenght = textLen + 1;
        try {
            zujieLenght = text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            LogApi.d(TAG, "divideMessage getBytes error");
        }

        // multi-byte text is split into half-sized chunks
        int divideLen = MAX_USER_DATA_BYTES_WITH_HEADER;
        if (zujieLenght > textLen) {
            divideLen = 65;
        }

        LogApi.d(TAG, "divideMessage textLen:" + textLen + ",zujieLen:" + zujieLenght + ",divideLen:" + divideLen);

        ArrayList<String> msgsList = new ArrayList<String>();
        // Each pass takes min(divideLen, remaining) characters, so only the last chunk can be
        // shorter.
        for (int i = 0; i < textLen;) {
            int len = Math.min(divideLen, textLen - i);
            int j = i + len;
            if (j <= i || j > textLen) {
                break;
            }
            String msg = text.substring(i, j);
            msgsList.add(msg);

            i = j;
        }
        return msgsList;
    }

    /**
     * Resets a stored single message to sending, restamps its date, tells listeners and queues it
     * again, then hands it to the private resendTextMessage with mode 1. Mode 1 is not 8, so the
     * send mode follows the stored type.
     */
    protected void resendTextMessageExt(String recipient, String text, long msg_id, int iMode) {
        MessageTable.markOutgoingTextMessageStatusAsSending(msg_id);
        MessageTable.getInstance().updateSmsDate(msg_id, System.currentTimeMillis());

        broadCastMessageStatusChangeEvent(msg_id, 1);

        String strGlobalMsgId = MessageTable.getInstance().queryGlobalMsgId(msg_id);

        // The stored entry supplies the service type for both the resend list and the send.
        MessageEntry messageEntity = MessageTable.getMessageEntryByMessageId(mContext, msg_id);
        if (mResendManager != null) {
            mResendManager.addToResendList(strGlobalMsgId,
                    MessageTable.mapServiceToMessageType(messageEntity.getServiceType()), 1);
        }

        resendTextMessage(recipient, text, msg_id, messageEntity.getServiceType(), strGlobalMsgId, 1);

    }

    /**
     * Rebuilds a send from the stored row. The send mode comes from the stored type, or is 8 when
     * iMode is 8. Part numbers and the reference are read back only for rcs.ipsms; thread id,
     * contribution and reply ids and service kind are read for every type. Without an SmsExt row,
     * thread id stays 0 and the rest keep their defaults.
     */
    private void resendTextMessageExt(String recipient, String text, long msg_id, String smsType,
            String strGlobalMsgId, int iMode) {
        int totalNumber = 0;
        int currentNumber = 0;
        int sendMode = getSendMode(smsType);
        int refNumber = 0;
        String contributionId = null;
        String replyToContributionId = null;
        String replyTo = null;
        String conversationId = null;
        int threadId = 0;
        int serviceKind = 0;

        if (8 == iMode) {
            sendMode = 8;
        }

        Cursor smsextcur = SmsExtTable.queryByMsgId(MessageTable.mContentResolver, msg_id);
        // The cursor is closed in finally; a read error is logged and the values read so far are
        // kept.
        try {
            if (smsextcur != null) {
                if (smsextcur.moveToNext()) {
                    if (smsType.equals("rcs.ipsms")) {
                        currentNumber = smsextcur.getInt(smsextcur.getColumnIndex("currentNumber"));
                        totalNumber = smsextcur.getInt(smsextcur.getColumnIndex("totalNumber"));
                        refNumber = smsextcur.getInt(smsextcur.getColumnIndex("RefNumber"));
                    }

                    threadId = smsextcur.getInt(smsextcur.getColumnIndex("thread_id"));

                    contributionId = smsextcur.getString(smsextcur.getColumnIndex("contribution_id"));

                    replyToContributionId = smsextcur
                            .getString(smsextcur.getColumnIndex("reply_to_contribution_id"));

                    replyTo = smsextcur.getString(smsextcur.getColumnIndex("reply_to"));

                    serviceKind = smsextcur.getInt(smsextcur.getColumnIndex("service_kind"));

                }
            }
        } catch (Exception e) {
            LogApi.e(TAG, "resendTextMessage get currentNumber error", e);
        } finally {
            if (smsextcur != null) {
                smsextcur.close();
            }
        }

        // Looked up from the thread each time rather than stored per message, so a conversation id
        // changed since the first send is used.
        conversationId = MessageTable.getInstance().getChatConversationIdByThreadId(threadId);

        LogApi.d(TAG, "resendTextMessage msgId:" + msg_id + " , sendMode:" + sendMode + " , threadId:" + threadId
                + " , contributionId:" + contributionId + " , replyToContributionId:" + replyToContributionId
                + " , replyTo:" + replyTo + " , conversationId:" + conversationId);

        if (getNetAndImsStatus()) {
            mMessagingProcesser.sendTextMessage(msg_id, recipient, text, strGlobalMsgId, sendMode, currentNumber,
                    totalNumber, refNumber, conversationId, contributionId, replyToContributionId, replyTo, serviceKind);
        }

    }

    /**
     * The order is: mark as sending, refresh the date, tell listeners, queue for resend, then
     * send. The resend list gets the message type of the stored service type; the iMode argument
     * (the caller's service kind) is not used, the stored service kind is sent.
     */
    protected void resendTextMessage(String recipient, String text, long msg_id, int iMode) {
        MessageTable.markOutgoingTextMessageStatusAsSending(msg_id);
        MessageTable.getInstance().updateSmsDate(msg_id, System.currentTimeMillis());
        broadCastMessageStatusChangeEvent(msg_id, 1);

        String strGlobalMsgId = MessageTable.getInstance().queryGlobalMsgId(msg_id);

        MessageEntry messageEntity = MessageTable.getMessageEntryByMessageId(mContext, msg_id);
        if (mResendManager != null) {
            mResendManager.addToResendList(strGlobalMsgId,
                    MessageTable.mapServiceToMessageType(messageEntity.getServiceType()), 1);
        }
        resendTextMessage(recipient, text, msg_id, messageEntity.getServiceType(), strGlobalMsgId, 0);
    }

    /**
     * Same steps as the private resendTextMessageExt above; the two differ only in what they log.
     */
    private void resendTextMessage(String recipient, String text, long msg_id, String smsType, String strGlobalMsgId,
            int iMode) {
        int totalNumber = 0;
        int currentNumber = 0;
        int sendMode = getSendMode(smsType);
        int refNumber = 0;
        String contributionId = null;
        String replyToContributionId = null;
        String replyTo = null;
        String conversationId = null;
        int threadId = 0;
        int serviceKind = 0;

        if (8 == iMode) {
            sendMode = 8;
        }

        Cursor smsextcur = SmsExtTable.queryByMsgId(MessageTable.mContentResolver, msg_id);
        try {
            if (smsextcur != null) {
                if (smsextcur.moveToNext()) {
                    if (smsType.equals("rcs.ipsms")) {
                        currentNumber = smsextcur.getInt(smsextcur.getColumnIndex("currentNumber"));
                        totalNumber = smsextcur.getInt(smsextcur.getColumnIndex("totalNumber"));
                        refNumber = smsextcur.getInt(smsextcur.getColumnIndex("RefNumber"));
                    }

                    threadId = smsextcur.getInt(smsextcur.getColumnIndex("thread_id"));

                    contributionId = smsextcur.getString(smsextcur.getColumnIndex("contribution_id"));

                    replyToContributionId = smsextcur
                            .getString(smsextcur.getColumnIndex("reply_to_contribution_id"));

                    replyTo = smsextcur.getString(smsextcur.getColumnIndex("reply_to"));

                    serviceKind = smsextcur.getInt(smsextcur.getColumnIndex("service_kind"));

                }
            }
        } catch (Exception e) {
            LogApi.e(TAG, "resendTextMessage get currentNumber error", e);
        } finally {
            if (smsextcur != null) {
                smsextcur.close();
            }
        }

        conversationId = MessageTable.getInstance().getChatConversationIdByThreadId(threadId);

        LogApi.d(TAG, "resendTextMessage msgId:" + msg_id + " , sendMode:" + sendMode + " , threadId:" + threadId
                + " , contributionId:" + contributionId + " , replyToContributionId:" + replyToContributionId
                + " , replyTo:" + replyTo + " , conversationId:" + conversationId + " , serviceKind:" + serviceKind);

        if (getNetAndImsStatus()) {
            mMessagingProcesser.sendTextMessage(msg_id, recipient, text, strGlobalMsgId, sendMode, currentNumber,
                    totalNumber, refNumber, conversationId, contributionId, replyToContributionId, replyTo, serviceKind);
        }

    }

    /**
     * Maps a stored type back to a send mode for resends. rcs.im, rcs.im.offline_store and unknown
     * or null types all give 0, so a message first sent in page mode (1) with type rcs.im is
     * resent with 0.
     */
    private int getSendMode(String smsType) {
        int sendMode = 0;
        if ("rcs.ipsms".equals(smsType)) {
            sendMode = 2;
        } else if ("rcs.im".equals(smsType)) {
            sendMode = 0;
        } else if ("rcs.im.force_sms".equals(smsType)) {
            sendMode = 5;
        } else if ("rcs.im.offline_sms".equals(smsType)) {
            sendMode = 6;
        } else if ("rcs.im.offline_store".equals(smsType)) {
            sendMode = 0;
        }
        LogApi.d(TAG, "getSendMode smsType:" + smsType + ",sendMode:" + sendMode);
        return sendMode;
    }

    /**
     * Stores a location as "[Location] " plus the text, queues it with type 3 and sends it. A
     * conversation counts as existing when it has a non-empty conversation id. A contribution id
     * is generated only when a new conversation is created, otherwise null is stored. serviceKind
     * comes from the intent extra, default 0.
     */
    public long sendLocation(String recipient, String location, Intent intent) {
        String strContributionId = null;
        String conversationId = null;
        String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
        long threadId = MessageTable.getInstance().getOrCreateThreadId(recipient);

        int serviceKind = 0;
        if (intent != null) {
            serviceKind = intent.getIntExtra("serviceKind", 0);
        }

        boolean bchatConvExsist = !TextUtils.isEmpty(MessageTable.getInstance().getChatConversationIdByThreadId(
                threadId));

        if (!bchatConvExsist) {
            conversationId = SciIm.imGenerateGlobalGrpId();
            MessageTable.getInstance().addSingleChatConversation(threadId, conversationId, recipient, null,
                    System.currentTimeMillis(), 0);
            strContributionId = SciIm.imGenerateGlobalGrpId();
        }

        long msg_id = MessageTable.getInstance().addOutgoingLocationMessage(threadId, recipient,
                "[Location] " + location, strGlobalMsgId, strContributionId, null, null, serviceKind);

        String locAddr;
        // With bIsNewVersion false only the part before "&subTitle=" is reversed, or the whole
        // text when that part is empty; the stored body keeps the original text either way.
        if (bIsNewVersion) {
            locAddr = location;
        } else {
            String[] locations = location.split("&subTitle=");
            if (!TextUtils.isEmpty(locations[0])) {
                locAddr = MessageUtil.reverseLocation(locations[0]);
            } else {
                locAddr = MessageUtil.reverseLocation(location);
            }
        }

        logger.debug("sendLocation msgid =" + msg_id + " strGlobalMsgId = " + strGlobalMsgId);
        if (mResendManager != null) {
            mResendManager.addToResendList(strGlobalMsgId, 3, 1);
        }
        if (getNetAndImsStatus()) {
            mMessagingProcesser.sendLocation(msg_id, recipient, locAddr, strGlobalMsgId, serviceKind);
        }
        return msg_id;

    }

    /**
     * Resend path: marks the row sending and restamps it before telling listeners. A row without a
     * stored global id gets a fresh one, which is used for the resend entry and the send but not
     * written to the row here. recvmode goes where sendLocation passes the service kind.
     */
    public long reSendLocation(String recipient, String location, long msg_id, int recvmode) {
        MessageTable.markOutgoingTextMessageStatusAsSending(msg_id);
        MessageTable.getInstance().updateSmsDate(msg_id, System.currentTimeMillis());
        broadCastMessageStatusChangeEvent(msg_id, 1);

        String locAddr;
        String strGlobalMsgId = MessageTable.getInstance().queryGlobalMsgId(msg_id);
        if (TextUtils.isEmpty(strGlobalMsgId)) {
            strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
        }
        if (bIsNewVersion) {
            locAddr = location;
        } else {
            String[] locations = location.split("&subTitle=");
            if (!TextUtils.isEmpty(locations[0])) {
                locAddr = MessageUtil.reverseLocation(locations[0]);
            } else {
                locAddr = MessageUtil.reverseLocation(location);
            }
        }
        if (mResendManager != null) {
            mResendManager.addToResendList(strGlobalMsgId, 3, 1);
        }
        if (getNetAndImsStatus()) {
            mMessagingProcesser.sendLocation(msg_id, recipient, locAddr, strGlobalMsgId, recvmode);
        }

        return msg_id;
    }

    /**
     * Creates a mass-message thread. The row is added with thread id 0, and resetMassThreadId then
     * sets its thread id to the row id, so the two are equal. Returns null when that fails, with
     * the row left in place; otherwise each recipient is stored as a member and the conversation
     * returned.
     */
    protected MassConversation initiateMassChat(List<String> massRecipientList) {
        MassConversation massConv = null;

        long currenttime = System.currentTimeMillis();
        String strConversationId = SciIm.imGenerateGlobalGrpId();
        String strContributionId = SciIm.imGenerateGlobalGrpId();
        long threadId = MessageTable.getInstance().addChatMassEntry(0, currenttime, strConversationId,
                strContributionId, null);
        boolean bRet = MessageTable.getInstance().resetMassThreadId(threadId, threadId);
        if (!bRet) {
            logger.debug(" initiateMassChat fail to set threadid:" + threadId);
            return null;
        }

        for (String recipient : massRecipientList) {
            MessageTable.getInstance().addMassChatMember(threadId, recipient, 0);
        }

        massConv = new MassConversation(massRecipientList, null, threadId);
        logger.debug("initiateMassChat threadid:" + threadId);
        return massConv;
    }

    /**
     * Marks an incoming message read and, when the user allows display reports and isNeedSend is
     * true, sends a displayed report carrying the message's global id, time and instance id. Both
     * the read marking and the report are skipped while network or IMS is down. A message without
     * a global id gets no report.
     */
    protected void sendDisplayIndicator(String sendAddr, long receiveMessageId, boolean isNeedSend) {
        if(getNetAndImsStatus()){
            MessageTable.getInstance().markIncomingTextMessageAsRead(receiveMessageId);
            boolean result = MessageTable.getInstance().markSmsExtMessageAsRead(receiveMessageId);
            if(logger.isActivated()) logger.debug("sendDisplayIndicator id = " + receiveMessageId+", read=YES, result=" + result+",isNeedSend:"+isNeedSend);
            if(MessagingApi.getAllowSendDisplayStatus() && isNeedSend){
                String globalMsgId = MessageTable.getInstance().queryGlobalMsgId(receiveMessageId);
                if (!TextUtils.isEmpty(globalMsgId)) {
                    String globalDateTime = MessageTable.queryGlobalDateTime(receiveMessageId);
                    String instanceId = MessageTable.queryInstaneId(receiveMessageId);
                    Message msg = MessageTable.querySingleMessageExtParambyMsgId(receiveMessageId);
                	// Thread and conversation are found from the sender address, not from the
                	// message row.
                	long threadId = MessageTable.getConversationIdByAddress(sendAddr);
                	String convId = MessageTable.getInstance().getChatConversationIdByThreadId(threadId);
                    String contributionId = msg != null? msg.getContributionId():null;
                    if(logger.isActivated()) logger.debug("sendDisplayIndicator contributionId = " + contributionId);
                    
                    // A missing stored contribution id is replaced by a fresh one for this report
                    // only.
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
     * Sends one text to a mass thread through the AS URI, falling back to a fixed default when the
     * DM value is empty. Returns 0 when the thread has no group entry and -1 when storage is off.
     * An empty stored conversation id is replaced by a fresh one for this send only. This path
     * does not add the message to the resend list.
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

        if (As_Uri == null || As_Uri.equals("")) {
            As_Uri = "sip:messaging.operator.example";
        }

        ChatGroupEntry entry =  MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);
        if (entry == null) {
            msg_id = 0;
        } else {
            String conversationId = entry.getConversationId();
            LogApi.d(TAG, "sendMassTextMsg conversationId: "+conversationId);
            if (TextUtils.isEmpty(conversationId)) {
                conversationId = SciIm.imGenerateGlobalGrpId();
            }
            String contributionId = SciIm.imGenerateGlobalGrpId();
            // The intent's messageId is stored as a fallback id with the row.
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
     * Resets the row to status 0, broadcasts with chat type 3 and queues it for mass resend, then
     * sends with the stored service kind and without conversation or contribution ids. msgId is
     * returned as given.
     */
    protected long resendMassTextMsg(long threadId, long msgId, String strGlobalMsgId, List<String> pcMemberList, String text) {
        String As_Uri = SciCfg.getDmParam(DM_IM_AS_URI);
        if (As_Uri == null || As_Uri.equals("")) {
            As_Uri = "sip:messaging.operator.example";    
        }      
        MessageTable.getInstance().markGroupMessageStatus(msgId, 0);
        broadCastMessageStatusChangeEvent(msgId, 3);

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
    /**
     * Sent without the network check that the other senders make.
     */
    public void sendComposingStatus(String recipient) {
    	mMessagingProcesser.sendComposingStatus(recipient);
    }
    
    /**
     * Group composing reports are addressed by the group's global id; an unknown group name is
     * only logged.
     */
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
 * Creates a group row, sets its thread id to its row id and returns the generated name, or null
 * when that step fails. Example: members with URIs a and b give memberAddress "a,b" and
 * membersArray {a, b}. With bNewGroup the members, a fresh global id, ready status and a clear
 * mark are stored at once, the group is created through reCreateGroup and the owner becomes
 * chairman; otherwise an invite notice is stored and createGroup is used. Either way the entry
 * joins the ResendManager's re-create list when it can be read back.
 */
public String initiateGroupChat(String subject, List<ChatMemberEntry> members) {
        String groupName = MessageTable.getInstance().generateGroupName();
        long currentDatetime = System.currentTimeMillis();
        String conversationId = SciIm.imGenerateGlobalGrpId();
        String contributionId = SciIm.imGenerateGlobalGrpId();
        long entryId = MessageTable.getInstance().addOutgoingChatGroupEntry(0, groupName, subject,
                currentDatetime, conversationId, contributionId, null);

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
                if (0 == index) {
                    memberAddress = info.getRcsUri();
                } else {
                    memberAddress += ("," + info.getRcsUri());
                }
                membersArray[index++] = info.getRcsUri();
                // Members are stored with status 0 at once only in the new scheme; the old scheme
                // waits for the stack's participant list.
                if(bNewGroup) {
                    MessageTable.getInstance().addGroupChatMember(thread_id, null, info.getRcsUri(),
                                    0, 0);
                }
            }
            String globalGrpId = null;
            // The global id is generated locally in the new scheme and sent with the create; the
            // old scheme gets it later from onGroupChatCreated.
            if(bNewGroup) {
                globalGrpId = SciIm.imGenerateGlobalGrpId(); 
                MessageTable.getInstance().saveGroupGlobalGroupId(
                        thread_id, globalGrpId, null);
                MessageTable.getInstance().markChatGroupStatusAsReady(thread_id);
                MessageTable.getInstance().addClearMarkTextGroupMessage(thread_id, System.currentTimeMillis());
                if(getNetAndImsStatus()){
                    mMessagingProcesser.reCreateGroup(thread_id, subject, globalGrpId, null, membersArray, conversationId, contributionId);
                }
                // Read back so the chairman and the re-create list use the stored owner address
                // and global id.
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
     * Returns the name when a session is already live or a re-create was started, and null when
     * the group is unknown, has status 3 or 6, has no global id, or retrieveGroupChatByEntry
     * fails. Status 6 is what exitGroupChat stores when it leaves without contacting the server.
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
                    // A session held for another thread under the same sc id counts as absent, so
                    // the group is retrieved.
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
     * Asks the stack to re-create or re-join a permanent group and puts the entry on the
     * ResendManager's re-create list. addMemArray is offered only when no members are stored.
     * Returns null only when bNewGroup is false and the group has no chat URI; then the group's
     * sending messages are marked failed and its queue is dropped. The name is returned even
     * offline, with only the re-create list entry made.
     */
    private String retrieveGroupChatByEntry(ChatGroupEntry entry,
            String[] addMemArray) {
        String groupName = null;
        if (entry == null) {
            groupName = null;
        } else {
            groupName = entry.getName();
            long thread_id = entry.getThreadId();
            // The entry's server subject is used when the table holds one, else its local subject.
            String serverSubject = ((null == MessageTable.getInstance()
                    .getServerSubjectByThreadId(thread_id)) ? entry.getSubject()
                    : entry.getServerSubject());
            String chatUri = entry.getChatUri();
            String globalId = entry.getGlobalGroupId();
            String contributionId = entry.getContributionId();
            String conversationId = entry.getConversationId();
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
                // No stored members: the list passed in, null from most callers and the members
                // being added from addGroupChatMember, goes with reCreateGroup.
                if (1 > list.size()) {
                    if(getNetAndImsStatus()){
                        String contId = SciIm.imGenerateGlobalGrpId();
                        boolean bDefaultUri = isDefaultGroupChatUri(entry
                                .getChatUri());
                        // The member list is sent when configured or when the chat URI equals the
                        // conference factory URI; otherwise reCreateGroupX is sent with no
                        // members.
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
                    // A fresh contribution id is made for each attempt, while the stored
                    // conversation id is reused.
                    if(getNetAndImsStatus()){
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
     * Compares case-insensitively with the conference factory URI from DM; a missing or empty DM
     * value gives false.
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
    /**
     * Replaces any previously registered name.
     */
    public void registerActiveGroup(String groupName) {
        mActiveGroupName = groupName;
    }

    /**
     * Clears the active group whatever name is passed.
     */
    public void removeActiveGroup(String groupName) {
        mActiveGroupName  = null;
    }

    /**
     * With no active group every name gives false.
     */
    private boolean isActiveGroup(String groupName) {
        boolean isActive = false;
        if (mActiveGroupName != null) {
            isActive = mActiveGroupName.equals(groupName);
        }
        return isActive;
    }
    /**
     * Summarises a group for callers. Null or an unlisted status gives 0. Status 0 to 2 gives 1
     * when mGroupSessionMap holds this group's thread under its sc id, else 2 for a permanent
     * group (non-empty global id) and 4 for a temporary one. Status 3, 4 and 6 pass through
     * unchanged. Example: status 2, no session, global id set gives 2.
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
     * Permanent means the group has a non-empty global id; an unknown name gives false.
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
     /**
      * Leaves a group locally. A live session is destroyed when online and dropped from the map
      * even offline; sending messages are marked failed and the parked queue is dropped. Only a
      * temporary group not in status 3 is marked ended with an end notice, read if the group is
      * open.
      */
     public void leaveGroupChat(String groupName) {

        ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (info == null) {
            return ;
        } else {
            long thread_id = info.getThreadId();
            long scGroupId = info.getScGroupId();
            ChatGroupEntry exsitgroup = mGroupSessionMap.get(scGroupId);
            if (exsitgroup != null && exsitgroup.getThreadId() == info.getThreadId()) {
            	if(getNetAndImsStatus()){
                    mMessagingProcesser.destroyGroup(thread_id, scGroupId, info.getConversationId());
                }
                mGroupSessionMap.remove(scGroupId);
            }
            MessageTable.getInstance().markAllSendingGroupMessageStatusAsFailed(thread_id);
            // Called with no thread id, unlike the table call above.
            ResendManager.markAllSendingMessageAsFailed();
            removeGroupMessageList(thread_id);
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
      * bClearData deletes all of the group's data; otherwise pending sends fail and an end notice
      * is added. The server is contacted when idle exit with bye is enabled or a session is mapped
      * under the sc id: bDismiss dismisses a live session, a permanent group exits through
      * exitPremanentGroup, and a temporary group exits its live session. With idle exit disabled
      * and nothing mapped, only status 6 is stored.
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
            // Groups saved to contacts trigger a contact-change broadcast so the contact list
            // refreshes.
            if (info.getIsSavedToContact() == 1) {
                Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent();
            }
            removeGroupMessageList(threadId);
            // exsitgroup is not matched against the thread here, so an entry mapped for another
            // thread under the same sc id still leads to the server path.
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
                    if (!TextUtils.isEmpty(globalId)) {
                        if(getNetAndImsStatus()){
                            logger.debug("exitGroupChat getServerSubject = "+ info.getServerSubject());
                            // The exit carries the server subject when one is stored, else the
                            // local subject.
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
      * Tears down a live session, then deletes every stored row of the group and its parked queue;
      * listeners are not told here.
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

    /**
     * Clears the group chat history and adds a clear mark message.
     */
    public void clearGroupChatHistory(final long threadId) {
        removeGroupMessageList(threadId);
        long latestTime = GroupMessageTable.getLastMessageTime(mContext, threadId);
        LogApi.d(TAG, "clearGroupChatHistory() latestTime: " + latestTime);
        MessageTable.getInstance().clearGroupChatHistory(threadId);
        // The clear mark is dated at the last message's time, or now when there are none (-1).
        MessageTable.getInstance().addClearMarkTextGroupMessage(threadId, (latestTime == -1) ? System.currentTimeMillis() : latestTime);
    }

    /**
     * To remove the user messages list.
     * @param threadId
     */
    public GroupMessageList removeGroupMessageList(long threadId) {
        LogApi.d(TAG, "removeGroupMessageList() threadId = " + threadId + " mGroupMessageList.size() = " + mGroupMessageList.size());
        // Returns the removed queue, or null when none existed; callers use this to learn whether
        // work was pending.
        return mGroupMessageList.remove(threadId);
    }

    /**
     * Fails each queued message of the thread except type 1 entries, which are dropped without a
     * report, then removes the queue. Returns false when the thread had no queue.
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
                if (1L != body.getMsgType()) {
                    onMessageDeliveryStatusUpdate(body.getMsgId(), STATUS_MESSAGE_FAILURE);
                    logger.debug("reSendGroupMessageInList: broadcast failed msgId=" + body.getMsgId());
                }
            }
        }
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
        // Returns 0 for an unknown group before anything is stored.
        ChatGroupEntry info =
                MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (info == null) {
            return 0;
        }
        long thread_id = info.getThreadId();

        int serviceKind = 0;
        long fallbackMsgId = -1;
        if(intent != null) {
            serviceKind = intent.getIntExtra("serviceKind", 0);
            fallbackMsgId = intent.getLongExtra("messageId",-1);
        }
        String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
        // Text carrying a location becomes the JSON returned here, and that form is both stored
        // and sent.
        String jsonText = Conversation.getTextLocationJson(text, intent);
        long msg_id = MessageTable.getInstance().addOutgoingTextGroupMessage(thread_id,
                jsonText != null ? jsonText : text, strGlobalMsgId, 0, fallbackMsgId, serviceKind);
        // Only permanent groups go on the resend list, so a temporary group's failed send is not
        // retried.
        if(!TextUtils.isEmpty(info.getGlobalGroupId()) && mResendManager != null) {
            mResendManager.addToResendList(strGlobalMsgId, 1, 2);
        }
        // Marks the thread to be shown in the chat list.
        MessageTable.getInstance().updateChatGroupIsDispInChatList(thread_id, 1);

        return sendGroupTextMessageByEntry(info, msg_id, jsonText != null ? jsonText : text, strGlobalMsgId, serviceKind);
    }

    /**
     * Ext counterpart of sendGroupTextMessage: Ext global id, service kind 0 and no fallback id,
     * sent through sendGroupTextMessageByEntryExt.
     */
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

    /**
     * Stores the message directly with status 4 and sends nothing; returns the new row id, or 0
     * for an unknown group.
     */
    public long sendGroupTextMessageAsFail(final String groupName, final String text) {
        ChatGroupEntry info =
                MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (info == null) {
            return 0;
        }
        long thread_id = info.getThreadId();
        String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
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
        // The group is checked before the message, and both must exist or 0 is returned.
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
        int serviceKind = MessageTable.getInstance().getGroupServiceKind(msg_id);
        logger.debug(" resendGroupTextMessage get serviceKind:"+serviceKind);
        //update message status to sending
        MessageTable.getInstance().markGroupMessageStatus(msg_id, 0);

        // Status 0 is written and broadcast before the send, so listeners see sending even if the
        // send then fails or is parked.
        broadCastMessageStatusChangeEvent(msg_id, 2);
        if(mResendManager != null) {
            mResendManager.addToResendList(msgEntry.getGlobalMsgId(),
                    1, 2);
        }
        return sendGroupTextMessageByEntry(info, msg_id, text, msgEntry.getGlobalMsgId(), serviceKind);
    }

    /**
     * Same steps as resendGroupTextMessage, but sent through the Ext path, which does not consult
     * the session map.
     */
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

    /**
     * msgId above 0 resends that stored location: its thread and global id are reused and it is
     * reset to status 0. Otherwise a new row stores "[Location]" plus the text with no space
     * between them. Either way the text goes out without the prefix.
     */
    public long sendGroupLocationMessage(final String groupName, final String locationInfo , long msgId) {
        ChatGroupEntry info =
                MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        String strGlobalMsgId;
        long thread_id;
        if (info == null) {
            return 0;
        }
        long msg_id;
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
            msg_id = MessageTable.getInstance().addOutgoingLocationGroupMessage(thread_id,
                    SMS_TEXT_LOCATION + locationInfo, 0, strGlobalMsgId);
        }

        // Only permanent groups are put on the resend list, as for texts.
        if(!TextUtils.isEmpty(info.getGlobalGroupId()) && mResendManager != null) {
            mResendManager.addToResendList(strGlobalMsgId, 3, 2);
        }
        MessageTable.getInstance().updateChatGroupIsDispInChatList(thread_id, 1);
        logger.error("sa_SendGroupLocation: globalmsgId = " + info.getGlobalGroupId()
                + "msgId = " + msg_id
                + "thread_id = " + info.getThreadId());
        return sendGroupTextMessageByEntry(info, msg_id,
                locationInfo, strGlobalMsgId, 0);
    }

    /**
     * Stores a location with status 4 and sends nothing.
     */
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
                SMS_TEXT_LOCATION + locationInfo, 4, strGlobalMsgId);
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

        // A temporary group (no global id) can only use its live session; without one MSGID_NULL
        // is returned and nothing is parked.
        if (TextUtils.isEmpty(globalId)) {
            logger.debug("sendGroupTextMessageByEntry send temporary group chat message");
            msg_id = sendGroupTextMsgByScGroupId(entry, scGroupId,
                    msg_id, text, strGlobalMsgId, iServiceKind);
        } else {
            // A queue already present means a retrieve is under way, so the message waits in order
            // behind the others and the group is put back on the re-create list.
            GroupMessageList msgList = mGroupMessageList.get(thread_id);
            if (null != msgList) {
                logger.debug("sa_sendGroupMsg and location is not active and create it : msg_id="
                        + msg_id + ", GlobalMsgId="
                        + strGlobalMsgId + " GlobalGroupId = "
                        + globalId + " threadId = " + thread_id);
                msgList.addMessageBody(0,
                        msg_id, text, strGlobalMsgId);
                logger.debug("sendGroupTextMessageByEntry wait msg_id=" + msg_id);
                mResendManager.addToReCreateGroupList(thread_id, entry);
            } else {
                /*
                 * No message is waiting for this group yet.
                 */
                logger.debug("sendGroupTextMessageByEntry permanent GlobalGroupId = " + globalId);
                // No queue yet: try the live session; if none is mapped, start a queue holding
                // this message and retrieve the group, and onGroupChatCreated later replays the
                // queue. Example: a permanent group whose session dropped gets a queue of one
                // message and a re-create request, and msg_id is returned unless the retrieve
                // returns null. In that case retrieveGroupChatByEntry has already removed the
                // queue.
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

    /**
     * Ext counterpart: it sends without consulting mGroupSessionMap and does not retrieve the
     * group. A queue present for the thread still takes the message.
     */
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

        // The mapped entry must be for the same thread; an entry for another thread under this sc
        // id counts as no session.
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
            if (exsitgroup.getThreadId() == entry.getThreadId()) {
                if (getNetAndImsStatus()) {
                    // Offline, msg_id is still returned, so the caller does not park the message.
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

    /**
     * Sends by sc id and chat URI without a session check and returns msg_id unchanged.
     */
    private long sendGroupTextMsgByScGroupIdExt(ChatGroupEntry entry, long scGroupId,String scGroupUri,
            long msg_id, String text, String strGlobalMsgId) {
        logger.debug("sendGroupTextMsgByScGroupIdExt scGroupId = " + scGroupId
        + " msg_id = " + msg_id + " scGroupUri" + scGroupUri);
        logger.debug("sa_sendGroupMsgExt and location is active : msg_id="
                + msg_id + ", GlobalMsgId=" + strGlobalMsgId
                + " GlobalGroupId = " + entry.getGlobalGroupId()
                + "threadId = " + entry.getThreadId());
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
        // Returns true when a queue already exists or a retrieve was started, and false for an
        // unknown group, for a live session (the file can go now) or for a failed retrieve. The
        // file is not put in the queue; the queue created here makes group texts sent meanwhile
        // wait too.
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
        // Both stored subjects change before any server step, so the local name shows the new
        // subject even while the server update is parked.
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

        // Live session: the cached entry is updated, the server told, listeners notified and a
        // notice added with the stored chairman. Otherwise the subject is parked per thread,
        // replacing any earlier one, and the group retrieved; onGroupChatCreated replays it only
        // under bNewGroup.
        if(exsitgroup != null && exsitgroup.getThreadId() == info.getThreadId()){
            exsitgroup.setServerSubject(newSubject);
            exsitgroup.setSubject(newSubject);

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
        // Local subject only; the server subject is not changed and nothing is sent.
        MessageTable.getInstance().updateGroupSubject(thread_id, subject);
        final long scGroupId = info.getScGroupId();
        ChatGroupEntry exsitgroup = mGroupSessionMap.get(scGroupId);
        // The cached session entry is kept in step so later events read the new subject.
        if (exsitgroup != null && exsitgroup.getThreadId() == info.getThreadId()) {
            exsitgroup.setSubject(subject);
        if (info.getIsSavedToContact() == 1) {
                Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent();
            }
        }
    }

    /**
     * With bNewGroup each member is stored at once and listeners get a member update with message
     * id -1; otherwise an invite notice with the comma list is stored. A temporary group sends
     * only through a live session. For a permanent group the add joins the ResendManager's
     * add-member list if one exists, goes out over a live session, or starts a new list and a
     * retrieve carrying the members. Example: URIs a and b give "a,b", which
     * reAddGroupMemberInList later splits back.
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
                // New-scheme group with no chat URI yet: the members stay stored locally only.
                if (bNewGroup && TextUtils.isEmpty(groupEntry.getChatUri())) {
                    return;
                }

                // An existing list means a retrieve is pending, so the add waits as a type 1 entry
                // with the comma list as its text.
                GroupMessageList addMemberList = ResendManager.getGroupAddMemberList().get(
                        groupThreadId);
                if (addMemberList != null) {
                    addMemberList.addMessageBody(1, 0L, memberIdString, "");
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
                        // A new list plus a retrieve that carries the members, used when the group
                        // has no stored members.
                        GroupMessageList newAddMemberList = new GroupMessageList(groupThreadId);
                        newAddMemberList.addMessageBody(1, 0L, memberIdString, "");
                        ResendManager.getGroupAddMemberList().put(groupThreadId, newAddMemberList);
                        logger.debug("addGroupChatMember retrieve Group Chat groupName="
                                + groupName);
                        retrieveGroupChatByEntry(groupEntry, addMemArray);
                    }
                }
            }
        }
    }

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

            // Three cases: a session mapped for this thread sends the removal; an entry for
            // another thread under this sc id does nothing; no entry parks the removal and
            // retrieves the group.
            ChatGroupEntry exsitgroup = mGroupSessionMap.get(groupCid);
            if (exsitgroup != null) {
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
                    List<ChatMemberEntry> mList = removeMemberList.getMemberList();
                    // Members already parked are skipped by record id, so a repeated removal is
                    // sent once.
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
     * The chairman is written locally first, and the member's role set to 2 when found under its
     * bare URI. A live session updates the cached entry and sends the transfer; with nothing
     * mapped the transfer is parked per thread, a later one replacing an earlier, and the group
     * retrieved. An entry for another thread under this sc id changes only the local data.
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

            // The member hash is keyed by getOnlyUri form, so the URI is reduced the same way
            // before the lookup.
            String address = SysApi.PhoneUtils.getOnlyUri(memberUri);

            if (membersMap.containsKey(address)) {
                ChatMemberEntry entry = membersMap.remove(address);
                logger.debug("transferGroupRight memberUri is exist! " + "memberUri = " + memberUri
                        + " address =" + address + " recordId = " + entry.getRecordId());
                long recordId = entry.getRecordId();

                MessageTable.getInstance().updateGroupChatMemberRole(recordId, 2);
            }

            ChatGroupEntry exsitgroup = mGroupSessionMap.get(groupCid);
            logger.debug("sa_transferGroupRight threadId = " + groupThreadId + " groupId = "
                    + groupCid + " topic = " + groupEntry.getSubject() + " globalGroupId = "
                    + globalGropId + " exsitgroup = " + exsitgroup);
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
                mReTransferRight.put(groupThreadId, memberUri);
                logger.debug("sa_transferGroupRight resend server right transfer to: " + memberUri);
                retrieveGroupChatByEntry(groupEntry, null);
            }
            logger.debug("transferGroupRight resend groupName=" + groupName);
        }
    }

    /**
     * Single-message status from the stack. A message whose status already reads 0 is left alone.
     * When the DM setting imCapAlwaysON is "0", a sent report only marks the row sent, with no
     * broadcast. A failure is first offered to ResendManager.retrySend and stops here if retried;
     * otherwise the message leaves the resend list. Reports map to broadcast statuses: sent 16,
     * delivered 8, displayed 0, failure 64; other reports, and storage off, keep 2.
     */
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
        if (msg.status == 0) {
            logger.debug("onMessageDeliveryStatusUpdate msg type:" + msg.getType() + " msgid = "
                    + rcsMsgId + ",globalmsgid = " + msg.getGlobalMsgId() + ",status = " + status
                    + ",msg.status = " + msg.status);
            return;
        } else if ("0".equals(dmSupOffline)) {
            if (status == STATUS_MESSAGE_SENT) {
                logger.debug("not support offline message, status == STATUS_MESSAGE_SENT return");
                MessageTable.markOutgoingTextMessageStatusAsSent(rcsMsgId);
                return;
            }
        }

        if (mResendManager != null) {
            if (STATUS_MESSAGE_FAILURE == status) {
                updateSuccess = ResendManager.retrySend(msg.getGlobalMsgId(), msg.getType(), 1);

                if (updateSuccess) {
                    return;
                }
            }
            ResendManager.removeFromResendList(msg.getGlobalMsgId());
        }
        // The file record of the same message, if any, follows delivered and displayed reports.
        long fileRecordId = MessageTable.queryFileRecordIdByMsgId(Long.toString(rcsMsgId), 1);
        if (Messaging.getSupDb()) {
            switch (status) {
                case STATUS_MESSAGE_SENT:
                    updateSuccess = MessageTable.markOutgoingTextMessageStatusAsSent(rcsMsgId);
                    new_status = 16;

                    break;
                case STATUS_MESSAGE_DELIVERED:
                    updateSuccess = MessageTable.markOutgoingTextMessageStatusAsDelivered(rcsMsgId);
                    MessageTable.getInstance().updateFileTransferStatus(fileRecordId, MessageConsts.FileStatus.DELIVERED);
                    new_status = 8;
                    break;
                case STATUS_MESSAGE_DISPLAYED:
                    updateSuccess = MessageTable.getInstance().markOutgoingTextMessageStatusAsDisplayed(rcsMsgId);
                    MessageTable.getInstance().updateFileTransferStatus(fileRecordId, MessageConsts.FileStatus.DISPLAYED);
                    new_status = 0;
                    break;
                case STATUS_MESSAGE_FAILURE:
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
        // Only a sent report feeds MessagingApi.ananlysis.
        if (status == STATUS_MESSAGE_SENT) {
            MessagingApi.ananlysis(msg);
        }
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
        intent.putExtra("message", msg);
        if (intent != null) {
            logger.debug("broadCastMessageStatusChangeEvent msgId = " + rcsMsgId);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Mass-message status for one recipient: sent, delivered, displayed and failure write group
     * statuses 1 to 4 and broadcast 16, 8, 0 and 64. The broadcast message carries the recipient's
     * user part as its peer, so each recipient's report arrives separately. This handler leaves
     * the resend list as it is.
     */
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
                case STATUS_MESSAGE_SENT:
                    updateSuccess = MessageTable.getInstance().markGroupMessageStatus(rcsMsgId, 1);
                    new_status = 16;

                    break;
                case STATUS_MESSAGE_DELIVERED:
                    updateSuccess = MessageTable.getInstance().markGroupMessageStatus(rcsMsgId, 2);
                    new_status = 8;
                    break;
                case STATUS_MESSAGE_DISPLAYED:
                    updateSuccess = MessageTable.getInstance().markGroupMessageStatus(rcsMsgId, 3);
                    new_status = 0;
                    break;
                case STATUS_MESSAGE_FAILURE:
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

    /**
     * Stores an incoming single message and reports it. The contact is the sender URI's user part,
     * and the full URI is kept in contactUriMap. A non-empty conversation id is stored for the
     * thread, replacing any earlier one. Split IP SMS parts get a prefix: part 2 of 3 with body
     * "abc" is stored as "2/3 abc". With storage off, listeners and the broadcast still run with
     * row and thread id -1.
     */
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
            setContactUri(contact, pcSenderId);
        }

        global_id = pcMsgId;

        if (Messaging.getSupDb()) {
            threadId = MessageTable.getInstance().getOrCreateThreadId(contact);

            // A thread id of 0 or less stops the handler before anything is stored or reported.
            if (threadId <= 0) {
                logger.debug("onReceiveIncomingMessage exception thread_id:" + threadId);
                return;
            }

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
                if (messageTotal > 1) {
                    strBody = messageCurrent + "/" + messageTotal + " " + pcBody;
                }
            }

            rowId = MessageTable.getInstance().addIncomingTextMessage(threadId, contact, strBody,
                    global_id, pcTime, (reportAsIM ? "rcs.ipsms" : "rcs.im"), pcContributionId,
                    pcInReplyToContributionId, pcReplyToContributionId, pbDispositionNotification,
                    reportASISMS);

            // Part numbers and reference are saved with the row so the parts can be matched later.
            if (reportAsIM) {
                SmsExtTable.updateIndexInfo(rowId, messageCurrent, messageTotal, messageRef);
            }

            logger.debug("onReceiveIncomingMessage thread_id:" + threadId + " msg_id:" + rowId);
        }

        // Listeners get the stored body, prefix included.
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

    /**
     * File-offer events, keyed by file id. Status 0 is a new offer and is refused if the file id
     * already exists. Any other status needs an existing row in the same thread whose current
     * status is 0; status 1 then starts sending the stored file to the peer. The new status is
     * stored, and a broadcast follows the stored steps.
     */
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
        // A negative id means the file id is unknown.
        msgId = MessageTable.queryMsgIdByFileId(pcFileId);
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
                // only the peer the file was offered to may answer for it
                if (MessageTable.getInstance().querySingleChatMsgThreadId(msgId) != threadId) {
                    LogApi.e(TAG, "onReceiveIncomingFileMsgExt fileId belongs to another conversation");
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
                    String body = MessageTable.queryInstaneIdByFileId(pcFileId);
                    String filePath = FileMessageExt.getFilePathFromBody(body);
                    FileMessageExt.sendFileExt(pcPeerUri, filePath, pcFileId);
                }
            }

            LogApi.d(TAG, "onReceiveIncomingFileMsgExt thread_id : " + threadId + " msg_id : "
                    + msgId);
            // Written after the checks, so a refused update leaves the old status in place.
            MessageTable.getInstance().saveFileStatusByFileId(pcFileId, iFileStatus);
        }

        broadcastIncomingFileMsgExt(pcPeerUri, msgId);
    }

    /**
     * Listeners get every composing report. The broadcast carries the sender's user part, or the
     * raw URI when it has none, and for a group session mapped in mGroupSessionMap also the group
     * name.
     */
    @Override
    public void onReceiveComposingStatus(String senderUri, boolean isComposing, int sessType, long scGroupId) {
        if (logger.isActivated()) {
            logger.debug("onReceiveComposingStatus: senderUri=" + senderUri
                    + ", isComposing = " + isComposing
                    + ", sessType = " + sessType
                    + " scGroupId = " + scGroupId);
        }
        String groupName = null;
        for (ChatManagerEventListener listener : mChatManagerListeners) {
            listener.onReceiveComposingStatus(senderUri, isComposing);
        }

        String number = SciCfg.getUriUserPart(senderUri);
        if (TextUtils.isEmpty(number)) {
            number = senderUri;
        }

        Intent intent = new Intent("com.huawei.rcs.message.COMPOSING");
        intent.putExtra("peer_info", new PeerInfo(number));
        intent.putExtra("composing_status", isComposing);
        // session type 1 is a group session
        if (IM_CHAT_GROUP == sessType) {
            ChatGroupEntry info = mGroupSessionMap.get(scGroupId);
            if (info != null) {
                groupName = info.getName();
                intent.putExtra("group_id", groupName);
            }
        }
        logger.debug("onReceiveComposingStatus: number = " + number + " groupName = " + groupName);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Delegates to MessageTable and logs the result.
     */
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

    /**
     * Stores a global id against a single message row.
     */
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

    /**
     * Looks up a group message row by global id.
     */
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

    /**
     * Stores a contribution id against a single message row.
     */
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

    /**
     * The second parameter is stored as the thread's conversation id.
     */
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
    
    /**
     * Finds the message's thread first; -1 means no such message, and false is returned.
     */
    @Override
    public boolean updateSingleChatConversationIdByMsgId(long msgId, String conversationId){
        boolean result = false;
    
        long sessionId = MessageTable.getInstance().querySingleChatMsgThreadId(msgId);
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
    
    /**
     * Stores a global id against a group message row.
     */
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

    /**
     * Handed to the single-thread executor, so the stack's callback returns at once and group
     * texts are stored one at a time in order. The group must be mapped in mGroupSessionMap;
     * messages for an unknown sc id are dropped with a log. The row is dated with the local
     * receipt time, and the sender's time is stored separately.
     */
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
        // Messages for the open group are stored as read.
        boolean bActive = isActiveGroup(groupName);
        long date = System.currentTimeMillis();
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
        // Chat type 2 reads the row back from the group table for the broadcast.
        broadcastIncomingMessage(null, msgId, 2);
        }
        };
        mExecutorService.execute(command);
    }

    /**
     * Location counterpart, handled on the caller's thread instead of the executor, so it can be
     * stored before group texts still waiting there.
     */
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

    /**
     * The stack reports a session for a group. Only when a global id is given is the entry
     * searched, by global id, then conversation id, then chat URI; an empty global id ends the
     * handler with an error. The session is mapped and its ids stored, parked work for the thread
     * is replayed, the group marked ready and listeners told.
     */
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
        if (!TextUtils.isEmpty(pcGlobalGrpId)) {
            info = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
            if (info == null) {
                info = MessageTable.getInstance().getChatGroupEntryConversationId(
                        pcConversationId);
            }
            if (info == null) {
                info = MessageTable.getInstance().getChatGroupEntryChatUri(pcChatUri);
            }
        }
        if (info == null) {
            logger.error("onGroupChatCreated: dwGroupId=" + dwGroupId + " info is null error");
            return;
        }

        // Mapped before the replays so the replayed sends and subject and chairman updates find
        // the session.
        mGroupSessionMap.put(dwGroupId, info);
        long sessionid = info.getThreadId();
        MessageTable.getInstance().saveScGroupId(sessionid, dwGroupId);

        logger.debug("onGroupChatCreated: dwGroupId=" + dwGroupId + " get ChatGroupEntry OK");

        // The stack's ids replace the stored ones, and the cached entry is kept in step.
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

            // Old scheme, group not yet ready: members come from the stack's participant list.
            if (!bNewGroup && (info.getStatus() != 1)) {
                long dwPartListId = SciIm.imGetPartpLstIdC(dwGroupId);
                if (0L < dwPartListId) {
                    addGroupPartpLstMember(info, dwPartListId, 0, false);
                }
            }
        }

        // remove the re-create group id
        ResendManager.removeReCreateGroupList(sessionid);
        // Under bNewGroup each parked kind is replayed only if its map holds anything for any
        // thread; each replay method then looks up this thread.
        if (bNewGroup) {
            // No parked messages in any thread: the ResendManager resends instead; otherwise only
            // this thread's queue is replayed.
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

        // Ready status is set after the replays.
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
        // Clears parked messages and member adds and fails outbox messages. Listeners get a
        // re-create error only if work was parked, and a delete event in every case.
        logger.debug("onGroupChatCreatedError: threadId = " + threadId);
        ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);

        if (info == null) {
            logger.debug("onGroupChatCreatedError: threadId = " + threadId
                    + " Entry is null");
            return;
        }

        // Remove the resend manager stack information
        ResendManager.removeGroupMsgFromList(threadId);
        boolean needClearData = false;
        GroupMessageList messageList = removeGroupMessageList(threadId);
        if (messageList != null) {
            needClearData = true;
        }
        messageList = ResendManager.getGroupAddMemberList().remove(Long.valueOf(threadId));
        if (messageList != null) {
            needClearData = true;
        }
        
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
        // Like onGroupChatCreatedError, but listeners get only the re-create error, whether or not
        // work was parked.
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

    /**
     * Session ended. The entry is found in the session map, then by global id, then by
     * conversation id. Parked messages are dropped and a temporary group not in status 3 is ended.
     * Error 25 ends the group with a removed notice. Otherwise, if ResendManager.reCreateGroup
     * accepts the thread, the group waits in its wait map and nothing is failed. Else error 23
     * also enters the auto re-create map, 10 and 24 go to onGroupChatCreatedFailed, and the rest
     * fail the outbox and tell listeners the group was deleted.
     */
    @Override
    public void onGroupChatDeleted(long dwGroupId, long dwCookie,
            long errCode, String pcGlobalGrpId,
            String pcConversationId) {
        logger.debug("onGroupChatDeleted: dwGroupId = " + dwGroupId + " errCode = " + errCode);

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
        // needClearData records whether messages were parked, to pick the listener events below.
        GroupMessageList messageList = removeGroupMessageList(threadId);
        if (messageList != null) {
            needClearData = true;
        }

        // Notify messenger for the group status changes
        if (info.getStatus() != 3) {
            // Only a temporary group is ended here; a permanent one keeps its status so it can be
            // retrieved later.
            String globalGroupId = info.getGlobalGroupId();
            if (globalGroupId == null || "".equals(globalGroupId)) {
                boolean bActive = isActiveGroup(info.getName());
                MessageTable.getInstance().markChatGroupStatusAsEnd(threadId);
                MessageTable.getInstance().addGroupEndTextGroupMessage(threadId, bActive);
            }
        }
        // Removed before the error checks, so later sends park and retrieve instead of using the
        // dead session.
        mGroupSessionMap.remove(Long.valueOf(dwGroupId));
        this.onGroupChatRemoveSession(String.valueOf(dwGroupId));
        // error code 25: the group no longer exists
        if (IM_ERR_MSRP_BYE_CALL_COMPLETED == errCode) {
            boolean bActive = isActiveGroup(info.getName());
            MessageTable.getInstance().markChatGroupStatusAsEnd(threadId);
            MessageTable.getInstance().addGroupRemovedTextGroupMessage(threadId, bActive);
            // Cleared so listeners get a delete event without a re-create error.
            needClearData = false;
		} else if (mResendManager.reCreateGroup(threadId)) {
            // add the group object to reCreated map
            ResendManager.getGroupWaitCreateMap().put(threadId, info);
            logger.debug("onGroupChatDeleted: resend reCreate group = " + dwGroupId
                    + ", threadId = " + threadId);
            return;
		} else {
			if (ResendManager.mGroupAutoReCreate == null) {
				ResendManager.mGroupAutoReCreate = new ConcurrentHashMap<Long, ChatGroupEntry>();
			}

			// The auto re-create map is created on first use; a group added here still goes
			// through the failure path below.
			if (IM_ERR_MSRP_DISCONNECTED == errCode
					&& ResendManager.mGroupAutoReCreate != null) {
	            // add the group object to reCreated map
				ResendManager.mGroupAutoReCreate.put(info.getThreadId(), info);
			}

			// Rejected or timed out: the created-failed path runs and the delete event below is
			// skipped.
			if ((IM_ERR_REJECTED == errCode)
					|| (IM_ERR_TIMEOUT == errCode)) {
				onGroupChatCreatedFailed(info);
				return;
			}
		}
        // group created failed or deleted. notification the application
        MessageTable.getInstance().markAllOutboxSendingGroupMessageStatusAsFailed(threadId);
        // Listeners get a re-create error only when messages had been parked.
        for (ChatManagerEventListener listener : mChatManagerListeners) {
            if (needClearData) {
                listener.onChatGroupReCreatedError(info.getName(),
                        info.getGlobalGroupId());
            }
            listener.onChatGroupDeleted(info.getName(), info.getGlobalGroupId());
        }

        logger.debug("sa_GroupCreate Failed or Deleted: dwGroupId = " + dwGroupId
                + " globalGroupId = " + info.getGlobalGroupId());

        // Parked member adds for the thread are dropped last.
        ResendManager.getGroupAddMemberList().remove(Long.valueOf(threadId));
    }
    
    /**
     * Removes the invite entries stored under this key, if any.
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
    /**
     * Clears invite state for the numeric group id as a string, then broadcasts the cancel by
     * global id.
     */
    @Override
    public void onGroupChatCanceled(long dwGroupId, String pcGlobalGrpId){
        this.onGroupChatRemoveSession(String.valueOf(dwGroupId));
        onGroupChatCanceled(pcGlobalGrpId);
    }
    /**
     * The broadcast carries a GroupConversation holding only the global id and the current time.
     */
    public void onGroupChatCanceled(String pcGlobalGrpId) {
        logger.debug("onGroupChatCanceled  sendBroadcast pcGlobalGrpId:" + pcGlobalGrpId);
        GroupConversation groupConv = new GroupConversation();
        groupConv.setGlobalGroupId(pcGlobalGrpId);
        groupConv.setTime(System.currentTimeMillis());
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_CANCELED");
        intent.putExtra("conversion", groupConv);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    /**
     * Invitation to join chat group.
     */
    @Override
    public void onGroupChatInvited(long dwGroupId, String pcSubject, String pcGlobalGrpId, String pcChatUri, String conversationId,
        String pcContId, String pcReplyToContId) {
        // For a known group found by global id, conversation id or chat URI, the session is
        // attached: ids and URI stored, subjects filled only where empty, members reconciled,
        // old-scheme parked work replayed, and members kept from groupInviteAccept invited. An
        // unknown group, or a call without a global id, gets a new entry whose thread id is set to
        // its row id, with members from the participant list.
        logger.debug("onGroupChatInvited: groupId = " + dwGroupId + " topic = " + pcSubject
                + " globalGroupId = " + pcGlobalGrpId + " chatUri = " + pcChatUri + " conversationId = " + conversationId);
        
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
                // The stack's group id is stored so later lookups by thread find the session.
                MessageTable.getInstance().saveScGroupId(threadId, dwGroupId);
                if (TextUtils.isEmpty(globalEntry.getServerSubject())) {
                    MessageTable.getInstance().updateServerGroupSubject(threadId, pcSubject);
                    
                }
                if (TextUtils.isEmpty(globalEntry.getSubject())) {
                    MessageTable.getInstance().updateGroupSubject(threadId, pcSubject);
                }
                MessageTable.getInstance().saveGroupChatUri(threadId, pcChatUri);
                MessageTable.getInstance().saveGroupContributionId(threadId, pcContId);
                // A non-empty conversation id is stored as both conversation and contribution id,
                // replacing the pcContId stored just above.
                if(!TextUtils.isEmpty(conversationId)) {
                    MessageTable.getInstance().saveGroupConversationId(threadId, conversationId);
                    MessageTable.getInstance().saveGroupContributionId(threadId, conversationId);
                }
                MessageTable.getInstance().saveGroupReplyToContributionId(threadId, pcReplyToContId);
                mGroupSessionMap.put(Long.valueOf(dwGroupId), globalEntry);

                // One-element array so updateGroupPartpLstMember can hand back a notice id; it is
                // not read here.
                long[] msgId = {0};
                long partpLstId = SciIm.imGetPartpLstIdS(dwGroupId);
                    if (0L < partpLstId) {
                        updateGroupPartpLstMember(globalEntry, partpLstId, -1, msgId);
                    }

                // Only the old scheme replays parked messages and removals at this point.
                if(!bNewGroup) {
                    reSendGroupMessageInList(threadId, dwGroupId);
                    reRemoveGroupMemberInList(threadId);
                }
                
                logger.debug("null != globalEntry onGroupChatInvited:dwGroupId = " + dwGroupId+" groupName="+groupName);
                Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
                while (it.hasNext()) {
                    it.next().onChatGroupInvited(groupName, pcGlobalGrpId);
                }
                // Members left from groupInviteAccept are invited once, and the field is cleared
                // so a later join does not send them again.
                if (groupMembersArray != null && groupMembersArray.length > 0) {
                    logger.debug("onGroupChatInvited:groupMembersArray.length="
                            + groupMembersArray.length);
                    if (getNetAndImsStatus()) {
                        mMessagingProcesser.addGroupChatMember(threadId,
                                globalEntry.getScGroupId(), groupMembersArray);
                    }
                    groupMembersArray = null;
                }
                if (globalEntry.getStatus() != 1) {
                    MessageTable.getInstance().markChatGroupStatusAsReady(threadId);
                    globalEntry.setStatus(1);
                }
                return;
            }else {
                logger.debug("onGroupChatInvited:dwGroupId = " + dwGroupId+" pcGlobalGrpId="+pcGlobalGrpId);
            }
        }
        // No matching group: a new entry is stored with the stack's ids and the thread id reset to
        // the row id.
        String groupName = MessageTable.getInstance().generateGroupName();
        long result = MessageTable.getInstance().addIncomingChatGroupEntry(0, dwGroupId, groupName,
                pcGlobalGrpId, pcChatUri, pcSubject, System.currentTimeMillis(),conversationId,pcContId,pcReplyToContId);
        long thread_id = result;

        if (!MessageTable.getInstance().resetGroupThreadId(result, thread_id)) {
            logger.debug(" onGroupChatInvited fail to set threadid:" + thread_id);
        } else {
            ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryByThreadId(thread_id);
            if (entry == null) {
                logger.debug("onGroupChatInvited: canot get entry");
                return;
            } else {
                long partpLstId = SciIm.imGetPartpLstIdS(dwGroupId);
                // The new scheme adds participants even for a 0 list id, where
                // addGroupPartpLstMember finds an empty list and adds nothing. The old scheme adds
                // an empty invite notice when no participant was added.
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
        // Member update. Listeners and the contact broadcast run only when
        // updateGroupPartpLstMember reports a change, and receive the id of the enter or leave
        // notice it added, or 0.
        logger.debug("onGroupChatUpdate: dwGroupId = " + dwGroupId + " dwPartpLstIdS = "
                + dwPartpLstIdS);
        // Keys are Long; a lookup with an int would box to Integer and never match.
        ChatGroupEntry info = mGroupSessionMap.get(Long.valueOf(dwGroupId));
        if (info == null) {
            logger.debug("onGroupChatUpdate: dwGroupId=" + dwGroupId + " Entry is null");
            return;
        }

        long[] msgId = {0};
        if (0L < dwPartpLstIdS) {
            String groupName = info.getName();
            boolean bResult = updateGroupPartpLstMember(info, dwPartpLstIdS, grpConfState, msgId);
            if (bResult) {
                logger.debug("onGroupChatUpdate: groupName = " + groupName);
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

        // Only a mapped session's subject changes are handled; unknown sc ids are logged and
        // dropped.
        ChatGroupEntry info = mGroupSessionMap.get(Long.valueOf(dwGroupId));
        if (info == null) {
            logger.debug("onGroupChatUpdate: dwGroupId=" + dwGroupId + " Entry is null");
            return;
        }
        logger.debug("onGroupChatSubjectChange: dwGroupId = " + dwGroupId + ", groupName = "
                + info.getName() + ", new pcSubject = " + pcSubject
                + ", old Subject in db = " + info.getServerSubject());

        // Compares with the server subject (null for a group created without one), not the local
        // one, so a group whose local subject differs still gets the server's change.
        if (!TextUtils.equals(info.getServerSubject(), pcSubject)) {
            logger.debug("old != new");

            String groupName = info.getName();
            MessageTable.getInstance().updateServerGroupSubject(info.getThreadId(), pcSubject);
            
            info.setServerSubject(pcSubject);
            
            if(info.getIsSavedToContact() == 1) {
                Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent();
            }
            
            Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
            while (it.hasNext()) {
                it.next().onChatGroupSubjectChange(groupName, pcSubject);
            }
            MessageTable.getInstance().addSubjectChangeTextGroupMessage(info.getThreadId(), info.getChairMan(), pcSubject);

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
        
        // Each participant of the list is reported as added.
        String[] sA = new String[4];
        // The record array is refilled for each index, and slot 1 holds the participant's URI.
        int lstSize = SciPartp.lstGetSize(dwPartpLstId);
        Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
        while (it.hasNext()) {
            ChatManagerEventListener listener = it.next();
            for (int index = 0; index < lstSize; index++) {
                SciPartp.lstGetPartp(dwPartpLstId, index, sA);
                listener.onChatGroupMemberAdded(groupName, sA[1], true);
            }
        }

    }

    /**
     * Add group chat member failed.
     */
    @Override
    public void onGroupChatPartpAddFailed(long dwGroupId, long dwCookie, String pcUri,
            long dwStatCode) {
        // A failed add is reported to listeners with the single URI the stack names.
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
        // Same shape as the add report: each listed participant is reported to each listener as
        // deleted.
        logger.debug("onGroupChatPartpRemoveOk: dwGroupId = " + dwGroupId + " dwPartpLstId = "
                + dwPartpLstId);

        ChatGroupEntry info = mGroupSessionMap.get(Long.valueOf(dwGroupId));
        if (info == null) {
            logger.debug("onGroupChatPartpRemoveOk: dwGroupId=" + dwGroupId + " Entry is null");
            return;
        }

        String groupName = info.getName();

        logger.debug("onGroupChatPartpRemoveOk: groupName = " + groupName);

        String[] sA = new String[4];
        int lstSize = SciPartp.lstGetSize(dwPartpLstId);
        Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
        while (it.hasNext()) {
            ChatManagerEventListener listener = it.next();
            for (int index = 0; index < lstSize; index++) {
                SciPartp.lstGetPartp(dwPartpLstId, index, sA);
                listener.onChatGroupMemberDeleted(groupName, sA[1], true);
            }
        }
    }

    /**
     * Remove group chat member failed.
     */
    @Override
    public void onGroupChatPartpRemoveFailed(long dwGroupId, long dwCookie, String pcUri,
            long dwStatCode) {
        // A failed removal is reported to listeners with the single URI the stack names.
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

        // Only logged.
        logger.debug("onGroupChatPartpEnter: dwGroupId = " + dwGroupId);

    }

    /**
     * Group member leave.
     */
    @Override
    public void onGroupChatPartpLeave(long dwGroupId, long dwCookie, String pcName, String pcNum) {
        // Only logged.
        logger.debug("onGroupChatPartpLeave: dwGroupId = " + dwGroupId);
    }

    // send group message OK.
    @Override
    public void onGroupChatSendMsgOk(long dwMsgId) {

        // Success removes the message from the resend list, writes status 1 and broadcasts with
        // chat type 2.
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

        // A retry is tried only when no queue exists for the thread. With a queue, or when the
        // retry is refused, the message gets status 4 and a broadcast.
        logger.debug("onGroupChatSendMsgFailed: dwMsgId = " + dwMsgId);
        logger.debug("sa_ImSendGroupMsgFailed: msgId = " + dwMsgId);

        GroupMessageEntry groupMessage = GroupMessageTable.getGroupMessageByMsgId(mContext, dwMsgId);
        if (groupMessage == null) {
            logger.error("onGroupChatSendMsgFailed: groupMessage is null");
            return;
        }

        long threadId = groupMessage.getThreadId();
        logger.debug("onGroupChatSendMsgFailed: threadId = " + threadId);

        GroupMessageList list = mGroupMessageList.get(Long.valueOf(threadId));
        if (list == null) {

            if (mResendManager != null) {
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

        // A known transfer id maps to its message id, which then gets the global id; otherwise the
        // share id is used as the message id. The text goes out by global group id through
        // sendGroupTextMessageByEntry, so a group without a session parks it.
        logger.debug("onGroupChatSendFtHttpMsg pcGlobalGrpId = " + pcGlobalGrpId
                + " pcGlobalMsgId = " + pcGlobalMsgId + " dwShareId = " + dwShareId);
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
        sendGroupTextMessageByEntry(entry, dwMsgId, pcMsg, pcGlobalMsgId, 0);
    }

    // query group chat thread id by dwGroupId
    @Override
    public long queryGroupChatThreadId(long dwGroupId) {

        // Returns 0 when no session is mapped for the id.
        ChatGroupEntry info = mGroupSessionMap.get(Long.valueOf(dwGroupId));
        if (info == null) {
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
        // Participant records are read into sA: slot 1 is the URI and slot 3 the role number. The
        // user's own address is skipped; the rest are stored with the given status and joined by
        // commas for one notice.
        int lstSize = SciPartp.lstGetSize(partpLstId);
        if (lstSize <= 0) {
            return false;
        }

        long threadId = entry.getThreadId();
        
        String groupName = entry.getName();
        boolean read = isActiveGroup(groupName);
        
        String myAddress = entry.getOwnerAddr();
        if (myAddress == null) {
            myAddress = "";
        }

        String memberAddress = "";
        String[] sA = new String[4];
        
        for (int index = 0; index < lstSize; ++index) {
            SciPartp.lstGetPartp(partpLstId, index, sA);
            String number = SciCfg.getUriUserPart(sA[1]);
            // A non-numeric role slot makes Integer.parseInt throw, ending the method.
            int partpRole = ChatMemberTable.convertMTCPartpRoleToSAPartpRole(Integer.parseInt(sA[3]));

            if (!SysApi.PhoneUtils.compareUri(myAddress,number)) {
                if ("".equals(memberAddress)) {
                    memberAddress = number;
                } else {
                    memberAddress = memberAddress + "," + number;
                }
                MessageTable.getInstance().addGroupChatMember(threadId, null, number, status, partpRole);
                
            }
        }

        // New scheme: only an enter notice, and only when someone was added.
        if(bNewGroup) {
            if(!"".equals(memberAddress)) {
                MessageTable.getInstance().addMemberEnterTextGroupMessage(threadId,memberAddress,read);
            }
        }else {
            // Old scheme: bWithInvite picks an invite notice over an enter notice, and an empty
            // invite notice is still written when nobody was added.
            if (!"".equals(memberAddress)) {
                
                if(bWithInvite) {
                    MessageTable.getInstance().addGroupInviteTextGroupMessage(threadId, memberAddress,read);
                }else {
                    MessageTable.getInstance().addMemberEnterTextGroupMessage(threadId, memberAddress,read);
                }

                logger.debug("addGroupPartpLstMember groupname" + groupName+" enter member:"+memberAddress);
            } else {
                
                if(bWithInvite) {
                    MessageTable.getInstance().addGroupInviteTextGroupMessage(threadId, "",read);                    
                }
                logger.debug("addGroupPartpLstMember groupname" + groupName+" no member");
                
            }            
        }
        return true;
    }
    /**
     * Reconciles stored members with the stack's participant list. dwGrpConfState 0 is a full
     * list, 1 partial and 2 deleted, as the log lines name them. Each participant is matched by
     * bare URI: stored ones have status and role updated, or are removed on status 3 or 6; new
     * ones not yet stored are added. With a full list, stored members missing from it are removed
     * unless their status is 0. Notices are added per kind and true is returned when anything
     * changed.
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
        int lstSize = SciPartp.lstGetSize(dwPartplstId);
        if(lstSize <= 0){
            return false;
        }

        boolean ret = false;
        long threadId = groupEntry.getThreadId();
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

        // An empty member table means this is the first fill, and no enter notice is written for
        // it.
        boolean bNotFirstCreated = true;
        HashMap<String, ChatMemberEntry> memberHash = MessageTable.getInstance().getGroupMemberHashByThreadId(threadId);
        if(memberHash.size() == 0){
            bNotFirstCreated = false;
        }

        boolean bPartpRoleChanged = false;
        List<PeerInfo> partpRoleChgList = new ArrayList<PeerInfo>();
        List<Long> rmvPartpIdList = new ArrayList<Long>();
        logger.debug("updateGroupPartpLstMember (include me) lstSize = " + lstSize);
        for(int i=0; i<lstSize; i++){
            // The participant id is kept so removed entries can be taken out of the list after the
            // loop, leaving the indices valid while it runs.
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
                    // Role 2 is the chairman. A different non-empty previous chairman from
                    // GroupConversation is recorded as a role change, and the new chairman is
                    // stored either way.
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
                // The user's own record is skipped after the chairman check, so the user can still
                // be stored as chairman.
                if(SysApi.PhoneUtils.compareUri(myAddress, number)){
                    continue;
                }
                String address = SysApi.PhoneUtils.getOnlyUri(number);
                logger.debug("updateGroupPartpLstMember ursenum = " + number + " getOnlyUri address = " + address);
                // Matched members are removed from the hash, so what remains after the loop is the
                // stored members the list did not mention.
                if(memberHash.containsKey(address)){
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
                            // A stored member with status 0 is kept even when reported deleted.
                            if(member.getStatus() == 0){
                                continue;
                            }
                            if(MessageTable.getInstance().removeGroupChatMember(threadId, member.getRecordId())){
                                if("".equals(delMember)){
                                    delMember = member.getRcsUri();
                                }else{
                                    delMember += ","+member.getRcsUri();
                                }
                                rmvPartpIdList.add(dwPartpId);
                            }
                        }else if(status == 6){
                            // member rejected
                            logger.debug("updateGroupChatMemberStatus status == rejected containsKey ursenum = " + number + " dbStauts = " + member.getStatus());
                            // Rejected members are removed whatever their stored status, unlike
                            // deleted ones.
                            if(MessageTable.getInstance().removeGroupChatMember(threadId, member.getRecordId())){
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
                                // A changed status is written and the number listed for the
                                // result; a role change is written without a notice.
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
                        // A participant missing from the hash is stored only if the table has no
                        // member with that address.
                        String member = GroupMessageTable.getGroupMemberbyAddress(threadId, number);
                        if(TextUtils.isEmpty(member)){
                            if("".equals(addMember)){
                                addMember = number;
                            }else{
                                addMember += ","+number;
                            }
                            MessageTable.getInstance().addGroupChatMember(threadId,null, number, status, role);
                        }
                    }
                }
            }else{
                logger.debug("updateGroupPartpLstMember ursenum == null");
            }
        }

        // Removal happens here rather than inside the loop; see the participant id note above.
        int rmvListSize = rmvPartpIdList.size();
        for (int i = 0; i < rmvListSize; i++)
        {
            SciPartp.lstRmvPartp(dwPartplstId, rmvPartpIdList.get(i));
        }

        // Example: stored A and B, a full list with A (status changed) and new C: C is added, B
        // removed, and msgId[0] ends as the leave notice id, since it is written after the enter
        // notice.
        if(!"".equals(addMember)){
            if (bNotFirstCreated)
            {
                msgId[0] = MessageTable.getInstance().addMemberEnterTextGroupMessage(threadId, addMember, read);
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
                // Members with status 0 survive a full list even when absent from it.
                if (0 == member.getStatus())
                {
                    logger.debug("updateGroupPartpLstMember ChatMemberTable.PARTCP_STATUS_DEFAULT == member.getStatus()");
                    continue;
                }
                logger.debug("conference state is full,delete DB address = " + member.getRcsUri());

                if(MessageTable.getInstance().removeGroupChatMember(threadId, member.getRecordId())){
                    if("".equals(delMember)){
                        delMember = member.getRcsUri();
                    }else{
                        delMember += ","+member.getRcsUri();
                    }
                }
            }
        }
        if(!"".equals(delMember)){
            msgId[0] = MessageTable.getInstance().addMemberLeaveTextGroupMessage(threadId, delMember, read);
            logger.debug("updateGroupPartpLstMember groupname "+groupName+" leave member:"+delMember);
            ret = true;
        }
        if(!"".equals(rejectedMember)){
            MessageTable.getInstance().addMemberRejectTextGroupMessage(threadId, rejectedMember, read);
            logger.debug("updateGroupPartpLstMember groupname "+groupName+" rejected member:"+rejectedMember);
            ret = true;
        }

        // report partpRoleChanged after member is updated
        if (bPartpRoleChanged)
        {
            // Only the first recorded chairman change is reported.
            String newChairman = partpRoleChgList.get(0).getNumber();

            if (bChairmanChangeSaveDB && !TextUtils.isEmpty(newChairman))
            {
                MessageTable.getInstance().addGroupTransferRightGroupMessage(threadId, newChairman);
            }
            Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
            while (it.hasNext())
            {
                ChatManagerEventListener l = it.next();
                l.onChatGroupPartpInfoChange(groupName, 1, partpRoleChgList);
            }
        }
        return ret;
    }

    /**
     * Sends each queued entry not of type 1 over the new session with service kind 0, then drops
     * the queue. Offline, the entries are dropped unsent. Returns false when the thread has no
     * queue.
     */
    private boolean reSendGroupMessageInList(long threadId, long scGroupId){
        GroupMessageList msgList = mGroupMessageList.get(threadId);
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
                    if (getNetAndImsStatus())
                    {
                        mMessagingProcesser.sendGroupTextMessage(body.getMsgId(), scGroupId, body.getText(), body.getGlobalMsgId(), 0);
                    }
                }
            }
        }
        msgList.removeAllMessage();
        removeGroupMessageList(threadId);
        return true;
    }

    private boolean reSendGroupMessageInListExt(long threadId, long scGroupId){
        GroupMessageList msgList = mGroupMessageList.get(threadId);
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
                    if (getNetAndImsStatus())
                    {
                    }
                }
            }
        }
        msgList.removeAllMessage();
        removeGroupMessageList(threadId);
        return true;
    }

    /**
     * Replays parked member adds of type 1, splitting each comma list back into URIs, then drops
     * the list. Offline, the adds are dropped unsent.
     */
    private boolean reAddGroupMemberInList(long threadId, long scGroupId)
    {
        GroupMessageList memberList = ResendManager.getGroupAddMemberList().get(
            threadId);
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
                        if (getNetAndImsStatus())
                        {
                            mMessagingProcesser.addGroupChatMember(threadId,
                                scGroupId, memberAddress.split(","));
                        }
                    }
                    logger.debug("reAddGroupMemberInList: readd member="
                        + memberAddress);
                }
            }
        }
        memberList.removeAllMessage();
        ResendManager.getGroupAddMemberList().remove(threadId);
        return true;
    }

    /**
     * Replays a parked subject only while the session is mapped; without it false is returned and
     * the subject stays parked.
     */
    private boolean reUpdateServerTopic(long threadId, long scGroupId)
    {
        String serverSubject = mReUpdateServerTopic.get(threadId);
        logger.debug("reUpdateServerTopic: threadId=" + threadId + ",serverSubject=" + serverSubject);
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
                exsitgroup.setServerSubject(serverSubject);
                exsitgroup.setSubject(serverSubject);
                if (exsitgroup.getIsSavedToContact() == 1) {
                    Messaging.getInstance().broadCastMessageGroupConversationContactChangedEvent();
                }
                if (getNetAndImsStatus())
                {
                    mMessagingProcesser.modifySubject(threadId, scGroupId, serverSubject);
                }
                Iterator<ChatManagerEventListener> it = mChatManagerListeners
                        .iterator();
                while (it.hasNext()) {
                    ChatManagerEventListener l = it.next();
                    l.onChatGroupSubjectChange(exsitgroup.getName(), serverSubject);
                }
            }
            // Reached only with a mapped session, since the other branch returns.
            MessageTable.getInstance().addSubjectChangeTextGroupMessage(threadId, exsitgroup.getChairMan(), serverSubject);
            mReUpdateServerTopic.remove(threadId);
        }else{
            return false;
        }
        return true;
    }

    /**
     * Replays a parked chairman transfer the same way; the stored chairman was already written by
     * transferGroupRight.
     */
    private boolean reTransferGrpRight(long threadId, long scGroupId)
    {
        String nextChairman = mReTransferRight.get(threadId);
        logger.debug("reTransferGrpRight: threadId=" + threadId + ",nextChairman=" + nextChairman);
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
                if (getNetAndImsStatus())
                {
                    mMessagingProcesser.transferChairmanRight(threadId, scGroupId, nextChairman);
                }
            }
            mReTransferRight.remove(threadId);
        }else
        {
            return false;
        }
        return true;
    }

    /**
     * Sends parked removals using the sc id stored for the thread, then drops them. Returns false
     * when nothing is parked or the group row is gone, in which case the removals stay parked.
     */
    private boolean reRemoveGroupMemberInList(long threadId)
    {
        GroupRemoveMemberList removeMemberList = mGroupRemoveMemberList.get(threadId);
        if (removeMemberList == null)
        {
            return false;
        }
        ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);
        if (info != null)
        {
            long scGroupId = info.getScGroupId();
            List<ChatMemberEntry> memberList = removeMemberList.getMemberList();
            logger.debug("reRemoveGroupMemberInList: memberList.size() = " + memberList.size());
            if (memberList != null && memberList.size() > 0)
            {
                int memberCount = memberList.size();
                String[] membersArray = new String[memberCount];
                int i = 0;
                for (ChatMemberEntry body : memberList)
                {
                    logger.debug("reRemoveGroupMemberInList: member.getRcsUri() = " + body.getRcsUri());
                    membersArray[i++] = body.getRcsUri();
                }
                if (getNetAndImsStatus())
                {
                    mMessagingProcesser.removeGroupChatMember(threadId, scGroupId, membersArray);
                }
            }
            removeMemberList.removeAllMember();
            mGroupRemoveMemberList.remove(threadId);
            return true;
        }
        return false;
    }

    /**
     * Incoming single location. A location containing "&version=1.0", or any location while
     * bIsNewVersion is true, is kept as sent; otherwise the text before "&subTitle=" is reversed.
     * It is stored after "[Location]" with no space, and listeners get it without the prefix.
     */
    @Override
    public void onReceiveLocationMessage(String pcGlobalMsgId, String pcUri, String pcName, String pcLocation, String datetime, boolean bNeedDisp){
        String senderUri = MessageUtil.getUriUserPart(pcUri);
        String locationText = SMS_TEXT_LOCATION;
        if (logger.isActivated())
        {
            logger.debug("Receive Location MessageEntry: globalMsgId=" + pcGlobalMsgId
                    + ", InSenderUri=" + pcUri + ", pcLocation =" + pcLocation + ",senderUri =" + senderUri);
        }
        int end = pcLocation.indexOf("&version=1.0");
        if (!bIsNewVersion && end < 0)
        {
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
        // Thread lookup by the sender's user part, as for incoming texts.
        long thread_id = MessageTable.getInstance().getOrCreateThreadId(senderUri);
        long msg_id = MessageTable.getInstance().addIncomingLocationMessage(thread_id, senderUri,
                locationText + pcLocation, pcGlobalMsgId, datetime, bNeedDisp);
        Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
        while (it.hasNext()) {
            ChatManagerEventListener l = it.next();
            l.onReceiveLocationMessage(msg_id, thread_id, senderUri, pcName, pcLocation, datetime);
        }
        broadcastIncomingMessage(pcName, msg_id, 1);
    }

    /**
     * Passed straight to listeners; nothing is stored.
     */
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
     * Chat type picks the table the message is read from: 1 single, 2 group, 3 mass. The message
     * is read after the status was written, so the broadcast carries the new status.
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

    /**
     * A non-empty sender name replaces the peer name of the broadcast copy only.
     */
    private void broadcastIncomingMessage(String senderName, long msg_id, int chatType) {
        LogApi.d(TAG, "broadcastIncomingMessage() msgId:"
                + msg_id + ", chatType:" + chatType);
        Message msg = MessageTable.getInstance().getMessageByMessageId(msg_id,
                chatType);
        if (!TextUtils.isEmpty(senderName)) {
            msg.getPeer().setName(senderName);
        }
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", msg);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    /**
     * A message id that does not resolve to a file message ends with only a log.
     */
    private void broadcastIncomingFileMsgExt(String pcUri, long dwSessId) {
        LogApi.d(TAG, "broadcastIncomingFileMsgExt() msgId:" + dwSessId);
        FileMessageExt fileMsgExt = null;
        Intent intent = null;
        fileMsgExt = MessageConversation.getFileMsgExtFromMsgId(dwSessId);
        if (null == fileMsgExt)
        {
            LogApi.e(TAG, "broadcastIncomingFileMsgExt fielMsgExt is null");
            return;
        }
        intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", fileMsgExt);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Reads and removes the pending single invite stored under the bare URI, so a second accept
     * finds none. The accept is sent only for a positive session id and a non-empty URI while
     * online; offline, the invite is dropped.
     */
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
        if (dwSessId > 0 && !TextUtils.isEmpty(pcUri) && getNetAndImsStatus()) {
            mMessagingProcesser.singleInviteAccept(dwSessId, pcUri, pcName);
        }
    }

    /**
     * Same removal as singleInviteAccept, followed by a decline under the same conditions.
     */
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


    /**
     * Accepts a pending group invite stored under its global id; a global id with no pending
     * session id gets a cancel broadcast instead. With both ids positive, a group is created
     * locally if none has this global id, the inviter from the stored URI is added as a member
     * unless present or the user, and compareGroupPartpLstMember leaves members to re-invite in
     * groupMembersArray before the accept is sent.
     */
    public void groupInviteAccept(String pcGlobalGrpId) {
        Long dwSessId = 0L;
        Long dwPartpLstId = 0L;
        String pcChatUri = null;
        String convId = null;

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

            // The invite entries were removed above, so an accept aborted here cannot be retried.
            if (dwSessId > 0 && dwPartpLstId > 0 && !TextUtils.isEmpty(pcGlobalGrpId)) {
                ChatGroupEntry globalEntry = MessageTable.getInstance()
                        .getChatGroupEntryGlobalGroupId(pcGlobalGrpId);

                logger.debug("groupInviteAccept pcGlobalGrpId:" + pcGlobalGrpId);
                // A new local group gets a clear mark so its history starts at the accept.
                if (null == globalEntry) {
                    // No local group for this global group id yet, create one.
                    long thread_id = createGroup(dwSessId, dwPartpLstId, pcGlobalGrpId);
                    MessageTable.getInstance().addClearMarkTextGroupMessage(thread_id,
                            System.currentTimeMillis());
                }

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
                    // Fills groupMembersArray, which onGroupChatInvited consumes when the join
                    // completes.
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

    /**
     * Removes the pending invite entries and rejects only with both ids positive while online.
     */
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

        if (dwSessId > 0 && dwPartpLstId > 0 && !TextUtils.isEmpty(pcGlobalGrpId)
                && getNetAndImsStatus()) {
            mMessagingProcesser.groupInviteReject(dwSessId, dwPartpLstId, pcGlobalGrpId,
                    dwReason, convId);

        }
    }

    /**
     * Stored under the bare URI so accept and decline find it from any address that getOnlyUri
     * reduces to the same value.
     */
    @Override
    public void onReceiveSingleInvite(long dwSessId, String pcUri, String pcName) {
        String sPhone = SysApi.PhoneUtils.getOnlyUri(pcUri);
        mChatSCSessId.put(sPhone, dwSessId);
        mChatSCName.put(sPhone, pcName);
        mChatUri.put(sPhone, pcUri);
    }

    /**
     * Keeps the invite ids under the global id and broadcasts an invite with the inviter's user
     * part as chairman. When idle exit without bye is set and the local group reads state 6, the
     * invite is rejected with reason 1 and the group marked ready instead; no chat URI is kept in
     * that case.
     */
    @Override
    public void onReceiveGroupInvite(long dwSessId, long dwPartpLstId, String pcGlobalGrpId,
            String pcSubject, String pcUri, String convId) {
        logger.debug("onReceiveGroupInvite  sendBroadcast pcGlobalGrpId:" + pcGlobalGrpId + ", pcUri"
                + pcUri);
        mChatSCSessId.put(pcGlobalGrpId, dwSessId);
        mChatSCPartListId.put(pcGlobalGrpId, dwPartpLstId);
        mChatConversationId.put(pcGlobalGrpId, convId);

        if (!getIdleExitGrpSendBye()) {
            ChatGroupEntry info = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(
                    pcGlobalGrpId);
            // An unknown global id gives state 0, so info is non-null whenever it is used below.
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

    /**
     * The server lacks the group: the entry is found as in onGroupChatDeleted and re-created with
     * its chat URI switched to the factory URI.
     */
    @Override
    public void onGroupChatNotFound(long dwGroupId, long dwCookie, String pcGlobalGrpId,
            String pcConversationId) {
        LogApi.d(TAG, "onGroupChatNotFound: dwGroupId = " + dwGroupId
                + " pcGlobalGrpId = " + pcGlobalGrpId);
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
        // Stores a group row with empty chat URI and subject, fresh conversation and contribution
        // ids and the session id, then resets the thread id to the row id. The row id is returned
        // even when that reset fails.
        String groupName = MessageTable.getInstance().generateGroupName();
        String contributionId = SciIm.imGenerateGlobalGrpId();
        String conversationId = SciIm.imGenerateGlobalGrpId();

        long entryId = MessageTable.getInstance().addIncomingChatGroupEntry(0L, dwSessId,
                groupName, pcGlobalGrpId,
                "", "", System.currentTimeMillis(),
                conversationId, contributionId, null);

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
        // Only the owner re-creates. The session mapping is dropped first, so sends meanwhile park
        // instead of using it. Example: with bIsNotFound the chat URI becomes the factory URI on
        // the in-memory entry only, so retrieveGroupChatByEntry finds it equal to the default and
        // sends reCreateGroup with the stored members.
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
                mGroupSessionMap.remove(scGroupId);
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

    /**
     * Owner-only re-join using the server subject and stored chat URI. Members go with
     * reCreateGroup when configured, otherwise reCreateGroupX goes without them. Unlike
     * onGroupReCreate, the entry is not put on the re-create list.
     */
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
                // Stays null when the group has no stored members.
                String[] members = null;
                int index = 0;
                List<ChatMemberEntry> groupMemberList = MessageTable
                        .getInstance().getGroupMemberListByThreadId(threadId,
                                0);
                if (groupMemberList.size() > 0) {
                    members = new String[groupMemberList.size()];
                    for (ChatMemberEntry entry : groupMemberList) {
                        members[index++] = entry.getRcsUri();
                    }
                }
                logger.debug("onGroupReJoin scGroupId = " + scGroupId
                        + " threadId = " + threadId);
                if (getNetAndImsStatus()) {
                    String contId = SciIm.imGenerateGlobalGrpId();
                    logger.debug("onGroupReJoin conversationId:" + conversationId
                            + " contId:" + contId
                            + " membersArray:" + members);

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
        // Listed participants update stored roles or are added with status 0; the user is skipped.
        // What stays in memberHash afterwards, minus the chairman, are local members the server
        // list lacks. Example: local A, B and C, list with A, chairman C gives groupMembersArray
        // {B}.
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
                SciPartp.lstGetPartp(partpLstId, index, sA);
                String number = SciCfg.getUriUserPart(sA[1]);
                int partpRole = ChatMemberTable
                        .convertMTCPartpRoleToSAPartpRole(Integer.parseInt(sA[3]));

                String processedNum = SysApi.PhoneUtils.getOnlyUri(number);
                LogApi.d(TAG, "compareGroupPartpLstMember number = " + number
                        + ", SDK status:" + sA[2]);
                if (SciCfg.compareUri(myAddress, processedNum)) {
                    continue;
                }
                if (memberHash.containsKey(processedNum)) {
                    ChatMemberEntry member = memberHash.remove(processedNum);
                    if (partpRole != member.getRole()) {
                        logger.debug("ursenum = " + number + " partpRole = " + partpRole);
                        MessageTable.getInstance().updateGroupChatMemberRole(
                                member.getRecordId(), partpRole);
                    }
                } else {
                    LogApi.d(TAG, "compareGroupPartpLstMember addGroupChatMember ursenum = "
                            + number);
                    String addr = GroupMessageTable.getGroupMemberbyAddress(threadId,
                            number);
                    if(TextUtils.isEmpty(addr)){
                        MessageTable.getInstance().addGroupChatMember(threadId, null,
                            number, 0, partpRole);
                    }
                }
            }
            // The chairman is excluded so the inviter is not invited back to the group.
            if (memberHash.containsKey(chairMan)) {
                ChatMemberEntry entry2 = memberHash.remove(chairMan);
                LogApi.d(TAG, "compareGroupPartpLstMember include "
                        + "chairMan = " + chairMan);
            }

            int index = 0;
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
     * Both network and IMS must be up; most outgoing calls check this just before using the
     * adapter.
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
     * Static and shared by all instances; a null address is ignored.
     */
    protected static void setContactUri(String address, String uri)
    {
        if (address != null)
        {
            contactUriMap.put(address, uri);
        }
    }

    /**
     * Null for a null or unseen address.
     */
    protected static String getContactUri(String address)
    {
        return address == null ? null : contactUriMap.get(address);
    }

    /**
     * See bIdleExitGrpSendBye.
     */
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

    /**
     * See bWithRecipientList.
     */
    public boolean getGroupRejoinWithRecipientList() {
        LogApi.d(TAG, "getGroupAutoRejoinWithRecipientList bWithRecipientList = "
                + bWithRecipientList);
        return bWithRecipientList;
    }

    public void setGroupRejoinWithRecipientList(boolean bWithList) {
        this.bWithRecipientList = bWithList;
    }

    /**
     * Forwards a session release as a broadcast carrying the status code and peer URI.
     */
    @Override
    public void onImSessChangeStatus(int statusCode, String peerUri) {
        LogApi.d(TAG, "onImSessChangeStatus() statusCode:" + statusCode + ", peerUri:" + peerUri);

        Intent intent = new Intent("com.huawei.rcs.message.EVENT_SESSION_RELEASED");
        intent.putExtra("status", statusCode);
        intent.putExtra("number", peerUri);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

    }

    /**
     * See bChairmanChangeSaveDB.
     */
    public void setChairmanChangeSaveDB(boolean bSaveDB) {
        bChairmanChangeSaveDB = bSaveDB;
    }
}
