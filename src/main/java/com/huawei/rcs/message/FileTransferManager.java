/*
 * Sends and receives RCS files for one-to-one, group and mass chats. Outgoing calls store a
 * message row and a transfer row in MessageTable, add the global transfer id to the resend
 * manager, then pass the job to NodeSciAdapter, but only while the network is available and IMS is
 * connected. Adapter events arrive through the FileTransferFeatureEventListener methods: incoming
 * offers are screened by checkFileState, stored, and then accepted at once or announced to the
 * user. Status events update the transfer row and its message, notify the static listener list,
 * and send local broadcasts carrying a FileMessage or a text Message. Completion work runs on new
 * threads, which post to mHandler so that listener calls and broadcasts happen on the handler's
 * thread; broadcasts and network checks depend on the context given to setContext.
 */
package com.huawei.rcs.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.FileTransUtils;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciPartp;
import com.huawei.sci.SciShare;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTransferManager implements FileTransferFeatureEventListener
{
	/**
	 * Used for shared preferences, local broadcasts, network checks and the content resolver; it
	 * stays null until setContext is called.
	 */
	private Context mContext;
	/**
	 * Device-management key that the mass-send methods read to find the server URI; when the value
	 * is empty or missing they use a fixed default instead.
	 */
	private String DM_IM_AS_URI = "./IM/RCS/AS_URI";
	/**
	 * Preview path used when no frame can be taken from a video. It is set only through
	 * setDefaultVideoImage, only to a path that exists, and is null until then.
	 */
	private static String DEFAULT_VIDEO_IMAGE_PATH;
	/**
	 * The mHandler message code for a finished transfer; arg1 carries the entry type and arg2 is 5
	 * for location transfers.
	 */
	static final int WHAT_MSG_STATUS_CHANGE = 2;
	private static final String DEFAULT_FILE_STORED_LOCATION = SysApi.DEFAULT_FILE_STORED_LOCATION;
	
	/**
	 * One folder per type under the stored location, where getAcceptFilePath puts received files;
	 * each ends with a slash so a cleaned name can be appended.
	 */
	public static final String RECEIVE_IMAGE_STORE_PATH = DEFAULT_FILE_STORED_LOCATION + "/receivedImage/";
	public static final String RECEIVE_PTT_STORE_PATH = DEFAULT_FILE_STORED_LOCATION + "/receivedPtt/";
	public static final String RECEIVE_FILE_STORE_PATH = DEFAULT_FILE_STORED_LOCATION + "/receivedFile/";
	public static final String RECEIVE_VCARD_STORE_PATH = DEFAULT_FILE_STORED_LOCATION + "/receivedVcard/";
	public static final String RECEIVE_VIDEO_STORE_PATH = DEFAULT_FILE_STORED_LOCATION + "/receivedVideo/";
	
	/**
	 * Placeholder bodies for message rows. Apart from location messages, a body is one of these
	 * tags followed by SMS_TEXT_FILE_PRE and the file path.
	 */
	public static final String SMS_TEXT_IMAGE = "[Image]";
	public static final String SMS_TEXT_PTT = "[Voice message]";
	public static final String SMS_TEXT_FILE = "[File]";
	public static final String SMS_TEXT_VCARD = "[vCard]";
	public static final String SMS_TEXT_VIDEO = "[Video]";
	public static final String SMS_TEXT_LOCATION = "[Location]";
    
    /**
     * checkIsVcard compares the text from the last dot onward against this suffix, ignoring case.
     */
    public static final String VCARD_SUFFIX_NAME = ".vcf";

	public static final String SMS_TEXT_FILE_PRE = " file:/";
	
	public static final String PARAM_RECORD_ID = "recordid";
	public static final String PARAM_MESSAGE_TYPE = "messagetype";
	/**
	 * Used both as the shared preference key read by getFileAutoAccept and as the boolean extra
	 * name on incoming-message broadcasts.
	 */
	private static final String PARAM_AUTO_ACCEPT = "autoaccept";
	/**
	 * Extra and action of the broadcast that broadCastMessageStatusAsFail sends after a failure,
	 * cancel or termination; it carries the peer URI.
	 */
	private static final String MESSAGE_FAILED_PEERURI = "com.huawei.rcs.MESSAGE_FAILED_PEERURI";
	private static final String MESSAGE_FAILED_OPTION = "com.huawei.rcs.MESSAGE_FAILED_OPTION";

	/**
	 * Static, so every instance shares the same listeners. Listeners are called in the order they
	 * were added, from both callbacks and mHandler; ArrayList accepts duplicates, so a listener
	 * added twice hears each event twice.
	 */
	private static final List<FileTransferManagerEventListener> mFtmListeners = new ArrayList<FileTransferManagerEventListener>();
	/**
	 * Static and null until attachResendManager runs; while it is null every addToResendList call
	 * in this class is skipped, and the static removeFromResendList calls are skipped too.
	 */
	private static ResendManager mResendManager = null;
	static final String TAG = "IM_FileTransferManager";
	private Logger logger = Logger.getLogger(TAG);
	/**
	 * Adapter that performs the transfers; the constructor registers this object as its listener,
	 * so adapter events come back through the on* callbacks.
	 */
	private NodeSciAdapter mMessagingProcesser = null;

	/**
	 * Name of the group currently open; member text messages added for that group are stored as
	 * read.
	 */
	private String mActiveGroupName = null;
	/**
	 * Static switch for when an incoming message row is created. When true, rows for offers
	 * without a preview wait until completion; when false they are created on arrival. The
	 * three-argument incoming broadcast reads the same flag to pick its moment.
	 */
	private static boolean bIsaddAfterCompleted = true;
	/**
	 * When true, received .vcf names are handled as ordinary files instead of being parsed as
	 * vCards.
	 */
	private boolean bIsVcardNotToAnalysis = false;

	/**
	 * Refreshed from SciIm in the constructor, on every incoming one-to-one file and on every
	 * incoming group file. On SDK versions other than 0, onReceiveFileTransfer replaces it with
	 * the shared preference value.
	 */
	private boolean mFileAutoAccept = false;
	/**
	 * Auto-accept switches for incoming images, videos and group files. They change only through
	 * their setters, and their defaults apply until then.
	 */
	private boolean mImageShareAutoAccept = true;
	private boolean mVideoShareAutoAccept = true;
	private boolean mGroupFileAutoAccept = true; 
	// keeps the instance id of an incoming file until its message is added; the completion worker
	// reads it too

	private Map<String,String> mFileInstanceIdMap = Collections.synchronizedMap(new HashMap<String,String>());
	/**
	 * API level compared with SDK_INT in getVideoImageAndDuration; frames are grabbed only on
	 * later versions.
	 */
	static final int Android_2_3_2 = 9;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the manager, so
	 * both cases below run on that thread. Completion workers post here instead of calling
	 * listeners or broadcasting themselves.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case 1:
				{
					// obj is a boxed Long record id and arg1 is 1 when the worker treated the file
					// as having a preview; haveComplete is passed as true because this runs after
					// completion.
					long recordId = (Long) msg.obj;
					boolean isIconMode = msg.arg1 == 1;
					broadCastMessageIncomingEvent(recordId, true, isIconMode);
					break;
				}
				case WHAT_MSG_STATUS_CHANGE:
				{
					long recordId = (Long) msg.obj;
					int shareType = msg.arg1;
					int filetype = msg.arg2;
					for (FileTransferManagerEventListener l : mFtmListeners){
                         l.onFileTransferCompleted(recordId);
                    }
					// Only location completions post arg2 5; they are broadcast as text messages
					// instead of file messages.
					if(filetype == 5)
					{
						brocastLocationFileTrf(recordId,shareType);
					}else
					{

						FileMessage message = MessageTable.getInstance().getFileMessageByRecordId(recordId);
					
						// arg1 is the entry type. Type 1 is broadcast with status 4 and any other
						// type with 16; when the message has a file id, getFileMsgExtStatus turns
						// these into file status 6 and 4.
						if(1 == shareType){
							broadCastMessageStatusChangeEvent(message, 4);
						}else{
							broadCastMessageStatusChangeEvent(message, 16);
						}
					}
					break;
				}
				default:
					break;
			}
		}
	};
	/**
	 * Given to the resend manager by attachResendManager. What 7 resends a one-to-one file, 9
	 * resends a group file, and 2 and 4 report a final send failure for one-to-one and group
	 * transfers, looked up by global transfer id.
	 */
	ICommonCallback mCallback = new ICommonCallback()
	{
		@Override
		public void handleMessage(int what, long recordId, long data1, Object data)
		{
			FileTransferEntry fileTransferEntry;
			switch (what)
			{
				case 7:
					fileTransferEntry = (FileTransferEntry) data;
					if (null == fileTransferEntry)
					{
						logger.debug("CMD_SINGLE_RESEND_FILE null == fileTransferEntry");
						break;
					}

					// The resend is skipped when SciIm configuration item 29 reads "1"; the log
					// line below runs in both cases.
					if(!"1".equals(SciIm.getCfgValue(29, 0x7fffffff))){
					transferFile(fileTransferEntry.getRecordId(), fileTransferEntry.getPeerUri(), fileTransferEntry.getFileName(),
							fileTransferEntry.getCompressPath(), fileTransferEntry.getDuration(), fileTransferEntry.getFiletype(),fileTransferEntry.getServiceKind());
					}
					logger.debug("CMD_SINGLE_RESEND_FILE reSendFileMsg PeerUri="+fileTransferEntry.getPeerUri()+",Filename="+fileTransferEntry.getFileName()
							+",RecordId="+fileTransferEntry.getRecordId()+",Filetype="+fileTransferEntry.getFiletype()
							+",Duration="+fileTransferEntry.getDuration()
							+",CompressPath="+fileTransferEntry.getCompressPath()
							+",ServiceKind="+fileTransferEntry.getServiceKind());
					break;
				case 9:
					fileTransferEntry = (FileTransferEntry) data;
					if (null == fileTransferEntry)
					{
						logger.debug("CMD_GROUP_RESEND_FILE null == fileTransferEntry");
						break;
					}
                    ChatGroupEntry entry  = MessageTable.getInstance().getChatGroupEntryByThreadId(fileTransferEntry.getThreadId());
                    // The stored service string becomes the numeric type that
                    // transferGroupFileByEntry expects; "rcs.video" gives 4, which that method
                    // maps on to share type 6.
                    int SciFileType = getSciFileTypeByFileServiceCenterType(fileTransferEntry.getFiletype());
					if (null == entry)
					{
						logger.debug("CMD_GROUP_RESEND_FILE null == entry");
						break;
					}
                    transferGroupFileByEntry(
                                                  entry,
                                                  fileTransferEntry.getRecordId(),
                                                  fileTransferEntry.getFileName(),
                                                  SciFileType,
                                                  fileTransferEntry.getDuration(),
                                                  fileTransferEntry.getGlobalTransId(),fileTransferEntry.getCompressPath(),
                                                  fileTransferEntry.getContributionId() , fileTransferEntry.getReplyToContId());
					logger.debug("reSendGroupFile groupthreadid="+fileTransferEntry.getThreadId()+",Filename="+fileTransferEntry.getFileName()
							+",globaltransferid="+fileTransferEntry.getGlobalTransId()
							+",RecordId="+fileTransferEntry.getRecordId()+",SciFileType="+SciFileType
							+",Duration="+fileTransferEntry.getDuration()
							+",CompressPath="+fileTransferEntry.getCompressPath());
					break;
				case 2:
					logger.debug("STATUS_SINGLE_FILE_SEND_FAIL globalTransId ="+data);
					// The one-to-one failure passes 1 as the second lookup argument, and the group
					// case below passes 2.
					fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByGlobalTransId((String)data, 1);
					if (null != fileTransferEntry)
					{
						// The message row is marked failed before the transfer row, so both agree
						// before the status 64 broadcast.
						updateMessageStatus(fileTransferEntry, MessageConsts.FileStatus.FAILED);
						MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), MessageConsts.FileStatus.FAILED);
						FileMessage message = getFileMessageByFileEntry(fileTransferEntry);
							
						broadCastMessageStatusChangeEvent(message, 64);
						logger.debug("STATUS_SINGLE_FILE_SEND_FAIL recordId = "+fileTransferEntry.getRecordId()
							+ ", transferId ="+fileTransferEntry.getTransferId());
					}
					break;

				case 4:
					logger.debug("STATUS_GROUP_FILE_SEND_FAIL globalTransId ="+data);
					fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByGlobalTransId((String)data, 2);
					if (null != fileTransferEntry)
					{
						updateMessageStatus(fileTransferEntry, MessageConsts.FileStatus.FAILED);
						MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), MessageConsts.FileStatus.FAILED);
						FileMessage message = getFileMessageByFileEntry(fileTransferEntry);
							
						broadCastMessageStatusChangeEvent(message, 64);
						logger.debug("STATUS_GROUP_FILE_SEND_FAIL recordId = "+fileTransferEntry.getRecordId()
							+ ", transferId ="+fileTransferEntry.getTransferId());
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Package-private. Registers this object as the adapter's file listener, so adapter events
	 * reach the callbacks from now on, and seeds mFileAutoAccept from SciIm.
	 */
	FileTransferManager()
	{
		if (logger.isActivated()){
            logger.info("FileTransfer Manager is loaded.");
        }
        
        mMessagingProcesser = NodeSciAdapter.getInstance();
        mMessagingProcesser.setFileTransferFeatureListener(this);
	
		mFileAutoAccept = SciIm.imShareIsAutoAccept();
		logger.info("FileTransfer Manager mIsAutoAccept = " + mFileAutoAccept);
	}

	/**
	 * Reads the user setting from the private "setting_config" preferences; returns false when
	 * context is null or the key is absent.
	 */
	private boolean getFileAutoAccept(Context context)
	{
		boolean result = false;
		if (context != null)
		{
			SharedPreferences sp = context.getSharedPreferences("setting_config",
					Context.MODE_PRIVATE);
			result = sp.getBoolean(PARAM_AUTO_ACCEPT, false);
			logger.info("getFileAutoAccept autoAccept = " + result);
		}
		return result;

	}

	/**
	 * Static, so the change applies to every instance at once, including completion workers that
	 * read the flag later.
	 */
	public static void setbIsaddAfterCompleted(boolean b)
	{
		bIsaddAfterCompleted = b;
	}

	public void setVcardIsNotToAnalysis(boolean b)
	{
		bIsVcardNotToAnalysis = b;
	}

	public void setContext(Context context)
	{
		this.mContext = context;
	}

	/**
	 * Copies mContext as it stands now into the resend manager, so setContext should come first;
	 * also gives it mCallback for resend and failure commands.
	 */
	public void attachResendManager()
	{
		mResendManager = ManagerFactory.getResendManagerInstance();
		mResendManager.setContext(mContext);
		mResendManager.setFtCallback(mCallback);
	}

	/**
	 * The list is created with the class, so this check always passes.
	 */
	public void addListener(FileTransferManagerEventListener fl)
	{
		if (null != mFtmListeners)
		{
			mFtmListeners.add(fl);
		}
	}

	/**
	 * Removes only the first occurrence, as List.remove(Object) does.
	 */
	public void removeListener(FileTransferManagerEventListener fl)
	{
		if (mFtmListeners.contains(fl))
		{
			mFtmListeners.remove(fl);
		}
	}

	/**
	 * Sets the transfer row to READY before the network check, so a row is marked ready even when
	 * nothing is sent because the network or IMS is down. The type string is mapped with
	 * getSciShareTypeBySaShareTypeString; for example, "rcs.ptt" gives 2.
	 */
	public void transferFile(long file_transfer_record_id, String contact, String file, String preViewImage,int duration, String filetype,int serviceKind)
	{
		int scifileType = getSciShareTypeBySaShareTypeString(filetype);
		MessageTable.getInstance().updateFileTransferStatus(file_transfer_record_id, MessageConsts.FileStatus.READY);
		if(getNetAndImsStatus()){
			mMessagingProcesser.transferFile(file_transfer_record_id, contact, file, preViewImage,duration, scifileType,serviceKind);
		}
	}

	/**
	 * Same as transferFile above for the file-id variant: the row becomes READY and the adapter is
	 * called only when connected. No type mapping is done.
	 */
	public void transferFileExt(long file_transfer_record_id,String peerUri, String filePath,String fileId,String globalMsgId) {
		MessageTable.getInstance().updateFileTransferStatus(file_transfer_record_id, MessageConsts.FileStatus.READY);
		if(getNetAndImsStatus()){
			mMessagingProcesser.transferFileExt(file_transfer_record_id, peerUri, filePath, fileId,globalMsgId);
		}
	}
	
	/**
	 * With msgId > 0, resends the transfer attached to that message: the row is looked up, the
	 * message is set to sending and re-dated, a status 32 broadcast goes out, and the stored
	 * preview and duration are reused. Otherwise it creates the thread, conversation, message and
	 * transfer rows. Returns the record id, or -1 when the resend row is missing.
	 */
	public long transferFile(String contact, String file,long[] messageId, long msgId,String filetype,String smsTxt,int duration,String fileContent,
			String previewImage,String fileGlobalTransId,Intent intent)
	{
		// Used only for its length; File.length() returns 0 for a missing path, so a missing file
		// is recorded with size 0.
		File fileObj = new File(file);
        int serviceKind = 0;
		if(intent != null){
			serviceKind = intent.getIntExtra("serviceKind",0);
		}
		
		String text = null;
		if (filetype.equals("rcs.im")){
				text = fileContent;
		}else{
				 text = smsTxt + SMS_TEXT_FILE_PRE +file;
		}
		LogApi.d(TAG, "transferFile file:"+file+", contact:"+contact+", msgId:"+msgId);

		long file_transfer_record_id = -1;

		String tmpFiletype = filetype;
		// msgId picks between resending an existing message and creating a new one.
		if(msgId > 0)
		{

			FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByAttachedMessageId(msgId,1);
			if(fileTransferEntry == null){
				LogApi.d(TAG, "transferFile fileTransferEntry is null");
				return -1;
			}
			MessageTable.markOutgoingTextMessageStatusAsSending(msgId);
			MessageTable.getInstance().updateSmsDate(msgId, System.currentTimeMillis());
			FileMessage message = getFileMessageByFileEntry(fileTransferEntry);
			broadCastMessageStatusChangeEvent(message, 32);

			if(mResendManager != null){
				// The stored global transfer id is registered, so the fileGlobalTransId argument
				// has no effect on this path.
				mResendManager.addToResendList(fileTransferEntry.getGlobalTransId(), 4, 1);			
			}		
			transferFile(fileTransferEntry.getRecordId(), contact, file,fileTransferEntry.getCompressPath(), 
					fileTransferEntry.getDuration(), tmpFiletype,serviceKind);
			file_transfer_record_id = fileTransferEntry.getRecordId();
		}else
		{
        	// Database-change broadcasts are paused while the message and transfer rows are
        	// written, then sent once afterwards, so a single notification covers both inserts.
        	MessagingApi.isNeedBroadCastDBChanged = false;
        	if(SciCfg.getSdkVersion() != 0)
			{
				String recvfileType = FileTransUtils.getFileType(file);
				if("image/*".equals(recvfileType)){
					tmpFiletype = "rcs.image";		            
				}
			}

			long thread_id = MessageTable.getInstance().getOrCreateThreadId(contact);
			boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(thread_id, false);
			logger.debug("transferFile from db thread_id:"+thread_id+" existConv = "+existConv);
			String convId = null;
			// A missing conversation gets a new one with a fresh id, and an existing conversation
			// with an empty id gets a fresh id; convId itself is used here only for logging.
			if(!existConv) {
				convId = SciIm.imGenerateGlobalGrpId();
				MessageTable.getInstance().addSingleChatConversation(thread_id, convId, contact, null, System.currentTimeMillis(), 0);
			} else {
				convId = MessageTable.getInstance().getChatConversationIdByThreadId(thread_id);
				if(TextUtils.isEmpty(convId)){
					convId = SciIm.imGenerateGlobalGrpId();
					MessageTable.getInstance().updateSingleChatConversationId(thread_id, convId);
				}
			}
			// Contribution id for this message, generated apart from the conversation id and
			// stored on both the message row and the transfer row.
			String contId = SciIm.imGenerateGlobalGrpId();
			LogApi.d(TAG, "transferFile convId = "+convId+" contId = "+contId);
			long message_id = MessageTable.getInstance().addOutgoingFileTransferAttachedTextMessage(thread_id,
					contact, text,tmpFiletype, contId,null,null,serviceKind);


			// messageId needs at least one element; the caller reads the new message id from it.
			messageId[0] = message_id;
			long filesize = fileObj.length();


			// Outgoing rows pass 2 where incoming rows pass 1, and one-to-one rows pass 1 in the
			// later position where group rows pass 2 and mass rows 3. The transfer id argument is
			// 0 here; saveFileTransferId later stores the adapter's id.
			file_transfer_record_id = MessageTable.getInstance().addFileTransferEntry(thread_id, message_id, contact, null,
					2, file, previewImage, tmpFiletype,
					filesize, fileContent, duration, 0,null, 
					SysApi.TimeUtils.getGreenWichTime(System.currentTimeMillis()),
					fileGlobalTransId,1, null, 0, 2,	 contId,
					null,null,null,false);


			MessagingApi.isNeedBroadCastDBChanged = true;
			MessagingApi.broadcastDbChanged();

			if (mResendManager != null)
			{
				mResendManager.addToResendList(fileGlobalTransId, 4 ,1);
			}
			// Sends with the caller's filetype, not tmpFiletype.
			transferFile(file_transfer_record_id, contact, file, previewImage,duration, filetype,serviceKind);
		}
		return file_transfer_record_id;
	}

	/**
	 * Always creates a new transfer row attached to the given msgId. It creates no message,
	 * conversation or preview, and gives the row no contribution id. It then registers the resend,
	 * sends, and returns the new record id.
	 */
	public long transferFileExt(String contact, String filePath,long msgId,String filetype,String fileGlobalTransId,String fileId,String globalMsgId)
	{
		File fileObj = new File(filePath);
		LogApi.d(TAG, "transferFileExt filePath:"+filePath+", contact:"+contact+", msgId:"+msgId);

		String tmpFiletype = filetype;

		{
			MessagingApi.isNeedBroadCastDBChanged = false;
			long thread_id = MessageTable.getInstance().getOrCreateThreadId(contact);

			long filesize = fileObj.length();
			long file_transfer_record_id = MessageTable.getInstance().addFileTransferEntryExt(thread_id, msgId, contact, null,
					2, filePath, null, tmpFiletype,
					filesize, null, 0, 0,null, 
					SysApi.TimeUtils.getGreenWichTime(System.currentTimeMillis()),fileGlobalTransId,1, null, 0, 2,	 null,
					null,null,null,false,fileId);


			MessagingApi.isNeedBroadCastDBChanged = true;
			MessagingApi.broadcastDbChanged();


			if (mResendManager != null)
			{
				mResendManager.addToResendList(fileGlobalTransId, 4 ,1);
			}
			transferFileExt(file_transfer_record_id, contact, filePath, fileId,globalMsgId);
			return file_transfer_record_id;
		}
	}

	/**
	 * A new global transfer id is generated on each call; on a resend (msgId > 0) it is ignored
	 * and the stored id is used.
	 */
	public long transferGenericFile(String contact, String file,long[] messageId, long msgId,String previewImage,Intent intent)
	{
		String fileGlobalTransId = SciShare.genGlobalTransferId();
		return transferFile(contact, file, messageId, msgId, "rcs.file", SMS_TEXT_FILE, 0, null, previewImage, fileGlobalTransId,intent);
	}

    /**
     * Also generates a new global message id for the send.
     */
    public long transferGenericFileExt(String contact, String filePath, long msgId, String fileId) {
        String fileGlobalTransId = SciShare.genGlobalTransferId();        
        String globalMsgId = SciIm.imGenerateGlobalMsgIdExt();
        return transferFileExt(contact, filePath, msgId, "rcs.file", fileGlobalTransId, fileId,globalMsgId);
    }

	/**
	 * Returns -1 without storing anything when the file cannot be read as a vCard; otherwise the
	 * parsed vCard text is stored as the file content.
	 */
	public long transferVcardFile(String contact, String file, long[] messageId,long msgId,String previewImage)
	{
		VCardEntry vCardEntry = MessageUtil.readVCard(file);
		logger.debug("transferVcardFile() vCardEntry = "+vCardEntry+",file:"+file+",previewImage:"+previewImage);
		if (null == vCardEntry)
		{
			return -1;
		}
		String fileGlobalTransId = SciShare.genGlobalTransferId();
		return transferFile(contact, file, messageId, msgId, "rcs.vcard", SMS_TEXT_VCARD, 0, vCardEntry.toString(), previewImage, fileGlobalTransId,null);
	}

	/**
	 * Returns -1 for an empty path. For a new send without a preview, duration and preview are
	 * taken from the file; on a resend duration stays 0 here and the stored duration is used.
	 */
	public long transferVideoFile(String contact, String file,long[] messageId,long msgId,String previewImage,Intent intent)
	{
		int duration = 0;
		logger.debug("transferVideoFile() msgId = "+msgId+",file:"+file);
		if(TextUtils.isEmpty(file)){
			return -1;
		}
		if(msgId <= 0) {
			if(TextUtils.isEmpty(previewImage)){
				// results[0] is the preview path ("" when none) and results[1] is the duration in
				// whole seconds; a clip of 65,400 ms gives 65.
				Object[] results = FileTransferManager.getVideoImageAndDuration(mContext, file);
				duration = (Integer) results[1];
				previewImage = (String) results[0];
			}
		}

		logger.debug("transferVideoFile() duration = "+duration+",file:"+file+",previewImage:"+previewImage);
		String fileGlobalTransId = SciShare.genGlobalTransferId();
		return transferFile(contact, file, messageId, msgId, "rcs.video", SMS_TEXT_VIDEO, duration, null, previewImage, fileGlobalTransId,intent);
	}

	/**
	 * Parses the location JSON and writes a location file at file under a new global transfer id.
	 * It is sent as "rcs.im" with the JSON itself as the message body and no preview. A JSON error
	 * is only logged, and fields not yet parsed stay null.
	 */
	public long transferLocationFile(String contact, String location, String file, long[] messageId, long msgId,Intent intent)
	{
		String longitude = null;
		String body = null;
		String latitude = null;
		String accuracy = null;
		logger.debug("transferLocationFile() msgId = "+msgId+",file:"+file);

		try
		{
			JSONObject jsonObject = new JSONObject(location);
			// getString throws when "longitude" is absent, which skips the lines below; the other
			// fields fall back to "", "" and "0".
			longitude = jsonObject.getString("longitude");
			if(TextUtils.isEmpty(longitude)){
				LogApi.e("transferMassFile", "longitude is null");
			}
            body = jsonObject.optString("body","");
			latitude = jsonObject.optString("latitude","");
			accuracy = jsonObject.optString("accuracy","0");
			LogApi.d(TAG, "transferLocationFile longitude:"+longitude+",latitude:"+latitude+",accuracy:"+accuracy);
		}catch(JSONException e)
        {
            LogApi.e("transferLocationFile", "longitude is null");
        }
		String fileGlobalTransId = SciShare.genGlobalTransferId();
		
		SciShare.saveRcsLocFile(body, longitude, latitude, accuracy, file, fileGlobalTransId);
		
		return transferFile(contact, file, messageId, msgId, "rcs.im", SMS_TEXT_LOCATION, 0, location, null,fileGlobalTransId,intent);
	}
	

	/**
	 * A path that does not exist is ignored and the earlier value kept.
	 */
	public static void setDefaultVideoImage(String image_bitmap_path){
		if(SysApi.FileUtils.isFileExist(image_bitmap_path)){
			DEFAULT_VIDEO_IMAGE_PATH = image_bitmap_path;
		}
	}
	/**
	 * Returns {previewPath, durationSeconds}. An exception is only logged, and the values reached
	 * so far are returned, so an unreadable file yields {"", 0}.
	 */
	@SuppressLint("NewApi")
	protected static Object[] getVideoImageAndDuration(Context context,String file)
	{
		LogApi.d(TAG, "getVideoImageAndDuration file:"+file);

		Bitmap previewImage = null;
		int duration = 0;
		String compress_image = "";
		try
		{
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(file);
			LogApi.d(TAG, "getVideoImageAndDuration() setDataSource");
			String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			LogApi.d(TAG, "getVideoImageAndDuration() durationStr:" + durationStr);
			// Milliseconds become whole seconds by integer division, so 1,999 ms gives 1; missing
			// metadata makes parseInt throw, leaving duration 0 and the preview "".
			duration = Integer.parseInt(durationStr) / 1000;
			// Frames are taken only when SDK_INT exceeds Android_2_3_2; otherwise previewImage
			// stays null and the default image path is used.
			if(android.os.Build.VERSION.SDK_INT > Android_2_3_2) {
				// The time is in microseconds, so this takes the sync frame closest to the very
				// start of the clip.
				previewImage = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				LogApi.d(TAG, "getVideoImageAndDuration() getFrameAtTime:" + previewImage);
			}
			if(previewImage == null){
				compress_image = DEFAULT_VIDEO_IMAGE_PATH;
			}else{
				compress_image = SysApi.BitmapUtils.createBitMapCompressFile(context,previewImage, file);
			}

			retriever.release();
			// A null, empty, or same-as-video path is reported as "", so callers never get the
			// video itself as its preview.
			if(compress_image == null || TextUtils.isEmpty(compress_image) || compress_image.equals(file) ) {
				compress_image = "";
			}
		}catch(Exception e){
			LogApi.e(TAG, "getVideoImageAndDuration() SDK_INT:"+ android.os.Build.VERSION.SDK_INT + ", file:" + file+", error:"+e.getMessage());

		}
		LogApi.d(TAG, "getVideoImageAndDuration() previewImage:"+previewImage+",duration:"+duration+",compress_image:"+compress_image);
		return new Object[]{compress_image,duration};
	}

	/**
	 * For a new send without a preview, a compressed copy of the image becomes the preview;
	 * resends reuse the stored one.
	 */
	public long transferImageFile(String contact, String file,long[] messageId,long msgId,String previewImage,Intent intent)
	{
		if(msgId <= 0) {
			if(TextUtils.isEmpty(previewImage)){
				previewImage = SysApi.BitmapUtils.createBitMapCompressFile(mContext,file);
			}
		}

		logger.debug("transferImageFile() previewImage = "+previewImage+",file:"+file+",msgId:"+msgId);
		String fileGlobalTransId = SciShare.genGlobalTransferId();
		return transferFile(contact, file, messageId, msgId, "rcs.image", SMS_TEXT_IMAGE, 0, null, previewImage, fileGlobalTransId,intent);
	}
	 /**
	  * Voice clips carry the caller's duration and no preview.
	  */
	 public long transferPttFile(String contact, String file,long[] messageId, int duration,long msgId,Intent intent)
	 {
	     logger.debug("transferPttFile() duration = "+duration+",file:"+file);
		 String fileGlobalTransId = SciShare.genGlobalTransferId();
		 return transferFile(contact, file, messageId, msgId, "rcs.ptt", SMS_TEXT_PTT, duration, null,null,fileGlobalTransId,intent);
	 }
	 /**
	  * Records a one-to-one share that never went out. It creates the conversation, message and
	  * transfer rows as a new send would, then marks the message failed and the row FAILED without
	  * calling the adapter. Returns the new record id.
	  */
	 public long transferShareFileAsFailed(String contact, String file, int duration, int shareType,String previewImage)
	 {
		 File fileObj = new File(file);
		 String description = "";
		 if(logger.isActivated()){
			 logger.debug("transferShareFileAsFailed file = "+file + " shareType = "+shareType+" description = "+description+" contact = "+contact);
		 }
		 switch (shareType)
		 {
			case 4:
			description = SMS_TEXT_FILE;
			break;
			case 5:
			description = SMS_TEXT_IMAGE;
			break;
			case 6:
			description = SMS_TEXT_PTT;
			break;
			case 7: 
			description = SMS_TEXT_VIDEO; 
			break;
			case 8:
			description = SMS_TEXT_VCARD;
			break;
			default:
			break;
		}
		 description += SMS_TEXT_FILE_PRE + file;
		 
		 MessagingApi.isNeedBroadCastDBChanged = false;
		 long thread_id = MessageTable.getInstance().getOrCreateThreadId(contact);
		 boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(thread_id, false);
		 logger.debug("transferShareFileAsFailed from db thread_id:"+thread_id+" existConv = "+existConv);
		 String convId = null;
		 if(!existConv) {
		 	convId = SciIm.imGenerateGlobalGrpId();
		 	MessageTable.getInstance().addSingleChatConversation(thread_id, convId, contact, null, System.currentTimeMillis(), 0);
		 } else {
		 	convId = MessageTable.getInstance().getChatConversationIdByThreadId(thread_id);
			if(TextUtils.isEmpty(convId)){
				convId = SciIm.imGenerateGlobalGrpId();
				MessageTable.getInstance().updateSingleChatConversationId(thread_id, convId);
			}
		 }
		String contId = SciIm.imGenerateGlobalGrpId();
		// The service type comes from MessageTable.mapMessageTypeToService(shareType), the same
		// mapping used for the transfer row.
		long message_id = MessageTable.getInstance().addOutgoingFileTransferAttachedTextMessage(thread_id,
		 contact, description,MessageTable.mapMessageTypeToService(shareType),contId,null,null,0);
		 long filesize = fileObj.length();

		 String fileContent = null;
		 // Only vCards (shareType 8) get parsed content; an unreadable vCard leaves it null.
		 switch(shareType)
		 {
		 	case 8:
				VCardEntry vCardEntry = MessageUtil.readVCard(file);
				if(vCardEntry != null)
				{
					fileContent = vCardEntry.toString();
				}
		 		break;
		 	default:
		 		break;
		 }

		 
		 // Unlike a real send, no timestamp or global transfer id is stored, and nothing is added
		 // to the resend list.
		 long record_id = MessageTable.getInstance().addFileTransferEntry(thread_id, message_id, contact, null,
			 2, file, previewImage, MessageTable.mapMessageTypeToService(shareType),
			 filesize, fileContent, duration, 0,null, null,
			 null,1,null,0,2, contId,
			 null,null,null,false);
		 
		 MessagingApi.isNeedBroadCastDBChanged = true;
		 MessagingApi.broadcastDbChanged();

		 if(logger.isActivated()){
			 logger.debug("transferShareFileAsFailed record_id = "+record_id + " message_id = "+message_id + " thread_id = "+thread_id);
		 }
		 MessageTable.getInstance().markOutgoingTextMessageStatusAsFailure(message_id);
		 MessageTable.getInstance().updateFileTransferStatus(record_id, MessageConsts.FileStatus.FAILED);
		 return record_id;
		}
	/**
	 * Sends to a group found by name. A positive fileDbId resends that row: its message goes back
	 * to group status 0, status 32 is broadcast, and the stored duration and global transfer id
	 * replace the caller's. Otherwise a new row is made. Returns 0 when the group or stored row is
	 * missing, else transferGroupFileByEntry's result.
	 */
	public long transferGroupFile(String groupName, String file,
	    int filetype, int duration, long fileDbId, long[] messageId, String previewImage,String contribuitonId, String replyToContId)
	{
		LogApi.d(TAG, "transferGroupFile groupName:"+groupName+", file:"+file+", fileDbId:"+fileDbId+",");
		long result = 0;
		String fileGlobalTransId = null;
		ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
		if (null == entry)
		{
			return result;
		}

		if (fileDbId > 0){
			FileTransferEntry fileEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(fileDbId);
			if(fileEntry == null){
				logger.debug("transferGroupFile Error fileDbId = "+fileDbId+" groupName = "+groupName);
				return result;
			}
			LogApi.d(TAG, "transferGroupFile fileEntry.file:"+ fileEntry.getFileName());
			MessageTable.getInstance().markGroupMessageStatus(fileEntry.getMessageID(), 0);

			FileMessage message = getFileMessageByFileEntry(fileEntry);
			broadCastMessageStatusChangeEvent(message, 32);
			duration = fileEntry.getDuration();
			fileGlobalTransId = fileEntry.getGlobalTransId();
			// messageId[0] is filled on both paths: from the stored row here, and by
			// addTransferGroupFileToDb otherwise.
			messageId[0] = fileEntry.getMessageID();
		}else{
			fileGlobalTransId = SciShare.genGlobalTransferId();

			fileDbId = addTransferGroupFileToDb(entry.getThreadId(), file, filetype, duration, messageId, previewImage, fileGlobalTransId,contribuitonId,replyToContId,null);
		}

		// Group sends register with 2 as the last argument, where one-to-one sends pass 1.
		if(mResendManager != null){
			mResendManager.addToResendList(fileGlobalTransId,4, 2);			
		}
		long thread_id = entry.getThreadId();
		// The group is flagged for display in the chat list before the send starts.
		MessageTable.getInstance().updateChatGroupIsDispInChatList(thread_id,1);

		result = transferGroupFileByEntry(entry, fileDbId, file, filetype, duration, fileGlobalTransId, previewImage,contribuitonId,replyToContId);

		return result;
	}

	/**
	 * Sends one file to a list of contacts through the configured server URI, taking the
	 * conversation id from the thread's group entry. Resend and new-row handling match
	 * transferGroupFile, but nothing is added to the resend list. Returns the record id, or 0 when
	 * the group or stored row is missing.
	 */
	public long transferMassFile(long threadId, List<String> contactsList, String file, int filetype, int duration, long fileDbId,long[] messageId, String previewImage,String contributionId, String replyToContId) {
        LogApi.d(TAG, "transferMassFile threadId:"+threadId+", file:"+file+", fileDbId:"+fileDbId+",");
        long result = 0;
        String fileGlobalTransId = null;
        ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);
        if (null == entry)
        {
            return result;
        }
        String conversationId = entry.getConversationId();
        LogApi.d(TAG, "transferMassFile conversationId:"+conversationId);
        // A missing conversation id is replaced for this send only; it is not saved to the group
        // entry.
        if(TextUtils.isEmpty(conversationId)){
            conversationId = SciIm.imGenerateGlobalGrpId();
        }
        // An empty or missing configuration value falls back to a fixed default URI.
        String As_Uri = SciCfg.getDmParam(DM_IM_AS_URI);
        if ((As_Uri == null) || (As_Uri.equals(""))) {
            As_Uri = "sip:msg.psi.cmccims3.com";         
        }
        
        if (fileDbId > 0){

            FileTransferEntry fileEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(fileDbId);
            if(fileEntry == null){
                logger.debug("transferMassFile Error fileDbId = "+fileDbId);
                return result;
            }
            LogApi.d(TAG, "transferMassFile fileEntry.file:"+ fileEntry.getFileName());
            MessageTable.getInstance().markGroupMessageStatus(fileEntry.getMessageID(), 0);

            FileMessage message = getFileMessageByFileEntry(fileEntry);
            broadCastMessageStatusChangeEvent(message, 32);
            duration = fileEntry.getDuration();
            fileGlobalTransId = fileEntry.getGlobalTransId();
            messageId[0] = fileEntry.getMessageID();
        }else{
            fileGlobalTransId = SciShare.genGlobalTransferId();

            fileDbId = addTransferMassFileToDb(threadId, null, file, filetype, duration, messageId, previewImage, fileGlobalTransId,contributionId,replyToContId);
        }
        // The numeric type is mapped for the adapter; 4 (video) gives 6, 5 gives 7, and values
        // with no case give 1.
        int scifileType = getSciShareTypeBySaShareType(filetype); 
        if(getNetAndImsStatus()){
            mMessagingProcesser.transferMassFile(fileDbId, As_Uri, contactsList, file, duration, fileGlobalTransId, previewImage, scifileType,conversationId, contributionId, replyToContId);
        }
        
        
        return fileDbId;
    }
    /**
     * Mass location send. text is the location JSON: it is stored as the message body and written
     * to a location file. A new row is always created, so the fileDbId argument is overwritten,
     * and nothing is added to the resend list.
     */
    public long transferMassLocationFile(long threadId, List<String> contactsList, String text, String file, int filetype, int duration, long fileDbId,long[] messageId, String previewImage,String contributionId, String replyToContId) {
        LogApi.d(TAG, "transferMassFile threadId:"+threadId+", file:"+text+", fileDbId:"+fileDbId+",");
        long result = 0;
        String fileGlobalTransId = null;

        String longitude = null;
        String body = null;
        String latitude = null;
        String accuracy = null;
        
        ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryByThreadId(threadId);
        if (null == entry)
        {
            return result;
        }
        String conversationId = entry.getConversationId();
        LogApi.d(TAG, "transferMassFile conversationId:"+conversationId);
        if(TextUtils.isEmpty(conversationId)){
            conversationId = SciIm.imGenerateGlobalGrpId();
        }
        String As_Uri = SciCfg.getDmParam(DM_IM_AS_URI);
        if ((As_Uri == null) || (As_Uri.equals(""))) {
            As_Uri = "sip:msg.psi.cmccims3.com";         
        }

            fileGlobalTransId = SciShare.genGlobalTransferId();

            // The row is written before the JSON is parsed, so malformed text still leaves a
            // stored message and row.
            fileDbId = addTransferMassFileToDb(threadId, text, file, filetype, duration, messageId, previewImage, fileGlobalTransId,contributionId,replyToContId);
            try
            {
                JSONObject jsonObject = new JSONObject(text);
                longitude = jsonObject.getString("longitude");
                if(TextUtils.isEmpty(longitude)){
                    LogApi.e("transferMassFile", "longitude is null");
                }
                body = jsonObject.optString("body","");
                latitude = jsonObject.optString("latitude","");
                accuracy = jsonObject.optString("accuracy","0");
                LogApi.d(TAG, "transferMassFile longitude:"+longitude+",latitude:"+latitude+",accuracy:"+accuracy);
            }catch(JSONException e)
            {
                LogApi.e("transferMassFile", "longitude is null");
            }

            SciShare.saveRcsLocFile(body, longitude, latitude, accuracy, file, fileGlobalTransId);

            int scifileType = getSciShareTypeBySaShareType(filetype); 
            if(getNetAndImsStatus()){
                mMessagingProcesser.transferMassFile(fileDbId, As_Uri, contactsList, file, duration, fileGlobalTransId, previewImage, scifileType,conversationId, contributionId, replyToContId);
            }
        
        
        return fileDbId;
    }
    
    /**
     * Creates the mass message and its transfer row. filetp picks the service type, tag and
     * message type: 0 image, 1 voice, 2 vCard, 4 video, 5 location, anything else a plain file. A
     * non-null body replaces the tag text; otherwise the tag gets the path appended. Writes the
     * message id to messageId[0] and returns the record id.
     */
    private long addTransferMassFileToDb(long thread_id, String body, String file, int filetp, int duration,long[] messageId, String compress_image, String fileGlobalTransId, String contribuitonId, String replyTocontId) {
        String smsType = null;
        long fileDbId = 0;
        String fileContent = null;
        int msgType = 0;
        String smsContent = null;
        LogApi.d(TAG, "addTransferMassFileToDb thread_id:"+thread_id+",file:"+file+", compress_image:"+compress_image);
        switch (filetp)
        {
        case 0:
            smsType = "rcs.image";
            smsContent = SMS_TEXT_IMAGE;
            msgType = 102;
            break;
        case 1:
            smsType = "rcs.ptt";
            smsContent = SMS_TEXT_PTT;
            msgType = 104;
            break;
        case 2:
            smsType = "rcs.vcard";
            smsContent = SMS_TEXT_VCARD;
            msgType = 106;
            VCardEntry vCardEntry = MessageUtil.readVCard(file);
            logger.debug("addTransferMassFileToDb type is vcard, vCardEntry = " + vCardEntry+",file:"+file);

            if (null != vCardEntry)
            {
                fileContent = vCardEntry.toString();
            }
            else
            {
                logger.error("addTransferMassFileToDb type is vcard, vCardEntry is null ");
            }
            break;
        case 4:
            smsType = "rcs.video";
            smsContent = SMS_TEXT_VIDEO;
            msgType = 110;
            break;
        case 5:
            smsType = "rcs.im";
            smsContent = SMS_TEXT_LOCATION;
            msgType = 4;
            break;
        default:
            smsType = "rcs.file";
            smsContent = SMS_TEXT_FILE;
            msgType = 100;
            break;
        }
        MessagingApi.isNeedBroadCastDBChanged = false;
        if (body != null){
            smsContent = body;
        }else{
            smsContent += SMS_TEXT_FILE_PRE + file;
        }
        long message_id = MessageTable.getInstance().addAttachMassMessage(thread_id, msgType,
                                                                                    smsContent, contribuitonId, replyTocontId, null);

        messageId[0] = message_id;
        File fileObj = new File(file);
        // new File never yields null, so the stored size is File.length(), which is 0 for a
        // missing file.
        long fileLength = 1;
        if (null != fileObj)
        {
            fileLength = fileObj.length();
        }

        // Mass rows have an empty peer, and 3 in the position where one-to-one rows pass 1 and
        // group rows pass 2.
        fileDbId = MessageTable.getInstance().addFileTransferEntry(thread_id, message_id, "", null, 
                2, file, compress_image, smsType, fileLength, fileContent, duration, 
                0,null, SysApi.TimeUtils.getGreenWichTime(System.currentTimeMillis()),fileGlobalTransId,3,
                null, 0, 0, contribuitonId, replyTocontId,null,null,false);

        MessagingApi.isNeedBroadCastDBChanged = true;
        MessagingApi.broadcastDbChanged();

        return fileDbId;

    }

    /**
     * Prepares a stored group transfer for resending without sending it: the message goes back to
     * group status 0 and the global transfer id rejoins the resend list. Returns fileDbId and
     * fills messageId[0], or returns 0 for a non-positive id or missing row.
     */
    public long resetTransferGroupFileToDb(String groupName, long fileDbId, long[] messageId){
        LogApi.d(TAG, "resetTransferGroupFileToDb groupName:"+groupName+",fileDbId:"+fileDbId);
        long result = 0;
        
        if (fileDbId > 0)
        {
            FileTransferEntry fileEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(fileDbId);
            if(fileEntry == null){
                logger.debug("transferGroupFile Error fileDbId = "+fileDbId+" groupName = "+groupName);
                return result;
            }
            long msgId = fileEntry.getMessageID();
            MessageTable.getInstance().markGroupMessageStatus(msgId, 0);
            if (mResendManager != null)
            {
                mResendManager.addToResendList(fileEntry.getGlobalTransId(), 4, 2);
            }
            messageId[0] = msgId;
            result = fileDbId;
        }else{
            return result;
        }
        return result;
    }
	/**
	 * Stores a new outgoing group file for the named group without sending it, adding its fresh
	 * global transfer id to the resend list first. Returns 0 for an unknown group, else the new
	 * record id.
	 */
	public long addTransferGroupFileToDb(String groupName, String file,
	    int filetp, int duration, long[] messageId, String compress_image,String contribuitonId,String replyTocontId,String replyTo)
	{
		long result = 0;
		ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
		if (null == entry)
		{
			return result;
		}
		String fileGlobalTransId = SciShare.genGlobalTransferId();
		if (mResendManager != null)
		{
			mResendManager.addToResendList(fileGlobalTransId, 4, 2);
		}
		result = addTransferGroupFileToDb(entry.getThreadId(), file, filetp, duration, messageId, compress_image, fileGlobalTransId,contribuitonId,replyTocontId,replyTo);

		return result;
	}

	/**
	 * filetp maps as in addTransferMassFileToDb except that there is no location case, so 5
	 * becomes a plain file. The group message body is only the tag, with no path appended.
	 */
	private long addTransferGroupFileToDb(long thread_id, String file,
	    int filetp, int duration, long[] messageId, String compress_image, String fileGlobalTransId, String contributionId, String replyToContId,String replyTo)
	{
		String smsType = null;
		long fileDbId = 0;
		String fileContent = null;
		int msgType = 0;
		String smsContent = null;
		LogApi.d(TAG, "addTransferGroupFileToDb thread_id:"+thread_id+",file:"+file+", compress_image:"+compress_image);
		switch (filetp)
		{
			case 0:
				smsType = "rcs.image";
				smsContent = SMS_TEXT_IMAGE;
				msgType = 102;
				break;
			case 1:
				smsType = "rcs.ptt";
				smsContent = SMS_TEXT_PTT;
				msgType = 104;
				break;
			case 2:
				smsType = "rcs.vcard";
				smsContent = SMS_TEXT_VCARD;
				msgType = 106;
				VCardEntry vCardEntry = MessageUtil.readVCard(file);
				logger.debug("addTransferGroupFileToDb type is vcard, vCardEntry = " + vCardEntry+",file:"+file);

				if (null != vCardEntry)
				{
					fileContent = vCardEntry.toString();
				}
				else
				{
					logger.error("addTransferGroupFileToDb type is vcard, vCardEntry is null ");
				}
				break;
			case 4:
				smsType = "rcs.video";
				smsContent = SMS_TEXT_VIDEO;
				msgType = 110;
				break;
			default:
				smsType = "rcs.file";
				smsContent = SMS_TEXT_FILE;
				msgType = 100;
				break;
		}
		MessagingApi.isNeedBroadCastDBChanged = false;
		// Returns the new message id, which is written to messageId[0] and linked to the transfer
		// row below.
		long message_id = MessageTable.getInstance().addOutgoingAttachGroupMessage(thread_id, msgType,
			smsContent);
		messageId[0] = message_id;

		File fileObj = new File(file);
		long fileLength = 1;
		if (null != fileObj)
		{
			fileLength = fileObj.length();
		}
		
		fileDbId = MessageTable.getInstance().addFileTransferEntry(thread_id, message_id, "", null, 
		        2, file, compress_image, smsType, fileLength, fileContent, duration, 
		        0,null, SysApi.TimeUtils.getGreenWichTime(System.currentTimeMillis()),fileGlobalTransId,2,
		        null, 0, 0, contributionId, replyToContId,replyTo,null,false);

		MessagingApi.isNeedBroadCastDBChanged = true;
		MessagingApi.broadcastDbChanged();

		return fileDbId;

	}

	/**
	 * Stores a group file that failed before sending. It gets a fresh contribution id and is not
	 * added to the resend list; its message is then set to group status 4 and the row to FAILED.
	 * Returns 0 for an unknown group or a non-positive record id.
	 */
	public long addTransferGroupFileToDbAsFail(String groupName, String file, int filetp, int duration, long[] messageId, String compress_image)
	{
		long result = 0;
		ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
		if (null == entry)
		{
			return result;
		}
		String fileGlobalTransId = SciShare.genGlobalTransferId();
		String contributionId = SciIm.imGenerateGlobalGrpId();
		
		result = addTransferGroupFileToDb(entry.getThreadId(), file, filetp, duration, messageId, compress_image, fileGlobalTransId,contributionId,null,null);
		
        if (0 >= result)
        {
            result = 0;
            return result;
        }
		
		MessageTable.getInstance().markGroupMessageStatus(messageId[0], 4);
		MessageTable.getInstance().updateFileTransferStatus(result, MessageConsts.FileStatus.FAILED);
		
		return result;
		
	}

	/**
	 * Marks a sending group message failed and, when bCancleSession is true, cancels by record id
	 * with filetype passed to the adapter unchanged.
	 */
	public void exitGroupFileTransfer(String groupName, long recordId, int filetype, long msgId, boolean bCancleSession)
	{
		MessageTable.getInstance().markSendingGroupMessageStatusAsFailed(msgId);
		if(bCancleSession){
			cancelFileTransferSession(recordId, filetype);
		}
	}

	/**
	 * Performs the group send. With no chat URI, every sending message in the thread is marked
	 * failed and 0 is returned. Otherwise member URIs are gathered, the row is set to READY, the
	 * adapter is called when connected, and fileDbId is returned.
	 */
	private long transferGroupFileByEntry(ChatGroupEntry entry, long fileDbId, String file,
	    int filetype, int duration, String fileGlobalTransId, String previewImage, String contributionId, String replyToContId)
	{
		long result = 0;
		long thread_id = entry.getThreadId();
		String globalId = entry.getGlobalGroupId();
		String chatUri = entry.getChatUri();
		String serverSubject = null;
		// The local subject is used until a server subject is stored for the thread; after that,
		// the server subject is used.
		if (MessageTable.getInstance().getServerSubjectByThreadId(thread_id) == null)
		{
			    serverSubject = entry.getSubject();
            } else {
			    serverSubject = entry.getServerSubject();
		}
		String convId = entry.getConversationId();
		
		String[] membersArray = null;

		LogApi.d(TAG, "transferGroupFileByEntry recordId:"+fileDbId+",serverSubject:"+serverSubject+",file:"+file+", duration:"+duration+",preview:"+previewImage);
		if (null == chatUri || "".equals(chatUri))
		{
			MessageTable.getInstance().markAllSendingGroupMessageStatusAsFailed(thread_id);
			logger.debug("transferGroupFile thread_id:" + thread_id + " no chatUri:" + chatUri);
            return result;
        }
        else {
			List<ChatMemberEntry> list = MessageTable.getInstance().getGroupMemberListByThreadId(thread_id,0);
            // With no members, the array stays null and is passed on as null.
            if (list.size() > 0)
            {
                membersArray = new String[list.size()];
                int i = 0;
				for (ChatMemberEntry member : list)
				{
					membersArray[i++] = member.getRcsUri();
                }
            }
            // The numeric type is mapped again for the adapter; 1 (voice) gives 2.
            int scifileType = getSciShareTypeBySaShareType(filetype);

			MessageTable.getInstance().updateFileTransferStatus(fileDbId, MessageConsts.FileStatus.READY);
			if(getNetAndImsStatus()){
				mMessagingProcesser.transferGroupFile(fileDbId, globalId, chatUri, serverSubject, membersArray, file, duration, fileGlobalTransId, previewImage, scifileType,convId,contributionId, replyToContId);
			}
		}

		return fileDbId;
	}

	/**
	 * Maps a stored service string to the numeric type used for paths, accept, reject and cancel:
	 * image 0, voice 1, vCard 2, video 4, location 5, and 3 for "rcs.file", null or any other
	 * string.
	 */
	private int getSciFileTypeByFileServiceCenterType(String serverType)
	{
		int type = 3;
		if ("rcs.image".equals(serverType))
		{
			type = 0;
		}
		else if ("rcs.file".equals(serverType))
		{
			type = 3;
		}
		else if ("rcs.ptt".equals(serverType))
		{
			type = 1;
		}
		else if ("rcs.video".equals(serverType))
		{
			type = 4;
		}
		else if ("rcs.vcard".equals(serverType))
		{
			type = 2;
		}
		else if ("rcs.im".equals(serverType))
		{	
			type = 5;
		}		
		return type;

	}

	/**
	 * Maps that numeric type to the adapter's share type: 0 stays 0, 1 gives 2, 4 gives 6, 5 gives
	 * 7, and every other value, including 2 and 3, gives 1.
	 */
	public int getSciShareTypeBySaShareType(int shareType)
	{
		int scifileType = 1;
	
		 switch (shareType)
		{
			case 0:
				scifileType = 0;
				break;
			case 1:
				scifileType = 2;
				break;
			case 4: 
				scifileType = 6; 
				break;
			case 5: 
				scifileType = 7; 
				break;
			default:
				break;
		}

		return scifileType;

	}

	/**
	 * Same share types keyed by service string, so "rcs.video" gives 6 either here or through the
	 * two numeric mappings; unknown strings give 1.
	 */
	public int getSciShareTypeBySaShareTypeString(String filetype)
	{
		int scifileType = 1;
		if ("rcs.video".equals(filetype))
		{
			scifileType = 6;
		}
		else if ("rcs.image".equals(filetype))
		{
			scifileType = 0;
		}
		else if ("rcs.ptt".equals(filetype))
		{
			scifileType = 2;
		}
		else if ("rcs.vcard".equals(filetype))
		{
			scifileType = 1;
		}
		else if ("rcs.file".equals(filetype))
		{
			scifileType = 1;
		}
		else if ("rcs.im".equals(filetype))
		{
			scifileType = 7;
		}

		return scifileType;
	}

	/**
	 * Builds the local path for a received file. A name already inside the stored location is
	 * returned as it is. Otherwise path characters become "-", so "../a:b.jpg" turns into
	 * "..-a-b.jpg", while an empty, "." or ".." name becomes "-"; the result goes into the folder
	 * for its type and the parent folder is created.
	 */
	private String getAcceptFilePath(String acceptName, int filetype)
	{
		String file_uri;
		String filename = acceptName;

		String newName;
		// Both the prefix test and the canonical test must pass, so a name that starts with the
		// base but leaves it through ".." is rebuilt from its characters instead of used as given.
		if (filename != null && filename.startsWith(DEFAULT_FILE_STORED_LOCATION) && isInsideStoredLocation(filename)){
			return filename;
		} else {
			if (filename == null || "".equals(filename))
			{
				filename = "-";
			}
			else
			{
				String[] invalidChar = new String[] { "?", ":", "*", "|", "<", ">", "/", "\\" };
				for (int j = 0; j < invalidChar.length; ++j)
				{
					filename = filename.replace(invalidChar[j], "-");
				}
				if (".".equals(filename) || "..".equals(filename))
				{
					filename = "-";
				}
			}

			switch (filetype)
			{
				case 0:
					file_uri = RECEIVE_IMAGE_STORE_PATH + filename;
					break;
				case 1:
					file_uri = RECEIVE_PTT_STORE_PATH + filename;
					break;
				case 2:
					file_uri = RECEIVE_VCARD_STORE_PATH + filename;
					break;
				case 4:
					file_uri = RECEIVE_VIDEO_STORE_PATH + filename;
					break;
				default:
					file_uri = RECEIVE_FILE_STORE_PATH + filename;
					break;
			}
			LogApi.d(TAG, "getAcceptFilePath() file_uri = " + file_uri);
			
			// The final path is whatever SysApi.FileUtils.existThenRenameFile returns for
			// file_uri, and it can differ from file_uri.
			newName = SysApi.FileUtils.existThenRenameFile(file_uri);
			File file = new File(newName);
			if (!file.exists())
			{
				if (!file.getParentFile().mkdirs())
				{
					LogApi.i(TAG, "getAcceptFilePath() mkdirs.");
				}
			}

		}	
		return newName;
	}

	/**
	 * Compares canonical paths, so ".." parts and symbolic links are resolved before the test. A
	 * target counts as inside when it equals the base or starts with base plus a separator, so a
	 * sibling like base + "2" does not match. Any IOException counts as outside.
	 */
	private static boolean isInsideStoredLocation(String path)
	{
		try
		{
			String base = new File(DEFAULT_FILE_STORED_LOCATION).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * User-driven accept by message id. Passing false means an entry with a preview is fetched
	 * through downloadFile instead of the adapter's accept.
	 */
	public void acceptFileTransfer(long msgId,boolean isGroup) {
		FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByMsgId(msgId,isGroup);
		acceptFileTransferSession(fileTransferEntry,false);
	}
	
    /**
     * User-driven reject by message id; a missing entry is only logged by
     * rejectFileTransferSession.
     */
    public void rejectFileTransfer(long msgId,boolean isGroup) {
        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByMsgId(msgId,isGroup);
        rejectFileTransferSession(fileTransferEntry,false);
    }    
	/**
	 * Accept by record id, treated as auto-accept, so non-HTTP entries go through the adapter's
	 * accept.
	 */
	public void acceptFileTransferSession(long recordId)
	{
		FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
		acceptFileTransferSession(fileTransferEntry,true);
	}

	/**
	 * Accepts an offer that has a transfer id. Offline, the row is marked failed and broadcast.
	 * Otherwise the local name is chosen and stored, the row becomes ACCEPTED, and non-location
	 * messages get a status 32 broadcast. The file is then fetched over HTTP (type 1, within
	 * validity), through the adapter's accept (auto-accept or no preview), or by downloadFile.
	 */
	public void acceptFileTransferSession(FileTransferEntry fileTransferEntry,boolean isAutoAccept)
	{
		if(fileTransferEntry == null) {
			if (logger.isActivated()){
				logger.debug("acceptFileTransferSession() fileTransferEntry is null ");
			}
			return;
		}

		if (logger.isActivated()){
			logger.debug("acceptFileTransferSession() Get transfer Id from database: recordId = "+fileTransferEntry.getRecordId()+" transferId = "+fileTransferEntry.getTransferId()+" acceptName = "+fileTransferEntry.getFileName()+",msgId:"+fileTransferEntry.getMessageID());
		}
		// Entries whose transfer id is -1 are left untouched.
		if (fileTransferEntry.getTransferId() != -1)
		{
			if(!getNetAndImsStatus()){
				markFileAsFailedAndBroadCast(fileTransferEntry.getRecordId());
				return;
			}
			
			int scifiletype = getSciFileTypeByFileServiceCenterType(fileTransferEntry.getFiletype());
			String newName = fileTransferEntry.getFileName();
			// A name already inside the stored location is kept, and any other non-null name is
			// rebuilt by getAcceptFilePath; a null name stays null, so the method returns below.
			if(newName != null && !(newName.contains(DEFAULT_FILE_STORED_LOCATION) && isInsideStoredLocation(newName))){
				newName = getAcceptFilePath(fileTransferEntry.getFileName(), scifiletype);
			}
			LogApi.d(TAG, "acceptFileTransferSession() newName = "+newName);

			if(TextUtils.isEmpty(newName)){
				LogApi.e(TAG, "acceptFileTransferSession() newName is empty");
				return;
			}

			File file = new File(newName);
			if (!file.exists())
			{
				if (!file.getParentFile().mkdirs())
				{
					LogApi.i(TAG, "acceptFileTransferSession() mkdirs.");
				}
			}

			boolean updateResult = MessageTable.getInstance().updateFileTransferFullFileName(fileTransferEntry.getRecordId(), newName);
			MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), MessageConsts.FileStatus.ACCEPTED);

			// Location messages (type 5) and entries without a message row skip this broadcast.
			if(fileTransferEntry.getMessageID() > 0&& scifiletype!=5)
			{
		
				FileMessage message = getFileMessageByFileEntry(fileTransferEntry);
				broadCastMessageStatusChangeEvent(message, 32);
			}

			// An entry with no compressed preview path counts as no-icon mode.
			boolean noIconMode = TextUtils.isEmpty(fileTransferEntry.getCompressPath());
			if (logger.isActivated())
			{
				logger.debug("acceptFileTransferSession() Update full file name: _id="
					+ fileTransferEntry.getRecordId() + ", isMainVersion" + SciCfg.getSdkVersion()+ ", transferId="
					+ fileTransferEntry.getTransferId() + ", fullFileName=" + newName + ", result="
					+ updateResult + ", isAutoAccept = " + isAutoAccept +", noIconMode:" + noIconMode + ", transferType:"+fileTransferEntry.getTransferType());
			}
			if(0 == scifiletype)
			{
				 SciLog.logQoePrint("ImageShare_downloadstart");
			}

			if(fileTransferEntry.getTransferType() == 1){
				final FileTransferEntry entry = fileTransferEntry;
				
				// Validity is in seconds and is compared with the clock in milliseconds, so a
				// validity of 2,000 allows the download until 2,000,000 ms. After that the row and
				// message become FAILED and a failure broadcast is sent instead.
				long validity = entry.getFileValidity()*1000L;
				long sysTime = System.currentTimeMillis();
				logger.debug("acceptFileTransferSession() validity = "+validity+" sysTime = "+sysTime);
				if(sysTime <= validity){
					downloadFile(entry,scifiletype,newName);
				}else{
					logger.debug("acceptFileTransferSession() exceed validity, broadcast failed");
					MessageTable.getInstance().updateFileTransferStatus(entry.getRecordId(), MessageConsts.FileStatus.FAILED);
					entry.setStatus(MessageConsts.FileStatus.FAILED);
					updateMessageStatus(entry, MessageConsts.FileStatus.FAILED);
					broadCastMessageStatusAsFail(entry);
				}
			}else{
				if (isAutoAccept || noIconMode)
				{
					if(getNetAndImsStatus()){
						mMessagingProcesser.acceptFileTransfer(fileTransferEntry.getRecordId(), fileTransferEntry.getTransferId(), newName, scifiletype);
					}
				}
				else
				{
					downloadFile(fileTransferEntry,scifiletype,newName);
				}
			}
		}
	}
	
	/**
	 * Same steps as acceptFileTransferSession but returns the chosen local path, or null when
	 * nothing was started. The path is returned even when the adapter call below is skipped.
	 */
	public String acceptFileTransferSessionExt(FileTransferEntry fileTransferEntry, boolean isAutoAccept) {
        if(fileTransferEntry == null) {
            if (logger.isActivated()){
                logger.debug("acceptFileTransferSession() fileTransferEntry is null ");
            }
            return null;
        }

        if (logger.isActivated()){
            logger.debug("acceptFileTransferSession() Get transfer Id from database: recordId = "+fileTransferEntry.getRecordId()+" transferId = "+fileTransferEntry.getTransferId()+" acceptName = "+fileTransferEntry.getFileName()+",msgId:"+fileTransferEntry.getMessageID());
        }
        if (fileTransferEntry.getTransferId() != -1)
        {
            if(!getNetAndImsStatus()){
                markFileAsFailedAndBroadCast(fileTransferEntry.getRecordId());
                return null;
            }
            
            int scifiletype = getSciFileTypeByFileServiceCenterType(fileTransferEntry.getFiletype());
            String newName = fileTransferEntry.getFileName();
            if(newName != null && !(newName.contains(DEFAULT_FILE_STORED_LOCATION) && isInsideStoredLocation(newName))){
                newName = getAcceptFilePath(fileTransferEntry.getFileName(), scifiletype);
            }
            LogApi.d(TAG, "acceptFileTransferSession() newName = "+newName);

            if(TextUtils.isEmpty(newName)){
                LogApi.e(TAG, "acceptFileTransferSession() newName is empty");
                return null;
            }

            File file = new File(newName);
            if (!file.exists())
            {
                if (!file.getParentFile().mkdirs())
                {
                    LogApi.i(TAG, "acceptFileTransferSession() mkdirs.");
                }
            }

            boolean updateResult = MessageTable.getInstance().updateFileTransferFullFileName(fileTransferEntry.getRecordId(), newName);
            MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), MessageConsts.FileStatus.ACCEPTED);

            if(fileTransferEntry.getMessageID() > 0&& scifiletype!=5)
            {
        
                FileMessage message = getFileMessageByFileEntry(fileTransferEntry);
                broadCastMessageStatusChangeEvent(message, 32);
            }

            boolean noIconMode = TextUtils.isEmpty(fileTransferEntry.getCompressPath());
            if (logger.isActivated())
            {
                logger.debug("acceptFileTransferSession() Update full file name: _id="
                    + fileTransferEntry.getRecordId() + ", isMainVersion" + SciCfg.getSdkVersion()+ ", transferId="
                    + fileTransferEntry.getTransferId() + ", fullFileName=" + newName + ", result="
                    + updateResult + ", isAutoAccept = " + isAutoAccept +", noIconMode:" + noIconMode + ", transferType:"+fileTransferEntry.getTransferType());
            }
            if(0 == scifiletype)
            {
                 SciLog.logQoePrint("ImageShare_downloadstart");
            }

            // HTTP transfers here skip the validity check that acceptFileTransferSession applies.
            if(fileTransferEntry.getTransferType() == 1){
               downloadFile(fileTransferEntry,scifiletype,newName);     
               return newName;           
            }else{
                if (isAutoAccept || noIconMode)
                {
                    if(getNetAndImsStatus()){
                        mMessagingProcesser.acceptFileTransfer(fileTransferEntry.getRecordId(), fileTransferEntry.getTransferId(), newName, scifiletype);
                    }
                }
                else
                {
                    downloadFile(fileTransferEntry,scifiletype,newName);                    
                }
                return newName;
            }
        }
        return null;
    }

	/**
	 * Marks the row REJECTED and broadcasts status 64 before contacting the adapter, so the
	 * broadcast happens even offline. HTTP transfers (type 1) need no adapter call. isAutoAccept
	 * is not read.
	 */
	public void rejectFileTransferSession(FileTransferEntry fileTransferEntry, boolean isAutoAccept)
	{
		if(fileTransferEntry == null) {
			if (logger.isActivated()){
				logger.debug("rejectFileTransferSession() fileTransferEntry is null ");
			}
			return;
		}
		
		if(fileTransferEntry.getTransferId() == -1){
			logger.debug("rejectFileTransferSession() getTransferId() is null ");
			return;
		}
		
		int scifiletype = getSciFileTypeByFileServiceCenterType(fileTransferEntry.getFiletype());
		if (logger.isActivated())
		{
			logger.debug("rejectFileTransferSession() Get transfer Id from database: recordId = " + fileTransferEntry.getRecordId()
				+ ", result:transferId = " + fileTransferEntry.getTransferId() + " scifileType = " + scifiletype +",msgId:"+fileTransferEntry.getMessageID());
		}
		
		MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), MessageConsts.FileStatus.REJECTED);
		if(fileTransferEntry.getMessageID() > 0)
		{
			FileMessage message = getFileMessageByFileEntry(fileTransferEntry);			
			broadCastMessageStatusChangeEvent(message, 64);
		}
		if(fileTransferEntry.getTransferType() != 1){
			if(getNetAndImsStatus()){
				mMessagingProcesser.rejectFileTransfer(fileTransferEntry.getRecordId(), fileTransferEntry.getTransferId(), scifiletype);
			}
		}else{
			logger.debug("rejectFileTransferSession() reject file transfer via http, do nothing.");
		}
	}

	/**
	 * Asks the adapter to fetch the file into newName. Group entries (chat type 2) use the group's
	 * global id and chat URI; others use the peer URI and the thread's conversation id. fileType
	 * is numeric and is mapped to a share type; 2 (vCard) gives 1.
	 */
	private void downloadFile(FileTransferEntry fileTransferEntry,int fileType,String newName) {
		String groupID = null;
		String conversationId = null;
		
		long scifiletype =getSciShareTypeBySaShareType(fileType); 
		String peerUri;
		if(fileTransferEntry.getChatType() == 2) {
			ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByThreadId(fileTransferEntry.getThreadId());
			groupID = chatGroupEntry.getGlobalGroupId();
			peerUri = chatGroupEntry.getChatUri();
		}else {
			peerUri = fileTransferEntry.getPeerUri();
			conversationId = MessageTable.getInstance().getChatConversationIdByThreadId(fileTransferEntry.getThreadId());
		}
		 String contId = fileTransferEntry.getContributionId();
         String fileHash = fileTransferEntry.getFilehash();
         logger.debug("downloadFile() fileHash = "+fileHash);
		if(getNetAndImsStatus()){
			mMessagingProcesser.downloadFile(peerUri,fileTransferEntry.getRecordId(),groupID,newName,
					fileTransferEntry.getGlobalTransId(),fileTransferEntry.getFilesize(),
					fileTransferEntry.getDuration(), scifiletype,fileTransferEntry.getTransferType(),conversationId,contId,fileHash);
		}
	}
	
	/**
	 * Reject by record id. Non-HTTP transfers go to the adapter with filetype unchanged and no
	 * local status change. HTTP transfers (type 1) are only marked REJECTED locally, with a status
	 * 64 broadcast.
	 */
	public void rejectFileTransferSession(long recordId, int filetype)
	{
		long transferId = MessageTable.getInstance().queryFileTransferId(recordId);
		if (logger.isActivated())
		{
			logger.debug("rejectFileTransferSession recordId = " + recordId + ", result:transferId = " + transferId);
		}
		if (transferId == -1)
		{
			return;
		}
		
		FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
		
		if(fileTransferEntry.getTransferType() != 1){
			if(getNetAndImsStatus()){
				mMessagingProcesser.rejectFileTransfer(recordId, transferId, filetype);
			}
		}else{
			MessageTable.getInstance().updateFileTransferStatus(recordId, MessageConsts.FileStatus.REJECTED);
			if(fileTransferEntry.getMessageID() > 0)
			{
				FileMessage message = getFileMessageByFileEntry(fileTransferEntry);				
				broadCastMessageStatusChangeEvent(message, 64);
			}
			logger.debug("rejectFileTransferSession: for File transfer via HTTP, don't need to reject request. recondId:" + recordId + ", transferId = " + transferId);
		}
	}

	/**
	 * Cancels through the adapter only; the row's status is not changed here.
	 */
	public void cancelFileTransferSession(long recordId, int filetype)
	{
	    long transferId = MessageTable.getInstance().queryFileTransferId(recordId);
        if (logger.isActivated()){
        	logger.debug("cancelFileTransferSession() Get transfer Id from database: recordId = " + recordId + ", result:transferId = " + transferId);
        }
        
       	if (transferId != -1)
    	{
    	    if(getNetAndImsStatus()){
    	         mMessagingProcesser.cancelFileTransfer(recordId, transferId, filetype);
    	    }
    	}
	}

	/**
	 * Cancel by message id. Unlike the record-id version, it marks the row CANCELED and broadcasts
	 * status 64 before asking the adapter, with the type taken from the stored service string.
	 */
	public void cancelFileTransferSession(long msgId,boolean isGroup)
	{
		FileTransferEntry fileTransferEntry= MessageTable.getInstance().getFileTransferEntryByMsgId(msgId,isGroup);
        
        if(fileTransferEntry == null){
        	logger.error("cancelFileTransferSession fileTransferEntry is null");
			return;
		}
		 if (logger.isActivated())
	        {
				logger.debug("cancelFileTransferSession() msgId:"+msgId + ", isGroup = " + isGroup +",transferId:"+fileTransferEntry.getTransferId());
	        }
	        
	    	if (fileTransferEntry.getTransferId() != -1)
	    	{
	    	     MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), MessageConsts.FileStatus.CANCELED);
	    	     
				if(fileTransferEntry.getMessageID() > 0)
				{
					FileMessage message = getFileMessageByFileEntry(fileTransferEntry);	
					broadCastMessageStatusChangeEvent(message, 64);
	    
				}
	    	    if(getNetAndImsStatus()){
	    	        mMessagingProcesser.cancelFileTransfer(fileTransferEntry.getRecordId(), fileTransferEntry.getTransferId(), 
	    	                                                getSciFileTypeByFileServiceCenterType(fileTransferEntry.getFiletype()));
	    	    }
	    	}
	}

	/*
	 * file event call back start
	 */
	@Override
	public void onReceivePttFileTransfer(long transferId,
	                                     String senderUri,
	                                     String displayname,
	                                     String filename,
	                                     int filesize,
	                                     long dwPttTimeLen,
	                                     String pcGlobalMsgId,
	                                     String pcGlobalMsgTime,
	                                     String globalTransId,
	                                     String fileDownloadUrl,
	                                     long   fileValidity,
	                                     int    transferType,
	                                     String contributionId,
	                                     String replyToContId,
	                                     boolean bNeedDisp,
										 int serviceKind)
	{
		// Incoming one-to-one voice clip. After checkFileState it is stored and always passed to
		// acceptFileTransferSession. A message row is made on arrival only when
		// bIsaddAfterCompleted is false, and the arrival broadcast fires in that same case.
		logger.debug("onReceivePttFileTransfer  globalTransId= "+ globalTransId + " filename = " + filename +" pcGlobalMsgId = "+pcGlobalMsgId);
		FileTransferEntry fileEntry = null;
		long recordId;
		// An earlier row with the same global transfer id lets checkFileState spot a repeat, and
		// lets addIncomingFileToDB replace that row.
		if(!TextUtils.isEmpty(globalTransId)){
			fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
		}

		boolean isOK = checkFileState(fileEntry, transferId, filesize, globalTransId,null);
		if(!isOK){
			return;
		}

		String contact = MessageUtil.getUriUserPart(senderUri);
        ChatManager.setContactUri(contact, senderUri);
		String filetype = "rcs.ptt";
		logger.debug("onReceivePttFileTransfer() bIsaddAfterCompleted:"+bIsaddAfterCompleted);
		recordId = addIncomingFileToDB(transferId,filename,filesize,
				pcGlobalMsgId,pcGlobalMsgTime,globalTransId,null,
				fileEntry,contact,displayname,filetype,
				SMS_TEXT_PTT,(int)dwPttTimeLen,
				!bIsaddAfterCompleted,fileDownloadUrl, fileValidity, transferType,contributionId, replyToContId, null,bNeedDisp,serviceKind);

		// The new row is set READY before acceptance, which then sets it to ACCEPTED.
		MessageTable.getInstance().updateFileTransferStatus(recordId, MessageConsts.FileStatus.READY);

		// An exception from accepting is printed and swallowed, so the broadcast below still runs.
		try {
			acceptFileTransferSession(MessageTable.getInstance().getFileTransferEntryByRecordId(recordId),true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		broadCastMessageIncomingEvent(recordId, false,false);

	}
	
	/**
	 * True only when the text from the last dot matches ".vcf" ignoring case, so "card.VCF"
	 * passes; names with no dot, null names and empty names give false.
	 */
	static boolean checkIsVcard(String fullFilename) {
		if (TextUtils.isEmpty(fullFilename))
		{
			return false;
		}
		String suffix = null;
		int index = fullFilename.lastIndexOf(".");

		if (index != -1)
		{
			suffix = fullFilename.substring(index);
		}

		return VCARD_SUFFIX_NAME.equalsIgnoreCase(suffix);
	}

	/**
	 * Read by both the one-to-one and group receive paths before they test the file name.
	 */
	public boolean isVcardNotToAnaylyze()
	{
		return bIsVcardNotToAnalysis;
	}
	@Override
	public void onReceiveVcardTransfer(long transferId,
	                                   String senderUri,
	                                   String displayname,
	                                   String filename,
	                                   int filesize,
	                                   String pcGlobalMsgId,
	                                   String pcGlobalMsgTime,
	                                   String globalTransId,
	                                   String previewImage,
	                                   String fileDownloadUrl,
	                                   long   fileValidity,
	                                   int    transferType,
	                                   String contributionId,
	                                   String replyToContId,
	                                   boolean bNeedDisp,
	                                   int serviceKind)
	{
		// Incoming one-to-one vCard. A message row is made on arrival when there is a preview or
		// bIsaddAfterCompleted is false. Without a preview the vCard is accepted at once; with one
		// it is not accepted here.
		logger.debug("onReceiveVcardTransfer  globalTransId= " + globalTransId + " filename = " + filename + " pcGlobalMsgId = " + pcGlobalMsgId + " serviceKind = " + serviceKind);
		FileTransferEntry fileEntry = null;
		if(!TextUtils.isEmpty(globalTransId)){
			fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
		}
		
		boolean isOK = checkFileState(fileEntry,transferId, filesize, globalTransId,previewImage);
		if(!isOK){
			return;
		}

		String contact = MessageUtil.getUriUserPart(senderUri);
        ChatManager.setContactUri(contact, senderUri);
		String filetype = "rcs.vcard";
		boolean isIconMode = true;
		if (TextUtils.isEmpty(previewImage))
		{
			previewImage = "";
			isIconMode = false;
		}
		
		boolean isNeedAddToSMS = true;
		// With bIsaddAfterCompleted true and no preview this gives false, so the row is deferred
		// until completion.
		if(!bIsaddAfterCompleted 
		                       || isIconMode){
		    isNeedAddToSMS = true;
		}else{
		    isNeedAddToSMS = false;
		}
		
		long recordId = addIncomingFileToDB(transferId,filename,filesize,
				pcGlobalMsgId,pcGlobalMsgTime,globalTransId,previewImage,
				fileEntry,contact,displayname,filetype,
				SMS_TEXT_VCARD, 0,
				isNeedAddToSMS,fileDownloadUrl, fileValidity, transferType,contributionId, replyToContId, null,bNeedDisp,serviceKind);

		logger.debug("onReceiveVcardTransfer recordId = "+recordId + " transferId = "+transferId+",bIsaddAfterCompleted = " + bIsaddAfterCompleted+",isNeedAddToSMS:"+isNeedAddToSMS);
		if( !isIconMode)
		{
			try {
				acceptFileTransferSession(MessageTable.getInstance().getFileTransferEntryByRecordId(recordId),true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		// With a preview this announces now; without one, it announces now only when
		// bIsaddAfterCompleted is false.
		broadCastMessageIncomingEvent(recordId, false,isIconMode);
	}
	
	@Override
	public void onReceiveLocationTransfer(long transferId, String senderUri,
						   String displayname, String filename,
						   int filesize, String pcGlobalMsgId,
						   String pcGlobalMsgTime, String globalTransId,
						   String previewImage, String fileDownloadUrl,
						   long	fileValidity,
						   int	 transferType,
						   String contributionId,
						   String replyToContId,
						   boolean bNeedDisp,
						   int serviceKind){
	
		// Incoming one-to-one location, handled like a vCard but stored as "rcs.im" with the
		// location tag.
		logger.debug("onReceiveLocationTransfer  globalTransId= " + globalTransId + " filename = " + filename + " pcGlobalMsgId = " + pcGlobalMsgId);
		FileTransferEntry fileEntry = null;
		if(!TextUtils.isEmpty(globalTransId)){
			fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
		}
		
		boolean isOK = checkFileState(fileEntry,transferId, filesize, globalTransId,previewImage);
		if(!isOK){
			return;
		}

		String contact = MessageUtil.getUriUserPart(senderUri);
        ChatManager.setContactUri(contact, senderUri);
		String filetype = "rcs.im";
		boolean isIconMode = true;
		if (TextUtils.isEmpty(previewImage))
		{
			previewImage = "";
			isIconMode = false;
		}
		
		
		boolean isNeedAddToSMS = true;
		if(!bIsaddAfterCompleted 
		                       || isIconMode){
		    isNeedAddToSMS = true;
		}else{
		    isNeedAddToSMS = false;
		}
		long recordId = addIncomingFileToDB(transferId,filename,filesize,
				pcGlobalMsgId,pcGlobalMsgTime,globalTransId,previewImage,
				fileEntry,contact,displayname,filetype,
				SMS_TEXT_LOCATION,0,
				isNeedAddToSMS,fileDownloadUrl, fileValidity, transferType,contributionId, replyToContId, null,bNeedDisp,serviceKind);
		
		logger.debug("onReceiveLocationTransfer recordId = "+recordId + " transferId = "+transferId + ",bIsaddAfterCompleted = " + bIsaddAfterCompleted+",isIconMode"+isIconMode);
		if( !isIconMode)
		{ 
			 try {
	                acceptFileTransferSession(MessageTable.getInstance().getFileTransferEntryByRecordId(recordId),true);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
		}		
		broadCastMessageIncomingEvent(recordId, false,isIconMode);
		
	}

    @Override
    public void onReceiveFileTransfer(long transferId,
                                       String senderUri,
                                       String displayname,
                                       String filename,
                                       int filesize,
                                       String pcGlobalMsgId,
                                       String pcGlobalMsgTime,
                                       String globalTransId,
                                       String previewImage,
                                       String fileDownloadUrl, 
                                       long   fileValidity,
                                       int    transferType,
                                       String contId, 
                                       String replyToContId,
                                       boolean bNeedDisp,
                                       String pcFileId,
									   int serviceKind
                                       )
    {
        // Incoming one-to-one plain file. A non-empty pcFileId goes to fileExtIncoming; a .vcf
        // name goes to onReceiveVcardTransfer unless vCard parsing is off. Otherwise the file is
        // stored as "rcs.file", or "rcs.image" for image types on SDK versions other than 0, then
        // announced if its row was made now and accepted otherwise.
        logger.debug("onReceiveFileTransfer  globalTransId= " + globalTransId + " filename = " + filename + " pcGlobalMsgId = " + pcGlobalMsgId+"fileDownloadUrl ="+fileDownloadUrl+"transferType ="+transferType+" pcFileId : "+pcFileId + "serviceKind =" + serviceKind);
        if (!TextUtils.isEmpty(pcFileId)) {
            //PC fileExt incoming     
            fileExtIncoming(transferId, senderUri, displayname, filename, filesize,
                    pcGlobalMsgId, pcGlobalMsgTime, globalTransId, previewImage,
                    fileDownloadUrl, fileValidity, transferType, contId, replyToContId,
                    bNeedDisp,pcFileId);
            
            return; 
        }
        
        boolean bIsVcard = false;
        String tmpFiletype = "rcs.file";
        
        if(isVcardNotToAnaylyze()){
            bIsVcard = false;
        }else{
            bIsVcard = checkIsVcard(filename);
        }
        
        if(bIsVcard){
            onReceiveVcardTransfer(transferId, senderUri, displayname, filename, filesize, pcGlobalMsgId, pcGlobalMsgTime, 
                    globalTransId, previewImage, fileDownloadUrl, fileValidity, transferType, contId, replyToContId, bNeedDisp,serviceKind);
            return;
        }
        
        
        FileTransferEntry fileEntry = null;
        
        if(!TextUtils.isEmpty(globalTransId)){
            fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
        }

        boolean isOK = checkFileState(fileEntry,transferId, filesize, globalTransId,previewImage);
        if(!isOK){
            return;
        }
        
        // Auto-accept is reread for each offer; on SDK versions other than 0 the shared preference
        // replaces the SciIm value.
        mFileAutoAccept = SciIm.imShareIsAutoAccept();
        if(SciCfg.getSdkVersion() != 0)
        {
            mFileAutoAccept = getFileAutoAccept(mContext);
            String recvfileType = FileTransUtils.getFileType(filename);
            if("image/*".equals(recvfileType)){
                tmpFiletype = "rcs.image";                
            }
        }
        
        String contact = MessageUtil.getUriUserPart(senderUri);
        ChatManager.setContactUri(contact, senderUri);
        
		boolean isIconMode = true;
		if (TextUtils.isEmpty(previewImage))
	    {
	        previewImage = "";
		    isIconMode = false;
	    }
	            
	    boolean isNeedAddToSMS = true;
	    // A row is made on arrival unless add-after-complete is on, auto-accept is on and there is
	    // no preview; HTTP offers (type 1) get one in every case. With all three conditions met
	    // and transferType 0, no row is made and the file is accepted now.
	    if(!bIsaddAfterCompleted || !mFileAutoAccept
                                        || isIconMode){
                isNeedAddToSMS = true;
	    }else{
	        isNeedAddToSMS = false;
	    }
	    logger.debug("onReceiveFileTransfer  mIsAutoAccept:"+mFileAutoAccept+", bIsaddAfterCompleted:"+bIsaddAfterCompleted+", isIconMode:"+isIconMode);
	    if(1 ==transferType) {
	    	isNeedAddToSMS = true;		
	    }
	    long recordId = addIncomingFileToDB(transferId,filename,filesize,
                pcGlobalMsgId,pcGlobalMsgTime,globalTransId,previewImage,
                fileEntry,contact,displayname,tmpFiletype,
                SMS_TEXT_FILE, 0,
                isNeedAddToSMS,fileDownloadUrl, fileValidity, transferType,contId, replyToContId, null,bNeedDisp,serviceKind);
        logger.debug("onReceiveFileTransfer recordId = "+recordId + " transferId = "+transferId+",isNeedAddToSMS = "+isNeedAddToSMS
        		+ " fileDownloadUrl = "+fileDownloadUrl+",fileValidity = "+fileValidity+" transferType = "+transferType);
        if(isNeedAddToSMS){
            // The two-argument broadcast ignores bIsaddAfterCompleted and sets the autoaccept
            // extra to false.
            broadCastMessageIncomingEvent(recordId, false);
        }else{
            try {
                acceptFileTransferSession(MessageTable.getInstance().getFileTransferEntryByRecordId(recordId),true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }        
    }

    /**
     * Handles a file tied to an external file id. The offer is rejected unless a message exists
     * for pcFileId and that file's stored status is 1. If it passes, a row is stored under that
     * message without creating a new one, the file is accepted, and "<path> size:<n>", e.g.
     * "/x/a.pdf size:2048", is saved as the message's instance id.
     */
    private void fileExtIncoming(long transferId,
            String senderUri,
            String displayname,
            String filename,
            int filesize,
            String pcGlobalMsgId,
            String pcGlobalMsgTime,
            String globalTransId,
            String previewImage,
            String fileDownloadUrl, 
            long   fileValidity,
            int    transferType,
            String contId, 
            String replyToContId,
            boolean bNeedDisp,
            String pcFileId
            ) { 
        FileTransferEntry fileEntry = null;
        
        if(!TextUtils.isEmpty(globalTransId)){
            fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
        }

        boolean isOK = checkFileState(fileEntry, transferId, filesize, globalTransId, previewImage);
        if (!isOK) {
            return;
        }   
        String tmpFiletype = "rcs.file";        
        String contact = MessageUtil.getUriUserPart(senderUri);
        ChatManager.setContactUri(contact, senderUri);
        boolean isNeedAccept = true;
        long msgId = MessageTable.queryMsgIdByFileId(pcFileId);
        if (msgId < 0) {
            LogApi.e(TAG, "fileExtIncoming pcFileId is not exist, just reject it");
            isNeedAccept = false;
        }
        int iOldFileStatus = MessageTable.getInstance().queryFileStatusByFileId(pcFileId);
        if (1 != iOldFileStatus) {
            LogApi.e(TAG, "fileExtIncoming iOldFileStatus is not accept, just reject it");
            isNeedAccept = false;
        } 
        if (!isNeedAccept) {
            //reject it
            if (getNetAndImsStatus()) {
                // No row exists for the offer, so record id -1 is passed with type 3.
                mMessagingProcesser.rejectFileTransfer(-1, transferId,
                        3);
            }
            return;
        }
        
        boolean isNeedAddToSMS = false;
        // The earlier row found above is not passed, so nothing is deleted here.
        long recordId = addIncomingFileToDBExt(transferId,filename,filesize,
                pcGlobalMsgId,pcGlobalMsgTime,globalTransId,previewImage,
                null,contact,displayname,tmpFiletype,
                SMS_TEXT_FILE, 0,
                isNeedAddToSMS,fileDownloadUrl, fileValidity, transferType,contId, replyToContId, null,bNeedDisp,pcFileId,msgId);
        LogApi.i(TAG,"fileExtIncoming recordId = "+recordId + " transferId = "+transferId
                + " fileDownloadUrl = "+fileDownloadUrl+",fileValidity = "+fileValidity
                + " transferType = "+transferType);
        
        String newFilePath = null;
        try {
            FileTransferEntry fileTransEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
            newFilePath = acceptFileTransferSessionExt(fileTransEntry,true);  
       } catch (Exception e) {
          e.printStackTrace();
       }
        // A null or empty path means acceptance did not start or threw, so no body is saved.
        if (!TextUtils.isEmpty(newFilePath)) {
            String body = newFilePath + " size:" + filesize;
            MessageTable.getInstance().saveInstanceIdByMsgId(msgId, body);
        }
        
    }
    
	/**
	 * The entry may be found by transfer id; the status update then uses its record id.
	 */
	@Override
	public void onFileTransferAccepted(long recordId, long transferId)
	{
		// Listeners are told of the acceptance before the message row and the broadcast are
		// updated.
		FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
		if (entry == null)
		{
			logger.debug("onFileTransferAccepted Error recordId = " + recordId + " transferId = " + transferId);
			entry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);
			if (entry == null)
			{
				logger.debug("onFileTransferAccepted getFileTransferEntryByTransferId Error ");
				return;
			}
			recordId = entry.getRecordId();
		}
		boolean result = MessageTable.getInstance().updateFileTransferStatus(recordId, MessageConsts.FileStatus.ACCEPTED);
		for (FileTransferManagerEventListener l : mFtmListeners){
			l.onFileTransferAccepted(recordId);
        }
		if (logger.isActivated()){
			logger.debug("Update file transfer status to ACCEPTED: _id="
				+ recordId + ", transferId=" + transferId + ", result=" + result);
        }

		updateMessageStatus(entry, MessageConsts.FileStatus.ACCEPTED);
		// Location entries get no file-message broadcast on acceptance.
		if(!entry.getFiletype().equals("rcs.im"))
		{
			FileMessage message = MessageTable.getInstance().getFileMessageByRecordId(recordId);
	
			broadCastMessageStatusChangeEvent(message, 32);
		}
	}

	/**
	 * Sets the status on the message and sends it in a local status-changed broadcast. When the
	 * message has a file id, its file status is also saved, mapped by getFileMsgExtStatus;
	 * unmapped statuses map to 8 and are not saved. A null message is only logged.
	 */
	private void broadCastMessageStatusChangeEvent(FileMessage fileMessage, int status)
	{
		if(fileMessage == null){
			SciLog.logNty(TAG, "broadCastMessageStatusChangeEvent() failed fileMessage == null");
			return;
		}
		SciLog.logNty(TAG, "broadCastMessageStatusChangeEvent msgId:"+fileMessage.getKeyId()+",msgType:"+fileMessage.getType()+",status:"+status);
		fileMessage.setStatus(status);
		String fileId = fileMessage.getFileId();
		if (!TextUtils.isEmpty(fileId)) {   
		        LogApi.i(TAG," broadCastMessageStatusChangeEvent fileId : "+fileId);
		        int fileStatus = getFileMsgExtStatus(status, fileMessage.isSender());
		        //not need update status to database
		        if (8 != fileStatus) {
		            MessageTable.getInstance().saveFileStatusByFileId(fileId, fileStatus);
		        }		        	       
	    }
		Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
		intent.putExtra("message", fileMessage);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
	/**
     * Convert message status to file message status.
     */
    private int getFileMsgExtStatus(int status,boolean isSend) {
        // Example: status 64 on a received message gives 7, and status 32 gives 8.
        int fileStatus = 8;
        switch(status) {
          case 4:
              fileStatus = 6;
              break;
          case 16:
              fileStatus = 4;
              break;
          case 64:
              if(isSend){
                  fileStatus = 5; //send failed
              }else{
                 fileStatus = 7; //receive failed
              }
              break;
         default:
         }
        LogApi.i(TAG,"getFileMsgExtStatus status : "+status+" isSend : "+isSend+" fileStatus : "+fileStatus);
        return fileStatus;
    }
	
	/**
	 * Text-message counterpart used for location entries, which are stored as text messages.
	 */
	private void broadCastTextMessageStatusChangeEvent(Message textMessage, int status)
	{
		if(textMessage == null){
			SciLog.logNty(TAG, "broadCastTextMessageStatusChangeEvent() failed fileMessage == null");
			return;
		}
		SciLog.logNty(TAG, "broadCastTextMessageStatusChangeEvent msgId:"+textMessage.getKeyId()+",msgType:"+textMessage.getType()+",status:"+status);
		textMessage.setStatus(status);
		Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
		intent.putExtra("message", textMessage);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
	
	/**
	 * Unlike the status methods, this has no null check, so textMessage must not be null.
	 */
	private void broadcastTextMessageIncoming(Message textMessage, int status)
	{
		SciLog.logNty(TAG, "broadcastTextMessageIncoming() status:"+status);
		textMessage.setStatus(status);
		Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
		intent.putExtra("message", textMessage);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * Sends the incoming broadcast without checking bIsaddAfterCompleted, with isAutoAccept as the
	 * autoaccept extra; sent messages (isSender) produce nothing.
	 */
	private void broadCastMessageIncomingEvent(long recordId, boolean isAutoAccept)
	{
		FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(recordId);
		if (fileMessage == null)
		{
			logger.error("broadCastMessageIncomingEvent failed to getFileMessageByRecordId = "+recordId);
			return;
		}
		
		if (!fileMessage.isSender)
		{
			SciLog.logNty(TAG, "EVENT_MESSAGE_INCOMING isAutoAccept:"+isAutoAccept+" recordId = " + recordId+", messgeid:"+fileMessage.getKeyId()+",msgType:"+fileMessage.getType());
			Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
			intent.putExtra("message", fileMessage);
			intent.putExtra(PARAM_AUTO_ACCEPT, isAutoAccept);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}

	/**
	 * Chooses between arrival (haveComplete false) and completion. With a preview it announces
	 * only at arrival. Without one it announces at arrival when bIsaddAfterCompleted is false and
	 * at completion when it is true. Example: flag true, no preview: arrival is silent and
	 * completion announces.
	 */
	private void broadCastMessageIncomingEvent(long recordId, boolean haveComplete, boolean isIconMode)
	{
		FileMessage fileMessage;
		boolean needBroadcast;
		logger.debug("broadCastMessageIncomingEvent  haveComplete:"+haveComplete+", isIconMode:"+isIconMode+",bIsaddAfterCompleted:"+bIsaddAfterCompleted);
		if(isIconMode){
            needBroadcast = !haveComplete;
		}else{
		    if(!bIsaddAfterCompleted){
		        needBroadcast = !haveComplete;
		    }else{
		        needBroadcast = haveComplete;
		    }
		}
		
		if(needBroadcast)
		{
			fileMessage = MessageTable.getInstance().getFileMessageByRecordId(recordId);
			if (fileMessage == null)
			{
				logger.error("broadCastMessageIncomingEvent failed to getFileMessageByRecordId = "+recordId);
				return;
			}
			if (!fileMessage.isSender)
			{
				SciLog.logNty(TAG, "EVENT_MESSAGE_INCOMING go messgeid:"+fileMessage.getKeyId()+",msgType:"+fileMessage.getType());
				Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
				intent.putExtra("message", fileMessage);
				intent.putExtra(PARAM_AUTO_ACCEPT, false);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		}
	}

	/**
	 * Sends a progress broadcast with sizes and status for non-location entries; location entries
	 * and unknown records send nothing.
	 */
	private void broaCastMessageProcessEvent(long recordId, int totalSize, int transferredSize,int status)
	{
		FileMessage fileMessage;
		FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
		if (entry == null)
		{
			logger.debug("onFileTransferAccepted Error recordId = " + recordId);
			return;
		}
		if(!entry.getFiletype().equals("rcs.im"))
		{
		fileMessage = MessageTable.getInstance().getFileMessageByRecordId(recordId);
		if(fileMessage == null){
			SciLog.logNty(TAG, "broaCastMessageProcessEvent() failed to getFileMessageByRecordId = "+recordId);
			return;
		}
		
		SciLog.logNty(TAG,"EVENT_MESSAGE_PROGRESS_CHANGED recordId = " + recordId+",msgId:"+fileMessage.getKeyId()+",totalSize:"+totalSize+",transferredSize:"+transferredSize);
		fileMessage.setFileCurSize(transferredSize);
		fileMessage.setFileTotalSize(totalSize);
		fileMessage.setStatus(status);
		Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_PROGRESS_CHANGED");
		intent.putExtra("message", fileMessage);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}

	/**
	 * Stores progress with code 2, tells listeners, then broadcasts status 32.
	 */
	private void onUpdateFileTransferProgress_r(long recordId, long transferId, int transferredSize, int totalSize)
	{
		MessageTable.getInstance().updateFileTransferProgress(recordId, 2, transferredSize,totalSize);
		
		for (FileTransferManagerEventListener l : mFtmListeners){
			l.onUpdateFileTransferProgress(recordId, transferredSize, totalSize);
		}
		
		broaCastMessageProcessEvent(recordId, totalSize, transferredSize, 32);
	}

	@Override
	public void onUpdateFileTransferProgress(long recordId, long transferId,int transferredSize, int totalSize)
	{
	    // Finds the entry by record id, falling back to transfer id. Entries in status 3, 4, 6 or
	    // 7 are not updated. When transferredSize is one less than totalSize, e.g. 999 of 1000,
	    // the row gets code 10 and a status 128 broadcast without telling listeners; otherwise the
	    // normal progress path runs.
	    logger.info("onUpdateFileTransferProgress broascast transferredSize = " + transferredSize + " totalSize = " + totalSize );

		FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
		if (entry == null)
		{
			logger.debug("onUpdateFileTransferProgress Error recordId = " + recordId + " transferId = " + transferId);
			entry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);
			if (entry == null)
			{
				logger.debug("onUpdateFileTransferProgress() getFileTransferEntryByTransferId Error ");
				return;
			}
			recordId = entry.getRecordId();
		}

		logger.info("onUpdateFileTransferProgress entry.getStatus = " + entry.getStatus());
		if (4 == entry.getStatus() || 7 == entry.getStatus()
			|| 3 == entry.getStatus() || 6 == entry.getStatus())
		{
			logger.debug("onUpdateFileTransferProgress() entry.getStatus == canceled or failed or completed no refresh db");
			
			return;
		}

		// last chunk of the transfer
		if(transferredSize+1 == totalSize)
		{
		    logger.info("onUpdateFileTransferProgress broascast STATUS_SEND_LAST recordId = " + recordId );
		     MessageTable.getInstance().updateFileTransferProgress(recordId, 10, transferredSize,totalSize);
	        
		     broaCastMessageProcessEvent(recordId, totalSize, transferredSize, 128);
		}else
		{
		    onUpdateFileTransferProgress_r(recordId, transferId, transferredSize, totalSize);
		}
	}

	/**
	 * Preview generation runs on a worker thread. For entries of type 1, a missing preview is
	 * created, and the message row is added only if add-after-complete is on, no preview existed
	 * and no row was made on arrival.
	 */
	private void onImageTransferCompleted(final FileTransferEntry entry)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				boolean isSupIconMode = true;
				if(1 == entry.getType()){
					if(TextUtils.isEmpty(entry.getCompressPath()) || !SysApi.FileUtils.isFileExist(entry.getCompressPath())){
					    isSupIconMode = false;
						// The new preview path is stored in the database, but the in-memory entry
						// keeps its old one.
						String compress_image  = SysApi.BitmapUtils.createBitMapCompressFile(mContext,entry.getFileName());
						MessageTable.getInstance().updateTransferCompressedFilename(entry.getRecordId(), compress_image);
					}
					// A one-to-one image whose row was made on arrival (image auto-accept off) was
					// announced then: it is neither added nor announced again.
					if(1 == entry.getChatType() && -1 != entry.getMessageID()){
						isSupIconMode = true;
					}
					logger.debug("onImageTransferCompleted() isSupIconMode:"+isSupIconMode+",entry.getCompressPath():"+entry.getCompressPath()+",file:"+entry.getFileName());
					SciLog.logQoePrint("ImageShare_downloadOK");
					// For an incoming one-to-one image with no preview and no message row, with
					// add-after-complete on, this passes true and creates the row now.
					dealSingleFileTransferCompleted(entry,bIsaddAfterCompleted  && !isSupIconMode ,SMS_TEXT_IMAGE,null);
				}else
				{
					  SciLog.logQoePrint("ImageShare_sendOK");
				}

				// Posted in this order, so listeners and the status broadcast are handled before
				// the incoming broadcast, both on the handler's thread.
				mHandler.obtainMessage(WHAT_MSG_STATUS_CHANGE, entry.getType(),0, Long.valueOf(entry.getRecordId()))
					.sendToTarget();

				// arg1 of 1 makes broadCastMessageIncomingEvent skip the completion-time
				// announcement.
				mHandler.obtainMessage(1, isSupIconMode ?1 :0 ,0, Long.valueOf(entry.getRecordId()))
				.sendToTarget();
			}
		}.start();
	}
	
	/**
	 * Same as the image case, but the preview comes from getVideoImageAndDuration and only
	 * one-to-one entries update their message. Whether a row is made depends only on
	 * bIsaddAfterCompleted and whether a preview existed.
	 */
	private void onVideoTransferCompleted(final FileTransferEntry entry)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				boolean isSupIconMode = true;
				if(1 == entry.getType()){
					if(TextUtils.isEmpty(entry.getCompressPath()) || !SysApi.FileUtils.isFileExist(entry.getCompressPath())){
					    isSupIconMode = false; 
						
						Object[] results = getVideoImageAndDuration(mContext, entry.getFileName());
						String compress_image = results[0] != null ? (String) results[0]:"";
						MessageTable.getInstance().updateTransferCompressedFilename(entry.getRecordId(),
									compress_image);					
					}
					
					
					if(1 == entry.getChatType()){
						dealSingleFileTransferCompleted(entry , bIsaddAfterCompleted && !isSupIconMode ,SMS_TEXT_VIDEO,null);
					}
				}

				mHandler.obtainMessage(WHAT_MSG_STATUS_CHANGE, entry.getType(), 0, Long.valueOf(entry.getRecordId()))
					.sendToTarget();

				mHandler.obtainMessage(1, isSupIconMode ?1 :0 ,0, Long.valueOf(entry.getRecordId()))
				.sendToTarget();

			}
		}.start();
	}

	/**
	 * Here icon mode means a preview file exists on disk. Received vCards are parsed; a parse
	 * failure ends the worker before anything is posted, so no listener call or broadcast follows
	 * for this record. Group entries only store the content; one-to-one entries go through
	 * dealSingleFileTransferCompleted.
	 */
	private void onVCardTransferCompleted(final FileTransferEntry entry)
	{
		new Thread()
		{
			@Override
			public void run()
			{
			    boolean isSupIconMode = true;
			    if(!TextUtils.isEmpty(entry.getCompressPath()) && SysApi.FileUtils.isFileExist(entry.getCompressPath())){
                    isSupIconMode = true;                  
                }else{
                    isSupIconMode = false;
                }
				if(1 == entry.getType()){

					VCardEntry vCardEntry = MessageUtil.readVCard(entry.getFileName());
					LogApi.d(TAG, "onVCardTransferCompleted vCardEntry:"+vCardEntry+", chatType:"+entry.getChatType());
					if (null == vCardEntry)
					{
						return;
					}

					if(2 == entry.getChatType()){
						MessageTable.getInstance().updateFileMsgIdAndFileContent(entry.getRecordId(), 
								entry.getMessageID(), vCardEntry.toString(),entry.getChatType());
					}else{
                        dealSingleFileTransferCompleted(entry , bIsaddAfterCompleted && !isSupIconMode ,SMS_TEXT_VCARD,vCardEntry.toString());
                    }
				}

				mHandler.obtainMessage(WHAT_MSG_STATUS_CHANGE, entry.getType(), 0, Long.valueOf(entry.getRecordId()))
					.sendToTarget();

				mHandler.obtainMessage(1, isSupIconMode ?1 :0 ,0, Long.valueOf(entry.getRecordId()))
				.sendToTarget();

			}
		}.start();
	}
	
	/**
	 * For received entries, the location file is read into one-element arrays and rebuilt as JSON;
	 * a null result ends the worker without posting. A message row is made only when none exists
	 * (-1). arg2 5 makes mHandler send text broadcasts, and arg1 1 prevents a completion-time
	 * incoming broadcast.
	 */
	private void onLocationTransferCompleted(final FileTransferEntry entry){
		new Thread()
		{
			@Override
			public void run()
			{
								
				if(1 == entry.getType())
                {
					String msg[] = new String[1];
					String longitude[] = new String[1];
					String latitude[] = new String[1];					
					String accuracy[] = new String[1];

					LogApi.d(TAG, "onLocationTransferCompleted FileName:"+entry.getFileName());
					
					SciShare.readRcsLocFile(msg, longitude, latitude, accuracy, entry.getFileName());
					LogApi.d(TAG, "onLocationTransferCompleted longitude:"+longitude[0]);

					String text = Conversation.getTextLocationJson(msg[0],longitude[0],latitude[0],accuracy[0]);
					if (text == null) {
							return;
					}

					dealSingleFileTransferCompleted(entry , -1 == entry.getMessageID(),SMS_TEXT_LOCATION,text);
					
				}

				mHandler.obtainMessage(WHAT_MSG_STATUS_CHANGE, entry.getType(), 5, Long.valueOf(entry.getRecordId()))
					.sendToTarget();

				mHandler.obtainMessage(1, 1 ,0, Long.valueOf(entry.getRecordId()))
				.sendToTarget();

			}
		}.start();
	}

	/**
	 * Completes the message of a finished one-to-one transfer; other chat types are left alone.
	 * When a row is needed it creates the incoming message, links it with fileContent, and moves
	 * any parked instance id onto it. Otherwise it rewrites the existing body and stores
	 * fileContent when given. Location bodies are fileContent; others are tag plus path.
	 */
	private void dealSingleFileTransferCompleted(FileTransferEntry entry,boolean isNeedAddToSms,String smsMsg,String fileContent) { 
		
		String text =null;
		long thread_id = entry.getThreadId();



		if(entry.getFiletype().equals("rcs.im")){
				text = fileContent;
				 
		}else{
				 text = smsMsg +
						 SMS_TEXT_FILE_PRE + entry.getFileName();
		}

		 if(1 == entry.getChatType()){                     
		                LogApi.d(TAG, "dealSingleFileTransferCompleted isNeedAddToSms:"+isNeedAddToSms +", file:"+entry.getFileName());
                        long message_id = -1; 
                        if(isNeedAddToSms){
                            MessagingApi.isNeedBroadCastDBChanged = false;
                            message_id = MessageTable.getInstance().addIncomingFileTransferAttachedTextMessage(
                                    thread_id, entry.getPeerUri(),
                                    text,entry.getFiletype(),entry.getGlobalMsgId(),
                                    entry.getGlobalDate(),entry.getContributionId(),entry.getReplyToContId(),entry.getReplyTo(),entry.getNeedDisplay(),entry.getServiceKind());
                            MessageTable.getInstance().updateFileMsgIdAndFileContent(
                                    entry.getRecordId(), message_id, fileContent,entry.getChatType());
                            //save the instance id for the new message
                            String instanceid = mFileInstanceIdMap.remove(entry.getGlobalMsgId());
                            if(!TextUtils.isEmpty(instanceid)) {
                                
                                MessageTable.getInstance().saveInstanceIdByMsgId(message_id, instanceid);
                            }
                            
                            MessagingApi.isNeedBroadCastDBChanged = true;
                            MessagingApi.broadcastDbChanged();
                        }else{
                            MessageTable.getInstance().updateSmsBody(entry.getMessageID(), text);
                            long messageId = entry.getMessageID();
                            if(!TextUtils.isEmpty(fileContent)){
                                MessageTable.getInstance().updateFileMsgIdAndFileContent(entry.getRecordId(), 
                                        messageId, fileContent,entry.getChatType());
                            }
                        }
                    }
	}

	/**
	 * Marks the row COMPLETED before reading it back, so the entry passed to the workers already
	 * holds that status. It then removes the global transfer id from the resend list, updates the
	 * message, runs analysis for non-location files, and hands off to a worker chosen by service
	 * type.
	 */
	private void onFileTransferCompleted_r(final long recordId, long transferId)
	{
		final boolean result = MessageTable.getInstance().updateFileTransferStatus(recordId, MessageConsts.FileStatus.COMPLETED);
		final FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
		if (entry == null)
		{
			logger.debug("onFileTransferCompleted Error recordId = " + recordId + " transferId = " + transferId);
			return;
		}

		if(mResendManager != null){
			ResendManager.removeFromResendList(entry.getGlobalTransId());
		}
		final String fullFilename = entry.getFileName();
		final String filetype = entry.getFiletype();
	
		if (logger.isActivated())
		{
			logger.debug("onFileTransferCompleted fullFilename = " + fullFilename + " filetype = " + filetype);
		}
		
		updateMessageStatus(entry, MessageConsts.FileStatus.COMPLETED);
		if(!filetype.equals("rcs.im"))
		{
			MessagingApi.ananlysis(recordId,false);
		}
		if ("rcs.image".equals(filetype))
		{
			onImageTransferCompleted(entry);
		}else if("rcs.video".equals(filetype))
		{
			onVideoTransferCompleted(entry);
		}else if ("rcs.vcard".equals(filetype))
		{
			onVCardTransferCompleted(entry);
		}else if ("rcs.im".equals(filetype))
        {
            onLocationTransferCompleted(entry);
        }
		else if ("rcs.ptt".equals(filetype))
		{
			// Voice clips get their row at completion whenever bIsaddAfterCompleted is true,
			// whatever their preview state.
			new Thread(){
				@Override
				public void run(){
					if(1 == entry.getChatType() && 
							1 == entry.getType()){
						dealSingleFileTransferCompleted(entry , bIsaddAfterCompleted ,SMS_TEXT_PTT,null);
					}
					mHandler.obtainMessage(WHAT_MSG_STATUS_CHANGE, entry.getType(), 0, Long.valueOf(recordId))
								.sendToTarget();
					mHandler.obtainMessage(1, 0 ,0, Long.valueOf(recordId))
								.sendToTarget();					
				}
			}.start();
		}
		else
		{
			new Thread()
			{
				@Override
				public void run()
				{
					boolean isSupIconMode = true;
					
					if(!TextUtils.isEmpty(entry.getCompressPath()) && SysApi.FileUtils.isFileExist(entry.getCompressPath())){
                        isSupIconMode = true;                      
                    }else{
                        isSupIconMode = false;
                    }
					
					boolean isNeedAddSmsDB = false;
					// Only an incoming one-to-one file whose row was left for completion gets it now.
					if (-1 == entry.getMessageID())
					{
						isNeedAddSmsDB = true;
					}
		
					// Only incoming one-to-one files are completed here, and the incoming
					// broadcast follows only when a row was created now.
					if(1 == entry.getChatType() && 
							1 == entry.getType()){
						dealSingleFileTransferCompleted(entry , isNeedAddSmsDB,SMS_TEXT_FILE,null);
					}
					logger.debug("onFileTransferCompleted() isNeedAddSmsDB = "+isNeedAddSmsDB);
					mHandler.obtainMessage(WHAT_MSG_STATUS_CHANGE, entry.getType(), 0, Long.valueOf(recordId))
								.sendToTarget();
					if(isNeedAddSmsDB){
						mHandler.obtainMessage(1, 0 ,0, Long.valueOf(recordId))
							.sendToTarget();
					}
				}
			}.start();
		}

		
		
		if (logger.isActivated())
		{
			logger.debug("onFileTransferCompleted() type:" + entry.getType()+",recordId:"+recordId + ",transferId:"+transferId+", result:" + result);
		}

	}
	
    /**
     * In a one-to-one chat, a received entry (type 1) becomes an incoming text broadcast with
     * status 4 and a sent one a status change to 16; chat type 3 gets a change to 16; other chat
     * types get nothing.
     */
    private void brocastLocationFileTrf(long recordId,int type){
        
		Message messageText;
		FileTransferEntry entry= MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);

		int chattype = entry.getChatType();
		messageText = MessageTable.getInstance().getFileMessageToTextMessageByRecordId(recordId); 
		if(chattype == 1){
			if (1 == type){
	          logger.debug("onFileTransferCompleted() type:"+(messageText instanceof TextMessage));
	          broadcastTextMessageIncoming((TextMessage)messageText, 4);
			}else{
	          broadCastTextMessageStatusChangeEvent(messageText, 16);
			}
        }
		if(chattype == 3) {
				broadCastTextMessageStatusChangeEvent(messageText, 16);
		}
    }

	/**
	 * Adapter callback; all the work is in onFileTransferCompleted_r.
	 */
	@Override
	public void onFileTransferCompleted(long recordId, long transferId)
	{
		onFileTransferCompleted_r(recordId, transferId);

	}

	@Override
	public void onFileTransferRejected(long recordId, long transferId)
	{
		// Looks up by record id, then transfer id. Removes the id from the resend list, marks row
		// and message REJECTED, tells listeners, and broadcasts status 64 as a text or file
		// message. Unlike failures, it sends no peer-URI failure broadcast.
		FileTransferEntry fileEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
		if (fileEntry == null)
		{
			logger.debug("onFileTransferRejected Error recordId = " + recordId + " transferId = " + transferId);
			fileEntry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);
			if (fileEntry == null)
			{
				logger.debug("onFileTransferRejected() getFileTransferEntryByTransferId Error ");
				return;
			}
		}
		if(mResendManager != null){
			ResendManager.removeFromResendList(fileEntry.getGlobalTransId());
		}
		long tmpRecordId = fileEntry.getRecordId();
		boolean result = MessageTable.getInstance().updateFileTransferStatus(tmpRecordId, MessageConsts.FileStatus.REJECTED);
		updateMessageStatus(fileEntry, MessageConsts.FileStatus.REJECTED);

		fileEntry.setStatus(MessageConsts.FileStatus.REJECTED);

		for (FileTransferManagerEventListener l : mFtmListeners){
			l.onFileTransferRejected(tmpRecordId);
		}
		if (logger.isActivated())
		{
			logger.debug("onFileTransferRejected Update file transfer status to REJECTED: _id="
				+ tmpRecordId + ", transferId=" + transferId + ", result=" + result);
		}
		
		if (fileEntry.getFiletype().equals("rcs.im")){
		    Message messageText = MessageTable.getInstance().getFileMessageToTextMessageByRecordId(tmpRecordId);
		    broadCastTextMessageStatusChangeEvent(messageText, 64);
		}else{
        	FileMessage message = MessageTable.getInstance().getFileMessageByRecordId(tmpRecordId);        	
            broadCastMessageStatusChangeEvent(message, 64);
		}
	}

	@Override
	public void onFileTransferFailed(long recordId, long transferId)
	{
		// Entries already in status 3 are ignored. An outgoing entry that is still awaiting retry
		// is set back to READY and left there; otherwise the row and message become FAILED,
		// listeners are told, the failure broadcasts go out, and non-location files are analysed.
		FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
		if (entry == null)
		{
			logger.debug("onFileTransferFailed() getFileTransferEntryByRecordId Error recordId = "+ recordId + " transferId = "+transferId);
			entry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);
			if (entry == null)
			{
				logger.debug("onFileTransferFailed() getFileTransferEntryByTransferId Error ");
				return;
			}
		}

        logger.debug("sa_ShareSendFailed:globalmsgId = "+entry.getGlobalMsgId()+" globalTranfId = "+entry.getGlobalTransId()+" filename = "+entry.getFileName());
		if(3 == entry.getStatus()){
			logger.debug("onFileTransferFailed() already completed recordId = "+recordId+" transferId = "+transferId);
			return;
		}else{
			logger.debug("onFileTransferFailed() getFileTransferEntryByTransferId ok");
		}

		long tmpRecordId = entry.getRecordId();
        boolean bNeedCreate = false;
		boolean bNeedSend = false;
		// retrySend is called for chat types 1 and 2 whatever the direction, but only outgoing
		// entries (type 2) act on its answer.
		if(2 == entry.getChatType()){
		    ChatGroupEntry groupEntry = ResendManager.getGroupWaitCreateMap().get(entry.getThreadId());
            if(null != groupEntry) {
                bNeedCreate = true;
            }

		   bNeedSend = ResendManager.retrySend(entry.getGlobalTransId(), entry.getType(), entry.getChatType());
		}
		
		if(1 == entry.getChatType()){
            bNeedSend = ResendManager.retrySend(entry.getGlobalTransId(), entry.getType(), entry.getChatType());
		}
		logger.debug("onFileTransferFailed: threadId  "+entry.getThreadId()+" bNeedCreate = "+bNeedCreate + " bNeedSend = "+bNeedSend);
		// A pending group creation or a positive retrySend answer stops the failure here, without
		// listener calls or broadcasts.
		if(2 == entry.getType() && (bNeedCreate || bNeedSend)){
		    MessageTable.getInstance().updateFileTransferStatus(tmpRecordId, MessageConsts.FileStatus.READY);
		    return;
		}
		
		boolean result = MessageTable.getInstance().updateFileTransferStatus(tmpRecordId, MessageConsts.FileStatus.FAILED);
		String fullFilename = entry.getFileName();
		String filetype = entry.getFiletype();
		if (logger.isActivated())
		{
			logger.debug(" onFileTransferFailed fullFilename = " + fullFilename + " filetype = " + filetype);
		}
		entry.setStatus(MessageConsts.FileStatus.FAILED);

		updateMessageStatus(entry, MessageConsts.FileStatus.FAILED);

		for (FileTransferManagerEventListener l : mFtmListeners){
			l.onFileTransferFailed(tmpRecordId);
        }

        int broadCastStatus = broadCastMessageStatusAsFail(entry);        
		if(!filetype.equals("rcs.im")){
		    MessagingApi.ananlysis(tmpRecordId,false);
		}
        if (logger.isActivated()){
			logger.debug("onFileTransferFailed() Update file transfer status to FAILED: _id="+ tmpRecordId
				+ ", transferId=" + transferId + ", result=" + result+",broadCastStatus:"+broadCastStatus);
		}


	}
	
    @Override
    public void onFileTransferCanceled(long recordId, long transferId)
	{
		 // A cancel needs no retry check: the row is set CANCELED, the id leaves the resend list,
		 // listeners are told, and failure broadcasts go out. Analysis runs with true here, where
		 // failures pass false.
		 FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
		if (entry == null)
		{
			logger.debug("onFileTransferCanceled Error recordId = " + recordId + " transferId = " + transferId);
			entry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);
			if (entry == null)
			{
				logger.debug("onFileTransferCanceled() getFileTransferEntryByTransferId Error ");
				return;
			}
		}

		long tmpRecordId = entry.getRecordId();
	    boolean result = MessageTable.getInstance().updateFileTransferStatus(tmpRecordId, MessageConsts.FileStatus.CANCELED);

	    String filetype = entry.getFiletype();
		if(mResendManager != null){
			ResendManager.removeFromResendList(entry.getGlobalTransId());
		}
		updateMessageStatus(entry, MessageConsts.FileStatus.CANCELED);
		entry.setStatus(MessageConsts.FileStatus.CANCELED);
		for (FileTransferManagerEventListener l : mFtmListeners){
			l.onFileTransferCanceled(tmpRecordId);
		}
		int broadCastStatus = broadCastMessageStatusAsFail(entry);
	    if(!filetype.equals("rcs.im")){
		    MessagingApi.ananlysis(tmpRecordId,true);
		}
     
		if (logger.isActivated())
		{
			logger.debug("onFileTransferCanceled() Update file transfer status to CANCELED: _id="
				+ tmpRecordId + ", transferId=" + transferId + ", result=" + result+",broadCastStatus:"+broadCastStatus);
		}

	}

    /**
     * Sends status 64 as a text message for location entries and as a file message otherwise, then
     * the failure broadcast with the peer URI; returns 64 for logging.
     */
    private int broadCastMessageStatusAsFail(FileTransferEntry entry) { 
        int broadCastStatus = 64;
        long recordId = entry.getRecordId();
        
         if (entry.getFiletype().equals("rcs.im")){
             Message messageText = MessageTable.getInstance().getFileMessageToTextMessageByRecordId(recordId);
             broadCastTextMessageStatusChangeEvent(messageText, broadCastStatus);
         }else{
             FileMessage message = getFileMessageByFileEntry(entry);
             broadCastMessageStatusChangeEvent(message, broadCastStatus);
         }
         
         LogApi.d(TAG, "broadCastMessageStatusAsFail peerUri = "+entry.getPeerUri());
         Intent intent = new Intent(MESSAGE_FAILED_OPTION);
         intent.putExtra(MESSAGE_FAILED_PEERURI,entry.getPeerUri());
         LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
         return broadCastStatus;
    }
    
    /**
     * Generate a base FileMessage from file entry
     * @param entry
     * @return return null if entry is wrong or failed to query the base message.
     */
    private FileMessage getFileMessageByFileEntry(FileTransferEntry entry){

        long recordId = 0;
        FileMessage message = null;
        if(entry == null){
               logger.error("getFileMessageByFileEntry() null == entry Error ");
               message = null;
        }else{
            recordId = entry.getRecordId();
                
            message = MessageTable.getInstance().getFileMessageByRecordId(recordId);
            if(message == null) {
                    logger.error("getFileMessageByFileEntry null == message recordId = "+recordId
                            + " transferId = " + entry.getTransferId());
                    // Falls back to a lookup by transfer id when no message is found by record id.
                    message = MessageTable.getInstance().getFileMessageByTransferId(entry.getTransferId());
                    if (message == null) {
                        logger.error("getFileMessageByFileEntry() getFileMessageByTransferId Error ");
                        message = null;                 
                    }
            }else{
                logger.info("getFileMessageByFileEntry()  ok message keyId = "+message.getKeyId() + " status = " + message.getStatus());
            }
        }
        return message;
    }

	@Override
	public void onFileTransferTerminated(long recordId, long transferId)
	{
		// Uses the same retry check as onFileTransferFailed, but a retried outgoing entry keeps
		// its current status instead of returning to READY. Otherwise TERMINATED is stored and the
		// failure broadcasts are sent; no analysis runs and the resend list is left as it is.
		FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
		if (entry == null)
		{
			logger.debug("onFileTransferTerminated Error recordId = " + recordId + " transferId = " + transferId);
			entry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);
			if (entry == null)
			{
				logger.debug("onFileTransferTerminated() getFileTransferEntryByTransferId Error ");
				return;
			}
		}

		long tmpRecordId = entry.getRecordId();

		boolean bNeedCreate = false;
		boolean bNeedSend = false;
		if(2 == entry.getChatType()){
		    ChatGroupEntry groupEntry = ResendManager.getGroupWaitCreateMap().get(entry.getThreadId());
		    if(null != groupEntry) {                
		        bNeedCreate = true;
		    }

		    bNeedSend = ResendManager.retrySend(entry.getGlobalTransId(), entry.getType(), entry.getChatType());
		}

		if(1 == entry.getChatType()){
            bNeedSend = ResendManager.retrySend(entry.getGlobalTransId(), entry.getType(), entry.getChatType());
		}		
		logger.debug("onFileTransferFailed: threadId  "+entry.getThreadId()+" bNeedCreate = "+bNeedCreate + " bNeedSend = "+bNeedSend);
		// Stops without any status change, listener call or broadcast.
		if(2 == entry.getType() && (bNeedCreate || bNeedSend)){
		    return;
		}

		boolean result = MessageTable.getInstance().updateFileTransferStatus(tmpRecordId, MessageConsts.FileStatus.TERMINATED);
		updateMessageStatus(entry, MessageConsts.FileStatus.TERMINATED);


        entry.setStatus(MessageConsts.FileStatus.TERMINATED);
		for (FileTransferManagerEventListener l : mFtmListeners){
			l.onFileTransferTerminated(tmpRecordId);
        }
        
        int broadCastStatus = broadCastMessageStatusAsFail(entry);

		if (logger.isActivated())
		{
			logger
				.debug("onFileTransferTerminated() Update file transfer status to CANCELED: recordId="
					+ tmpRecordId + ", transferId=" + transferId + ", result=" + result+",broadCastStatus:"+broadCastStatus);
		}

	}

	@Override
	public boolean saveFileTransferId(long recordId, long transferId)
	{
		// Stores the adapter's session id on the row; lookups by transfer id and the -1 checks in
		// accept, reject and cancel depend on it.
		boolean result = MessageTable.getInstance().saveFileTransferId(recordId, transferId);
		if (logger.isActivated())
		{
			logger.debug("saveFileTransferId: recordId=" + recordId + ", transferId=" + transferId + ", result=" + result);
		}

		return result;
	}
	
	/**
	 * Writes only the global_trans_id column through FileTransferTable; returns true when at least
	 * one row changed.
	 */
	@Override
	public boolean saveFileGlobalTransferId(long recordId, String globaltransferId){
	    boolean result = false;
	    
	    FileTransferEntry fileTransferEntry = new FileTransferEntry();
        fileTransferEntry.setRecordId(recordId);
        fileTransferEntry.setGlobalTransId(globaltransferId);
        int i = FileTransferTable.updateFileTransfer(mContext.getContentResolver(),fileTransferEntry,new String[] { "global_trans_id" });
        if (logger.isActivated())
        {
            logger.debug("saveFileTransferId: recordId=" + recordId + ", transferId=" + globaltransferId + ", result=" + i);
        }
        if(i > 0){
            result = true;
        }
        return result;
    }

	@Override
	public long queryFileTransferRecordId(long transferId)
	{
		long result = MessageTable.getInstance().queryFileTransferRecordId(transferId);
		if (logger.isActivated())
		{
			logger.debug("queryFileTransferRecordId: transferId=" + transferId + ", return:recordId=" + result);
		}

		return result;
	}

	@Override
	public long queryFileStatus(String pcGlobalTransId)
	{
		long result = MessageTable.getInstance().queryFileTransferStatus(pcGlobalTransId);
		if (logger.isActivated())
		{
			logger.debug("queryFileStatus: transferId=" + pcGlobalTransId + ", return:status=" + result);
		}

		return result;
	}

	@Override
	public long queryFileMsgId(String pcGlobalTransId)
	{
		// Returns what queryFileTransferRecordId yields for the global transfer id.
		long msgId = MessageTable.getInstance().queryFileTransferRecordId(pcGlobalTransId);
		if (logger.isActivated())
		{
			logger.debug("queryFileMsgId: pcGlobalTransId=" + pcGlobalTransId + ", return: msgId = " + msgId);
		}
		return msgId;
	}

	@Override
	public long saveGlobalMsgId(long recordId, String pcGlobalMsgId)
	{
		// Returns 0 when the row is missing, else the count from saveFileGlobalMsgId, which also
		// receives the chat type and message id.
		FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
		if (entry == null)
		{
			logger.debug("saveGlobalMsgId Error recordId = " + recordId + " pcGlobalMsgId = " + pcGlobalMsgId);
			return 0;
		}
		int count = MessageTable.getInstance().saveFileGlobalMsgId(recordId, pcGlobalMsgId,entry.getChatType(),entry.getMessageID());
		if (logger.isActivated())
		{
			logger.debug("saveGlobalMsgId: pcGlobalMsgId = " + pcGlobalMsgId + " recordId = " + recordId + " conut = " + count);
		}
		return count;
	}

	/**
	 * Copies a transfer status onto the linked message; a null entry or message id -1 returns
	 * false. In groups, statuses 0 to 2 set outgoing messages to 0, status 3 sets outgoing to 1
	 * and incoming to 6, and statuses 4 to 7 mark outgoing failed and incoming 4. In one-to-one
	 * chats only outgoing (type 2) messages change. Any message id other than -1 returns true.
	 */
	private boolean updateMessageStatus(FileTransferEntry entry, int status)
	{
		boolean result = false;
		if (null != entry)
		{
			long msgId = entry.getMessageID();
			if (-1 != msgId)
			{
				logger.debug("markFileTransferStatus msgId = " + msgId + " status = " + status);
				if(2 == entry.getChatType()){
					switch (status)
					{
						case 0:
						case 1:
						case 2:
							{
								if(2 == entry.getType()){
								    MessageTable.getInstance().markGroupMessageStatus(msgId,0);
								}
							}
							break;
						case 3:		
							{
								if(2 == entry.getType()){
								    MessageTable.getInstance().markGroupMessageStatus(msgId,1);
								}else{
								    MessageTable.getInstance().markGroupMessageStatus(msgId,6);
								}
							}
							break;
						case 4:
						case 5:
						case 6:
						case 7:
							{
								if(2 == entry.getType()){
								    MessageTable.getInstance().markSendingGroupMessageStatusAsFailed(msgId);
								}else{
								    MessageTable.getInstance().markGroupMessageStatus(msgId,4);
								}
							}
							break;

						default:
							{
							}
							break;
					}
				}else if(1 == entry.getChatType()){
	                switch (status)
	                {
	                    case 0:
	                    case 1:
	                    case 2:
	                        {
	                            if(2 == entry.getType()){
	                                MessageTable.markOutgoingTextMessageStatusAsSending(msgId);
	                            }
	                        }
	                        break;
	                    case 3:      
	                        {
	                            if(2 == entry.getType()){
	                                MessageTable.markOutgoingTextMessageStatusAsSent(msgId);
	                            }
	                        }
	                        break;
	                    case 4:
	                    case 5:
	                    case 6:
	                    case 7:
	                        {
	                            if(2 == entry.getType()){
	                                MessageTable.getInstance().markOutgoingTextMessageStatusAsFailure(msgId);
	                            }
	                        }
	                        break;

	                    default:
	                        {
	                        }
	                        break;
	                }
	            
				}
				result = true;
			}
		}

		return result;
	}

	public void registerActiveGroup(String groupName)
	{
		mActiveGroupName = groupName;
	}

	/**
	 * Clears the active group whatever name is passed.
	 */
	public void removeActiveGroup(String groupName)
	{
		mActiveGroupName = null;
	}

	private boolean isActiveGroup(String groupName)
	{
		boolean isActive = false;
		if (null != mActiveGroupName)
		{
			isActive = (mActiveGroupName.equals(groupName));
		}

		return isActive;
	}

	/**
	 * Adds every listed participant except the local user to the group, then stores one text
	 * message listing the added numbers comma-separated, e.g. "111,222": an invite when
	 * bWithInvite, otherwise a member-entered message. Returns false only for an empty list; with
	 * invite and no other members, an invite with an empty list is stored.
	 */
	private boolean addGroupPartpLstMember(ChatGroupEntry entry, long partpLstId, boolean bWithInvite)
	{
		String userNum;
		int partpRole;
		boolean result = true;

		int lstSize = SciPartp.lstGetSize(partpLstId);
		if (lstSize <= 0)
		{
			result = false;
		}
		else
		{
			long threadId = entry.getThreadId();
			String groupName = entry.getName();
			boolean read = isActiveGroup(groupName);
			String myAddress = entry.getOwnerAddr();
			if (null == myAddress)
			{
				myAddress = "";
			}
			String memberAddress = "";

			String[] sA = new String[4];
			for (int i = 0; i < lstSize; ++i)
			{
				// sA[1] holds the participant URI and sA[3] its role as a decimal string, which
				// parseInt converts; a non-numeric role throws NumberFormatException.
				SciPartp.lstGetPartp(partpLstId, i, sA);
				userNum = SciCfg.getUriUserPart(sA[1]);
				partpRole = ChatMemberTable.convertMTCPartpRoleToSAPartpRole(Integer.parseInt(sA[3]));
				if (!SysApi.PhoneUtils.compareUri(myAddress,userNum))
				{
					if ("".equals(memberAddress))
					{
						memberAddress = userNum;
					}
					else
					{
						memberAddress = memberAddress + "," + userNum;
					}
					MessageTable.getInstance().addGroupChatMember(threadId, null, userNum, 1, partpRole);
				}
			}

			if (!"".equals(memberAddress))
			{
				if (bWithInvite)
				{
					MessageTable.getInstance().addGroupInviteTextGroupMessage(threadId, memberAddress, read);
				}
				else
				{
					MessageTable.getInstance().addMemberEnterTextGroupMessage(threadId, memberAddress, read);
				}
				logger.debug("addGroupPartpLstMember groupname" + groupName + " enter member:" + memberAddress);
			}
			else
			{
				if (bWithInvite)
				{
					MessageTable.getInstance().addGroupInviteTextGroupMessage(threadId, "", read);
				}
				logger.debug("addGroupPartpLstMember groupname" + groupName + " no member");
			}

		}

		return result;
	}

	/**
	 * Finds the local group for an incoming offer by global group id, then by conversation id,
	 * storing the server subject if none is set. If neither is found, it creates a group with a
	 * generated name and contribution id and the given or a fresh conversation id, then adds
	 * members and an invite message. Returns null for an empty group id or a group that cannot be
	 * read back.
	 */
	private ChatGroupEntry getGlobalGroupEntry(String pcGlobalGrpId, String pcChatUri,
	    String pcSubject, long dwPartpLstId,String pcConversationId)
	{
		ChatGroupEntry entry;
		ChatGroupEntry result = null;
		if (null == pcGlobalGrpId || "".equals(pcGlobalGrpId))
		{
			logger.debug("getGlobalGroupEntry:Error pcGlobalGrpId = " + pcGlobalGrpId);
			return result;
		}

		entry = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(pcGlobalGrpId);
		if(entry == null)
			entry = MessageTable.getInstance().getChatGroupEntryConversationId(pcConversationId);

		if (entry != null)
		{
			logger.debug("getGlobalGroupEntry:pcGlobalGrpId = " + pcGlobalGrpId + " ThreadId()="+ entry.getThreadId() + " groupName="+entry.getName() + " chatUri="+ entry.getChatUri());

			result = entry;
			if (MessageTable.getInstance().getServerSubjectByThreadId(entry.getThreadId()) == null)
			{
				MessageTable.getInstance().updateServerGroupSubject(entry.getThreadId(), pcSubject);
			}

		}
		else
		{
			//create new global session
			logger.debug("getGlobalGroupEntry new entry:pcGlobalGrpId = " + pcGlobalGrpId
				+ " pcChatUri="+ pcChatUri + " dwPartpLstId="+ dwPartpLstId);
			String groupName = MessageTable.getInstance().generateGroupName();
			String contributionId = SciIm.imGenerateGlobalGrpId();
			String conversationId = pcConversationId;
			if(TextUtils.isEmpty(pcConversationId)){
				 conversationId = SciIm.imGenerateGlobalGrpId();
			}
			
			long entryID = MessageTable.getInstance().addIncomingChatGroupEntry(0L, 0L, groupName, pcGlobalGrpId, pcChatUri, pcSubject
					, System.currentTimeMillis(), conversationId,contributionId,null);
			// The new group's row id is reused as its thread id.
			long thread_id = entryID;

			if (!MessageTable.getInstance().resetGroupThreadId(entryID, thread_id))
			{
				logger.debug("getGlobalGroupEntry fail to set threadid:" + thread_id);
			}
			else
			{
				entry = MessageTable.getInstance().getChatGroupEntryByThreadId(thread_id);
				if (entry == null)
				{
					logger.debug("getGlobalGroupEntry: canot get entry");
				}
				else
				{
					result = entry;
					// A list id of 0, or a list with no members, still stores an invite message
					// with an empty member list.
					if (0 < dwPartpLstId)
					{
						if (!addGroupPartpLstMember(result, dwPartpLstId, true /*with invite*/))
						{
							MessageTable.getInstance().addGroupInviteTextGroupMessage(thread_id, "", false);
						}
					}
					else
					{
						MessageTable.getInstance().addGroupInviteTextGroupMessage(thread_id, "", false);
					}
				}
			}

		}

		return result;
	}

	@Override
	public void onReceiveGroupFileTransfer(long transferId, String pcGlobalGrpId,
	    String pcChatUri, String pcSubject, String pcPeerDispName, String pcPeerNum,
	    String pcFileName, long dwFileSize, String pcGlobalMsgId, String pcGlobalMsgTime,
	    String pcGlobalTransId, long dwPartpLstId, String previewImage,String pcFileDownloadUrl, long dwFileValidity, int iTransferType, String convId, String contId, String replyToContId,String replyTo)
	{
	    // Incoming group file. After checkFileState the group is found or created, and a .vcf name
	    // becomes a vCard unless parsing is off. The message row is always created on arrival.
	    // vCards are announced according to their preview; other files are announced now, as if
	    // they had one.
	    logger.debug("onReceiveGroupFileTransfer:transferId = " + transferId + " pcGlobalGrpId="+ pcGlobalGrpId +",fileName:" +pcFileName +",convId = " + convId+",contId = " + contId);
	    FileTransferEntry fileEntry = null;
		if(!TextUtils.isEmpty(pcGlobalTransId)){
			fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
		}

		boolean isOK = checkFileState(fileEntry, transferId, (int) dwFileSize, pcGlobalTransId, previewImage);
		if(!isOK){
			return;
		}
		long recordId;

		ChatGroupEntry globalEntry = getGlobalGroupEntry(pcGlobalGrpId, pcChatUri, pcSubject, dwPartpLstId, convId);
		if (null != globalEntry)
		{
			String tmpFiletype = "rcs.file";
			String smsFileContent = SMS_TEXT_FILE;
			int msgType = 101;
			int fileType = 3;
			boolean isVcard = checkIsVcard(pcFileName);
			if(isVcardNotToAnaylyze()){
                isVcard = false;
                LogApi.i(TAG, "onReceiveGroupFileTransfer Vcard is not to analyze:"+isVcard);
                
            }
			LogApi.d(TAG, "onReceiveGroupFileTransfer isVcard:"+ isVcard);
			if(isVcard){
			    tmpFiletype = "rcs.vcard";
			    smsFileContent = SMS_TEXT_VCARD;
				msgType = 107;
				fileType = 2;
			}
			
			boolean isIconMode = true;
			if(TextUtils.isEmpty(previewImage))
			{
				previewImage = "";
				isIconMode = false;
			}
			
			recordId = addIncomingGroupFileToDB(fileEntry, transferId, pcPeerNum, pcFileName, dwFileSize, pcGlobalMsgId, 
			        pcGlobalMsgTime, pcGlobalTransId, previewImage,globalEntry, isIconMode, 
			        tmpFiletype, msgType, fileType,smsFileContent, 0,pcFileDownloadUrl, dwFileValidity, iTransferType, contId, replyToContId, null);
			
			long threadId = globalEntry.getThreadId();
			MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId,1);

			if(isVcard) {
				broadCastMessageIncomingEvent(recordId, false,isIconMode);
			}else{
				broadCastMessageIncomingEvent(recordId, false, true);
			}
			
		}
	}

	   @Override
	   public void onReceiveGroupPttTransfer(long transferId, String pcGlobalGrpId,
	        String pcChatUri, String pcSubject, String pcPeerDispName, String pcPeerNum,
	        String pcPttFileName, long dwPttFileSize, long dwTimeLen, String pcGlobalMsgId,
	        String pcGlobalMsgTime, String pcGlobalTransId, long dwPartpLstId,String pcFileDownloadUrl, long dwFileValidity, int iTransferType,String convId,String contId,String replyToContId,String replyTo)
       {
            // Group voice clip: stored with message type 105 and numeric type 1 and no preview;
            // announced now only when bIsaddAfterCompleted is false.
            logger.debug("onReceiveGroupPttTransfer:transferId = " + transferId + " pcGlobalGrpId = "+ pcGlobalGrpId+",convId = " + convId+",contId = " + contId);
            FileTransferEntry fileEntry = null;
    		if(!TextUtils.isEmpty(pcGlobalTransId)){
    			fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
    		}

            boolean isOK = checkFileState(fileEntry,transferId, (int) dwPttFileSize, pcGlobalTransId,null);
    		if(!isOK){
    			return;
    		}

            long recordId;

			ChatGroupEntry globalEntry = getGlobalGroupEntry(pcGlobalGrpId, pcChatUri, pcSubject, dwPartpLstId,convId);
		    if (null != globalEntry)
            {
				String fileType = "rcs.ptt";
				String smsFileContent = SMS_TEXT_PTT;
            	
                recordId = addIncomingGroupFileToDB(fileEntry, transferId, pcPeerNum, pcPttFileName, dwPttFileSize, pcGlobalMsgId, 
                        pcGlobalMsgTime, pcGlobalTransId, null,globalEntry, false, 
                        fileType, 105, 1,smsFileContent, (int)dwTimeLen,pcFileDownloadUrl, dwFileValidity, iTransferType, contId, replyToContId, null);
    		    long threadId = globalEntry.getThreadId();
    		    MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId,1);
                broadCastMessageIncomingEvent(recordId, false, false);           
            }
        }
	@Override
	public void handleFileStarted(long msgId)
	{
		// Forwards the start notice to listeners in the order they were added.
		logger.debug("handleFileStarted= " + msgId);
		for (FileTransferManagerEventListener l : mFtmListeners){
			   l.handleFileStarted(msgId);
           }
	}
	
    /**
     * Check whether the incoming file may be received. Returns false if the same file is already
     * completed, rejected or in progress, if it repeats a preview share, or if the sd-card lacks
     * space (in which case the transfer is rejected).
     */
	private boolean checkFileState(FileTransferEntry fileEntry,long transferId,int filesize,String globalTransId,String previewImage){
	    boolean result = true;
        // An earlier row in status 3 or 5 makes the new offer be rejected with record id -1 and
        // type 3.
        if(fileEntry != null && 
                (3 == fileEntry.getStatus() 
                 || 5 == fileEntry.getStatus()
                 )){
            LogApi.d(TAG, "checkFileState reject filename= "+fileEntry.getFileName()+" globalTransId = "+globalTransId +" status ="+fileEntry.getStatus());
            if(getNetAndImsStatus()){
                mMessagingProcesser.rejectFileTransfer(-1, transferId, 3);
            }
            result = false;
            return result;
        }
        // An earlier row in status 0 to 2 is kept and only takes the new transfer id, so later
        // events for this transfer find that row.
        if(fileEntry != null && 
                (fileEntry.getStatus() == 0 
                 || 1 == fileEntry.getStatus()
                 || 2 == fileEntry.getStatus())){
            LogApi.d(TAG, "checkFileState ignore filename= "+fileEntry.getFileName()+" globalTransId = "+globalTransId +" status ="+fileEntry.getStatus());
            MessageTable.getInstance().saveFileTransferId(fileEntry.getRecordId(), transferId);
            result = false;
            return result;
        }
        
        // An earlier row with a positive id plus a new preview counts as a repeated preview offer;
        // it is ignored without rejecting.
        if(fileEntry != null && (fileEntry.getRecordId() > 0) && !TextUtils.isEmpty(previewImage)){
        	LogApi.d(TAG, "checkFileState repeat preview share");
        	result = false;
        	return result;
        }
         
        long availableSize = SysApi.FileUtils.getAvailableSizeOfSDCard();
        // A size of 5,000,000 against 4,000,000 available rejects the offer.
        if(filesize > availableSize){
            logger.debug("checkFileState() has no sdcard or no space transferId:"+transferId+",globalTransId:"+globalTransId+
                         ",fileSize:"+filesize+",available:"+availableSize);
            if(getNetAndImsStatus()){
                mMessagingProcesser.rejectFileTransfer(-1, transferId, 3);
            }
            result = false;
            return result;
        }
        
	    return result;
	}
	
    @Override
    public void onReceiveImageFileTransfer(long transferId, String senderUri,
                                           String displayName, String filename, int filesize, 
                                           String pcGlobalMsgId, String pcGlobalMsgTime,
                                           String globalTransId, String previewImage,String fileDownloadUrl, long dwFileValidity, int iTransferType,String contId,String replyToContId,boolean bNeedDisp,int serviceKind)
    {
        // Incoming one-to-one image. With image auto-accept off, a row is made on arrival, nothing
        // is accepted, and the two-argument broadcast is sent. With it on, images without a
        // preview are accepted at once and the three-argument broadcast decides whether to
        // announce; a failed accept returns without broadcasting.
        logger.debug("onReceiveImageFileTransfer() transferId:"+transferId+",senderUri:"+senderUri+",filename:"+filename
        	+",previewImage:"+previewImage+",pcGlobalMsgId:"+pcGlobalMsgId+",globalTransId:"+globalTransId+",serviceKind:"+serviceKind);

		FileTransferEntry fileEntry = null;
    	if(!TextUtils.isEmpty(globalTransId)){
			fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
		}

		boolean isOK = checkFileState(fileEntry,transferId, filesize, globalTransId,previewImage);
		if(!isOK){
			return;
		}
    
        String contact = MessageUtil.getUriUserPart(senderUri);
        ChatManager.setContactUri(contact, senderUri);
        String filetype = "rcs.image";
        String smsText = SMS_TEXT_IMAGE;
        
        boolean isIconMode = true;
		if (TextUtils.isEmpty(previewImage))
	    {
	        previewImage = "";
		    isIconMode = false;
	    }else{
            SciLog.logQoePrint("Image_thumbnail_notify");
	    }
	    boolean isNeedAddToSMS = true;
	    if(!bIsaddAfterCompleted 
	                       || isIconMode){
	        isNeedAddToSMS = true;
	    }else{
	        isNeedAddToSMS = false;
	    }
	    
	    // With image auto-accept off, a row is made on arrival whatever the flags above say, so
	    // the broadcast below has a message to carry.
	    if (!getImageShareAutoAccept()) {
            isNeedAddToSMS = true;
        }
	    
	    logger.debug("onReceiveImageFileTransfer() bIsaddAfterCompleted:"+bIsaddAfterCompleted+" isIconMode = "+isIconMode);
	    
        long recordId = addIncomingFileToDB(transferId, filename, filesize,
                                            pcGlobalMsgId, pcGlobalMsgTime, globalTransId,
                                            previewImage, fileEntry,
                                            contact, displayName, filetype,
                                            smsText,0,isNeedAddToSMS,fileDownloadUrl, dwFileValidity, iTransferType,contId, replyToContId,null,bNeedDisp,serviceKind);
        
        if (!getImageShareAutoAccept()) {
        	broadCastMessageIncomingEvent(recordId, false);
        } else {
        	if(!isIconMode){
            	try {
            		acceptFileTransferSession(MessageTable.getInstance().getFileTransferEntryByRecordId(recordId),true);                                        
            	} catch (Exception e) {
            		e.printStackTrace();
            		return;
            	}
            	
        	} 
        	broadCastMessageIncomingEvent(recordId, false,isIconMode);      
        }
    }
    
    /**
     * Stores an incoming one-to-one offer. The sender's instance id is kept in mFileInstanceIdMap
     * under the global message id. If a message row is made now, the id is saved on it and removed
     * from the map; otherwise dealSingleFileTransferCompleted uses it later. An earlier row for
     * the file is deleted along with its message. Message id -1 marks a deferred row; returns the
     * new record id.
     */
    private long addIncomingFileToDB(long transferId, String filename, int filesize, 
                               String pcGlobalMsgId, String pcGlobalMsgTime,String globalTransId, String previewImage, 
                               FileTransferEntry fileEntry, String contact, 
                               String displayName, String filetype,String smsText,int duration, boolean isNeedAddToSms,String fileDownloadUrl, long dwFileValidity, int iTransferType,String contributionId,String replyToContId,String replyTo,boolean bNeedDisp,int serviceKind)
    {
        long thread_id = MessageTable.getInstance().getOrCreateThreadId(contact);
        // keep the instance id until the message is added to the database
        String instanceid = SciShare.getSipInstance(transferId);
        mFileInstanceIdMap.put(pcGlobalMsgId, instanceid);
        
        long message_id = -1;
        LogApi.d(TAG, "addIncomingFileToDB isNeedAddToSms:"+isNeedAddToSms+",file:"+filename);
        if(isNeedAddToSms){        
            MessagingApi.isNeedBroadCastDBChanged = false;
            message_id = MessageTable.getInstance().addIncomingFileTransferAttachedTextMessage(
                    thread_id, contact, smsText, filetype, pcGlobalMsgId, pcGlobalMsgTime,contributionId,replyToContId,replyTo,bNeedDisp,serviceKind);
            
            
            if(!TextUtils.isEmpty(instanceid)) {
                
                MessageTable.getInstance().saveInstanceIdByMsgId(message_id, instanceid);
                mFileInstanceIdMap.remove(pcGlobalMsgId);
            }
            
        }
        
        long recordId;
        // The earlier row's file name replaces the offered one, so the new row keeps the old path.
        if(fileEntry != null){
            recordId = fileEntry.getRecordId();
            long oldMsgId = fileEntry.getMessageID();
            filename = fileEntry.getFileName();
            MessageTable.deleteMessageForResume(recordId, oldMsgId, 1);
            logger.debug("addIncomingFileToDB filename exist then delete recordId = "+recordId + " filename = "+filename + ",oldMsgId:"+oldMsgId);
        }
         String fileHash = null;
		// A file hash is fetched only for offers that have a preview.
		if(!TextUtils.isEmpty(previewImage)){
			fileHash = SciShare.getFileHash(transferId);
		}
		LogApi.d(TAG, "addIncomingFileToDB fileHash:"+fileHash);
        recordId = MessageTable.getInstance().addFileTransferEntry(thread_id, message_id, contact, displayName, 
                1, filename, previewImage, filetype, 
                filesize, null, duration, transferId, pcGlobalMsgId, pcGlobalMsgTime,globalTransId,1,
                fileDownloadUrl, dwFileValidity, iTransferType,contributionId, replyToContId,replyTo,fileHash,bNeedDisp);
        
        // Database-change broadcasts resume only when they were paused above.
        if(isNeedAddToSms){
            MessagingApi.isNeedBroadCastDBChanged = true;
            MessagingApi.broadcastDbChanged();
        }
        return recordId;
        
    }
    
    /**
     * Ext variant: attaches the row to the given msgId, creates no message, deletes nothing and
     * stores no hash. The parked instance id is left in the map because no message is added here.
     */
    private long addIncomingFileToDBExt(long transferId, String filename, int filesize, 
            String pcGlobalMsgId, String pcGlobalMsgTime,String globalTransId, String previewImage, 
            FileTransferEntry fileEntry, String contact, 
            String displayName, String filetype,String smsText,int duration, boolean isNeedAddToSms,String fileDownloadUrl, long dwFileValidity, int iTransferType,String contributionId,String replyToContId,String replyTo,boolean bNeedDisp,String pcFileId,long msgId) {
        long thread_id = MessageTable.getInstance().getOrCreateThreadId(contact);
        // keep the instance id until the message is added to the database
        String instanceid = SciShare.getSipInstance(transferId);
        mFileInstanceIdMap.put(pcGlobalMsgId, instanceid);
        
        long recordId;
        recordId = MessageTable.getInstance().addFileTransferEntryExt(thread_id, msgId, contact, displayName, 
                1, filename, previewImage, filetype, 
                filesize, null, duration, transferId, pcGlobalMsgId, pcGlobalMsgTime,globalTransId,1,
                fileDownloadUrl, dwFileValidity, iTransferType,contributionId, replyToContId,replyTo,null,bNeedDisp,pcFileId);
        return recordId;
        
    }
    
    @Override
    public void onReceiveVideoFileTransfer(long transferId, String senderUri,
                                    String displayname, String filename, int filesize,
                                    String pcGlobalMsgId, String pcGlobalMsgTime,
                                    String globalTransId, long duration, String previewImage,String fileDownloadUrl, long fileValidity, int transferType,String contributionId,String replyToContId,boolean bNeedDisp,int serviceKind)
    {
        // Incoming one-to-one video. On SDK_INT 8 or lower the offer is rejected. Otherwise a row
        // is made by the same arrival rule as vCards, and a video without a preview is accepted
        // only when video auto-accept is on; a failed accept returns without broadcasting.
        logger.debug("onReceiveVideoFileTransfer() transferId:"+transferId+",senderUri:"+senderUri+",filename:"+filename
        	+",previewImage:"+previewImage+",pcGlobalMsgId:"+pcGlobalMsgId+",globalTransId:"+globalTransId+",duration:"+duration+",serviceKind:"+serviceKind);

		FileTransferEntry fileEntry = null;
		if(!TextUtils.isEmpty(globalTransId)){
			fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
		}

		boolean isOK = checkFileState(fileEntry,transferId, filesize, globalTransId,previewImage);
		if(!isOK){
			return;
		}

        // The rejection path stores nothing and broadcasts nothing.
        if (Build.VERSION.SDK_INT <= 8)
        {
            if(getNetAndImsStatus()){
                mMessagingProcesser.rejectFileTransfer(-1, transferId, 3);
            }
        }
        else
        {
            String contact = MessageUtil.getUriUserPart(senderUri);
            ChatManager.setContactUri(contact, senderUri);
            String filetype = "rcs.video"; 
            String smsText = SMS_TEXT_VIDEO;
            
            boolean isIconMode = true;
    		if (TextUtils.isEmpty(previewImage))
	        {
	            previewImage = "";
		        isIconMode = false;
	        }
	        
	        boolean isNeedAddToSMS = true;
			if(!bIsaddAfterCompleted || isIconMode){
	            isNeedAddToSMS = true;
	        }else{
	            isNeedAddToSMS = false;
	        }
			
            long recordId = addIncomingFileToDB(transferId, filename, filesize,
                                                pcGlobalMsgId, pcGlobalMsgTime, globalTransId,
                                                previewImage, fileEntry, contact,
                                                displayname, filetype, smsText, (int)duration,isNeedAddToSMS,fileDownloadUrl, fileValidity, transferType,contributionId, replyToContId,null,bNeedDisp,serviceKind);
            
            if (!isIconMode && getVideoShareAutoAccept()){
	           	try {
	            	acceptFileTransferSession(MessageTable.getInstance().getFileTransferEntryByRecordId(recordId),true);	    
    	    	} catch (Exception e) {
        	    	e.printStackTrace();
            		return;
            	}
    	   	}
       	   	
            broadCastMessageIncomingEvent(recordId, false,isIconMode);
        }
    }

    @Override
    public void onReceiveGroupVideoTransfer(long transferId,
                                              String pcGlobalGrpId,
                                              String pcChatUri,  
                                              String pcSubject,
                                              String pcPeerDispName,
                                              String pcPeerNum,
                                              String pcFileName,
                                              long   dwFileSize,
                                              long duration,
                                              String pcGlobalMsgId,
                                              String pcGlobalMsgTime,
                                              String pcGlobalTransId,
                                              long dwPartpLstId,
                                              String previewImage,String pcFileDownloadUrl, long dwFileValidity, int iTransferType,String convId,String contId,String replyToContId,String replyTo)
    {
        // Group video: stored with message type 111 and numeric type 4, and announced according to
        // its preview and bIsaddAfterCompleted.
        logger.debug("onReceiveGroupVideoTransfer() transferId:"+transferId+",pcGlobalGrpId:"+pcGlobalGrpId
        		+",filename:"+pcFileName+",previewImage:"+previewImage+",pcSubject:"+pcSubject+",globalTransId:"+pcGlobalTransId+",convId = " + convId+",contId = " + contId);
		FileTransferEntry fileEntry = null;
		if(!TextUtils.isEmpty(pcGlobalTransId)){
			fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
		}

		boolean isOK = checkFileState(fileEntry,transferId, (int) dwFileSize, pcGlobalTransId,previewImage);
		if(!isOK){
			return;
		}

        long recordId;
        ChatGroupEntry globalEntry = getGlobalGroupEntry(pcGlobalGrpId, pcChatUri, pcSubject, dwPartpLstId,convId);
        if (null != globalEntry)
        {
        	boolean isIconMode = true;
			if(TextUtils.isEmpty(previewImage))
			{
				previewImage = "";
				isIconMode = false;
			}
			String filetype = "rcs.video";
            recordId = addIncomingGroupFileToDB(fileEntry, transferId, pcPeerNum, pcFileName, dwFileSize, pcGlobalMsgId, 
                    pcGlobalMsgTime, pcGlobalTransId, previewImage,globalEntry, isIconMode, 
                    filetype, 111, 4,SMS_TEXT_VIDEO, (int)duration,pcFileDownloadUrl, dwFileValidity, iTransferType, contId, replyToContId, null);
            
    		long threadId = globalEntry.getThreadId();
    		MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId,1);

            broadCastMessageIncomingEvent(recordId, false,isIconMode);   
        }
    }
    
    @Override
    public void onReceiveGroupImageTransfer(long transferId,
                                              String pcGlobalGrpId,
                                              String pcChatUri,  
                                              String pcSubject,
                                              String pcPeerDispName,
                                              String pcPeerNum,
                                              String pcImageName,
                                              long   dwImageSize,
                                              String pcGlobalMsgId,
                                              String pcGlobalMsgTime,
                                              String pcGlobalTransId,
                                              long dwPartpLstId,
                                              String previewImage,String pcFileDownloadUrl, long dwFileValidity, int iTransferType,String convId,String contId,String replyToContId,String replyTo)
    {
        // Group image: stored with message type 103 and numeric type 0, and announced according to
        // its preview and bIsaddAfterCompleted.
        logger.debug("onReceiveGroupImageTransfer() transferId:"+transferId+",pcGlobalGrpId:"+pcGlobalGrpId
        		+",filename:"+pcImageName+",previewImage:"+previewImage+",pcSubject:"+pcSubject+",globalTransId:"+pcGlobalTransId+",convId = " + convId+",contId = " + contId);

		FileTransferEntry fileEntry = null;
		
		if(!TextUtils.isEmpty(pcGlobalTransId)){
			fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
		}

		boolean isOK = checkFileState(fileEntry,transferId, (int) dwImageSize, pcGlobalTransId,previewImage);
		if(!isOK){
			return;
		}


        long recordId;
        ChatGroupEntry globalEntry = getGlobalGroupEntry(pcGlobalGrpId, pcChatUri, pcSubject, dwPartpLstId,convId);
        if (null != globalEntry)
        {
        	boolean isIconMode = true;
			if(TextUtils.isEmpty(previewImage))
			{
				previewImage = "";
				isIconMode = false;
			}
			
			String filetype = "rcs.image";
			
            recordId = addIncomingGroupFileToDB(fileEntry, transferId, pcPeerNum, pcImageName, dwImageSize, pcGlobalMsgId, 
                    pcGlobalMsgTime, pcGlobalTransId, previewImage,globalEntry, isIconMode, 
                    filetype, 103, 0,SMS_TEXT_IMAGE,0,pcFileDownloadUrl, dwFileValidity,iTransferType,contId, replyToContId, null);
    		long threadId = globalEntry.getThreadId();
    		MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId,1);
    
            broadCastMessageIncomingEvent(recordId, false,isIconMode);   
        }
    }
    
    /**
     * Stores an incoming group offer. It first creates an unread group message, deletes any
     * earlier row for the file with its message, then adds the transfer row with chat code 2 and
     * resumes database broadcasts. Unlike the one-to-one path, the earlier row's name is not
     * reused. Group listeners hear of it when group or SciIm auto-accept is on.
     */
    private long addIncomingGroupFileToDB(FileTransferEntry fileEntry, long transferId, String pcPeerNum, 
                               String fileName, long fileSize,String pcGlobalMsgId, String pcGlobalMsgTime,
                               String pcGlobalTransId, String previewImage,
                               ChatGroupEntry globalEntry, boolean isIconMode, 
                               String filetype, int msgType, int fileType, String msgText, int duration,String pcFileDownloadUrl, long dwFileValidity, int iTransferType,String contributionId,String replyToContId,String replyTo)
    {
        long recordId = 0;
        long dateTime = System.currentTimeMillis();
        long thread_id = globalEntry.getThreadId();
        LogApi.d(TAG, "addIncomingGroupFileToDB thread_id:"+thread_id+",recordId:"+recordId+", fileName:"+fileName+",pcGlobalTransId:"+pcGlobalTransId);
        boolean read = false;
        MessagingApi.isNeedBroadCastDBChanged = false;
        long message_id = MessageTable.getInstance().addIncomingAttachGroupMessage(thread_id, msgType, pcPeerNum, msgText, pcGlobalMsgId, dateTime, read,
                                                                                       isIconMode,pcGlobalMsgTime,contributionId,replyToContId,replyTo);
        LogApi.d(TAG, "addIncomingGroupFileToDB thread_id:"+thread_id+" fileEntry = "+fileEntry);
        if(fileEntry != null){
            recordId = fileEntry.getRecordId();
            long oldMsgId = fileEntry.getMessageID();
            String filename = fileEntry.getFileName();
            MessageTable.deleteMessageForResume(recordId, oldMsgId, 2);
            logger.debug("addIncomingGroupFileToDB filename exist then delete recordId = "+recordId + " filename = "+filename+",oldMsgId:"+oldMsgId);
        }
		String fileHash = null;
		if(!TextUtils.isEmpty(previewImage)){
			fileHash = SciShare.getFileHash(transferId);
		}
		LogApi.d(TAG, "addIncomingGroupFileToDB fileHash:"+fileHash);
        recordId = MessageTable.getInstance().addFileTransferEntry(thread_id, message_id, pcPeerNum, null, 
                1, fileName, previewImage, filetype, 
                fileSize, null, duration, transferId, pcGlobalMsgId, pcGlobalMsgTime,pcGlobalTransId, 2,
                pcFileDownloadUrl, dwFileValidity, iTransferType, contributionId, replyToContId, replyTo,fileHash,false);
		MessagingApi.isNeedBroadCastDBChanged = true;
        MessagingApi.broadcastDbChanged();
       
        // Rereading SciIm here replaces any value that onReceiveFileTransfer took from
        // preferences.
        mFileAutoAccept = SciIm.imShareIsAutoAccept();
        logger.info("addIncomingGroupFileToDB mIsAutoAccept = "+mFileAutoAccept);
        if( getGroupFileAutoAccept()|| mFileAutoAccept){
        for (FileTransferManagerEventListener l : mFtmListeners)
        {
            l.onReceiveIncomingGroupTransfer(recordId, message_id, pcPeerNum, fileName, fileType, previewImage);
        }
       }
        return recordId;
    }
    
    
    
    /*
     * file event call back end
     */
    
    public boolean getImageShareAutoAccept() {
        logger.debug("get ImageShareAutoAccept mImageShareAutoAccept = "+mImageShareAutoAccept);
        return mImageShareAutoAccept;
    }
    
    public boolean getVideoShareAutoAccept() {
        logger.debug("get VideoShareAutoAccept mVideoShareAutoAccept = "+mVideoShareAutoAccept);
        return mVideoShareAutoAccept;
    }

    public void setImageShareAutoAccept(boolean isImageShareAutoAccept) {
        mImageShareAutoAccept = isImageShareAutoAccept;
    }

    public void setVideoShareAutoAccept(boolean isVideoShareAutoAccept) {
        mVideoShareAutoAccept = isVideoShareAutoAccept;
    }
    
    public boolean getGroupFileAutoAccept() {
        logger.debug("get GroupFileAutoAccept GroupFileAutoAccept = " + mGroupFileAutoAccept);
        return mGroupFileAutoAccept;
    }
    
    public void setGroupFileAutoAccept(boolean isAutoAccept) {
        mGroupFileAutoAccept = isAutoAccept;
    }  

	private boolean getNetAndImsStatus(){
	   boolean result;
	   // Both the network and IMS must be up; callers skip the adapter when this is false and
	   // queue nothing themselves.
	   result = SysApi.NetUtils.isNetworkAvailable(mContext) && LoginApi.isImsConnected();
       logger.debug("getNetAndImsStatus imsStatus = " + result);
	   return result;
	}
	
	/**
	 * Used when accepting while offline: the row and the in-memory entry become FAILED, the
	 * message is updated and the failure broadcasts are sent; a missing row is only logged.
	 */
	private void markFileAsFailedAndBroadCast(long recordId){
	    FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
   	    if (entry == null)
		{
	       logger.debug("markFileAsFailedAndBroadCast fileEntry == null ");
		}else{
		       logger.debug("markFileAsFailedAndBroadCast messageID = "+entry.getMessageID());

		       MessageTable.getInstance().updateFileTransferStatus(entry.getRecordId(), MessageConsts.FileStatus.FAILED);
		       entry.setStatus(MessageConsts.FileStatus.FAILED);
		       updateMessageStatus(entry, MessageConsts.FileStatus.FAILED);

		       broadCastMessageStatusAsFail(entry);
		}
	}
}
