/*
 * Bridges the app's messaging layer to the Sci IM and share engine. Most public methods turn app
 * arguments (record ids, thread ids, contact strings, participant arrays) into one call on SciIm,
 * SciShare or SciPartp. They either turn the native code into a boolean by comparing it with 0 or
 * ZOK, or return it raw. Building the single instance registers five callback objects with SciImCb
 * and SciShareCb, and the two listener setters push the app's listeners into those same objects.
 * The listeners are also kept in static fields so this class can report group-creation failures,
 * saved share ids, rejects and cancels itself. Participant-list calls always follow the order
 * create, fill, engine call, delete.
 */
package com.huawei.rcs.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciImCb;
import com.huawei.sci.SciPartp;
import com.huawei.sci.SciShare;
import com.huawei.sci.SciShareCb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state: the listeners and callback objects are static, so they are shared
 * by the one instance getInstance creates. Only getInstance is synchronized; the send and group
 * methods take no lock of their own.
 */
public class NodeSciAdapter {

    /**
     * Tag used by both the Logger and the LogApi.d calls; the LogApi.d calls are not wrapped in
     * logger.isActivated() checks.
     */
    private static final String TAG = "IM_" + NodeSciAdapter.class.getSimpleName();

    /**
     * Logger.
     */
    private static Logger logger = Logger.getLogger(TAG);

    /**
     * NodeSciAdapter instance.
     */
    private static NodeSciAdapter sInstance = null;

    /**
     * Chat feature listener, not null when it is set to engine.
     */
    private static ChatFeatureEventListener mChatFeatureListener = null;

    /**
     * File transfer feature listener, not null when it is set to engine.
     */
    private static FileTransferFeatureEventListener mFileTransferFeatureListener = null;

    /**
     * The callback singletons are fetched when this class loads, before any instance exists, so
     * init registers and the setters configure the very same objects.
     */
    private static SciImCbImpl mSciImCbImpl = SciImCbImpl.getInstance();

    /**
     * Group chat callback; the setters give it the chat listener but not the file transfer one.
     */
    private static SciImGroupCbImpl mSciImGroupCbImpl = SciImGroupCbImpl.getInstance();

    /**
     * Notice callback; like the group one, it only receives the chat listener.
     */
    private static SciImNoticeCbImpl mSciImNoticeCbImpl = SciImNoticeCbImpl.getInstance();

    /**
     * Share callback; it only receives the file transfer listener.
     */
    private static SciImShareCbImpl mSciImShareCbImpl = SciImShareCbImpl.getInstance();

    /**
     * Group share callback; it also only receives the file transfer listener.
     */
    private static SciImGroupShareCbImpl mSciImGroupShareCbImpl = SciImGroupShareCbImpl.getInstance();

    /**
     * Preview images larger than this many bytes get recompressed.
     */
    static final long ICON_MAX_SIZE = 3072L;

    public static final String NO_PREVIEW_IMAGE = "";

    public static final int NO_DURATION = 0;

    /**
     * Engine success code; most methods compare a native return with it, or with a literal 0, to
     * build their boolean result.
     */
    public static final int ZOK = 0;

    public static final int ZFAILED = 1;

    /**
     * List type passed to SciPartp.lstCreateWithType for mass sends; ordinary group lists are made
     * with the untyped lstCreate.
     */
    public static final int PARTP_LST_MASS_MEMLIST = 0x00000004;

    /**
     * Returns the protocol stack processor instance.
     */
    public static synchronized NodeSciAdapter getInstance() {
        // Lazy creation under the class lock, so the constructor, and with it callback
        // registration, runs at most once even when several threads call at the same time.
        if (sInstance == null) {
            sInstance = new NodeSciAdapter();
        }
        return sInstance;
    }

    private NodeSciAdapter() {
        // Registration happens inside the constructor, so any caller holding the instance already
        // has the callbacks installed with the engine.
        init();
        if (logger.isActivated()) {
            logger.info("Sci SmsExtTable Processer is loaded.");
        }
    }

    /**
     * Installs the five callback objects with the engine. Listeners set later are stored in these
     * same objects rather than registered again.
     */
    private void init() {
        SciImCb.setCallback(mSciImCbImpl);
        SciImCb.setGrpChatCallback(mSciImGroupCbImpl);
        SciImCb.setNoticeCallback(mSciImNoticeCbImpl);
        SciShareCb.setCallback(mSciImShareCbImpl);
        SciShareCb.setGrpShareCallback(mSciImGroupShareCbImpl);
    }

    /**
     * The three outgoing file paths pass a preview only when this returns true and a preview path
     * was supplied; otherwise they pass null.
     */
    protected static boolean isSupIconByDM() {

        return SciShare.isSupIcon();

    }

    /**
     * Stores the listener in the static field, which the group create paths read to report errors,
     * and hands it to the three IM callback objects. Passing null detaches it from all of them and
     * also stops those error reports.
     */
    public void setChatFeatureListener(final ChatFeatureEventListener eventListener) {
        mChatFeatureListener = eventListener;
        mSciImCbImpl.setChatFeatureEventListener(mChatFeatureListener);
        mSciImGroupCbImpl.setChatFeatureEventListener(mChatFeatureListener);
        mSciImNoticeCbImpl.setChatFeatureEventListener(mChatFeatureListener);
    }

