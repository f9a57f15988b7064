/*
 * Exposes the IM engine as static native methods grouped by purpose, with no Java state of its
 * own. Callers pass ids that other native helpers produced. Participant list ids come from
 * SciPartp, global message and group ids come from the generators in section 4, and group session
 * ids (scGroupId) come back from the create calls through groupIdOut. Events about these messages
 * and sessions arrive through SciImCb, whose callbacks carry the same kinds of ids and cookies.
 */
package com.huawei.sci;

/**
 * Native interface of the IM engine: one-to-one, mass and group messages, group sessions,
 * invitations, reports and the engine's id generators and settings.
 * <br>
 * Return values are engine status codes (0 = ok) unless noted; out arrays receive the ids the
 * engine assigns.
 */
public class SciIm {
    /* 1. messages and reports */
    public native static int imSendMsgSMS(long msgId, String number, String text, String globalMsgId, int mode,
            int refNumber, int totalNumber, int currentNumber, String convId, String contId,
            String replyToContId, String replyTo);

    /**
     * globalMsgId can come from imGenerateGlobalMsgId or imGenerateGlobalMsgIdExt.
     * SciImCb.saveGlobalMsgId and queryMsgId are how such a global id is tied to a local message
     * id and later found again.
     */
    public native static int imSendMsgG(long msgId, String number, String text, String globalMsgId, int sendMode,
            String convId, String contId, String replyToContId, String replyTo, int serviceKind);

    public native static int imSendRcsLoc(long msgId, String recipient, String body, String globalMsgId,
            String longitude, String latitude, String accuracy, String convId, String contId,
            String replyToContId, String replyTo);

    /**
     * This is the group form of imSendRcsLoc: the scGroupId of a group session replaces the
     * recipient and the conversation fields, and the same three position strings and body go in.
     * SciShare.saveRcsLocFile stores those same four values in a file.
     */
    public native static int imSendGrpRcsLoc(long msgId, long scGroupId, String globalMsgId, String body,
            String longitude, String latitude, String accuracy);

    /**
     * globalMsgId here is the same kind of id that SciImCb's incoming events deliver as pcMsgId or
     * pcGlobalMsgId.
     */
    public native static int imReadMsg(String number, String globalMsgId, String datetime, String instanceId,
            String convId, String contId);

    /**
     * Sends one text to every entry of the SciPartp list partpLstId.
     * SciImCb.onMassMessageDeliveryStatusUpdate is the event that reports status per recipientId
     * for such a msgId.
     */
    public native static int imSendMassMsg(long msgId, String asUri, String text, String globalMsgId, int mode,
            long partpLstId, String convId, String contId, String replyToContId, String replyTo, int serviceKind);

    public native static int imSendCompStatus(String number);

    /**
     * Names the group by a text id and a composing flag, unlike imSendCompStatus, which takes a
     * single number and no flag.
     */
    public native static int imSendGroupCompStatus(String groupId, boolean composing);

    public native static int imSendLocPosG(long msgId, String number, String locationInfo, String globalMsgId,
            int serviceKind);

    public native static int imSendGrpMsgG(long msgId, long scGroupId, String globalMsgId, String text,
            int serviceKind);

    public native static int imSendGrpMsgExt(long msgId, long scGroupId, String scGroupUri, String globalMsgId,
            String text, int flag);

    /** op: 0 request, 1 accept, 2 reject, 3 cancel. */
    public native static int imSendFileMsgExt(String myUserName, String peerUri, long cookie, String filePath,
            String fileId, String globalMsgId, int op, long totalSize);

    /* 2. group sessions */
    public native static int imCreateGroup(long cookie, String subject, long partpLstId, long[] groupIdOut);

    /**
     * Takes the global group id, chat URI and conversation and contribution ids in addition to
     * imCreateGroup's arguments. A global group id can come from imGenerateGlobalGrpId.
     */
    public native static int imCreateGroupX(long cookie, String subject, long partpLstId, String globalGrpId,
            String chatUri, String convId, String contId, String replyToContId, long[] groupIdOut);

    /**
     * Takes no participant list, unlike the other create calls; the group is named only by its
     * subject, global group id and chat URI.
     */
    public native static int imReCreatePubGroup(long cookie, String subject, String globalGrpId, String chatUri,
            long[] groupIdOut);

    public native static int imModifySubject(long scGroupId, String subject);

    /**
     * imDeleteGroup, imDismissGroup and imExitGroup all take the numeric session id plus the
     * conversation id. imExitGroupX instead names the group by subject, global group id and chat
     * URI.
     */
    public native static int imDeleteGroup(long scGroupId, String convId);

    public native static int imDismissGroup(long scGroupId, String convId);

    public native static int imExitGroup(long scGroupId, String convId);

    public native static int imExitGroupX(String subject, String globalGrpId, String chatUri, String convId);

    /**
     * imAddMemberX and imRemoveMemberX take a SciPartp list of the members to change. SciImCb's
     * onGroupChatPartpAddOk, AddFailed, RemoveOk and RemoveFailed events carry the same group id.
     */
    public native static int imAddMemberX(long scGroupId, long partpLstId);

    public native static int imRemoveMemberX(long scGroupId, long partpLstId);

    public native static int imTransferChairmanRight(long scGroupId, String memberNum);

    /** Returns the SciPartp list of the group session's participants; 0 or less when none. */
    public native static long imGetPartpLstIdS(long scGroupId);

    public native static long imGetPartpLstIdC(long scGroupId);

    /* 3. invitations */
    public native static int imInviteAccept(long sessId, String uri, String name);

    public native static int imInviteDecline(long sessId, String uri, String name);

    /**
     * The dwSessId, dwPartpLstId, pcGlobalGrpId and convId that SciImCb.onReceiveGroupInvite
     * delivers match this call's sessId, partpLstId, globalGrpId and convId.
     */
    public native static int groupInviteAccept(long sessId, long partpLstId, String globalGrpId, String convId);

    public native static int groupInviteReject(long sessId, long partpLstId, String globalGrpId, long reason,
            String convId);

    public native static int imChatLeave(String peerUri);

    /* 4. ids, settings and helpers */
    public native static String imGenerateGlobalGrpId();

    public native static String imGenerateGlobalMsgId();

    public native static String imGenerateGlobalMsgIdExt();

    public native static int imSetSentDeli(boolean request);

    public native static boolean imGetSentDeli();

    public native static int imSetSentDisp(boolean request);

    public native static boolean imGetSentDisp();

    public native static boolean isSupOfflineSend();

    public native static long imShareGetMaxImageSize();

    public native static long imShareGetMaxFileSize();

    public native static boolean imShareIsSupOffline();

    public native static boolean imShareIsSupAt2G();

    public native static boolean imShareIsAutoAccept();

    /**
     * UTCToLocalTime and UTCToLocalTimeSec both take utcSec: the first returns the local time as
     * text, the second as a number.
     */
    public native static String UTCToLocalTime(long utcSec);

    public native static long UTCToLocalTimeSec(long utcSec);

    /**
     * Goes the opposite way from the two methods above, turning a GMT time given as text into a
     * numeric UTC value.
     */
    public native static long convertGMTToUTC(String gmtTime);

    public native static String getCfgValue(int paraName, int index);
}
