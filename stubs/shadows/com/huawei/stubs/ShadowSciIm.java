/*
 * Stand-in for the native IM engine behind SciIm: its id generators give unique ids, and its
 * share settings answer what was set (setShareAutoAccept; off until set).
 * Requests to the server (sends, reports, group create, modify, exit, dismiss and delete, member
 * add and remove, chairman transfer, invites, leave) are recorded in `requests` and answered with
 * the success code 0; a create puts the new group session id in its out array, and the session
 * keeps a copy of its participant list (imGetPartpLstIdS/C); a session joined through an invite
 * gets its list from the network (setSessionPartpLst). The report requests keep what was set;
 * the capabilities and configuration values are the provisioned ones below (a run may set
 * them); the time conversions compute. The answers and events of the network come through the
 * entry points of SciImCb, called by the run as the network would.
 */
package com.huawei.stubs;

import com.huawei.sci.SciIm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

@Implements(SciIm.class)
public class ShadowSciIm {
	static boolean shareAutoAccept;

	@Implementation
	protected static String imGenerateGlobalGrpId() {
		return UUID.randomUUID().toString();
	}

	@Implementation
	protected static String imGenerateGlobalMsgId() {
		return UUID.randomUUID().toString();
	}

	@Implementation
	protected static String imGenerateGlobalMsgIdExt() {
		return UUID.randomUUID().toString();
	}

	@Implementation
	protected static boolean imShareIsAutoAccept() {
		return shareAutoAccept;
	}

	/** The share setting as the user or the DM server sets it. */
	public static void setShareAutoAccept(boolean autoAccept) {
		shareAutoAccept = autoAccept;
	}

	/**
	 * Each request, in order: its name, then its arguments (a participant list as its URIs; a
	 * group create's out array comes right after its list, then its other arguments).
	 */
	public static final List<Object[]> requests = new ArrayList<Object[]>();
	/** Group session id to the SciPartp list of its participants. */
	private static final Map<Long, Long> sessions = new HashMap<Long, Long>();
	private static long nextGroupId = 1001;
	private static boolean sentDeli;
	private static boolean sentDisp;
	/** The provisioned capabilities and configuration values (getCfgValue by parameter). */
	public static boolean supOfflineSend = true;
	public static long maxImageShareSize = 10485760;
	public static long maxFileShareSize = 10485760;
	public static boolean shareSupOffline = true;
	public static boolean shareSupAt2G;
	public static final Map<Integer, String> cfgValues = new HashMap<Integer, String>();

	private static synchronized int request(Object... nameAndArgs) {
		requests.add(nameAndArgs);
		return 0;
	}