    /**
     * Same pattern for file transfers: this class uses the static copy to report saved share ids,
     * rejects and cancels. The three callback objects get it for engine events, so the plain IM
     * callback ends up holding both listeners.
     */
    public void setFileTransferFeatureListener(final FileTransferFeatureEventListener eventListener) {
        mFileTransferFeatureListener = eventListener;
        mSciImCbImpl.setFileTransferFeatureEventListener(mFileTransferFeatureListener);
        mSciImShareCbImpl.setFileTransferFeatureEventListener(mFileTransferFeatureListener);
        mSciImGroupShareCbImpl.setFileTransferFeatureEventListener(mFileTransferFeatureListener);
    }

    public boolean sendTextMessage(final long msgId, final String recipient, final String text,
            String strGlobalMsgId,final int sendMode, int currentNumber, int totalNumber, int refNumber, String conversationId, String contributionId, String replyToContributionId, String replyTo, int serviceKind) {

        // recipient must not be null. Only spaces and hyphens are removed, so "123 456-78" becomes
        // "12345678"; nothing else is normalized.
        String number = recipient.replace(" ", "").replace("-", "");
        LogApi.d(TAG, "sendTextMessage msgId:" + msgId + ", recipient:" + recipient+", strGlobalMsgId:"+strGlobalMsgId+", sendMode:"+sendMode+", currentNumber:"+ currentNumber + ", totalNumber:"+ totalNumber + ", refNumber:"+ refNumber + ", conversationId:"+conversationId +", contributionId:"+ contributionId + ", replyToContributionId:"+replyToContributionId+", replyTo:"+replyTo + ", serviceKind:"+ serviceKind);
        // The text is first tried as a location. A JSON object with a non-empty longitude is sent
        // by sendTextLocationMsg using the recipient as given, and this method then returns false
        // without any text send; all other text falls through.
        boolean isTextLocaton = sendTextLocationMsg(msgId, recipient, text, 0L, strGlobalMsgId, false, conversationId, contributionId, replyToContributionId, replyTo);
        // sendMode 2 goes to imSendMsgSMS with a fixed 2 and the segment values refNumber,
        // totalNumber and currentNumber, in that order. Any other mode goes to imSendMsgG with
        // sendMode passed on, and serviceKind is passed only on that path.
        boolean result = isTextLocaton ? false : (sendMode == 2 ? (ZOK == SciIm.imSendMsgSMS(msgId, number, text,
                strGlobalMsgId, 2, refNumber, totalNumber, currentNumber, conversationId, contributionId, replyToContributionId, replyTo)) : (ZOK == SciIm
                .imSendMsgG(msgId, number, text, strGlobalMsgId, sendMode, conversationId, contributionId, replyToContributionId, replyTo, serviceKind)));

        return result;
    }

    /**
     * Returns true when the text was recognised as a location and handed to the engine, not
     * whether that send succeeded, since the engine result is only logged. Example:
     * {"longitude":"1.5","latitude":"2.5"} is sent with body "" and accuracy "0", while "hello" or
     * JSON without longitude returns false.
     */
    public boolean sendTextLocationMsg(final long msgId, final String recipient, final String text, final long scGroupId, String strGlobalMsgId, final boolean isGroup, String conversationId, String contributionId, String replyToContributionId, String replyTo) {

        boolean locaitonMsg = false;

        // Null or empty text can never be a location.
        if ( TextUtils.isEmpty(text)) {
            return locaitonMsg;
        }
        try {
            JSONObject locaitonJsonObject = new JSONObject(text);
            // getString throws when the key is missing, and the catch below turns that into false,
            // just as it does for any text that is not a JSON object.
            String longitude = locaitonJsonObject.getString("longitude");
            if ( TextUtils.isEmpty(longitude)) {
                return locaitonMsg;
            }
            // Only longitude is required; the other fields fall back to defaults, so a partial
            // object is still sent.
            String body = locaitonJsonObject.optString("body", "");
            String latitude = locaitonJsonObject.optString("latitude", "");
            String accuracy = locaitonJsonObject.optString("accuracy", "0");
            LogApi.d(TAG, "sendTextLocationMsg msgId:" + msgId + ",longitude:" + longitude + ",latitude:"+latitude + ",accuracy:"+accuracy);
            boolean result;
            // The one-to-one call uses recipient plus the conversation and reply ids; the group
            // call uses scGroupId instead and takes none of those ids.
            if (!isGroup) {
                result = ZOK == SciIm.imSendRcsLoc(msgId, recipient, body, strGlobalMsgId, longitude, latitude, accuracy, conversationId, contributionId, replyToContributionId, replyTo);
            } else {
                result = ZOK == SciIm.imSendGrpRcsLoc(msgId, scGroupId, strGlobalMsgId, body, longitude, latitude, accuracy);
            }
            LogApi.d(TAG, "sendTextLocationMsg msgId:" + msgId + ",result:"+result);
            // Set after the engine call whatever its result, so both text callers skip their
            // plain-text send.
            locaitonMsg = true;
        } catch (JSONException e) {
        }
        return locaitonMsg;
    }

    /**
     * receivedMsgId is only logged; the engine identifies the message by globalMsgId for the
     * stripped number.
     */
    public boolean sendDisplayIndicator(long receivedMsgId, String recipient, String globalMsgId, String datetime, String instanceId, String convId, String contId) {

        String number = recipient.replace(" ", "").replace("-", "");

        if (logger.isActivated()) {
            printFirstIndentLog("handleSendDisplayIndicator: receivedMsgId = " + receivedMsgId + "; recipient = "
                    + recipient + "; globalMsgId = " + globalMsgId + " number = " + number);
        }
        boolean result = (ZOK == SciIm.imReadMsg(number, globalMsgId, datetime, instanceId, convId, contId));
        return result;
    }

