/*
 * Process-wide singleton that sits between callers and two managers, one for chat and one for file
 * transfer. Outgoing text, location, mass and group requests are logged and passed to those
 * managers. The class also registers itself as their listener and turns their callbacks into
 * listener calls and local broadcast intents. The managers, listener lists and the file-transfer
 * session map are static, so every caller shares them once getInstance(Context) has run init().
 * Each file send builds a FileTransferSession keyed by the record id the manager returns; progress
 * and outcome callbacks look the session up by that id, and terminal outcomes remove it. Group
 * file sends made while the group is not ready are kept as waiting sessions and resent when the
 * group is created or the invite arrives.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the chat-manager and file-transfer-manager listener interfaces that init() registers
 * it for. It also implements the session and transfer listener interfaces, and each session built
 * in createFileTransferSession is given this object as its listener.
 */
public class Messaging implements FileTransferSessionListener, ChatManagerEventListener,
		FileTransferManagerEventListener, FileTransferListener {
	/**
	 * Type codes passed as file-type arguments; several call sites below pass bare numbers such as
	 * 0, 2, 3 and 4 directly instead of these names.
	 */
	public static final int MESSAGE_TYPE_TEXT = 0;
	public static final int MESSAGE_TYPE_PTT = 1;
	public static final int MESSAGE_TYPE_IMAGE = 2;
	public static final int MESSAGE_TYPE_LOCATION = 3;
	public static final int MESSAGE_TYPE_FILE = 4;
	public static final int MESSAGE_TYPE_VCARD = 5;
	public static final int MESSAGE_TYPE_VIDEO = 6;

	/**
	 * Prefix shared by this package's log tags; TAG below starts with it.
	 */
	protected final static String Log_TAG_Head = "IM_";
	private static final String TAG = "IM_Messaging";
	private Logger logger = Logger.getLogger(TAG);
	/**
	 * Context from the first getInstance(Context) call; it is used for manager setup, image
	 * compression and local broadcasts.
	 */
	private Context mContext = null;
	/**
	 * Extension for generated location files, whose names are the current time in milliseconds
	 * followed by this suffix.
	 */
	private static String LOCATION_SUFFIX_NAME = ".xml";
	/**
	 * Static and assigned once in init(). Most forwarding methods check for null and return 0,
	 * null or false, or do nothing, while a manager is absent.
	 */
	private static ChatManager mImManager = null;
	private static FileTransferManager mFtManager = null;
	/**
	 * Group chat listeners, called directly on group delete, member update, member add and member
	 * remove before the matching local broadcast is sent. Copy-on-write iteration allows a
	 * listener to register or leave during a callback.
	 */
	private static final List<GroupChatEventListener> mGcSessions = new CopyOnWriteArrayList<GroupChatEventListener>();

	/**
	 * Live file-transfer sessions keyed by record id. Entries are added by
	 * createFileTransferSession and dropped by the completed, rejected, failed, canceled and
	 * terminated callbacks and by removeAllGroupFile.
	 */
	private static ConcurrentHashMap<Long, FileTransferSession> mFtSessions = new ConcurrentHashMap<Long, FileTransferSession>();

	/**
	 * Remote composing listeners. Each is registered with the contact it watches as its cookie,
	 * and onReceiveComposingStatus compares that cookie with the sender.
	 */
	private static RemoteCallbackList<IComposingStatusEventListener> mIComposingStatusEventListeners = new RemoteCallbackList<IComposingStatusEventListener>();
	/**
	 * Receivers of handleFileStarted, filled through registerFileTransferListener.
	 */
	private static final List<FileTransferListener> mFileTransferListener =
			new CopyOnWriteArrayList<FileTransferListener>();

	/**
	 * Single instance, created lazily by getInstance(Context).
	 */
	private static Messaging instance = null;
	/**
	 * Database-support flag; in this class it is only stored by setSupDb and read by getSupDb.
	 */
	private static boolean mbSupDb = true;
	/**
	 * Stays true until the first addSecretaryMessageToInbox insert; after that, that method
	 * returns -1 for the rest of the process.
	 */
	private static boolean bSecretarty = true;

	/**
	 * Private, so instances come only from getInstance(Context). The context is stored before
	 * init() because init() hands it to both managers and to MessageTable.
	 */
	private Messaging(Context context) {
		super();
		if (logger.isActivated()) {
			logger.info("Messaging is loaded");
		}
		mContext = context;
		init();
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance. Later calls ignore
	 * their context argument and return the existing object.
	 */
	public static synchronized Messaging getInstance(Context context) {
		if (instance == null)
			instance = new Messaging(context);
		return instance;
	}

	/**
	 * Unsynchronized accessor that returns null until getInstance(Context) has run once.
	 */
	public static Messaging getInstance() {
		return instance;
	}

	/**
	 * Order matters. Both managers must exist and hold the context before this object is added as
	 * their listener and their resend managers are attached. MessageTable.createInstance must run
	 * before any method here calls MessageTable.getInstance().
	 */
	private void init() {
		mImManager = ManagerFactory.createChatManager();
		mFtManager = ManagerFactory.createFileTransferManager();

		mImManager.setContext(mContext);
		mFtManager.setContext(mContext);

		mImManager.addListener(this);
		mFtManager.addListener(this);

		logger.info("Messaging init()");
		mImManager.attachResendManager();
		mFtManager.attachResendManager();
		MessageTable.createInstance(mContext);
	}

	public void close() {

	}

	/**
	 * The delivery and display report flags live in SciIm rather than in this object; these four
	 * methods only write and read them there.
	 */
	protected void setSendRequestDeli(boolean isRequest) {
		SciIm.imSetSentDeli(isRequest);
	}

	protected boolean getSendRequestDeli() {
		return SciIm.imGetSentDeli();
	}

	protected void setSendRequestDisp(boolean isRequest) {
		SciIm.imSetSentDisp(isRequest);
	}

	protected boolean getSendRequestDisp() {
		return SciIm.imGetSentDisp();
	}

	/**
	 * Returns the message id from the chat manager, or 0 when the manager has not been created;
	 * the header intent is passed on as given.
	 */
	protected long sendTextMessageNew(String recipient, String text, Intent SendMsgHeader) {
		if (logger.isActivated()) {
			logger.debug("Sending text message to: " + recipient + ", Content: " + text);
		}

		return mImManager == null ? 0 : mImManager.sendTextMessage(recipient, text, SendMsgHeader);
	}

	/**
	 * The file size is read from disk only when the path names a regular file; a missing path or a
	 * directory sends size 0. Returns 0 without sending when the chat manager is absent.
	 */
	protected long sendFileMessageExt(String recipient, String filePath, Intent SendMsgHeader) {
		LogApi.d(TAG, "sendFileMessageExt recipient : " + recipient + " filePath : " + filePath);
		if (null == mImManager)
			return 0;
		long fileSize = 0;
		File file = new File(filePath);
		if (file != null) {
			if (file.isFile()) {
				fileSize = file.length();
			}
		}

		return mImManager.sendFileMsgExt(recipient, filePath, fileSize, SendMsgHeader);
	}

	/**
	 * Passes an accept for the file identified by fileId, to be saved at filePath; returns 0 when
	 * there is no chat manager.
	 */
	protected long acceptFileExt(String recipient, String filePath, String fileId, Intent SendMsgHeader) {
		LogApi.d(TAG, "acceptFileExt recipient : " + recipient + " filePath : " + filePath + " fileId : " + fileId);
		if (null == mImManager)
			return 0;
		return mImManager.acceptFileExt(recipient, filePath, fileId, SendMsgHeader);
	}

	/**
	 * Same shape as acceptFileExt but with no local path; the manager's result, or 0, is returned.
	 */
	protected long rejectFileExt(String recipient, String fileId, Intent SendMsgHeader) {

		LogApi.d(TAG, "acceptFileExt recipient : " + recipient + " fileId : " + fileId);
		if (null == mImManager)
			return 0;
		return mImManager.rejectFileExt(recipient, fileId, SendMsgHeader);
	}

	/**
	 * Cancels the file identified by fileId for this recipient; returns 0 before init has created
	 * the chat manager.
	 */
	protected long cancelFileExt(String recipient, String fileId, Intent SendMsgHeader) {
		LogApi.d(TAG, "cancelFileExt recipient : " + recipient + " fileId : " + fileId);
		if (null == mImManager)
			return 0;
		return mImManager.cancelFileExt(recipient, fileId, SendMsgHeader);
	}

	/**
	 * Ext variant of sendTextMessageNew, routed to sendTextMessageExt; it returns 0 in the same
	 * way when there is no manager.
	 */
	protected long sendTextMessageNewExt(String recipient, String text, Intent SendMsgHeader) {
		if (logger.isActivated()) {
			logger.debug("Sending text message Ext to: " + recipient + ", Content: " + text);
		}
		return mImManager == null ? 0 : mImManager.sendTextMessageExt(recipient, text, SendMsgHeader);
	}

	/**
	 * The resend keeps the caller's message id and service kind. When the manager is absent
	 * nothing happens and nothing is reported back.
	 */
	public void resendTextMessage(String recipient, String text, long msgid, int serviceKind) {
		if (mImManager != null) {
			mImManager.resendTextMessage(recipient, text, msgid, serviceKind);
		}
	}

	public void resendTextMessageExt(String recipient, String text, long msgid, int serviceKind) {
		if (mImManager != null) {
			mImManager.resendTextMessageExt(recipient, text, msgid, serviceKind);
		}
	}

	/**
	 * The member string is built only when logging is on, in the form "a, b, " with a trailing
	 * separator. The thread id ties the send to an existing mass conversation.
	 */
	protected long sendMassTextMessage(long threadId, List<String> pcMemberList, String text, Intent SendMsgHeader) {
		if (logger.isActivated()) {
			Iterator<String> it = pcMemberList.iterator();
			StringBuffer pList = new StringBuffer();
			while (it.hasNext()) {
				pList = pList.append(it.next() + ", ");
			}
			logger.debug("Sending Mass message to: " + pList.toString() + ", Content: " + text);
		}
		return mImManager == null ? 0 : mImManager.sendMassTextMsg(threadId, pcMemberList, text, SendMsgHeader);
	}

	/**
	 * Resends an existing mass message, passing both the local msgId and its global message id
	 * through unchanged.
	 */
	public long resendMassTextMessage(long threadId, long msgId, String strGlobalMsgId, List<String> pcMemberList,
			String text) {
		if (logger.isActivated()) {
			Iterator<String> it = pcMemberList.iterator();
			StringBuffer pList = new StringBuffer();
			while (it.hasNext()) {
				pList = pList.append(it.next() + ", ");
			}
			logger.debug("reSend text message to chat mass: msgId=" + msgId + ",members:" + pList.toString());
		}
		return mImManager == null ? 0 : mImManager.resendMassTextMsg(threadId, msgId, strGlobalMsgId, pcMemberList,
				text);
	}

	public static void setSupDb(boolean bSupDb) {
		mbSupDb = bSupDb;
	}

	public static boolean getSupDb() {
		return mbSupDb;
	}

	/**
	 * The capability queries and time conversions below delegate straight to SciIm and keep no
	 * state of their own.
	 */
	public boolean isSupOfflineSend() {
		return SciIm.isSupOfflineSend();
	}

	public long getMaxImageShareSize() {
		return SciIm.imShareGetMaxImageSize();
	}

	public long getMaxFileShareSize() {
		return SciIm.imShareGetMaxFileSize();
	}

	public boolean isSupOfflineShare() {
		return SciIm.imShareIsSupOffline();
	}

	public boolean isSupShareAt2G() {
		return SciIm.imShareIsSupAt2G();
	}

	/**
	 * UTCToLocalTime returns a string form and UTCToLocalTimeSec returns seconds;
	 * onReceiveMissCall multiplies the seconds by 1000 to get milliseconds.
	 */
	public String UTCToLocalTime(long ulSec) {
		return SciIm.UTCToLocalTime(ulSec);
	}

	public long UTCToLocalTimeSec(long ulSec) {
		return SciIm.UTCToLocalTimeSec(ulSec);
	}

	public long convertGMTToUTC(String strGMTTime) {
		return SciIm.convertGMTToUTC(strGMTTime);
	}

	/**
	 * Returns null for a null or empty member list, and also when the chat manager is absent.
	 * Otherwise it returns the manager's conversation and logs its threadId.
	 */
	protected MassConversation initiateMassChat(List<String> members) {
		if (members == null || members.size() < 1) {
			return null;
		}
		MassConversation mMassConversation = null;
		if (logger.isActivated()) {
			Iterator<String> it = members.iterator();
			StringBuffer pList = new StringBuffer();
			while (it.hasNext()) {
				pList = pList.append(it.next() + ", ");
			}
			logger.debug("Initiate mass chat. members: " + pList.toString());
		}
		if (mImManager != null) {
			mMassConversation = mImManager.initiateMassChat(members);
			logger.debug("Initiate mass chat. threadId: " + mMassConversation.threadId);
		}
		return mMassConversation;
	}

	/**
	 * A null recipient skips the send silently; isNeedSend is passed on as given.
	 */
	protected void sendDisplayIndicator(String recipient, long messageId, boolean isNeedSend) {
		if (logger.isActivated()) {
			logger.debug("Sending display indicator for received message, ID = " + messageId);
		}
		if (mImManager != null && recipient != null) {
			mImManager.sendDisplayIndicator(recipient, messageId, isNeedSend);
		}
	}

	/**
	 * Returns 0 whether or not a manager was there to send the status.
	 */
	public int sendComposingStatus(String recipient) {
		if (mImManager != null) {
			mImManager.sendComposingStatus(recipient);
		}
		return 0;
	}

	public int sendGroupComposingStatus(String groupName) {
		if (mImManager != null) {
			mImManager.sendGroupComposingStatus(groupName);
		}
		return 0;
	}

	/**
	 * A null listener is ignored. The contact becomes the broadcast cookie that filters composing
	 * events for this listener.
	 */
	public void addComposingStatusEventListener(String contact, IComposingStatusEventListener listener) {
		if (listener != null) {
			mIComposingStatusEventListeners.register(listener, contact);
		}
	}

	public void removeComposingStatusEventListener(IComposingStatusEventListener listener) {
		if (listener != null) {
			mIComposingStatusEventListeners.unregister(listener);
		}
	}

	/**
	 * Participants are converted to ChatMemberEntry objects (uri and name) before creation.
	 * Returns the manager's group name, or null for an empty list or a missing manager.
	 */
	protected String initiateGroupChat(String subject, List<Participant> participants) {
		if (participants == null || participants.size() < 1) {
			return null;
		}
		String groupName = null;
		if (logger.isActivated()) {
			Iterator<Participant> it = participants.iterator();

			StringBuffer pList = new StringBuffer();
			while (it.hasNext()) {
				pList = pList.append(it.next().getUri() + ", ");
			}
			logger.debug("Initiate group chat session. Participant: " + pList.toString());
		}
		if (mImManager != null) {
			List<ChatMemberEntry> membersList = translateParticipantToChatMemberInfo(participants);
			groupName = mImManager.initiateGroupChat(subject, membersList);
			logger.debug("Initiate group chat. group name: " + groupName + " subject:" + subject);
		}
		return groupName;
	}

	/**
	 * Returns null when the chat manager is absent, otherwise the manager's answer for this group
	 * name.
	 */
	public String retrieveGroupChat(String groupName) {
		if (logger.isActivated()) {
			logger.debug("Retrieve group chat session: groupName = " + groupName);
		}
		return mImManager == null ? null : mImManager.retrieveGroupChat(groupName);
	}

	/**
	 * Duplicates are not filtered, so a listener added twice receives handleFileStarted twice.
	 */
	public void registerFileTransferListener(FileTransferListener listener) {
		mFileTransferListener.add(listener);
	}

	/**
	 * The contains-then-remove pair drops only the first occurrence of the listener.
	 */
	public void removeFileTransferListener(FileTransferListener listener) {
		if (mFileTransferListener.contains(listener)) {
			mFileTransferListener.remove(listener);
		}
	}

	/**
	 * Same rules as the file-transfer listener list: duplicates are kept, and removal drops the
	 * first match.
	 */
	public void registerGroupListener(GroupChatEventListener listener) {
		mGcSessions.add(listener);
	}

	public void removeGroupListener(GroupChatEventListener listener) {
		if (mGcSessions.contains(listener)) {
			mGcSessions.remove(listener);
		}
	}

	/**
	 * Registers the group with both managers, each only if present; removeActiveGroup undoes both
	 * in the same order.
	 */
	protected void registerActiveGroup(String groupName) {
		if (logger.isActivated()) {
			logger.debug("registerActiveGroup: groupName = " + groupName);
		}
		if (mImManager != null) {
			mImManager.registerActiveGroup(groupName);
		}
		if (mFtManager != null) {
			mFtManager.registerActiveGroup(groupName);
		}
	}

	protected void removeActiveGroup(String groupName) {
		if (logger.isActivated()) {
			logger.debug("removeActiveGroup: groupName = " + groupName);
		}
		if (mImManager != null) {
			mImManager.removeActiveGroup(groupName);
		}
		if (mFtManager != null) {
			mFtManager.removeActiveGroup(groupName);
		}
	}

	/**
	 * Returns false when the chat manager is absent. Leave, exit and clear-history use this check
	 * to decide whether to drop pending group files.
	 */
	public boolean isPremanentGroup(String groupName) {
		return mImManager == null ? false : mImManager.isPremanentGroup(groupName);
	}

	public void updateGroupSubject(String groupName, String subject) {
		if (logger.isActivated()) {
			logger.debug("Update group: groupName = " + groupName + " subject = " + subject);
		}
		if (mImManager != null) {
			mImManager.updateGroupSubject(groupName, subject);
		}
	}

	/**
	 * Routes to modifyGroupSubject on the manager, which is a separate call from
	 * updateGroupSubject above.
	 */
	public void modifyGroupSubject(String groupName, String newSubject) {
		if (logger.isActivated()) {
			logger.debug("modify group: groupName = " + groupName + " subject = " + newSubject);
		}
		if (mImManager != null) {
			logger.debug("modify group: use modify[new]");
			mImManager.modifyGroupSubject(groupName, newSubject);
		}
	}

	/**
	 * For a permanent group, its pending group-file sessions are cancelled and dropped first, then
	 * the chat is left. A non-permanent group goes straight to leaveGroupChat.
	 */
	protected void leaveGroup(String groupName) {
		if (logger.isActivated()) {
			logger.debug("Leave group: groupName = " + groupName);
		}
		if (mImManager != null) {
			if (mImManager.isPremanentGroup(groupName)) {
				removeAllGroupFile(groupName, true);
			}
			mImManager.leaveGroupChat(groupName);
		}
	}

	/**
	 * Passes true as the third exitGroupChat argument, where exitGroup passes false; bClearData is
	 * passed on as given.
	 */
	protected void dismissGroup(String groupName, boolean bClearData) {
		if (logger.isActivated()) {
			logger.debug("Dismiss group: groupName = " + groupName);
		}
		if (mImManager != null) {
			mImManager.exitGroupChat(groupName, bClearData, true);
		}
	}

	/**
	 * File cleanup happens only when bDeleteAllFile is set and the group is permanent. Image paths
	 * of the thread are read first, pending sessions are cancelled, and the files are deleted on a
	 * new thread. exitGroupChat runs without waiting for that thread.
	 */
	protected void exitGroup(final String groupName, boolean bDeleteAllFile, long threadId) {
		if (logger.isActivated()) {
			logger.debug("exit group: groupName = " + groupName);
		}
		if (mImManager != null) {
			if (bDeleteAllFile && mImManager.isPremanentGroup(groupName)) {
				// Read on the calling thread before the worker starts; the anonymous thread
				// reaches the list through this final local.
				final ArrayList<String> paths = FileTransferTable.getAllFilePathInConversation(
						MessageTable.mContentResolver, threadId, MESSAGE_TYPE_IMAGE);
				removeAllGroupFile(groupName, true);
				Thread thread = new Thread() {
					public void run() {
						for (String path : paths) {

							SysApi.FileUtils.deleteFile(path);
						}
					}
				};
				thread.start();
			}
			mImManager.exitGroupChat(groupName, bDeleteAllFile, false);
		}
	}

	public void deleteGroup(long threadId) {
		if (logger.isActivated()) {
			logger.debug("delete group: threadId = " + threadId);
		}
		if (mImManager != null) {
			mImManager.deleteGroupChat(threadId);
		}
	}

	/**
	 * Permanent groups lose their pending file sessions before the thread's history is cleared.
	 */
	protected void clearGroupChatHistory(String groupName, long threadId) {
		if (logger.isActivated()) {
			logger.debug("clearGroupChatHistory: groupName = " + groupName);
		}
		if (mImManager != null) {
			LogApi.d("TAG", "clearGroupChatHistory isPremanentGroup = "
					+ mImManager.isPremanentGroup(groupName));
			if (mImManager.isPremanentGroup(groupName)) {
				removeAllGroupFile(groupName, true);
			}
			mImManager.clearGroupChatHistory(threadId);
		}
	}

	/**
	 * Group sends return the manager's message id, or 0 when there is no chat manager; the Ext
	 * variant below also carries the group uri.
	 */
	public long sendGroupTextMessage(String groupName, String text, Intent SendMsgHeader) {
		if (logger.isActivated()) {
			logger.debug("Send text message to chat group: groupName = " + groupName);
		}
		return mImManager == null ? 0 : mImManager.sendGroupTextMessage(groupName, text, SendMsgHeader);
	}

	public long sendGroupTextMessageExt(String groupName, String groupUri, String text, Intent SendMsgHeader) {
		if (logger.isActivated()) {
			logger.debug("Send text message Ext to chat group: groupName = " + groupName);
		}
		return mImManager == null ? 0 : mImManager
				.sendGroupTextMessageExt(groupName, groupUri, text, SendMsgHeader);
	}

	/**
	 * Same null rule as the other group sends; the AsFail call carries only the group name and
	 * text, with no header.
	 */
	public long sendGroupTextMessageAsFail(String groupName, String text) {
		if (logger.isActivated()) {
			logger.debug("Fail Send text message to chat group: groupName = " + groupName);
		}

		return mImManager == null ? 0 : mImManager.sendGroupTextMessageAsFail(groupName, text);
	}

	/**
	 * Reuses the existing msgId for the resend rather than creating a new message.
	 */
	public long resendGroupTextMessage(String groupName, long msgId, String text) {
		if (logger.isActivated()) {
			logger.debug("reSend text message to chat group: groupName = " + groupName + ", msgId=" + msgId);
		}

		return mImManager == null ? 0 : mImManager.resendGroupTextMessage(groupName, msgId, text);
	}

	public long resendGroupTextMessageExt(String groupName, long msgId, String text) {

		if (logger.isActivated()) {
			logger.debug("reSend text message to chat group: groupName = " + groupName + ", msgId=" + msgId);
		}

		return mImManager == null ? 0 : mImManager.resendGroupTextMessageExt(groupName, msgId, text);
	}

	/**
	 * The caller supplies msgid; returns the manager's result, or 0 when there is no chat manager.
	 */
	public long sendGroupLocationMessage(String groupName, String locationInfo, long msgid) {
		if (logger.isActivated()) {
			logger.debug("Send Location message to chat group: groupName = " + groupName + ", locationInfo = "
					+ locationInfo);
		}

		return mImManager == null ? 0 : mImManager.sendGroupLocationMessage(groupName, locationInfo, msgid);
	}

	public long sendGroupLocationMessageAsFail(String groupName, String locationInfo) {
		if (logger.isActivated()) {
			logger.debug("Fail Send Location message to chat group: groupName = " + groupName + ", locationInfo = "
					+ locationInfo);
		}

		return mImManager == null ? 0 : mImManager.sendGroupLocationMessageAsFail(groupName, locationInfo);
	}

	/**
	 * A null group, a null list or an empty list returns before any conversion; the count in the
	 * log treats a null list as 0.
	 */
	protected void addParticipants(String groupName, List<Participant> participants) {
		if (logger.isActivated()) {
			logger.debug("Add participants: groupName = " + groupName + ", count = "
					+ (participants == null ? 0 : participants.size()));
		}
		if (groupName == null || participants == null || participants.size() < 1) {
			return;
		}

		if (mImManager != null) {
			List<ChatMemberEntry> list = translateParticipantToChatMemberInfo(participants);
			mImManager.addGroupChatMember(groupName, list);
		}
	}

	/**
	 * Same guards as addParticipants, and members are converted the same way before removal.
	 */
	public void removeParticipants(String groupName, List<Participant> participants) {
		if (logger.isActivated()) {
			logger.debug("Remove participants: groupName = " + groupName + ", count = "
					+ (participants == null ? 0 : participants.size()));
		}
		if (groupName == null || participants == null || participants.size() < 1) {
			return;
		}
		if (mImManager != null) {
			List<ChatMemberEntry> list = translateParticipantToChatMemberInfo(participants);
			mImManager.removeGroupChatMember(groupName, list);
		}
	}

	/**
	 * Both the group name and the participant must be non-null; the participant is converted on
	 * its own rather than as a list.
	 */
	public void transferChairRight(String groupName, Participant participant) {
		if (logger.isActivated()) {
			logger.debug("Transfer chairman right to participant: groupName = " + groupName + ", participant = "
					+ (participant == null ? null : participant.getUri()));
		}
		if (groupName == null || participant == null) {
			return;
		}
		if (mImManager != null) {
			ChatMemberEntry chatMember = translateParticipantToChatMemberSingle(participant);
			mImManager.transferGroupRight(groupName, chatMember);
		}
	}

	/**
	 * Builds a fresh location file path in the sent-location folder and makes its parent folders
	 * if the file is absent. It then hands the text and path to the file manager, which fills
	 * messageId[0]. The session is created with chat type 3, so createFileTransferSession skips
	 * the group-only fields.
	 */
	public IFileTransferSession transferMassLocaionFile(long threadId, List<String> pcMemberList, String text) {
		if (mImManager == null)
			return null;

		String contributionId = SciIm.imGenerateGlobalGrpId();
		// Example: at time 12345 ms the file is named 12345.xml.
		String fileName = System.currentTimeMillis() + LOCATION_SUFFIX_NAME;
		String filePath = SysApi.DEFAULT_FILE_STORED_LOCATION + "/sentLocation/" + fileName;
		File locfile = new File(filePath);
		if (!locfile.exists()) {
			// mkdirs also returns false when the folder already exists, so the false branch only
			// logs and the send continues.
			if (!locfile.getParentFile().mkdirs()) {
				LogApi.i("transferMassFile", "make locaion mkdirs");
			}
		}
		// One-element array used as an out-parameter: the manager writes the new message id into
		// slot 0.
		long[] messageId = { 0 };
		long recordId = mFtManager.transferMassLocationFile(threadId, pcMemberList, text, filePath, MESSAGE_TYPE_VCARD,
				0, 0, messageId, null, contributionId, null);
		return createFileTransferSession(recordId, null, filePath, MESSAGE_TYPE_VCARD, messageId[0],
				3, false, null, false, contributionId, null);

	}

	/**
	 * A null or empty preview is replaced by a compressed copy of the image, made with the stored
	 * context.
	 */
	public IFileTransferSession transferMassImageFile(long threadId, List<String> pcMemberList, String file,
			long fileDbId, String previewImage) {

		if (TextUtils.isEmpty(previewImage))
			previewImage = SysApi.BitmapUtils.createBitMapCompressFile(mContext, file);

		if (mImManager == null)
			return null;

		// Each mass send gets its own contribution id, which is passed to the manager and stored
		// on the session.
		String contributionId = SciIm.imGenerateGlobalGrpId();
		long[] messageId = { 0 };
		long recordId = mFtManager.transferMassFile(threadId, pcMemberList, file, 0, 0, fileDbId,
				messageId, previewImage, contributionId, null);
		return createFileTransferSession(recordId, null, file, 0, messageId[0],
				3, false, previewImage, false, contributionId, null);

	}

	/**
	 * Uses type code MESSAGE_TYPE_PTT with the caller's duration; returns null if either manager
	 * is absent.
	 */
	public IFileTransferSession transferMassPttFile(long threadId, List<String> pcMemberList, String file,
			int duration, long fileDbId) {
		logger.debug("transferMassPttFile:  file = " + file + " fileDbId = " + fileDbId);
		if (mImManager == null)
			return null;

		if (mFtManager == null)
			return null;
		String contributionId = SciIm.imGenerateGlobalGrpId();

		long[] messageId = { 0 };
		long recordId = mFtManager.transferMassFile(threadId, pcMemberList, file, MESSAGE_TYPE_PTT, duration, fileDbId,
				messageId, null, contributionId, null);
		return createFileTransferSession(recordId, null, file, MESSAGE_TYPE_PTT, messageId[0],
				3, false, null, false, contributionId, null);

	}

	/**
	 * Passes type code 2, the same code that transferVcardFile and transferGroupVcardFile use.
	 */
	public IFileTransferSession transferMassVcardFile(long threadId, List<String> pcMemberList, String file,
			long fileDbId, String previewImage) {
		logger.debug("transferMassVcardFile:  file = " + file + " fileDbId = " + fileDbId);
		if (mImManager == null)
			return null;

		if (mFtManager == null)
			return null;

		String contributionId = SciIm.imGenerateGlobalGrpId();
		long[] messageId = { 0 };
		long recordId = mFtManager.transferMassFile(threadId, pcMemberList, file, 2, 0, fileDbId,
				messageId, previewImage, contributionId, null);
		return createFileTransferSession(recordId, null, file, 2, messageId[0],
				3, false, null, false, contributionId, null);

	}

	/**
	 * An empty path returns null. The duration always comes from getVideoImageAndDuration, where
	 * slot 0 is the image path and slot 1 the duration; that image is used only when no preview
	 * was given.
	 */
	public IFileTransferSession transferMassVideoFile(long threadId, List<String> pcMemberList, String file,
			long fileDbId, String previewImage) {
		if (logger.isActivated()) {
			logger.debug("transferMassVideoFile video file: " + file + " fileDbId = " + fileDbId
					+ ", previewImage: " + previewImage);
		}

		if (TextUtils.isEmpty(file))
			return null;

		Object[] imageAndDuration = FileTransferManager.getVideoImageAndDuration(MessagingApi.mContext, file);
		int duration = (Integer) imageAndDuration[1];
		if (TextUtils.isEmpty(previewImage)) {
			previewImage = (String) imageAndDuration[0];
		}

		String contributionId = SciIm.imGenerateGlobalGrpId();
		long[] messageId = { 0 };
		logger.debug("transferMassVideoFile duration = " + duration + ",file:" + file + ",previewImage:"
				+ previewImage);
		long recordId = mFtManager.transferMassFile(threadId, pcMemberList, file, 4, duration,
				fileDbId, messageId, previewImage, contributionId, null);
		return createFileTransferSession(recordId, null, file, 4, messageId[0],
				3, false, null, false, contributionId, null);
	}

	/**
	 * Generic mass file with type code 3; returns null if either manager is absent.
	 */
	protected IFileTransferSession transferMassFile(long threadId, List<String> pcMemberList, String file,
			long fileDbId, String compress_image) {
		LogApi.d(TAG, "transferMassFile mImManager:" + mImManager + ", file:" + file);
		if (mImManager == null)
			return null;

		if (mFtManager == null)
			return null;

		String contributionId = SciIm.imGenerateGlobalGrpId();
		long[] messageId = { 0 };
		long recordId = mFtManager.transferMassFile(threadId, pcMemberList, file, 3, 0, fileDbId,
				messageId, compress_image, contributionId, null);
		return createFileTransferSession(recordId, null, file, 3, messageId[0],
				3, false, compress_image, false, contributionId, null);

	}

	/**
	 * Returns null without a chat manager. When messageId <= 0 the manager's id in
	 * messageIdveryfy[0] is used: messageId 0 with 57 written back gives 57, while messageId 12
	 * keeps 12.
	 */
	public IFileTransferSession transferFile(String recipient, String file, long messageId, String non_Compressed_Image,
			Intent extraHead) {
		if (logger.isActivated()) {
			logger.debug("Transfer generic file to " + recipient + ", file: " + file);
		}

		if (mImManager == null) {
			return null;
		}

		long[] messageIdveryfy = { 0 };
		long recordId = mFtManager.transferGenericFile(recipient, file, messageIdveryfy, messageId,
				non_Compressed_Image, extraHead);
		long verifyMessageId = messageId <= 0 ? messageIdveryfy[0] : messageId;
		return createFileTransferSession(recordId, recipient, file, 3, verifyMessageId);
	}

	/**
	 * Takes the caller's msgId as is, with no write-back array; the session gets type code 3.
	 */
	public IFileTransferSession transferFileExt(String recipient, String filePath, long msgId, String fileId) {
		LogApi.i(TAG, "transferFileExt recipient : " + recipient + " filePath : " + filePath + " msgId : " + msgId
				+ " fileId : " + fileId);
		if (mImManager == null) {
			return null;
		}
		long reordId = mFtManager.transferGenericFileExt(recipient, filePath, msgId, fileId);
		return createFileTransferSession(reordId, recipient, filePath, 3, msgId);
	}

	/**
	 * Uses the same path scheme as transferMassLocaionFile but for one recipient. The session uses
	 * MESSAGE_TYPE_VCARD as its type code, with the single-chat defaults.
	 */
	public IFileTransferSession transferLocationFile(String recipient, String text, long messageId, Intent extraHead) {
		if (logger.isActivated()) {
			logger.debug("transferLocationFile to " + recipient);
		}

		if (mImManager == null) {
			return null;
		}

		String fileName = System.currentTimeMillis() + LOCATION_SUFFIX_NAME;
		String filePath = SysApi.DEFAULT_FILE_STORED_LOCATION + "/sentLocation/" + fileName;

		File locfile = new File(filePath);
		if (!locfile.exists()) {
			if (!locfile.getParentFile().mkdirs()) {
				LogApi.i("transferLocationFile", "make locaion mkdirs");
			}
		}
		long[] messageIdveryfy = { 0 };
		long recordId = mFtManager.transferLocationFile(recipient, text, filePath, messageIdveryfy, messageId,
				extraHead);
		long verifyMessageID = messageId <= 0 ? messageIdveryfy[0] : messageId;
		return createFileTransferSession(recordId, recipient, filePath, MESSAGE_TYPE_VCARD, verifyMessageID);
	}

	/**
	 * Same id rule as transferFile: a non-positive messageId is replaced by the manager's id. The
	 * session type code is 2.
	 */
	public IFileTransferSession transferVcardFile(String recipient, String file, long messageId, String imageFile) {
		if (logger.isActivated()) {
			logger.debug("Transfer vcard file to " + recipient + ", file: " + file);
		}

		if (mImManager == null) {
			return null;
		}

		long[] messageIdveryfy = { 0 };
		long recordId = mFtManager.transferVcardFile(recipient, file, messageIdveryfy, messageId, imageFile);
		long verifyMessageID = messageId <= 0 ? messageIdveryfy[0] : messageId;
		return createFileTransferSession(recordId, recipient, file, 2, verifyMessageID);
	}

	/**
	 * Same id rule; the session type code is 0 and the preview path goes only to the manager.
	 */
	public IFileTransferSession transferImageFile(String recipient, String file, long messageId, String non_Compressed_Image,
			Intent extraHead) {
		if (logger.isActivated()) {
			logger.debug("Transfer image to " + recipient + ", file: " + file + " msgId = " + messageId
					+ ", previewImage: " + non_Compressed_Image);
		}

		if (mImManager == null) {
			return null;
		}

		long[] messageIdveryfy = { 0 };
		long recordId = mFtManager.transferImageFile(recipient, file, messageIdveryfy, messageId, non_Compressed_Image,
				extraHead);
		long verifyMessageID = messageId <= 0 ? messageIdveryfy[0] : messageId;
		return createFileTransferSession(recordId, recipient, file, 0, verifyMessageID);
	}

	/**
	 * Same id rule; the session type code is 4.
	 */
	public IFileTransferSession transferVideoFile(String recipient, String file, long messageId, String non_Compressed_Image,
			Intent extraHead) {
		if (logger.isActivated()) {
			logger.debug("transferVideoFile to " + recipient + ", file: " + file + " msgId = " + messageId
					+ ", previewImage: " + non_Compressed_Image);
		}

		if (mImManager == null) {
			return null;
		}

		long[] messageIdveryfy = { 0 };
		long recordId = mFtManager.transferVideoFile(recipient, file, messageIdveryfy, messageId, non_Compressed_Image,
				extraHead);
		long verifyMessageID = messageId <= 0 ? messageIdveryfy[0] : messageId;
		return createFileTransferSession(recordId, recipient, file, 4, verifyMessageID);
	}

	/**
	 * The duration is narrowed to int for the manager, so a value above Integer.MAX_VALUE wraps.
	 * Same id rule, with MESSAGE_TYPE_PTT as the type.
	 */
	public IFileTransferSession transferPttFile(String recipient, String file, long duration, long messageId,
			Intent extraHead) {
		if (logger.isActivated()) {
			logger.debug("Transfer ptt to " + recipient + ", file: " + file + " msgId = " + messageId);
		}

		if (mImManager == null) {
			return null;
		}

		long[] messageIdveryfy = { 0 };
		long recordId = mFtManager.transferPttFile(recipient, file, messageIdveryfy, (int) duration, messageId,
				extraHead);
		long verifyMessageID = messageId <= 0 ? messageIdveryfy[0] : messageId;
		return createFileTransferSession(recordId, recipient, file, MESSAGE_TYPE_PTT, verifyMessageID);
	}

	/**
	 * Single-chat defaults: chat type 1, not waiting, no preview, not a received group file, and
	 * no contribution or reply ids.
	 */
	private FileTransferSession createFileTransferSession(long recordId, String recipient, String file,
			int messageType, long messageId) {
		return createFileTransferSession(recordId, recipient, file, messageType, messageId,
				1, false, null, false, null, null);
	}

	/**
	 * Every send and every incoming group transfer ends here. The session id and record id are
	 * both the manager's record id. The file size comes from the stored transfer entry, or 0 if
	 * there is none. put() replaces any earlier session with the same record id.
	 */
	private FileTransferSession createFileTransferSession(long recordId, String recipient, String file,
			int messageType, long messageId, int chatType, boolean isWaiting, String compress_image, boolean isReceiveGroup,
			String contributionId, String replyToContId) {

		FileTransferSession session = new FileTransferSession(recordId, this);
		session.setSessionId(recordId);
		session.setRemoteContact(recipient);
		session.setFileName(file);
		session.setMessageID(messageId);
		session.setRecordId(recordId);
		session.setFiletype(messageType);
		session.setReceivedSession(isReceiveGroup);
		session.setContributionId(contributionId);
		session.setReplyToContId(replyToContId);
		FileTransferEntry record = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
		session.setFilesize(record == null ? 0 : record.getFilesize());
		// Group sessions keep their chat type, waiting state and preview image
		if (2 == chatType) {
			session.setChatType(chatType);
			session.setWaiting(isWaiting);
			session.setCompressImage(compress_image);
		}

		if (logger.isActivated()) {
			logger.debug("createFileTransferSession() recipient:" + recipient + ", messageId: " + messageId
					+ " recordId:" + recordId + "file:" + file);
		}
		mFtSessions.put(recordId, session);
		return session;
	}

	/**
	 * Only records a failed share through the file manager; no session is created. Returns 0 when
	 * that manager is absent; the duration is narrowed to int.
	 */
	public long transferShareFileAsFailed(String contact, String file, long duration, int messageType,
			String thumbnailPath) {
		if (logger.isActivated()) {
			logger.debug("transferShareFileAsFailed contact = " + contact + ", file: " + file + ",previewImage:"
					+ thumbnailPath);
		}
		return mFtManager == null ? 0 : mFtManager.transferShareFileAsFailed(contact, file, (int) duration, messageType, thumbnailPath);
	}

	/**
	 * An empty preview is replaced by a compressed copy before delegating with type code 0 and
	 * duration 0.
	 */
	public IFileTransferSession transferGroupImageFile(String groupName, String file, long fileDbId, String previewImage) {
		if (logger.isActivated()) {
			logger.debug("Transfer image to " + groupName + ", file: " + file + " fileDbId = " + fileDbId
					+ ", previewImage: " + previewImage);
		}
		return transferGroupFile(groupName, file, 0, 0, fileDbId,
				TextUtils.isEmpty(previewImage) ? SysApi.BitmapUtils.createBitMapCompressFile(mContext, file)
						: previewImage);
	}

	/**
	 * Voice clips carry no preview; they use type MESSAGE_TYPE_PTT with the caller's duration.
	 */
	public IFileTransferSession transferGroupPttFile(String groupName, String file, int duration, long fileDbId) {
		if (logger.isActivated()) {
			logger.debug("Transfer ptt to " + groupName + ", file: " + file + " fileDbId = " + fileDbId);
		}
		logger.debug("sa_SendGroupPtt: goupName = " + groupName + " file = " + file + " fileDbId = " + fileDbId);
		return transferGroupFile(groupName, file, MESSAGE_TYPE_PTT, duration, fileDbId, null);
	}

	public IFileTransferSession transferGroupVcardFile(String groupName, String file, long fileDbId, String previewImage) {
		if (logger.isActivated()) {
			logger.debug("Transfer vcard to " + groupName + ", file: " + file + " fileDbId = " + fileDbId);
		}
		return transferGroupFile(groupName, file, 2, 0, fileDbId, previewImage);
	}

	/**
	 * An empty path returns null. The duration is read from the video, and its image is used only
	 * when no preview was passed.
	 */
	public IFileTransferSession transferGroupVideoFile(String groupName, String file, long fileDbId, String previewImage) {
		if (logger.isActivated()) {
			logger.debug("Transfer video to " + groupName + ", file: " + file + " fileDbId = " + fileDbId
					+ ", previewImage: " + previewImage);
		}

		if (TextUtils.isEmpty(file))
			return null;

		Object[] imageAndDuration = FileTransferManager.getVideoImageAndDuration(MessagingApi.mContext, file);
		int duration = (Integer) imageAndDuration[1];
		if (TextUtils.isEmpty(previewImage))
			previewImage = (String) imageAndDuration[0];

		logger.debug("transferGroupVideoFile() duration = " + duration + ",file:" + file + ",previewImage:"
				+ previewImage);
		return transferGroupFile(groupName, file, 4, duration, fileDbId, previewImage);
	}

	/**
	 * Generic group file with type code 3 and duration 0.
	 */
	public IFileTransferSession transferGroupFile(String groupName, String file, long fileDbId, String compress_image) {
		if (logger.isActivated()) {
			logger.debug("Transfer file to " + groupName + ", file: " + file + " fileDbId = " + fileDbId);
		}
		return transferGroupFile(groupName, file, 3, 0, fileDbId, compress_image);
	}

	/**
	 * The chat manager decides, through setWaitGroupFileMessage, whether the group can take the
	 * file now. If it must wait, the file is only written to the database: an existing row
	 * (fileDbId > 0) is reset, otherwise a new row is added. If not, the file is sent at once.
	 */
	private IFileTransferSession transferGroupFile(String groupName, String file, int filetp, int duration,
			long fileDbId, String compress_image) {
		LogApi.d(TAG, "transferGroupFile mImManager:" + mImManager + ", groupName:" + groupName + ", file:" + file);
		if (mImManager == null)
			return null;

		if (mFtManager == null)
			return null;

		long[] messageId = { 0 };
		long recordId = 0;
		String contributionId = SciIm.imGenerateGlobalGrpId();
		boolean isWaiting = mImManager.setWaitGroupFileMessage(groupName, file);
		if (isWaiting) {
			if (fileDbId > 0) {
				recordId = mFtManager.resetTransferGroupFileToDb(groupName, fileDbId, messageId);
			} else {
				recordId = mFtManager.addTransferGroupFileToDb(groupName, file, filetp, duration, messageId,
						compress_image, contributionId, null, null);
			}
		} else {
			recordId = mFtManager.transferGroupFile(groupName, file, filetp, duration, fileDbId, messageId,
					compress_image, contributionId, null);
		}

		// Chat type 2 and the waiting flag are stored, and the group name is saved as the remote
		// contact. reSendAllGroupFile and removeAllGroupFile match on these fields.
		return createFileTransferSession(recordId, groupName, file, filetp, messageId[0],
				2, isWaiting, compress_image, false, contributionId, null);
	}

	/**
	 * The compressed preview is always generated here, since this variant takes no preview
	 * argument.
	 */
	public long transferGroupImageFileAsFail(String groupName, String file) {
		String compress_image = SysApi.BitmapUtils.createBitMapCompressFile(mContext, file);
		return transferGroupFileAsFail(groupName, file, 0, 0, compress_image);
	}

	public long transferGroupPttFileAsFail(String groupName, String file, int duration) {
		return transferGroupFileAsFail(groupName, file, MESSAGE_TYPE_PTT, duration);
	}

	/**
	 * The duration is read from the video file; the image in slot 0 is not used.
	 */
	public long transferGroupVideoFileAsFail(String groupName, String file) {
		Object[] imageAndDuration = FileTransferManager.getVideoImageAndDuration(MessagingApi.mContext, file);
		int duration = (Integer) imageAndDuration[1];
		return transferGroupFileAsFail(groupName, file, 4, duration);
	}

	public long transferGroupVcardFileAsFail(String groupName, String file, String previewImage) {
		return transferGroupFileAsFail(groupName, file, 2, 0, previewImage);
	}

	public long transferGroupFileAsFail(String groupName, String file, String previewImage) {
		return transferGroupFileAsFail(groupName, file, 3, 0, previewImage);
	}

	private long transferGroupFileAsFail(String groupName, String file, int filetp, int duration) {
		return transferGroupFileAsFail(groupName, file, filetp, duration, null);
	}

	/**
	 * Only writes a failed transfer row and returns its record id, or 0 without a file manager; no
	 * session is created.
	 */
	private long transferGroupFileAsFail(String groupName, String file, int filetp, int duration, String compress_image) {
		long recordId = 0;
		if (mFtManager != null) {
			long[] messageId = { 0 };
			recordId = mFtManager.addTransferGroupFileToDbAsFail(groupName, file, filetp, duration, messageId,
					compress_image);
			if (logger.isActivated()) {
				logger.debug("Transfer fail file to " + groupName + ", messageId: " + messageId[0] + " recordId = "
						+ recordId);
			}
		}
		return recordId;
	}

	/**
	 * Returns null for unknown ids; finished transfers are absent because the terminal callbacks
	 * remove them.
	 */
	public IFileTransferSession getFileTransferSession(long sessionId) {

		return mFtSessions.containsKey(sessionId) ? mFtSessions.get(sessionId) : null;
	}

	/**
	 * Snapshot of the binders of live sessions. Any failure is rethrown as ServerApiException,
	 * carrying only the original message.
	 */
	public List<IBinder> getFileTransferSessions() throws RemoteException {
		try {
			Collection<FileTransferSession> list = mFtSessions.values();
			ArrayList<IBinder> result = new ArrayList<IBinder>(list.size());
			for (FileTransferSession session : list) {
				if (session != null) {
					result.add(session.asBinder());
				}
			}
			return result;
		} catch (Exception e) {
			throw new ServerApiException(e.getMessage());
		}
	}

	/**
	 * Runs once the group exists. It sends every waiting group session for this group whose
	 * session id is positive, clearing its waiting flag first. The session id is reused as the
	 * file database id, and duration is sent as 0. An exception stops the scan and is only logged.
	 */
	private void reSendAllGroupFile(String groupName) {
		if (mFtManager == null) {
			return;
		}
		long fileDbId = 0;
		long recordId = 0;

		if (groupName != null) {
			try {
				// One out-array is shared across all resends; each transfer overwrites slot 0.
				long[] messageId = { 0 };
				Collection<FileTransferSession> list = mFtSessions.values();
				for (FileTransferSession session : list) {
					if (session != null && session.getChatType() == 2
							&& session.getWaiting()) {
						fileDbId = session.getSessionId();
						if (0 < fileDbId && groupName.equals(session.getRemoteContact())) {
							session.setWaiting(false);
							recordId = mFtManager.transferGroupFile(groupName, session.getFileName(),
									session.getFiletype(), 0, fileDbId, messageId, session.getCompressImage(),
									session.getContributionId(), session.getReplyToContId());
							logger.debug("reSendAllGroupFile groupName=" + groupName + " fileDbId = " + fileDbId
									+ " recordId = " + recordId);
						}
					}
				}
			} catch (Exception e) {
				logger.debug("reSendAllGroupFile Error groupName = " + groupName);
			}
		}

	}

	/**
	 * Exits every group-type session (chat type 2) of this group with a positive session id
	 * through the file manager, passing bCancleSession on. Ids are collected during the scan and
	 * removed afterwards, so sessions already collected are removed even if a later exit call
	 * throws.
	 */
	private void removeAllGroupFile(String groupName, boolean bCancleSession) {
		if (mFtManager == null) {
			return;
		}
		long fileDbId = 0;

		if (groupName != null) {
			List<Long> removeList = new ArrayList<Long>();
			logger.debug("removeAllGroupFile groupName=" + groupName + " mFtSessions.size = " + mFtSessions.size());
			try {
				for (Long val : mFtSessions.keySet()) {
					FileTransferSession session = mFtSessions.get(val);
					if (session != null && session.getChatType() == 2) {
						fileDbId = session.getSessionId();
						logger.debug("removeAllGroupFile fileDbId=" + fileDbId + " getFileName = "
								+ session.getFileName() + " msgId = " + session.getMessageID());
						if (0 < fileDbId && groupName.equals(session.getRemoteContact())) {
							removeList.add(fileDbId);
							mFtManager.exitGroupFileTransfer(groupName, fileDbId, session.getFiletype(),
									session.getMessageID(), bCancleSession);
							logger.debug("removeAllGroupFile groupName=" + groupName + " fileDbId=" + fileDbId
									+ " msgId = " + session.getMessageID());
						}
					}
				}

			} catch (Exception e) {
				logger.error("removeAllGroupFile Error groupName=" + groupName);
			}
			for (Long value : removeList) {
				mFtSessions.remove(value);
			}
			removeList.clear();
		}

	}

	@Override
	public void onReceiveIncomingMessage(long msgId, long conversationId, String senderUri, String senderName,
			String text, String glbalMsgId, String dateTime) {

	}

	/**
	 * beginBroadcast and finishBroadcast must pair; this holds because each listener's
	 * RemoteException is caught inside the loop. Only listeners whose registered contact matches
	 * senderUri are called, and they receive that contact rather than senderUri.
	 */
	@Override
	public void onReceiveComposingStatus(String senderUri, boolean isComposing) {
		if (logger.isActivated()) {
			logger.info("Receive composing status from " + senderUri);
		}

		final int N = mIComposingStatusEventListeners.beginBroadcast();

		for (int i = 0; i < N; i++) {
			try {

				String contact = (String) mIComposingStatusEventListeners.getBroadcastCookie(i);
				if (logger.isActivated())
					logger.info("Receive composing status 1 contact " + contact);
				if (SysApi.PhoneUtils.compareUri(senderUri, contact)) {
					if (logger.isActivated())
						logger.info("Receive composing status 2 contact " + contact);
					if (mIComposingStatusEventListeners != null
							&& mIComposingStatusEventListeners.getBroadcastItem(i) != null) {
						mIComposingStatusEventListeners.getBroadcastItem(i)
								.handleIsComposingEvent(contact, isComposing);
					}
				}
			} catch (RemoteException e) {
				if (logger.isActivated()) {
					logger.error("Can't notify listener", e);
				}
			}
		}
		mIComposingStatusEventListeners.finishBroadcast();
	}

	@Override
	public void onReceiveIncomingGroupMessage(long msgId, long conversationId, String groupName, String subject,
			String senderNum, String senderName, String text, long dateTime) {
	}

	/**
	 * With a non-empty global group id, waiting group files for this group are resent. The create
	 * broadcast goes out with status true either way.
	 */
	@Override
	public void onChatGroupCreated(String groupName, String globalGrpId) {
		if (globalGrpId != null && !"".equals(globalGrpId)) {
			reSendAllGroupFile(groupName);
		}
		broadcastGroupCreateStatus(groupName, true);
	}

	/**
	 * Handled exactly like onChatGroupCreated.
	 */
	@Override
	public void onChatGroupInvited(String groupName, String globalGrpId) {
		if (globalGrpId != null && !"".equals(globalGrpId)) {
			reSendAllGroupFile(groupName);
		}
		broadcastGroupCreateStatus(groupName, true);
	}

	/**
	 * Listeners are called first, then a local broadcast goes out whose status is true when
	 * globalGrpId is null or empty.
	 */
	@Override
	public void onChatGroupDeleted(String groupName, String globalGrpId) {
		for (GroupChatEventListener listener : mGcSessions) {
			listener.onGroupChatDeleted(groupName, globalGrpId);
		}
		logger.debug("broadcast onChatGroupDeleted: groupName = " + groupName);

		Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_DELETED");
		intent.putExtra("status", TextUtils.isEmpty(globalGrpId));
		intent.putExtra("group_id", groupName);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * Listeners are told only the group name; the broadcast adds the member count and, when
	 * present, the message.
	 */
	@Override
	public void onChatGroupMemberUpdate(String groupName, long msgId) {
		for (GroupChatEventListener listener : mGcSessions) {
			listener.onGroupChatMemberUpdate(groupName);
		}
		logger.debug("onChatGroupMemberUpdate: groupName = " + groupName);
		broadcastGroupMemberChange(groupName, msgId);

	}

	/**
	 * The participant list is put in the intent as Serializable, so the list passed in must be
	 * serializable or the cast fails.
	 */
	@Override
	public void onChatGroupPartpInfoChange(String groupName, int partpInfoType, List<PeerInfo> partpList) {
		logger.debug("onChatGroupPartpInfoChange: groupName = " + groupName + " partpInfoType = " + partpInfoType);
		Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_PARTP_INFO_CHANGE");
		intent.putExtra("group_id", groupName);
		intent.putExtra("param_type_partp_info", partpInfoType);
		intent.putExtra("peer_info", (Serializable) partpList);

		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	@Override
	public void onChatGroupSubjectChange(String groupName, String subject) {
		logger.debug("broadcastGroupSubjectChange: groupId = " + groupName + "new subject = " + subject);
		Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_SUBJECT_CHANGE");
		intent.putExtra("group_id", groupName);
		intent.putExtra("subject", subject);

		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * Listeners see the raw status and uri; the add-result broadcast repeats them for local
	 * receivers.
	 */
	@Override
	public void onChatGroupMemberAdded(String groupName, String pcUri, boolean status) {
		for (GroupChatEventListener listener : mGcSessions) {
			listener.onGroupChatMemberAdded(groupName, pcUri, status);
		}

		broadcastGroupMemberAdded(groupName, status, pcUri);
	}

	/**
	 * Mirrors onChatGroupMemberAdded, with the remove-result broadcast.
	 */
	@Override
	public void onChatGroupMemberDeleted(String groupName, String pcUri, boolean status) {
		for (GroupChatEventListener listener : mGcSessions) {
			listener.onGroupChatMemberDeleted(groupName, pcUri, status);
		}

		broadcastGroupMemberRemove(groupName, status, pcUri);
	}

	/**
	 * Local broadcasts stay inside this app's process; the extras are status, group_id and pc_uri.
	 */
	private void broadcastGroupMemberAdded(String groupId, boolean status, String pcUri) {
		logger.debug("broadcast GroupMemberAdd: groupId = " + groupId + " status = " + status);

		Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_MEMBER_ADD_RESULT");
		intent.putExtra("status", status);
		intent.putExtra("group_id", groupId);
		intent.putExtra("pc_uri", pcUri);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	private void broadcastGroupMemberRemove(String groupId, boolean status, String pcUri) {
		logger.debug("broadcast GroupMemberChangeRemove: groupId = " + groupId + " status = " + status);

		Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_MEMBER_REMOVE_RESULT");
		intent.putExtra("status", status);
		intent.putExtra("group_id", groupId);
		intent.putExtra("pc_uri", pcUri);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * When msgId is positive, the stored message (looked up with kind 2) is attached under
	 * "message"; otherwise only count and group_id are sent.
	 */
	private void broadcastGroupMemberChange(String groupId, long msgId) {
		// Count the current number of participants
		int memberCount = GroupMessageTable.getGroupMemberCount(null, groupId);
		logger.debug("broadcast GroupMemberChange: groupId = " + groupId + " memberCount = " + memberCount
				+ "msgId:" + msgId);
		Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_MEMBER_CHANGE");
		intent.putExtra("count", memberCount);
		intent.putExtra("group_id", groupId);
		if (msgId > 0) {
			Message msg = MessageTable.getInstance().getMessageByMessageId(msgId, 2);
			intent.putExtra("message", msg);
			String body = msg.getBody();
			logger.debug("broadcast GroupMemberChange: body = " + body);
		}
		
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	private void broadcastGroupSubjectChange(String groupId, String subject) {
		logger.debug("broadcastGroupSubjectChange: groupId = " + groupId + "new subject = " + subject);
		Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_SUBJECT_CHANGE");
		intent.putExtra("group_id", groupId);
		intent.putExtra("subject", subject);

		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * status is true from the created and invited callbacks and false from
	 * onChatGroupReCreatedError.
	 */
	private void broadcastGroupCreateStatus(String groupId, boolean status) {
		logger.debug("broadcast GroupCreateStatus: groupId = " + groupId + " status = " + status);

		Intent intent = new Intent("com.huawei.rcs.message.EVENT_GROUP_CREATE");
		intent.putExtra("status", status);
		intent.putExtra("group_id", groupId);
		logger.info("broadcast GroupCreateStatus EVENT_GROUP_CREATE UI groupId " + groupId);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * Carries no extras; receivers only learn that a change happened.
	 */
	protected void broadCastMessageGroupConversationContactChangedEvent() {
		Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_GROUUP_CONVERSATION_CONTACT_CHANGED_NOTIFY");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * With a non-empty global id, this group's file sessions are exited without cancelling (false)
	 * and dropped, then failure is broadcast.
	 */
	@Override
	public void onChatGroupReCreatedError(String groupName, String globalGrpId) {
		if (globalGrpId != null && !"".equals(globalGrpId)) {
			removeAllGroupFile(groupName, false);
		}
		broadcastGroupCreateStatus(groupName, false);
	}

	/**
	 * Returns null for null input. Each participant becomes an entry with its uri and name, in
	 * input order; a null element throws.
	 */
	private List<ChatMemberEntry> translateParticipantToChatMemberInfo(List<Participant> fromList) {
		if (fromList == null)
			return null;
		List<ChatMemberEntry> toList = new ArrayList<ChatMemberEntry>();
		for (Participant p : fromList) {
			ChatMemberEntry info = new ChatMemberEntry();
			info.setRcsUri(p.getUri());
			info.setNickName(p.getName());
			toList.add(info);
		}
		return toList;
	}

	private ChatMemberEntry translateParticipantToChatMemberSingle(Participant participant) {
		if (participant == null)
			return null;
		ChatMemberEntry chatMember = new ChatMemberEntry();
		chatMember.setRcsUri(participant.getUri());
		chatMember.setNickName(participant.getName());
		return chatMember;
	}

	/**
	 * Throws instead of returning when the file manager is missing, so callers see the failure.
	 */
	@Override
	public void acceptFileTransferSession(long sessionId) throws Exception {
		if (logger.isActivated()) {
			logger.debug("Accept file transfer session: sessionId = " + sessionId);
		}
		if (mFtManager == null) {
			throw new Exception("File Transfer Manager is NOT ready.");
		}

		mFtManager.acceptFileTransferSession(sessionId);
	}

	/**
	 * Type codes 0, 1 and 3 pass through; any other code, such as 2 or 4, is sent as 3.
	 */
	@Override
	public void rejectFileTransferSession(long sessionId, int filetype) throws Exception {
		if (logger.isActivated()) {
			logger.debug("Reject file transfer session: sessionId = " + sessionId);
		}
		if (mFtManager == null) {
			throw new Exception("File Transfer Manager is NOT ready.");
		}
		int toFiletype = 3;
		switch (filetype) {
		case 0:
			toFiletype = 0;
			break;
		case 1:
			toFiletype = 1;
			break;
		case 3:
			toFiletype = 3;
			break;
		default:
			break;
		}

		mFtManager.rejectFileTransferSession(sessionId, toFiletype);
	}

	/**
	 * Cancel the current file transfer session
	 * 
	 * @throws Exception
	 */
	@Override
	public void cancelFileTransferSession(long sessionId, int filetp) throws Exception {
		if (logger.isActivated()) {
			logger.debug("Accept file transfer session: sessionId = " + sessionId);
		}

		if (mFtManager == null) {
			throw new Exception("File Transfer Manager is NOT ready.");
		}

		// Codes 0, 1, 3 and 4 pass through; any other code, such as 2, becomes 3.
		int sciFiletype = 3;

		switch (filetp) {
		case 0:
			sciFiletype = 0;
			break;
		case 1:
			sciFiletype = 1;
			break;
		case 3:
			sciFiletype = 3;
			break;
		case 4:
			sciFiletype = 4;
			break;
		default:
			break;
		}
		mFtManager.cancelFileTransferSession(sessionId, sciFiletype);
	}

	/**
	 * The image, voice, generic and video incoming callbacks each set the file type and hand off
	 * to sendFileReceivedBroadcast after checking that the file manager exists.
	 */
	@Override
	public void onReceiveIncomingImageFileTransfer(long recordId, long messageId, long conversationId, String remoteUri,
			String filepath, int totalSize, String dateTime) {
		if (mFtManager == null) {
			logger.debug("File Transfer Manager is NOT ready.");
			return;
		}

		int filetype = 0;

		sendFileReceivedBroadcast(recordId, messageId, conversationId, remoteUri, filepath, totalSize, dateTime,
				filetype);
	}

	@Override
	public void onReceiveIncomingPttFileTransfer(long recordId, long messageId, long conversationId, String remoteUri,
			String filepath, int totalSize, int duration, String dateTime) {
		if (mFtManager == null) {
			logger.debug("File Transfer Manager is NOT ready.");
			return;
		}
		int filetype = MESSAGE_TYPE_PTT;

		sendFileReceivedBroadcast(recordId, messageId, conversationId, remoteUri, filepath, totalSize, dateTime,
				filetype);
	}

	@Override
	public void onReceiveIncomingFileTransfer(long recordId, long messageId, long conversationId, int filetype,
			String remoteUri, String filepath, int totalSize, String dateTime) {

		if (mFtManager == null) {
			logger.debug("File Transfer Manager is NOT ready.");
			return;
		}
		sendFileReceivedBroadcast(recordId, messageId, conversationId, remoteUri, filepath, totalSize, dateTime,
				filetype);
	}

	private void sendFileReceivedBroadcast(long recordId, long messageId, long conversationId, String remoteUri,
			String filepath, int totalSize, String dateTime, int filetype) {

	}

	/**
	 * Only the first notice for a record id creates a session: a received group session with chat
	 * type 2, not waiting. Without a preview image it is accepted at once; an accept failure is
	 * printed and not rethrown.
	 */
	@Override
	public void onReceiveIncomingGroupTransfer(long recordId, long messageId, String senderNum, String filename,
			int filetype, String previewImage) {

		if (mFtManager == null) {
			logger.debug("File Transfer Manager is NOT ready.");
			return;
		}

		if (!mFtSessions.containsKey(recordId)) {
			createFileTransferSession(recordId, senderNum, filename, filetype, messageId, 2,
					false, previewImage, true, null, null);
			if (TextUtils.isEmpty(previewImage)) {
				try {
					this.acceptFileTransferSession(recordId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onReceiveIncomingGroupLocationMessage(long msg_id, long conversationId, String groupId, String subject,
			String senderNum, String senderName, String text, long dateTime) {

	}

	/**
	 * Accepted and progress callbacks leave the session in the map; unknown ids are ignored.
	 */
	@Override
	public void onFileTransferAccepted(long recordId) {
		if (mFtSessions.containsKey(recordId)) {
			FileTransferSession session = mFtSessions.get(recordId);
			session.notifyFileTransferAccepted();
		}
	}

	@Override
	public void onUpdateFileTransferProgress(long recordId, int curSize, int totalSize) {
		if (mFtSessions.containsKey(recordId)) {
			FileTransferSession session = mFtSessions.get(recordId);
			session.notifyFileTransferProgress(curSize, totalSize);
		}

	}

	/**
	 * Terminal outcomes remove the session before notifying it, so getFileTransferSession returns
	 * null for it from then on.
	 */
	@Override
	public void onFileTransferCompleted(long recordId) {
		logger.debug("onFileTransferCompleted recordId = " + recordId);
		if (mFtSessions.containsKey(recordId)) {
			FileTransferSession session = mFtSessions.remove(recordId);
			session.notifyFileTransferCompleted();
		}
	}

	@Override
	public void onFileTransferRejected(long recordId) {
		if (mFtSessions.containsKey(recordId)) {
			FileTransferSession session = mFtSessions.remove(recordId);
			session.notifyFileTransferRejected();
		}
	}

	@Override
	public void onFileTransferFailed(long recordId) {
		if (mFtSessions.containsKey(recordId)) {
			FileTransferSession session = mFtSessions.remove(recordId);
			session.notifyFileTransferFailed();
		}
	}

	@Override
	public void onFileTransferCanceled(long recordId) {
		if (mFtSessions.containsKey(recordId)) {
			FileTransferSession session = mFtSessions.remove(recordId);
			session.notifyFileTransferCanceled();
		}

	}

	@Override
	public void onFileTransferTerminated(long recordId) {
		if (mFtSessions.containsKey(recordId)) {
			FileTransferSession session = mFtSessions.remove(recordId);
			session.notifyFileTransferTerminated();
		}
	}

	@Override
	public void onReceiveLocationMessage(long msg_id, long thread_id, String rcsUri, String displayname, String text,
			String date) {
		if (logger.isActivated()) {
			logger.info("broadcast Receive location message from " + rcsUri);
		}
	}

	/**
	 * A null or empty caller is dropped. If ulTimeSec > 0 it is converted to local seconds and
	 * scaled to milliseconds, so 1000 s becomes 1000000 ms; otherwise the current time is used.
	 * Only the user parts of the caller and callee uris are sent, as a system-wide broadcast
	 * rather than a local one.
	 */
	@Override
	public void onReceiveMissCall(int iReason, String pcOrig, String pcDest, String pcCaller, String pcCallee,
			long ulTimeSec) {
		if (null == pcCaller || "".equals(pcCaller)) {
			logger.error("onReceiveMissCall pcCaller is null.");
			return;
		}
		long ulLocalTime = System.currentTimeMillis();
		if (ulTimeSec > 0) {
			ulLocalTime = UTCToLocalTimeSec(ulTimeSec);
			ulLocalTime *= 1000;
		}
		if (logger.isActivated()) {
			logger.info("broadcast Receive miss call from " + pcCaller + " at time("
					+ new Date(ulLocalTime));
		}
		String callernumber = MessageUtil.getUriUserPart(pcCaller);
		String calleenumber = MessageUtil.getUriUserPart(pcCallee);
		Intent intent = new Intent("com.huawei.rcs.messaging.MESSAGE_MISSCALL_RECEIVED");
		intent.putExtra("caller", callernumber);
		intent.putExtra("callee", calleenumber);
		intent.putExtra("timesec", ulLocalTime);
		mContext.sendBroadcast(intent);
	}

	public long sendLocationMessage(String recipient, String locationInfo, Intent sendMsgHeader) {
		if (logger.isActivated()) {
			logger.debug("sending Location to: " + recipient + ", locationInfo: " + locationInfo);
		}

		return mImManager == null ? 0 : mImManager.sendLocation(recipient, locationInfo, sendMsgHeader);
	}

	/**
	 * locationInfo must be non-null, because indexOf is called on it.
	 */
	public long reSendLocationMessage(String recipient, String locationInfo, long msgid, int serviceKind) {
		if (logger.isActivated()) {
			logger.debug("sending Location to: " + recipient + ", locationInfo: " + locationInfo + ", serviceKind: "
					+ serviceKind);
		}
		String content;
		// Text before the map-link prefix is dropped; for example "At home <prefix>1,2" resends
		// "<prefix>1,2". A location without the prefix is resent whole.
		if (locationInfo.indexOf("http://maps.google.com/?q=") <= 0) {
			content = locationInfo;
		} else {
			content = locationInfo.substring(locationInfo.indexOf("http://maps.google.com/?q="));
		}

		if (logger.isActivated()) {
			logger.debug("resending Location to: " + recipient + ", locationInfo: " + locationInfo + ", content = "
					+ content);
		}
		return mImManager == null ? 0 : mImManager.reSendLocation(recipient, content, msgid, serviceKind);
	}

	/**
	 * Writes a text message to the recipient's conversation, creating the thread if needed, with
	 * fresh global message and contribution ids. It then marks the message failed and returns its
	 * local id; this method sends nothing.
	 */
	public long addOutgoingAndMarkStatusAsFailure(String recipient, String text) {
		String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
		String contId = SciIm.imGenerateGlobalGrpId();
		long thread_id = MessageTable.getInstance().getOrCreateThreadId(recipient);
		long msg_id = MessageTable.getInstance().addOutgoingTextMessage(thread_id, recipient, text,
				strGlobalMsgId, "rcs.im", contId, null, null, -1, 0);
		MessageTable.getInstance().markOutgoingTextMessageStatusAsFailure(msg_id);

		return msg_id;
	}

	/**
	 * Inserts at most one incoming system message per process; once the flag is cleared, every
	 * call returns -1.
	 */
	public long addSecretaryMessageToInbox(String recipient, String text) {
		logger.debug("addSecretaryMessageToInbox recipient = " + recipient);
		if (!bSecretarty) {
			return -1;
		}
		long thread_id = MessageTable.getInstance().getOrCreateThreadId(recipient);
		logger.debug("addSecretaryMessageToInbox thread_id = " + thread_id);
		long msg_id = MessageTable.getInstance().addIncomingTextMessage(thread_id, recipient, text, "", "", "rcs.sysim", null, null, null, false, 0);
		bSecretarty = false;
		return msg_id;
	}

	/**
	 * The body is stored as "[Location]" followed by locationInfo, then marked failed through the
	 * text-message status call.
	 */
	public long addLocationAndMarkStatusAsFailure(String recipient, String locationInfo) {
		if (logger.isActivated()) {
			logger.debug("addLocationAndMarkStatusAsFailure Location to: " + recipient + ", locationInfo: "
					+ locationInfo);
		}
		String strGlobalMsgId = SciIm.imGenerateGlobalMsgId();
		String contId = SciIm.imGenerateGlobalGrpId();
		long thread_id = MessageTable.getInstance().getOrCreateThreadId(recipient);
		long msg_id = MessageTable.getInstance().addOutgoingLocationMessage(thread_id, recipient,
				"[Location]" + locationInfo, strGlobalMsgId, contId, null, null, 0);
		MessageTable.getInstance().markOutgoingTextMessageStatusAsFailure(msg_id);
		return msg_id;
	}

	/**
	 * Fans out to the listeners added through registerFileTransferListener, in registration order.
	 */
	@Override
	public void handleFileStarted(long messageId) {
		if (logger.isActivated()) {
			logger.debug("handleFileStarted messageId: " + messageId);
		}

		for (FileTransferListener listener : mFileTransferListener) {
			listener.handleFileStarted(messageId);
		}

	}

	@Override
	public void onReceiveIncomingVideoFileTransfer(long recordId, long messageId, long conversationId,
			String remoteUri, String filepath, int totalSize, String dateTime) {
		if (mFtManager == null) {
			logger.debug("File Transfer Manager is NOT ready.");
			return;
		}

		int filetype = 4;

		sendFileReceivedBroadcast(recordId, messageId, conversationId, remoteUri, filepath, totalSize, dateTime,
				filetype);
	}

	/**
	 * These three pass a message id and a group flag straight to the file manager, unlike the
	 * record-id session calls above.
	 */
	public void acceptFileTransfer(long msgId, boolean isGroup) {
		mFtManager.acceptFileTransfer(msgId, isGroup);
	}

	public void rejectFileTransfer(long msgId, boolean isGroup) {
		mFtManager.rejectFileTransfer(msgId, isGroup);
	}

	public void cancelFileTransferSession(long msgId, boolean isGroup) {
		mFtManager.cancelFileTransferSession(msgId, isGroup);
	}

	public static void setDefaultVideoImage(String imagePath) {
		FileTransferManager.setDefaultVideoImage(imagePath);
	}

	public void singleInviteAccept(String recipient) {
		if (logger.isActivated())
			logger.debug(" send singleInviteAccept to: " + recipient);

		if (mImManager != null)
			mImManager.singleInviteAccept(recipient);
	}

	public void singleInviteDecline(String recipient) {
		if (logger.isActivated())
			logger.debug(" send singleInviteDecline to: " + recipient);

		if (mImManager != null)
			mImManager.singleInviteDecline(recipient);
	}

	/**
	 * Calls SciIm directly and does not use the chat manager.
	 */
	public void singleChatLeave(String recipient) {
		if (logger.isActivated())
			logger.debug(" send singleChatLeave to: " + recipient);

		SciIm.imChatLeave(recipient);
	}

	public void groupInviteAccept(String groupId) {
		if (logger.isActivated())
			logger.debug(" send groupInviteAccept to: " + groupId);

		if (mImManager != null)
			mImManager.groupInviteAccept(groupId);
	}

	/**
	 * The reject passes 0 as the second argument to the manager.
	 */
	public void groupInviteReject(String groupId) {
		if (logger.isActivated())
			logger.debug(" send groupInviteReject to: " + groupId);

		if (mImManager != null)
			mImManager.groupInviteReject(groupId, 0);
	}

	/**
	 * Auto-accept getters return false when the file manager is absent; the matching setters then
	 * do nothing.
	 */
	public boolean getImageShareAutoAccept() {
		return mFtManager == null ? false : mFtManager.getImageShareAutoAccept();
	}

	public boolean getVideoShareAutoAccept() {
		return mFtManager == null ? false : mFtManager.getVideoShareAutoAccept();
	}

	public void setImageShareAutoAccept(boolean mImageShareAutoAccept) {
		if (mFtManager != null) {
			mFtManager.setImageShareAutoAccept(mImageShareAutoAccept);
		}
	}

	public void setVideoShareAutoAccept(boolean mImageShareAutoAccept) {
		if (mFtManager != null)
			mFtManager.setVideoShareAutoAccept(mImageShareAutoAccept);
	}

	public boolean getGroupFileAutoAccept() {
		return mFtManager == null ? false : mFtManager.getGroupFileAutoAccept();
	}

	public void setGroupFileAutoAccept(boolean mGroupFileAutoAccept) {
		if (mFtManager != null)
			mFtManager.setGroupFileAutoAccept(mGroupFileAutoAccept);
	}

	/**
	 * The auto-resend setting belongs to ResendManager's static state, not to this object.
	 */
	public void setSupAutoResend(boolean autoResend) {
		ResendManager.setSupAutoResend(autoResend);
	}

	public boolean getSupAutoResend() {
		return ResendManager.getSupAutoResend();
	}

	/**
	 * Defaults to true when the chat manager is absent, as getIsSuptPrvImExt does.
	 */
	public boolean getIdleExitGrpSendBye() {
		return mImManager == null ? true : mImManager.getIdleExitGrpSendBye();
	}

	public void setIdleExitGrpSendBye(boolean bSupIdleExitGrp) {
		if (mImManager != null)
			mImManager.setIdleExitGrpSendBye(bSupIdleExitGrp);
	}

	public void setGroupRejoinWithRecipientList(boolean bWithList) {
		if (mImManager != null)
			mImManager.setGroupRejoinWithRecipientList(bWithList);
	}

	public void setVcardIsNotToAnalysis(boolean bIsNotToAnalyze) {
		if (mImManager != null)
			mFtManager.setVcardIsNotToAnalysis(bIsNotToAnalyze);
	}

	public boolean getIsSuptPrvImExt() {
		return mImManager == null ? true : mImManager.getIsSuptPrvImExt();
	}

	public void setIsSuptPrvImExt(boolean bSuptPrvImExt) {
		if (mImManager != null)
			mImManager.setIsSuptPrvImExt(bSuptPrvImExt);
	}

	public void setChairmanChangeSaveDB(boolean bSaveDB) {
		if (mImManager != null)
			mImManager.setChairmanChangeSaveDB(bSaveDB);
	}

}
