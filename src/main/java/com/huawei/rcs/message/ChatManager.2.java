package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ChatManager implements ChatFeatureEventListener {

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = "IM_" + getClass().getSimpleName();
    private Logger logger = Logger.getLogger(TAG);
    private Context mContext;

    private NodeSciAdapter mMessagingProcesser = null;
    private boolean bIsNewVersion = true;

    /**
     * Shared by all instances, and may be null. Every caller checks it before queuing.
     */
    private static ResendManager mResendManager = null;

    private int mIpSmsRefNumber = 0;

    protected int rejectFileExt(String recipient, String fileid, Intent intent) {
        int iRet = 1;
        String strContributionId = null;
        String filename = null;
        long filesize = 0;
        long msg_id = -1;

        // Runs once. Each break skips to the return with iRet still 1, and 0 is returned only
        // after the end is reached. That happens whether or not the reject was actually sent,
        // because the network check does not affect iRet.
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

                // Skips the six characters of " size:". For a body of "/sdcard/a.jpg size:1024",
                // the path is "/sdcard/a.jpg" and the size is 1024. Any trailing text makes
                // parseLong fail and the method returns 1.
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

                MessageTable msgTable = MessageTable.getInstance();
                // The file status is written before the network check, so it stays even when no
                // reject goes out. Without database support, the reject goes out with a null name,
                // size 0 and a null contribution id.
                msgTable.saveFileStatusByMsgId(msg_id, 2);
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

                MessageTable msgTable = MessageTable.getInstance();
                // As in rejectFileExt, the status is stored before the network check and is kept
                // if nothing is sent.
                msgTable.saveFileStatusByMsgId(msg_id, 3);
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

    private long sendSingleTextMsgExt(String recipient, Intent intent, boolean isSmsMode, String text, int total,
            int current) {
        boolean bNeedSaveDB = true;
        boolean bPageMode = true;
        String strReplyContributionId = null;
        String strReplyTo = null;
        int iServiceKind = 0;
        String conversationId = null;
        String contributionId = null;

        // With no intent the message is saved and serviceKind is 0. With an intent that lacks the
        // extra, serviceKind defaults to 1.
        if (intent != null) {
            bNeedSaveDB = intent.getBooleanExtra("isSaveDB", true);
            bPageMode = true;
            strReplyTo = intent.getStringExtra("replyTo");
            strReplyContributionId = intent.getStringExtra("replyToContributionId");
            iServiceKind = intent.getIntExtra("serviceKind", 1);
        }
        LogApi.d(TAG, "sendSingleTextMsgExt recipient:" + recipient + ",text:" + text + ",isSaveDB:" + bNeedSaveDB
                + ",isPageMode:" + bPageMode + ",isSmsMode:" + isSmsMode);

        String strGlobalMsgId = SciIm.imGenerateGlobalMsgIdExt();
        Object[] objs = getTextSendModeAndSmsType(bPageMode, isSmsMode, intent);
        long msg_id = -1;
        // The message is stored and queued for resend before the network check, so it can be
        // retried later while offline. When it is not saved, msg_id stays -1 and is still passed
        // to the send call.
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
                    // A conversation row can exist without an id; one is generated and written
                    // back so the send has a conversation id.
                    if (TextUtils.isEmpty(conversationId)) {
                        conversationId = SciIm.imGenerateGlobalGrpId();
                        MessageTable.getInstance().updateSingleChatConversationId(threadId, conversationId);
                    }
                }

                contributionId = SciIm.imGenerateGlobalGrpId();

                msg_id = MessageTable.getInstance().addOutgoingTextMessage(threadId, recipient, text, strGlobalMsgId,
                        (String) objs[1], contributionId, strReplyContributionId, strReplyTo, -1, iServiceKind);

                if (current == 0) {
                    // The cast binds before the modulo, so the id is cut to int first and then
                    // reduced, e.g. msg_id 70000 gives 70000 % 65535 = 4465. It is set only for
                    // the first part (current 0), so every later part of the same split text
                    // reuses that reference. It is only set when the message is saved, so an
                    // unsaved send keeps whatever the last saved first part left.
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
     * Page mode wins over SMS mode, and SMS mode wins over the intent's textSendMode. An unknown
     * textSendMode keeps 0 and "rcs.im". The result is {Integer sendMode, String smsType}; callers
     * cast by position, so the order must stay.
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

    private List<String> divideMessage(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }

        int textLen = text.length();
        int zujieLenght = textLen + 1;
        try {
            // Compares UTF-8 byte count with char count: any non-ASCII char makes the byte count
            // larger. If encoding throws, the textLen + 1 fallback forces the 65-char chunks.
            zujieLenght = text.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            LogApi.d(TAG, "divideMessage getBytes error");
        }

        // multi-byte text is split into half-sized chunks
        int divideLen = 130;
        if (zujieLenght > textLen) {
            divideLen = 65;
        }

        LogApi.d(TAG, "divideMessage textLen:" + textLen + ",zujieLen:" + zujieLenght + ",divideLen:" + divideLen);

        ArrayList<String> msgsList = new ArrayList<String>();
        // 300 ASCII chars give chunks of 130, 130 and 40. 100 chars with one Chinese char give 65
        // and 35. Null or empty text gives an empty list.
        for (int i = 0; i < textLen;) {
            int len = Math.min(divideLen, textLen - i);
            int j = i + len;
            // Inside the loop len is at least 1, so this only stops a loop that would not advance.
            if (j <= i || j > textLen) {
                break;
            }
            String msg = text.substring(i, j);
            msgsList.add(msg);

            i = j;
        }
        return msgsList;
    }

    protected void resendTextMessageExt(String recipient, String text, long msg_id, int iMode) {
        MessageTable.markOutgoingTextMessageStatusAsSending(msg_id);
        MessageTable.getInstance().updateSmsDate(msg_id, System.currentTimeMillis());

        broadCastMessageStatusChangeEvent(msg_id, 1);

        String strGlobalMsgId = MessageTable.getInstance().queryGlobalMsgId(msg_id);

        if (mResendManager != null) {
            mResendManager.addToResendList(strGlobalMsgId, iMode, 1);
        }

        MessageEntry messageEntity = MessageTable.getMessageEntryByMessageId(mContext, msg_id);
        resendTextMessage(recipient, text, msg_id, messageEntity.getServiceType(), strGlobalMsgId, 1);

    }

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
                + " , replyTo:" + replyTo + " , conversationId:" + conversationId);

        if (getNetAndImsStatus()) {
            mMessagingProcesser.sendTextMessage(msg_id, recipient, text, strGlobalMsgId, sendMode, currentNumber,
                    totalNumber, refNumber, conversationId, contributionId, replyToContributionId, replyTo, serviceKind);
        }

    }

    /**
     * The order is: mark as sending, refresh the date, tell listeners, queue for resend, then
     * send. The iMode argument only goes to the resend list.
     */
    protected void resendTextMessage(String recipient, String text, long msg_id, int iMode) {
        MessageTable.markOutgoingTextMessageStatusAsSending(msg_id);
        MessageTable.getInstance().updateSmsDate(msg_id, System.currentTimeMillis());
        broadCastMessageStatusChangeEvent(msg_id, 1);

        String strGlobalMsgId = MessageTable.getInstance().queryGlobalMsgId(msg_id);

        if (mResendManager != null) {
            mResendManager.addToResendList(strGlobalMsgId, iMode, 1);
        }
        MessageEntry messageEntity = MessageTable.getMessageEntryByMessageId(mContext, msg_id);
        resendTextMessage(recipient, text, msg_id, messageEntity.getServiceType(), strGlobalMsgId, 0);
    }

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

        // Mode 8 overrides whatever the stored type implies. The public resendTextMessage passes 0
        // and resendTextMessageExt passes 1, so neither reaches it.
        if (8 == iMode) {
            sendMode = 8;
        }

        // Only the first row is read. The part numbers are loaded only for "rcs.ipsms". If the row
        // is missing or reading throws, the defaults of 0 and null are sent, and the conversation
        // is looked up with thread id 0.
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
     * Maps a stored type back to a send mode for resends. Unknown or null types give 0, and
     * "rcs.im" gives 0 here even though page mode sends it with 1.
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

    public long sendLocation(String recipient, String location, Intent intent) {
        String strContributionId = null;
        String conversationId = null;
        String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
        long threadId = MessageTable.getInstance().getOrCreateThreadId(recipient);

        int serviceKind = 0;
        if (intent != null) {
            serviceKind = intent.getIntExtra("serviceKind", 0);
        }

        // Unlike the text path, an existing conversation is judged by a non-empty id alone. A
        // contribution id is created only together with a new conversation, so it is null
        // otherwise.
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
        if (bIsNewVersion) {
            locAddr = location;
        } else {
            // For "A&subTitle=B" only "A" is reversed. When the string starts with the separator,
            // the first part is empty and the whole string is reversed instead.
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

    public long reSendLocation(String recipient, String location, long msg_id, int recvmode) {
        MessageTable.markOutgoingTextMessageStatusAsSending(msg_id);
        MessageTable.getInstance().updateSmsDate(msg_id, System.currentTimeMillis());
        broadCastMessageStatusChangeEvent(msg_id, 1);

        String locAddr;
        String strGlobalMsgId = MessageTable.getInstance().queryGlobalMsgId(msg_id);
        // A message with no stored global id gets a new one, so the resend list and the send share
        // that id.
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
            // recvmode is passed where sendLocation passes serviceKind.
            mMessagingProcesser.sendLocation(msg_id, recipient, locAddr, strGlobalMsgId, recvmode);
        }

        return msg_id;
    }

    protected MassConversation initiateMassChat(List<String> massRecipientList) {
        MassConversation massConv = null;

        long currenttime = System.currentTimeMillis();
        String strConversationId = SciIm.imGenerateGlobalGrpId();
        String strContributionId = SciIm.imGenerateGlobalGrpId();
        long threadId = MessageTable.getInstance().addChatMassEntry(0, currenttime, strConversationId,
                strContributionId, null);
        // Returns null when this fails, after the mass entry has already been added.
        boolean bRet = MessageTable.getInstance().resetMassThreadId(threadId, threadId);
        if (!bRet) {
            logger.debug(" initiateMassChat fail to set threadid:" + threadId);
            return null;
        }

        // An empty list gives a conversation with no members.
        for (String recipient : massRecipientList) {
            MessageTable.getInstance().addMassChatMember(threadId, recipient, 0);
        }

        massConv = new MassConversation(massRecipientList, null, threadId);
        logger.debug("initiateMassChat threadid:" + threadId);
        return massConv;
    }

}