    /**
     * Returns the raw engine status rather than a boolean. pcMemberList must not be null, because
     * it is iterated directly.
     */
    public int sendMassTextMessage(final long msgId, final String As_Uri, final List<String> pcMemberList,
            final String text, String strGlobalMsgId, String conversationId, String contributionId, String replyToContributionId, String replyTo, int serviceKind) {

        // Mass sends need a typed list. Each member is added with a null first argument and its
        // address second, unlike group lists, which pass the URI twice.
        long dwPartpLstId = SciPartp.lstCreateWithType(PARTP_LST_MASS_MEMLIST);

        Iterator<String> It = pcMemberList.iterator();
        StringBuffer pList=new StringBuffer();
        while (It.hasNext()) {
            String pcMember = It.next();
            SciPartp.lstAddPartp(dwPartpLstId, null, pcMember);
            // pList is built only for the log line and keeps a trailing separator: members a and b
            // give "a, b, ".
            pList=pList.append(pcMember+", ");
        }
        // As_Uri is appended after all members, so members a and b give the list a, b, As_Uri; it
        // is also passed on its own to imSendMassMsg.
        SciPartp.lstAddPartp(dwPartpLstId, null, As_Uri);
        LogApi.d(TAG, "sendMassTextMessage msgId:" + msgId + ", recipient:" + pList.toString()+", strGlobalMsgId:"+strGlobalMsgId+", AS_URI:"+As_Uri);
        int imSendStatus = SciIm.imSendMassMsg(msgId, As_Uri, text, strGlobalMsgId, 9, dwPartpLstId, conversationId, contributionId, replyToContributionId, replyTo, serviceKind);
        // The list must stay alive until the send call has returned, so it is deleted afterwards.
        SciPartp.lstDelete(dwPartpLstId);
        return imSendStatus;
    }

    /**
     * recipient must not be null; only the stripped number is sent.
     */
    public boolean sendComposingStatus(String recipient) {

        String number = recipient.replace(" ", "").replace("-", "");

        if (logger.isActivated()) {
            printFirstIndentLog("sendComposingStatus  number = " + number);
        }
        boolean result = (ZOK == SciIm.imSendCompStatus(number));
        return result;

    }

    public boolean createGroup(long threadId, String subject, String[] participants) {

        if (logger.isActivated()) {
            printFirstIndentLog("handleCreateGroup: threadId = " + threadId + ",subject = " + subject
                    + ", participants = " + Arrays.toString(participants));
        }

        boolean ret = false;
        long[] groupId = new long[] { 0 };
        // participants must not be null, since it is iterated directly; each URI is added as both
        // list arguments.
        long dwPartpLstId = SciPartp.lstCreate();
        for (String uri : participants) {
            SciPartp.lstAddPartp(dwPartpLstId, uri, uri);
        }

        // A null subject is sent as an empty string, and any result other than ZOK counts as
        // failure.
        if (ZOK == SciIm.imCreateGroup(threadId, subject == null ? "" : subject, dwPartpLstId, groupId)) {
            ret = true;
        } else {
            ret = false;
        }
        // The list is deleted before the error callback, so it is released on both outcomes.
        SciPartp.lstDelete(dwPartpLstId);
        // A failure is also pushed to the chat listener with the thread id, so callers get both a
        // false result and an onGroupChatCreatedError event. Nothing is reported when no listener
        // is set.
        if (!ret && mChatFeatureListener != null) {
            mChatFeatureListener.onGroupChatCreatedError(threadId);
        }
        return ret;
    }

    /**
     * Rebuilds a group from its global id and chat URI. Unlike createGroup, null or empty
     * participants are allowed here.
     */
    public boolean reCreateGroup(long threadId, String subject, String globalGrpId, String chatUri,
            String[] participants, String pcConvId, String contributionId) {
        if (logger.isActivated()) {
            printFirstIndentLog("handleReCreateGroup: threadId = " + threadId + ",globalGrpId = " + globalGrpId
                    + ", participants = " + Arrays.toString(participants));
        }

        boolean ret = false;
        long[] groupId = new long[] { 0 };
        long dwPartpLstId = SciPartp.lstCreate();
        String strGrpSub = "";
        if (participants != null && participants.length > 0) {
            for (String uri : participants) {
                SciPartp.lstAddPartp(dwPartpLstId, uri, uri);
            }
        }
        strGrpSub = subject == null ? "" : subject;
        // With members, the group is rebuilt through imCreateGroupX using the list. With none
        // (null or {}), imReCreatePubGroup is used, and the empty list is only created and
        // deleted.
        if (participants != null && participants.length != 0) {
            if (ZOK == SciIm.imCreateGroupX(threadId, strGrpSub, dwPartpLstId, globalGrpId, chatUri, pcConvId,
                    contributionId, null, groupId)) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            if (ZOK == SciIm.imReCreatePubGroup(threadId, strGrpSub, globalGrpId, chatUri, groupId)) {
                ret = true;
            } else {
                ret = false;
            }
        }

        SciPartp.lstDelete(dwPartpLstId);
        if (!ret && mChatFeatureListener != null) {
            mChatFeatureListener.onGroupChatCreatedError(threadId);
        }
        return ret;
    }