	/** The arguments of the last request of that name (index 0 is the name), null when none. */
	public static synchronized Object[] last(String name) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i)[0].equals(name)) {
				return requests.get(i);
			}
		}
		return null;
	}

	public static synchronized int count(String name) {
		int count = 0;
		for (Object[] request : requests) {
			count += request[0].equals(name) ? 1 : 0;
		}
		return count;
	}

	/** The participant list the network gives the group session a run joins by invite. */
	public static synchronized void setSessionPartpLst(long scGroupId, long partpLstId) {
		sessions.put(scGroupId, partpLstId);
	}

	private static synchronized int create(String name, long cookie, String subject, long partpLstId,
			long[] groupIdOut, Object... rest) {
		groupIdOut[0] = nextGroupId++;
		sessions.put(groupIdOut[0], ShadowSciPartp.copy(partpLstId));
		Object[] head = {name, cookie, subject, ShadowSciPartp.uris(partpLstId), groupIdOut};
		Object[] all = Arrays.copyOf(head, head.length + rest.length);
		System.arraycopy(rest, 0, all, head.length, rest.length);
		return request(all);
	}

	@Implementation
	protected static int imSendMsgSMS(long msgId, String number, String text, String globalMsgId, int mode,
			int refNumber, int totalNumber, int currentNumber, String convId, String contId,
			String replyToContId, String replyTo) {
		return request("imSendMsgSMS", msgId, number, text, globalMsgId, mode, refNumber, totalNumber,
				currentNumber, convId, contId, replyToContId, replyTo);
	}

	@Implementation
	protected static int imSendMsgG(long msgId, String number, String text, String globalMsgId, int sendMode,
			String convId, String contId, String replyToContId, String replyTo, int serviceKind) {
		return request("imSendMsgG", msgId, number, text, globalMsgId, sendMode, convId, contId, replyToContId,
				replyTo, serviceKind);
	}

	@Implementation
	protected static int imSendRcsLoc(long msgId, String recipient, String body, String globalMsgId,
			String longitude, String latitude, String accuracy, String convId, String contId,
			String replyToContId, String replyTo) {
		return request("imSendRcsLoc", msgId, recipient, body, globalMsgId, longitude, latitude, accuracy, convId,
				contId, replyToContId, replyTo);
	}

	@Implementation
	protected static int imSendGrpRcsLoc(long msgId, long scGroupId, String globalMsgId, String body,
			String longitude, String latitude, String accuracy) {
		return request("imSendGrpRcsLoc", msgId, scGroupId, globalMsgId, body, longitude, latitude, accuracy);
	}

	@Implementation
	protected static int imReadMsg(String number, String globalMsgId, String datetime, String instanceId,
			String convId, String contId) {
		return request("imReadMsg", number, globalMsgId, datetime, instanceId, convId, contId);
	}

	@Implementation
	protected static int imSendMassMsg(long msgId, String asUri, String text, String globalMsgId, int mode,
			long partpLstId, String convId, String contId, String replyToContId, String replyTo, int serviceKind) {
		return request("imSendMassMsg", msgId, asUri, text, globalMsgId, mode, ShadowSciPartp.uris(partpLstId),
				convId, contId, replyToContId, replyTo, serviceKind);
	}

	@Implementation
	protected static int imSendCompStatus(String number) {
		return request("imSendCompStatus", number);
	}

	@Implementation
	protected static int imSendGroupCompStatus(String groupId, boolean composing) {
		return request("imSendGroupCompStatus", groupId, composing);
	}

	@Implementation
	protected static int imSendLocPosG(long msgId, String number, String locationInfo, String globalMsgId,
			int serviceKind) {
		return request("imSendLocPosG", msgId, number, locationInfo, globalMsgId, serviceKind);
	}

	@Implementation
	protected static int imSendGrpMsgG(long msgId, long scGroupId, String globalMsgId, String text,
			int serviceKind) {
		return request("imSendGrpMsgG", msgId, scGroupId, globalMsgId, text, serviceKind);
	}

	@Implementation
	protected static int imSendGrpMsgExt(long msgId, long scGroupId, String scGroupUri, String globalMsgId,
			String text, int flag) {
		return request("imSendGrpMsgExt", msgId, scGroupId, scGroupUri, globalMsgId, text, flag);
	}

	@Implementation
	protected static int imSendFileMsgExt(String myUserName, String peerUri, long cookie, String filePath,
			String fileId, String globalMsgId, int op, long totalSize) {
		return request("imSendFileMsgExt", myUserName, peerUri, cookie, filePath, fileId, globalMsgId, op,
				totalSize);
	}

	@Implementation
	protected static int imCreateGroup(long cookie, String subject, long partpLstId, long[] groupIdOut) {
		return create("imCreateGroup", cookie, subject, partpLstId, groupIdOut);
	}

	@Implementation
	protected static int imCreateGroupX(long cookie, String subject, long partpLstId, String globalGrpId,
			String chatUri, String convId, String contId, String replyToContId, long[] groupIdOut) {
		return create("imCreateGroupX", cookie, subject, partpLstId, groupIdOut, globalGrpId, chatUri, convId,
				contId, replyToContId);
	}

	@Implementation
	protected static int imReCreatePubGroup(long cookie, String subject, String globalGrpId, String chatUri,
			long[] groupIdOut) {
		return create("imReCreatePubGroup", cookie, subject, 0, groupIdOut, globalGrpId, chatUri);
	}

	@Implementation
	protected static int imModifySubject(long scGroupId, String subject) {
		return request("imModifySubject", scGroupId, subject);
	}

	@Implementation
	protected static int imDeleteGroup(long scGroupId, String convId) {
		return request("imDeleteGroup", scGroupId, convId);
	}

	@Implementation
	protected static int imDismissGroup(long scGroupId, String convId) {
		return request("imDismissGroup", scGroupId, convId);
	}

	@Implementation
	protected static int imExitGroup(long scGroupId, String convId) {
		return request("imExitGroup", scGroupId, convId);
	}

	@Implementation
	protected static int imExitGroupX(String subject, String globalGrpId, String chatUri, String convId) {
		return request("imExitGroupX", subject, globalGrpId, chatUri, convId);
	}

	@Implementation
	protected static int imAddMemberX(long scGroupId, long partpLstId) {
		return request("imAddMemberX", scGroupId, ShadowSciPartp.uris(partpLstId));
	}

	@Implementation
	protected static int imRemoveMemberX(long scGroupId, long partpLstId) {
		return request("imRemoveMemberX", scGroupId, ShadowSciPartp.uris(partpLstId));
	}

	@Implementation
	protected static int imTransferChairmanRight(long scGroupId, String memberNum) {
		return request("imTransferChairmanRight", scGroupId, memberNum);
	}

	@Implementation
	protected static synchronized long imGetPartpLstIdS(long scGroupId) {
		Long lstId = sessions.get(scGroupId);
		return lstId == null ? 0 : lstId;
	}

	@Implementation
	protected static long imGetPartpLstIdC(long scGroupId) {
		return imGetPartpLstIdS(scGroupId);
	}

	@Implementation
	protected static int imInviteAccept(long sessId, String uri, String name) {
		return request("imInviteAccept", sessId, uri, name);
	}

	@Implementation
	protected static int imInviteDecline(long sessId, String uri, String name) {
		return request("imInviteDecline", sessId, uri, name);
	}

	@Implementation
	protected static int groupInviteAccept(long sessId, long partpLstId, String globalGrpId, String convId) {
		return request("groupInviteAccept", sessId, ShadowSciPartp.uris(partpLstId), globalGrpId, convId);
	}

	@Implementation
	protected static int groupInviteReject(long sessId, long partpLstId, String globalGrpId, long reason,
			String convId) {
		return request("groupInviteReject", sessId, ShadowSciPartp.uris(partpLstId), globalGrpId, reason, convId);
	}

	@Implementation
	protected static int imChatLeave(String peerUri) {
		return request("imChatLeave", peerUri);
	}

	@Implementation
	protected static synchronized int imSetSentDeli(boolean request) {
		sentDeli = request;
		return 0;
	}

	@Implementation
	protected static synchronized boolean imGetSentDeli() {
		return sentDeli;
	}

	@Implementation
	protected static synchronized int imSetSentDisp(boolean request) {
		sentDisp = request;
		return 0;
	}

	@Implementation
	protected static synchronized boolean imGetSentDisp() {
		return sentDisp;
	}

	@Implementation
	protected static boolean isSupOfflineSend() {
		return supOfflineSend;
	}

	@Implementation
	protected static long imShareGetMaxImageSize() {
		return maxImageShareSize;
	}

	@Implementation
	protected static long imShareGetMaxFileSize() {
		return maxFileShareSize;
	}

	@Implementation
	protected static boolean imShareIsSupOffline() {
		return shareSupOffline;
	}

	@Implementation
	protected static boolean imShareIsSupAt2G() {
		return shareSupAt2G;
	}

	@Implementation
	protected static String getCfgValue(int paraName, int index) {
		return cfgValues.get(paraName);
	}

	/** UTC seconds as local time, "yyyy-MM-dd HH:mm:ss". */
	@Implementation
	protected static String UTCToLocalTime(long utcSec) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(utcSec * 1000));
	}

	/** UTC seconds as local seconds: shifted by the zone's offset at that time. */
	@Implementation
	protected static long UTCToLocalTimeSec(long utcSec) {
		return utcSec + TimeZone.getDefault().getOffset(utcSec * 1000) / 1000;
	}

	/** A GMT time as messages carry it ("2024-01-31T08:00:00.000Z") in UTC seconds; 0 when unreadable. */
	@Implementation
	protected static long convertGMTToUTC(String gmtTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(gmtTime).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	public static synchronized void reset() {
		shareAutoAccept = false;
		requests.clear();
		sessions.clear();
		nextGroupId = 1001;
		sentDeli = false;
		sentDisp = false;
		supOfflineSend = true;
		maxImageShareSize = 10485760;
		maxFileShareSize = 10485760;
		shareSupOffline = true;
		shareSupAt2G = false;
		cfgValues.clear();
	}
}
