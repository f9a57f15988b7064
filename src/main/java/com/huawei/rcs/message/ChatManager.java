package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatManager implements ChatFeatureEventListener {

    public static final String SMS_TEXT_LOCATION = "[Location]";

    /**
     * getSimpleName follows the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = "IM_" + this.getClass().getSimpleName();

    private Logger logger = Logger.getLogger(TAG);

    private long MSGID_NULL = -1;

    private final int IM_ERR_TIMEOUT = 10;

    private final int IM_ERR_MSRP_DISCONNECTED = 23; 
    private final int IM_ERR_REJECTED = 24;
    private final int IM_ERR_MSRP_BYE_CALL_COMPLETED = 25;

    /**
     * The list is static, so listeners are shared by every ChatManager instance.
     */
    private static final List<ChatManagerEventListener> mChatManagerListeners = new ArrayList<ChatManagerEventListener>();

    HashMap<Long, ChatGroupEntry> mGroupSessionMap = new HashMap<Long, ChatGroupEntry>();
    HashMap<Long, GroupMessageList> mGroupMessageList = new HashMap<Long, GroupMessageList>();
    HashMap<Long, GroupRemoveMemberList> mGroupRemoveMemberList = new HashMap<Long, GroupRemoveMemberList>();

    private NodeSciAdapter mMessagingProcesser = null;

    private String mActiveGroupName = null;
    private boolean bIsNewVersion = true;
    private boolean bNewGroup = true;

    private boolean bIdleExitGrpSendBye = true;

    private boolean bSuptPrvImExt = false;
    private boolean bWithRecipientList = true;
    private boolean bChairmanChangeSaveDB = false;

    private HashMap<String, Long> mChatSCSessId = new HashMap<String, Long>();
    private HashMap<String, String> mChatSCName = new HashMap<String, String>();
    private HashMap<String, String> mChatUri = new HashMap<String, String>();
    private HashMap<String, Long> mChatSCPartListId = new HashMap<String, Long>();
    private HashMap<String, String> mChatConversationId = new HashMap<String, String>();
    private HashMap<Long, String> mReUpdateServerTopic = new HashMap<Long, String>();
    private HashMap<Long, String> mReTransferRight = new HashMap<Long, String>();

    private static ResendManager mResendManager = null;

    private Context mContext;

    private static final int MAX_USER_DATA_BYTES_WITH_HEADER = 130;

    private int mIpSmsRefNumber = 0;

    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    protected static final HashMap<String,String> contactUriMap = new HashMap<String,String>();

    private String DM_IM_CONFFACTORYURI = "./IM/RCS/CONF-FCTY-URI";
    private String DM_IM_AS_URI = "./IM/RCS/AS_URI";

    private String[] groupMembersArray = null;

    private final int IM_CHAT_SINGLE = 0;
    private final int IM_CHAT_GROUP = 1;
    private final int IM_CHAT_PUB_GROUP = 2;

    ICommonCallback mCallback;

    /**
     * The callback is built before this instance registers as the feature listener. It is ready by
     * the time attachResendManager passes it on.
     */
    ChatManager() {
        // handles failure and resend commands posted by the resend manager
        mCallback = new ICommonCallback() {
            @Override
            public void handleMessage(int what, long threadId, long imMode, Object object) {
                switch (what) {
                    case 1: {
                        String strMsgGlobalId = (String) object;
                        long msgId = MessageTable.queryMsgId(strMsgGlobalId);
                        // The status is only marked for a positive id. A non-positive result means
                        // no local row matched the global id.
                        if (msgId > 0L) {
                            MessageTable.getInstance().markOutgoingTextMessageStatusAsFailure(msgId);
                            // Status-change code 1 marks a single-chat message and 2 marks a group
                            // message, as in the group failure case below.
                            broadCastMessageStatusChangeEvent(msgId, 1);
                            MessagingApi.ananlysis(msgId, 1);
                        }
                        logger.debug("STATUS_SINGLE_MESSAGE_SEND_FAIL strMsgGlobalId = " + strMsgGlobalId);
                        break;
                    }
                    case 3: {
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
                    case 5: {
                        MessageEntry msgEntry = (MessageEntry) object;
                        if (msgEntry != null) {
                            // Comparing from the literal avoids a null config value. Only "1"
                            // selects the Ext resend path.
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
                    case 6: {
                        MessageEntry msgEntry = (MessageEntry) object;
                        if (msgEntry != null) {
                            // The body must contain "http:". Only the text from there on is
                            // resent, and anything before it is dropped.
                            int index = msgEntry.body.indexOf("http:");
                            String body = msgEntry.body.substring(index);
                            if (getNetAndImsStatus()) {
                                mMessagingProcesser.sendLocation(msgEntry.mId, msgEntry.address,
                                        body, msgEntry.getGlobalMsgId(), msgEntry.getServiceKind());
                            }
                            logger.debug("CMD_SINGLE_RESEND_LOCATION address = " + msgEntry.address
                                    + ",body = " + msgEntry.body + ",mId = " + msgEntry.mId);
                        }
                        break;
                    }
                    case 8: {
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
                    case 10:
                        onGroupReCreate(threadId, false);
                        break;
                    case 11: {
                        GroupMessageEntry groupMessage = (GroupMessageEntry) object;
                        if (groupMessage != null) {
                            // The same rule as the single-chat location resend applies here: the
                            // body must contain "http:", and only the text from that point is
                            // resent.
                            int index = groupMessage.getBody().indexOf("http:");
                            String body = groupMessage.getBody().substring(index);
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
                    case 12: {
                        ChatGroupEntry groupentry = MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);
                        if (groupentry != null) {
                            // Pending resends for the thread are dropped first so that they are
                            // not retried for a group that is being destroyed.
                            ResendManager.removeGroupMsgFromList(threadId);
                            if (getNetAndImsStatus()) {
                                mMessagingProcesser.destroyGroup(threadId, groupentry.getScGroupId(),
                                        groupentry.getConversationId());
                            }
                            MessageTable.getInstance().markAllOutboxSendingGroupMessageStatusAsFailed(threadId);
                            // The session map is keyed by the server group id, not by the thread
                            // id.
                            mGroupSessionMap.remove(Long.valueOf(groupentry.getScGroupId()));
                            // Listeners must not add or remove themselves inside
                            // onChatGroupDeleted. The iterator fails if the list changes during
                            // the loop.
                            Iterator<ChatManagerEventListener> it = mChatManagerListeners.iterator();
                            while (it.hasNext()) {
                                ChatManagerEventListener listener = it.next();
                                listener.onChatGroupDeleted(groupentry.getName(), groupentry.getGlobalGroupId());
                            }
                            logger.debug("CMD_GROUP_MESSAGE_ALL_FAIL threadId = " + threadId);
                        }
                        break;
                    }
                    case 13:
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
        mMessagingProcesser = NodeSciAdapter.getInstance();
        mMessagingProcesser.setChatFeatureListener(this);
    }

    public void setContext(Context context){
        this.mContext = context;
    }

    public void setbIsNewGroupScheme(boolean isNewGroupScheme) {
        this.bNewGroup = isNewGroupScheme;
    }

    /**
     * setContext must run first, because the current mContext is handed to the resend manager
     * here. The resend manager is static, so the last attach wins for all instances.
     */
    public void attachResendManager() {
        mResendManager = ManagerFactory.getResendManagerInstance();
        mResendManager.setContext(mContext);
        mResendManager.setImCallback(mCallback);
    }

    /**
     * Duplicates are not checked. A listener added twice is notified twice, and each
     * removeListener call removes one copy.
     */
    public void addListener(ChatManagerEventListener listener) {
        if (logger.isActivated()) {
            logger.debug("Add ChatManagerListener: " + listener);
        }
        if(mChatManagerListeners != null)
            mChatManagerListeners.add(listener);
    }

    public void removeListener(ChatManagerEventListener listener) {
        if (logger.isActivated()) {
            logger.debug("Remove ChatManagerListener: " + listener);
        }
        if (mChatManagerListeners.contains(listener)) {
            mChatManagerListeners.remove(listener);
        }
    }

    /**
     * In SMS mode, set by the "isIpMessage" extra, the text is split and each part is sent with
     * the total count and a 1-based index. Otherwise it goes as one message with both values 0.
     * The id of the last part sent is returned, or MSGID_NULL if nothing was split out.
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
                msg_id = sendSingleTextMsg(recipient, i, isSmsMode, msg, size, index+1);
            }
        } else {
            msg_id = sendSingleTextMsg(recipient, i, isSmsMode, text, 0, 0);
        }

        return msg_id;
    }

    
    /**
     * isSmsMode is fixed to false here, so the text always goes as one message with part numbers 0
     * and 0.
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
     * msg_id stays MSGID_NULL when isSaveDB is false or the database is not supported. The message
     * is still sent with that id.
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
        String globalMsgId = SciIm.imGenerateGlobalMsgId();
        // Element 0 is read as an Integer send mode and element 1 as a String type. The method
        // must return exactly these types, or the casts below throw.
        Object[] sendModeAndSmsType = getTextSendModeAndSmsType(isPageMode, isSmsMode, i);
        if (isSaveDB) {
            //insert temp msg to db
            if (Messaging.getSupDb()) {
                long thread_id = MessageTable.getInstance().getOrCreateThreadId(recipient);
                boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(thread_id, false);
                logger.debug("sendSingleTextMsg from db thread_id:" + thread_id + " existConv = " + existConv); 
                // Each thread keeps one conversation id. A missing row is created, and an existing
                // row with an empty id gets a fresh one.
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
                // Unlike scConvId, this id is generated anew for every message.
                conversationId = SciIm.imGenerateGlobalGrpId();
                msg_id = MessageTable.getInstance().addOutgoingTextMessage(thread_id, recipient,
                        msg, globalMsgId, (String)sendModeAndSmsType[1], 
                        conversationId, replyToContId, replyTo, msgId, serviceKind);
                if (0 == currentNumber) {
                    // The cast binds before the modulo, so the long id is narrowed to int first
                    // and then reduced below 65535. For example, msg_id 70000 gives 70000 % 65535
                    // = 4465. The value is only refreshed for an unsplit message (currentNumber
                    // 0). Split parts, numbered from 1, reuse whatever reference was stored last.
                    mIpSmsRefNumber = (int) msg_id % 65535;
                }

                if (isSmsMode) {
                    SmsExtTable.updateIndexInfo(msg_id, currentNumber, totalNumber,
                            mIpSmsRefNumber);
                }
            }
            // add to resend list
            if (null != mResendManager) {
                mResendManager.addToResendList(globalMsgId, MessageTable.mapServiceToMessageType((String)sendModeAndSmsType[1]),
                        1);
            }
        }
        // send msg
        if (getNetAndImsStatus()) {
            mMessagingProcesser.sendTextMessage(msg_id, recipient, msg, globalMsgId, (Integer)sendModeAndSmsType[0], currentNumber,
                    totalNumber, mIpSmsRefNumber, scConvId, conversationId, 
                    replyToContId, replyTo, serviceKind);
        }
        return msg_id;
    }


    protected long sendFileMsgExt(String recipient, String filePath, long fileSize, Intent i) {
        // Two ids are generated separately here. globalMsgId tags the message, and only the
        // trimmed second id is used as the file id.
        String globalMsgId = SciIm.imGenerateGlobalMsgIdExt();
        String scMsgId = SciIm.imGenerateGlobalMsgIdExt();
        String fileId = null;
        // fileId is the second generated id with its first two characters removed. It stays null
        // unless that id is longer than two characters.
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
            msg_id = MessageTable.getInstance().addOutgoingFileMsgExt(thread_id, recipient, null,
                    globalMsgId, true, false, filePath, fileSize, fileId);
        }

        if (getNetAndImsStatus()) {
            mMessagingProcesser.requestFileExt(null, recipient, 0, filePath, fileId, globalMsgId, fileSize);
        }
        return msg_id;
    }



    /**
     * This returns 1 on any lookup or parse failure and 0 otherwise, since result is never
     * changed. When the database is not supported, the accept still goes out, with a null file
     * name, a null global id and size 0.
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
                // The stored body has the form "<path> size:<bytes>". Everything before the first
                // " size:" is taken as the old path.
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
                        // The offset 6 is the length of " size:". For example, the body
                        // "/sdcard/a.jpg size:1024" gives the path "/sdcard/a.jpg" and the size
                        // string "1024".
                        strFileSize = body.substring(index + 6);
                        if (TextUtils.isEmpty(strFileSize)) {
                            LogApi.e(TAG, "acceptFileExt strFileSize is empty");
                            return 1;
                        } else {
                            try {
                                fileSize = Long.parseLong(strFileSize);
                            } catch (NumberFormatException e) {
                                LogApi.e(TAG, "acceptFileExt parseLong");

                                return 1;
                            }
                        }
                        // The file status is saved before the network check. A row is therefore
                        // marked even when the accept is not sent now.
                        MessageTable.getInstance().saveFileStatusByMsgId(msg_id, 1);
                        // A new global id is generated for the accept rather than reusing the one
                        // stored for the offer.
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

}