    /**
     * threadId is only logged; the engine addresses the group by scGroupId.
     */
    public boolean modifySubject(long threadId, long scGroupId, String newSubject) {

        if (logger.isActivated()) {
            printFirstIndentLog("modifySubject: threadId = " + threadId + "; scGroupId = " + scGroupId
                    + "; new subject = " + newSubject + ";");
        }
        boolean ret = (ZOK == SciIm.imModifySubject(scGroupId, newSubject));
        return ret;
    }

    /**
     * Differs from reCreateGroup only in always calling imCreateGroupX, even with an empty
     * participant list; the null handling, list cleanup and error event are the same.
     */
    public boolean reCreateGroupX(long threadId, String subject, String globalGrpId, String chatUri,
            String[] participants, String pcConvId, String contributionId) {
        if (logger.isActivated()) {
            printFirstIndentLog("reCreateGroupX: threadId = " + threadId + ",globalGrpId = " + globalGrpId
                    + ", participants = " + Arrays.toString(participants));
        }

        boolean ret = false;
        long[] groupId = new long[] { 0 };
        long dwPartpLstId = SciPartp.lstCreate();
        String strGrpSub = "";
        if (participants != null && participants.length > 0) {
            for (String uri : participants) {
                SciPartp.lstAddPartp(dwPartpLstId, uri, uri);
            }
        }
        strGrpSub = subject == null ? "" : subject;
        if (ZOK == SciIm.imCreateGroupX(threadId, strGrpSub, dwPartpLstId, globalGrpId, chatUri, pcConvId,
                contributionId, null, groupId)) {
            ret = true;
        } else {
            ret = false;
        }
        SciPartp.lstDelete(dwPartpLstId);
        if (!ret && mChatFeatureListener != null) {
            mChatFeatureListener.onGroupChatCreatedError(threadId);
        }
        return ret;
    }

    /**
     * destroyGroup, dismissGroup and exitGroup share this shape: threadId is only logged,
     * scGroupId and convId go to the engine, and a failure is returned without any listener event.
     */
    public boolean destroyGroup(long threadId, long scGroupId, String convId) {

        if (logger.isActivated()) {
            printFirstIndentLog("handleDestroyGroup: threadId = " + threadId + ", scGroupId" + scGroupId);
        }
        boolean ret = (ZOK == SciIm.imDeleteGroup(scGroupId, convId));
        return ret;
    }

    public boolean dismissGroup(long threadId, long scGroupId, String convId) {

        if (logger.isActivated()) {
            printFirstIndentLog("handleDismissGroup: threadId = " + threadId + ", scGroupId" + scGroupId);
        }
        boolean ret = (ZOK == SciIm.imDismissGroup(scGroupId, convId));
        return ret;
    }

    public boolean exitGroup(long threadId, long scGroupId, String convId) {

        if (logger.isActivated()) {
            printFirstIndentLog("handleExitGroup: threadId = " + threadId + ", scGroupId" + scGroupId);
        }
        boolean ret = (ZOK == SciIm.imExitGroup(scGroupId, convId));
        return ret;
    }

    /**
     * Leaves a group by subject, global group id, chat URI and convId, so no scGroupId handle is
     * needed; threadId is only logged.
     */
    public boolean exitPremanentGroup(long threadId, String subject, String globalGrpId, String chatUri,String convId) {
        if (logger.isActivated()) {
            printFirstIndentLog("handleExitPremanentGroup: threadId = " + threadId+", globalGrpId="+globalGrpId+", chatUri="+chatUri + ", convId"+convId);
        }
        boolean ret = (ZOK == SciIm.imExitGroupX(subject, globalGrpId, chatUri, convId));
        return ret;

    }

    /**
     * Returns false when the text was sent as a location, even though it reached the engine;
     * otherwise it returns the result of imSendGrpMsgG.
     */
    public boolean sendGroupTextMessage(long msgId, long scGroupId, String text, String strGlobalMsgId, int serviceKind) {

        if (logger.isActivated()) {
            printFirstIndentLog("handleSendGroupTextMessage: msgId = " + msgId + "; scGroupId = " + scGroupId
                    + "; context = " + text + "; strGlobalMsgId = " + strGlobalMsgId + " serviceKind = "+ serviceKind);
        }
        boolean result = true;
        // Null text becomes empty, which the location check rejects at once, so an empty message
        // still goes to imSendGrpMsgG.
        if (null == text) {
            text = "";
        }
        // The group location path uses neither the recipient nor the conversation ids, so nulls
        // are passed for them.
        boolean isTextLocation = sendTextLocationMsg(msgId, null, text, scGroupId, strGlobalMsgId, true, null, null, null, null);
        
        result = isTextLocation ? false : (ZOK == SciIm.imSendGrpMsgG(msgId, scGroupId, strGlobalMsgId, text, serviceKind));
        return result;
    }

    public boolean sendGroupTextMessageExt(final long msgId, long scGroupId, String scGroupUri, String text,
            String strGlobalMsgId) {

        if (logger.isActivated()) {
            printFirstIndentLog("sendGroupTextMessageExt: msgId = " + msgId + "; scGroupId = " + scGroupId
                    + "; scGroupUri = " + scGroupUri + "; text = " + text + "; strGlobalMsgId = " + strGlobalMsgId);
        }
        // Unlike sendGroupTextMessage, this path skips the location check and passes the group URI
        // alongside the handle, plus a fixed 1; null text is sent as empty.
        boolean ret = (ZOK == SciIm.imSendGrpMsgExt(msgId, scGroupId, scGroupUri, strGlobalMsgId, text == null ? ""
                : text, 1));
        return ret;
    }

    /**
     * participants must not be null: its length is read in the log line and it is iterated. The
     * list is released after imAddMemberX whatever the result.
     */
    public boolean addGroupChatMember(long threadId, long scGroupId, String[] participants) {

        if (logger.isActivated()) {
            printFirstIndentLog("handleAddChatGroupMember: threadId = " + threadId + "; scGroupId = " + scGroupId
                    + "; participants.size = " + participants.length + ";");
        }

        long dwPartpLstId = SciPartp.lstCreate();
        for (String uri : participants) {

            SciPartp.lstAddPartp(dwPartpLstId, uri, uri);
        }

        boolean ret = (ZOK == SciIm.imAddMemberX(scGroupId, dwPartpLstId));

        SciPartp.lstDelete(dwPartpLstId);

        return ret;
    }

    /**
     * Mirrors addGroupChatMember using imRemoveMemberX; the same null rule and list lifecycle
     * apply.
     */
    public boolean removeGroupChatMember(long threadId, long scGroupId, String[] participants) {
        if (logger.isActivated()) {
            printFirstIndentLog("handleRemoveChatGroupMember: threadId = " + threadId + "; scGroupId = " + scGroupId
                    + "; participants.size = " + participants.length + ";");
        }

        long dwPartpLstId = SciPartp.lstCreate();
        for (String uri : participants) {

            SciPartp.lstAddPartp(dwPartpLstId, uri, uri);
        }

        boolean ret = (ZOK == SciIm.imRemoveMemberX(scGroupId, dwPartpLstId));

        SciPartp.lstDelete(dwPartpLstId);

        return ret;

    }

    /**
     * threadId is only logged; memberNum is passed as given, without stripping spaces or hyphens.
     */
    public boolean transferChairmanRight(long threadId, long scGroupId, String memberNum) {
        if (logger.isActivated()) {
            printFirstIndentLog("handleRemoveChatGroupMember: threadId = " + threadId + "; scGroupId = " + scGroupId
                    + "; memberNum = " + memberNum + ";");
        }
        boolean ret = (ZOK == SciIm.imTransferChairmanRight(scGroupId, memberNum));
        return ret;
    }

    /**
     * contact must not be null, and recordId must name an existing file transfer row. Its global
     * ids, contribution ids and thread are read from MessageTable before anything is sent, and the
     * conversation id is looked up by that thread.
     */
    public boolean transferFile(long recordId, String contact, String file, String previewFile, int duration, int shareType, int serviceKind) {
        String number = contact.replace(" ", "").replace("-", "");
        long[] shareIds = new long[] { 0 };
        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
        String globalTransferId = fileTransferEntry.getGlobalTransId();
        String globalMsgId = fileTransferEntry.getGlobalMsgId();// isResend
        String contId = fileTransferEntry.getContributionId();
        String replyToContId = fileTransferEntry.getReplyToContId();
        String convId = MessageTable.getInstance().getChatConversationIdByThreadId(fileTransferEntry.getThreadId());
        // A null or empty stored global message id means a first send; any other value marks a
        // resend.
        boolean isResend = TextUtils.isEmpty(globalMsgId) ? false : true;

        boolean ret = false;
        boolean isSupIconByDm = isSupIconByDM();
        boolean isIconExist = TextUtils.isEmpty(previewFile) ? false : true;
        printFirstIndentLog("transferFile: convId = " + convId + " contId = " + contId + " threadId = " + fileTransferEntry.getThreadId());
        if (logger.isActivated()) {
            printFirstIndentLog("transferFile: SciShareType:" + shareType + " recordId = " + recordId + "; contact = "
                    + contact + "; file = " + file + "; globalTransferId = " + globalTransferId + ", previewFile:"
                    + previewFile + ", duration" + duration + ", isIconExist:" + isIconExist + ", isSupIconByDm:"
                    + isSupIconByDm + ", isResend:" + isResend+" ,globalMsgId:" + globalMsgId+" ,serviceKind:" + serviceKind + ".");
        }
        printFirstIndentLog("transferFile: 11 convId = " + convId + " contId = " + contId);
        
        // The preview path is passed only when the engine supports icons and a preview was given;
        // otherwise null is sent, so a supplied preview is dropped when icons are unsupported.
        if (isSupIconByDm && isIconExist) {
            ret = (0 == SciShare.sendFile(number, recordId, file, duration, globalTransferId, shareIds, previewFile,
                    isResend, shareType, convId, contId, replyToContId, serviceKind));
        } else {

            ret = (0 == SciShare.sendFile(number, recordId, file, duration, globalTransferId, shareIds,
                    null, isResend, shareType, convId, contId, replyToContId, serviceKind));
        }
        // shareIds[0] starts at 0 and is read after the call. A non-zero value is saved against
        // recordId regardless of ret.
        if (mFileTransferFeatureListener != null && shareIds[0] != 0) {
            mFileTransferFeatureListener.saveFileTransferId(recordId, shareIds[0]);
        }
        return ret;
    }

    /**
     * fileId becomes the global transfer id; null is passed for the first argument and for five
     * further engine arguments.
     */
    public boolean transferFileExt(long recordId, String peerUri,String filePath,String fileId,String globalMsgId) {
        String globalTransferId = fileId;
        
        boolean ret = (0 == SciShare.sendFileMXExt(null, peerUri, recordId, globalMsgId, filePath,
                null,null,null,null,null,globalTransferId));
        return ret;
    }

    /**
     * Only transferId, msgId and the target path reach the engine, and no listener is told, unlike
     * with reject and cancel.
     */
    public boolean acceptFileTransfer(long msgId, long transferId, String fullFilename, int filetype) {
        if (logger.isActivated()) {
            printFirstIndentLog("handleAcceptFileTransfer: transferId = " + transferId + "; fullFilename = "
                    + fullFilename + "; msgId = " + msgId + ";");
        }
        return (0 == SciShare.accept(transferId, msgId, fullFilename));
    }

    /**
     * The rejected event fires only after a successful reject, with a listener set and a msgId
     * other than -1, so passing -1 rejects without notifying.
     */
    public boolean rejectFileTransfer(long msgId, long transferId, int filetype) {
        if (logger.isActivated()) {
            printFirstIndentLog("rejectFileTransfer: transferId = " + transferId + "; filetype = " + filetype + ";");
        }
        boolean ret = (0 == SciShare.reject(transferId));
        if (ret && mFileTransferFeatureListener != null && msgId != -1) {
            mFileTransferFeatureListener.onFileTransferRejected(msgId, transferId);
        }
        return ret;
    }

    /**
     * Cancel notifies on every successful call; unlike reject, it does not filter on msgId.
     */
    public boolean cancelFileTransfer(long msgId, long transferId, int filetype) {

        if (logger.isActivated()) {
            printFirstIndentLog("cancelFileTransfer() transferId = " + transferId + "; filetype = " + filetype + ";msgId:"+msgId);
        }

        boolean ret = (0 == SciShare.cancel(transferId));
        if (ret && mFileTransferFeatureListener != null) {
            mFileTransferFeatureListener.onFileTransferCanceled(msgId, transferId);
        }
        return ret;

    }

    /**
     * The four Ext methods make the same imSendFileMsgExt call and differ only in the fixed action
     * code: 0 here, then 1, 2 and 3 in the accept, reject and cancel variants. Each returns the
     * raw engine status.
     */
    public int requestFileExt(final String pcMyUserName, final String pcUri, final long dwCookie, final String filePath,
            final String pcFileId,final String pcGlobalMsgId, long dwTotalSize) {
    
        return SciIm.imSendFileMsgExt(pcMyUserName, pcUri, dwCookie, filePath, pcFileId, pcGlobalMsgId, 0, dwTotalSize);
    }
    
    public int acceptFileExt(final String pcMyUserName, final String pcUri, final long dwCookie, final String filePath,
            final String pcFileId,final String pcGlobalMsgId, long dwTotalSize) {
        return SciIm.imSendFileMsgExt(pcMyUserName, pcUri, dwCookie, filePath, pcFileId, pcGlobalMsgId, 1, dwTotalSize);
    }
    
    public int rejectFileExt(final String pcMyUserName, final String pcUri, final long dwCookie,
            final String fileName,final String pcFileId,final String pcGlobalMsgId, long dwTotalSize) {

        return SciIm.imSendFileMsgExt(pcMyUserName, pcUri, dwCookie,  fileName, pcFileId, pcGlobalMsgId, 2, dwTotalSize);
    }
    
    public int cancelFileExt(final String pcMyUserName, final String pcUri, final long dwCookie,
            final String fileName,final String pcFileId,final String pcGlobalMsgId, long dwTotalSize) {
        return SciIm.imSendFileMsgExt(pcMyUserName, pcUri, dwCookie,  fileName, pcFileId, pcGlobalMsgId, 3, dwTotalSize);
    }

    public List<ChatMemberEntry> getScGroupMemberList(long scGroupId) {
        if (logger.isActivated()) {
            logger.debug("getScGroupMemberList: scGroupId = " + scGroupId);
        }

        ArrayList<ChatMemberEntry> memberList = new ArrayList<ChatMemberEntry>();

        return memberList;
    }

    /**
     * Print an indent log for verbose to tracking.
     * <p/>
     * Example:
     * <p/>
     * handleMoreFeature step 1 ... self --
     * handleMoreFeature step 2 ...
     */
    private void printFirstIndentLog(final String trace) {
        // Logs at debug level with a fixed prefix. Callers usually check logger.isActivated()
        // first so the message is not built for nothing, though transferFile also calls it
        // unguarded.
        logger.debug(" -- " + trace);
    }

    /**
     * recipient must not be null. locationInfo is sent as given through imSendLocPosG, without the
     * JSON parsing done in sendTextLocationMsg.
     */
    public boolean sendLocation(long msgId, String recipient, String locationInfo, String strGlobalMsgId, int serviceKind) {

        String number = recipient.replace(" ", "").replace("-", "");

        if (logger.isActivated()) {
            printFirstIndentLog("handle sendLocation: msgId = " + msgId + "; recipient = " + recipient
                    + "; strGlobalMsgId=" + strGlobalMsgId +"; location = " + locationInfo + " number = " + number + " serviceKind = "+ serviceKind);
        }
        boolean ret = (ZOK == SciIm.imSendLocPosG(msgId, number, locationInfo, strGlobalMsgId, serviceKind));
        return ret;
    }

    /**
     * Transfer group file.
     */
    public boolean transferGroupFile(long fileRecordId, String grobalGrpID, String chatUri, String subject, String[] members, String fileName,
            int timeLen, String globalTransId, String previewImage, int shareType, String conversationId, String contributionId, String replyToContId) {
        boolean ret = false;
        long[] shareIds = new long[] { 0 };
        boolean isResend = false;

        // Nulls become empty strings before logging and sending; grobalGrpID, members and the
        // conversation, contribution and reply ids are passed as given.
        chatUri = null == chatUri ? "" : chatUri;
        subject = null == subject ? "" : subject;
        fileName = null == fileName ? "" : fileName;
        globalTransId = null == globalTransId ? "" : globalTransId;
        // Normalizing previewImage here means a null preview counts as absent in the icon check
        // below.
        previewImage = null == previewImage ? "" : previewImage;
        if (logger.isActivated()) {
            printFirstIndentLog("NodeSciAdapter.transferGroupFile: fileRecordId = " + fileRecordId + " grobalGrpID = "
                    + grobalGrpID + " chatUri = " + chatUri + " subject = " + subject
                    + " fileName = " + fileName
                    + " globalTransId = " + globalTransId
                    + " timeLen = " + timeLen
                    + " globalTransId:" + globalTransId
                    + " previewImage:" + previewImage
                    + ", isResend:" + isResend
                    + ", shareType:" + shareType
                    + " conversationId:" + conversationId
                    + " contributionId:" + contributionId);
        }
        long dwPartpLstId = SciPartp.lstCreate();
        // Null or empty members still give an empty list, which is created and deleted as usual.
        if (members != null && members.length > 0) {
            for (String uri : members) {
                SciPartp.lstAddPartp(dwPartpLstId, uri, uri);
            }
        }
        // Resend state comes from the stored global message id for this record, as in transferFile
        // but through the static query: null or empty means a first send.
        String globalMsgId = MessageTable.queryFileGlobalMsgId(fileRecordId);
        isResend = TextUtils.isEmpty(globalMsgId) ? false : true;
        
        boolean isSupIconByDm = isSupIconByDM();
        boolean isIconExist = TextUtils.isEmpty(previewImage) ? false : true;
        
        if (logger.isActivated()) {
            printFirstIndentLog("NodeSciAdapter.transferGroupFile: isIconExist:" + isIconExist + ", isSupIconByDm:"
                    + isSupIconByDm + ", globalMsgId:" + globalMsgId + ", isResend:" + isResend+".");
        }
             
        if (isSupIconByDm && isIconExist) {
            ret = (0 == SciShare.sendGrpFile(fileRecordId, grobalGrpID, chatUri, subject, dwPartpLstId,
                    fileName, timeLen, globalTransId, shareIds, previewImage, isResend, shareType, conversationId, contributionId, replyToContId));
        } else {
            ret = (0 == SciShare.sendGrpFile(fileRecordId, grobalGrpID, chatUri, subject, dwPartpLstId,
                    fileName, timeLen, globalTransId, shareIds, null, isResend, shareType, conversationId, contributionId, replyToContId));
        }
        // Released after the send returns and before the listener is given the share id.
        SciPartp.lstDelete(dwPartpLstId);

        // As in transferFile, a non-zero share id is saved against fileRecordId whatever ret is.
        if (mFileTransferFeatureListener != null && shareIds[0] != 0) {
            mFileTransferFeatureListener.saveFileTransferId(fileRecordId, shareIds[0]);
        }

        return ret;
    }

    /**
     * members must not be null, since it is iterated directly. Null fileName, globalTransId and
     * previewImage become empty strings.
     */
    public boolean transferMassFile(long fileRecordId, String As_Uri, List<String> members, String fileName, int timeLen, String globalTransId,String previewImage, int shareType, String conversationId, String contributionId, String replyToContId) {
        boolean ret = false;
        long[] shareIds = new long[] { 0 };
        boolean isResend = false;
        fileName = null == fileName ? "" : fileName;
        globalTransId = null == globalTransId ? "" : globalTransId;
        previewImage = null == previewImage ? "" : previewImage;
  
        // Typed mass list as in sendMassTextMessage: members go in first with a null first
        // argument, and As_Uri is appended after the log line.
        long dwPartpLstId = SciPartp.lstCreateWithType(PARTP_LST_MASS_MEMLIST);
        Iterator<String> It = members.iterator();
        StringBuffer pList=new StringBuffer();
        while (It.hasNext()) {
            String pcMember = It.next();
            SciPartp.lstAddPartp(dwPartpLstId, null, pcMember);
            pList=pList.append(pcMember+", ");
        }
        
   
        if (logger.isActivated()) {
            printFirstIndentLog("NodeSciAdapter.transferMassFile: fileRecordId = " + fileRecordId + " recipient:" + pList.toString() + " fileName = " + fileName 
                + " globalTransId = " + globalTransId
                + " timeLen = " + timeLen
                + " globalTransId" + globalTransId
                + " previewImage:" + previewImage
                + ", isResend" + isResend 
                + ", shareType" + shareType);
        }
        // Appended last, so members a and b give the list a, b, As_Uri; As_Uri is also passed on
        // its own to sendFileForMass.
        SciPartp.lstAddPartp(dwPartpLstId, null, As_Uri);
        
        String globalMsgId = MessageTable.queryFileGlobalMsgId(fileRecordId);
        isResend = TextUtils.isEmpty(globalMsgId) ? false : true;
        
        boolean isSupIconByDm = isSupIconByDM();
        boolean isIconExist = TextUtils.isEmpty(previewImage) ? false : true;

        if (logger.isActivated()) {
            printFirstIndentLog("NodeSciAdapter.transferMassFile: isIconExist:" + isIconExist + ", isSupIconByDm:"
                    + isSupIconByDm + ", globalMsgId:" + globalMsgId + ", isResend:" + isResend+".");
        }

        // Same preview rule as the other file sends: icon support and a non-empty preview are both
        // required, otherwise null is passed.
        if (isSupIconByDm && isIconExist) {
            ret = (0 == SciShare.sendFileForMass(As_Uri, fileRecordId, dwPartpLstId, fileName,
                    timeLen, globalTransId, shareIds, previewImage, isResend, shareType, conversationId, contributionId, replyToContId));
        } else {
            ret = (0 == SciShare.sendFileForMass(As_Uri, fileRecordId, dwPartpLstId, fileName,
                    timeLen, globalTransId, shareIds, null, isResend, shareType, conversationId, contributionId, replyToContId));
        }
        SciPartp.lstDelete(dwPartpLstId);

        if (mFileTransferFeatureListener != null && shareIds[0] != 0) {
            mFileTransferFeatureListener.saveFileTransferId(fileRecordId, shareIds[0]);
        }

        return ret;
    }

    /**
     * Null-safe form of the stripping the other methods do inline. downloadFile uses it, so its
     * contact may be null and then reaches the engine as null.
     */
    private String getRecipientNumber(String contact) {
        if(null == contact) {
            return null;
        }
        String number = contact.replace(" ", "").replace("-", "");
        return number;
    }

    public boolean downloadFile(String contact, long fileRecordId, String grobalGroupID, String file,
            String globalTransId, long fileSize, long timeLen, long sciShareType, int transferType, String convId, String contId, String fileHash) {
        String number = getRecipientNumber(contact);
        if (logger.isActivated()) {
            printFirstIndentLog("downloadFile recordId:" + fileRecordId + ", contact:" + contact + ", file:" + file
                    + ", fileSize:" + fileSize + ", timeLen:" + timeLen + ", globalTransferId:" + globalTransId 
                    + ", sciShareType:" + sciShareType + ", transferType:" + transferType  
                    + ", convId:" + convId + ", contId:"+contId);
        }
        
        long[] shareIds = new long[] { 0 };
        // The remaining arguments are forwarded as given. A non-zero shareIds[0] after the call is
        // saved against fileRecordId, as in the send paths, whatever ret is.
        boolean ret = (0 == SciShare.downloadFile(number, fileRecordId, grobalGroupID, file, fileSize, timeLen, globalTransId,
                sciShareType, transferType, shareIds, convId, contId, fileHash));
        if (mFileTransferFeatureListener != null && shareIds[0] != 0) {
            mFileTransferFeatureListener.saveFileTransferId(fileRecordId, shareIds[0]);
        }
        return ret;
    }

    public boolean sendGroupComposingStatus(String groupId) {
        if (logger.isActivated()) {
            printFirstIndentLog("Sci sendGroupComposingStatus: groupId = " + groupId);
        }

        // Sends the fixed second argument true on every call and reports success only for ZOK.
        return SciIm.imSendGroupCompStatus(groupId, true) == ZOK;
    }

    /**
     * Shrinks an oversized preview in place. Files up to ICON_MAX_SIZE (3072 bytes) are left
     * alone; larger ones are decoded and rewritten as JPEG at quality 15 over the same path.
     * Example: a 10,000-byte file is recompressed, while a 3,000-byte one returns early.
     */
    private void reSetPreviewImageSize(String path) {
        File file = new File(path);
        if(file.exists()){
            long size = file.length();
            LogApi.d(TAG, "reSetPreviewImageSize() path:"+path+", size:"+size);
            if(size <= ICON_MAX_SIZE){
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
           // Decoding must finish before the FileOutputStream is opened, because opening it
           // truncates the file on disk.
           Bitmap bitmap = BitmapFactory.decodeFile(path, options);
           OutputStream os = null;
           try {
               os = new FileOutputStream(file);
               bitmap.compress(Bitmap.CompressFormat.JPEG, 15, os);
               os.flush();
           } catch (IOException e) {
               e.printStackTrace();
           }finally{
               // Closed in finally, so the descriptor is released even when compress or flush
               // throws.
               if(os != null){
                   try {
                      os.close();
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
               }
           }
        }
        // A missing file skips straight to this line, where File.length reports 0.
        LogApi.d(TAG, "reSetPreviewImageSize() end path:"+path+", size:"+file.length());
    }
    
    /**
     * Invite replies go straight to the engine with no result returned; accept and decline differ
     * only in the engine call and the log line.
     */
    public void singleInviteAccept(long dwSessId,String pcUri,String pcName){
        SciIm.imInviteAccept(dwSessId, pcUri, pcName);
    }
    
    public void singleInviteDecline(long dwSessId,String pcUri,String pcName){
        LogApi.d(TAG, "singleInviteDecline() pcUri:"+pcUri+", dwSessId:"+dwSessId+" pcName = "+pcName);
        SciIm.imInviteDecline(dwSessId, pcUri, pcName);
    }
    
    /**
     * Group invite replies forward the session, participant list handle, global group id and
     * convId unchanged; reject also passes the reason value.
     */
    public void groupInviteAccept(long dwSessId,long partListId,String pcGlobalGrpId,String convId){
        SciIm.groupInviteAccept(dwSessId, partListId, pcGlobalGrpId, convId);
    }
    
    public void groupInviteReject(long dwSessId,long partListId,String pcGlobalGrpId,long reason,String convId){

        SciIm.groupInviteReject(dwSessId, partListId, pcGlobalGrpId, reason, convId);
    }

}
