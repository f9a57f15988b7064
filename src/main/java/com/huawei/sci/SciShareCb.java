/*
 * Receives the native file share engine's events through static methods and forwards each one,
 * with arguments unchanged, to one of two listener slots. Transfers of every kind, their progress
 * and end, and their bookkeeping go to shareCallback, while only incoming group files go to
 * grpShareCallback. Before forwarding, each event entry point logs a debug trace under SCI_SHARE
 * that names itself, or logs an error trace with the same name when the slot is empty; lookups log
 * only in the empty case. The engine's transferId and the app's recordId are tied together through
 * saveFileTransferId and queryFileTransferRecordId, so the listener has to keep that mapping for
 * later lookups to succeed.
 */
package com.huawei.sci;

/**
 * Static bridge between the native file share engine and the SDK: the native side delivers the
 * events of one-to-one and group transfers to the callbacks registered here (one slot each). Each
 * event method returns 0 when it was handled and 1 when nothing listens; the lookups return what
 * the store answers.
 */
public class SciShareCb {
	static ShareCallback shareCallback;
	static GrpShareCallback grpShareCallback;
	/**
	 * This is the tag of every trace. The text is always the entry point's own name, so the log
	 * shows which event arrived but none of its values.
	 */
	private static String SCI_SHARE_LOG = "SCI_SHARE";

	/**
	 * Incoming one-to-one files (by kind), the progress and end of every transfer, and the
	 * transfers' bookkeeping. recordId is the transfer's local record, transferId the engine's.
	 */
	public interface ShareCallback {
		/**
		 * The six outcome methods take identical arguments, the local record and the engine
		 * transfer id. The listener can tell them apart only by which method is called.
		 */
		int onFileTransferAccepted(long recordId, long transferId);

		int onFileTransferRejected(long recordId, long transferId);

		int onFileTransferCanceled(long recordId, long transferId);

		int onFileTransferTerminated(long recordId, long transferId);

		int onFileTransferCompleted(long recordId, long transferId);

		int onFileTransferFailed(long recordId, long transferId);

		/**
		 * Both sizes arrive as ints, exactly as the engine gave them. For example, 512 of 2048
		 * means a quarter has been transferred; any such ratio is the listener's to compute.
		 */
		int onUpdateFileTransferProgress(long recordId, long transferId, int transferredSize, int totalSize);

		/**
		 * Receives only the record id, since shareCbStarted is given nothing else.
		 */
		int handleFileStarted(long recordId);

		/**
		 * This is the reverse of saveFileTransferId. The wrapper's -1 for an empty slot cannot be
		 * told apart from a listener's own -1.
		 */
		long queryFileTransferRecordId(long transferId);

		boolean saveFileTransferId(long recordId, long transferId);

		/**
		 * Ties a record to its global transfer id, the same string that queryFileMsgId and
		 * queryFileStatus use for their lookups.
		 */
		boolean saveFileGlobalTransferId(long recordId, String globalTransId);

		long queryFileMsgId(String globalTransId);

		long queryFileStatus(String globalTransId);

		/**
		 * Returns long rather than boolean, unlike the other save methods, so its wrapper answers
		 * -1 instead of false on an empty slot.
		 */
		long saveGlobalMsgId(long recordId, String globalMsgId);

		/**
		 * The generic file event is the only incoming event that carries fileId; the image, Ptt,
		 * video, vcard and location events lack it.
		 */
		int onReceiveFileTransfer(long transferId, String senderUri, String displayName, String fileName,
				int fileSize, String globalMsgId, String globalMsgTime, String globalTransId,
				String previewPath, String downloadUrl, long validity, int transferType,
				String contributionId, String replyToContId, boolean needDisplay, String fileId,
				int serviceKind);

		int onReceiveImageFileTransfer(long transferId, String senderUri, String displayName,
				String fileName, int fileSize, String globalMsgId, String globalMsgTime,
				String globalTransId, String previewPath, String downloadUrl, long validity,
				int transferType, String contributionId, String replyToContId, boolean needDisplay,
				int serviceKind);

		/**
		 * The Ptt event has durationSec right after fileSize and no previewPath. Its argument
		 * order must match what shareCbPttIncoming passes.
		 */
		int onReceivePttFileTransfer(long transferId, String senderUri, String displayName, String fileName,
				int fileSize, long durationSec, String globalMsgId, String globalMsgTime,
				String globalTransId, String downloadUrl, long validity, int transferType,
				String contributionId, String replyToContId, boolean needDisplay, int serviceKind);

		/**
		 * In the video event, duration sits between globalTransId and previewPath, a different
		 * position from durationSec in the Ptt event.
		 */
		int onReceiveVideoFileTransfer(long transferId, String senderUri, String displayName,
				String fileName, int fileSize, String globalMsgId, String globalMsgTime,
				String globalTransId, long duration, String previewPath, String downloadUrl, long validity,
				int transferType, String contributionId, String replyToContId, boolean needDisplay,
				int serviceKind);

		int onReceiveVcardTransfer(long transferId, String senderUri, String displayName, String fileName,
				int fileSize, String globalMsgId, String globalMsgTime, String globalTransId,
				String previewPath, String downloadUrl, long validity, int transferType,
				String contributionId, String replyToContId, boolean needDisplay, int serviceKind);

		int onReceiveLocationTransfer(long transferId, String senderUri, String displayName, String fileName,
				int fileSize, String globalMsgId, String globalMsgTime, String globalTransId,
				String previewPath, String downloadUrl, long validity, int transferType,
				String contributionId, String replyToContId, boolean needDisplay, int serviceKind);
	}

	/**
	 * Incoming group files (by kind); partpLstId is the SciPartp list of the group's members.
	 */
	public interface GrpShareCallback {
		/**
		 * Group events name the sender by display name and number, carry fileSize as a long, and
		 * add the conversation fields, replyTo and the SciPartp list.
		 */
		int onReceiveGroupImageTransfer(long transferId, String globalGrpId, String chatUri, String subject,
				String peerDisplayName, String peerNumber, String fileName, long fileSize,
				String globalMsgId, String globalMsgTime, String globalTransId, long partpLstId,
				String previewPath, String downloadUrl, long validity, int transferType, String convId,
				String contId, String replyToContId, String replyTo);

		int onReceiveGroupFileTransfer(long transferId, String globalGrpId, String chatUri, String subject,
				String peerDisplayName, String peerNumber, String fileName, long fileSize,
				String globalMsgId, String globalMsgTime, String globalTransId, long partpLstId,
				String previewPath, String downloadUrl, long validity, int transferType, String convId,
				String contId, String replyToContId, String replyTo);

		/**
		 * Like its one-to-one counterpart, the group Ptt event has durationSec and no previewPath.
		 */
		int onReceiveGroupPttTransfer(long transferId, String globalGrpId, String chatUri, String subject,
				String peerDisplayName, String peerNumber, String fileName, long fileSize, long durationSec,
				String globalMsgId, String globalMsgTime, String globalTransId, long partpLstId,
				String downloadUrl, long validity, int transferType, String convId, String contId,
				String replyToContId, String replyTo);

		int onReceiveGroupVideoTransfer(long transferId, String globalGrpId, String chatUri, String subject,
				String peerDisplayName, String peerNumber, String fileName, long fileSize, long duration,
				String globalMsgId, String globalMsgTime, String globalTransId, long partpLstId,
				String previewPath, String downloadUrl, long validity, int transferType, String convId,
				String contId, String replyToContId, String replyTo);
	}

	/**
	 * A new listener takes effect from the next event on. Events that arrived while the slot was
	 * empty were answered with 1 and are not replayed.
	 */
	public static void setCallback(ShareCallback cb){
		shareCallback = cb;
	}

	/**
	 * This slot is independent of shareCallback. With only one of the two set, the other slot's
	 * events log an error and answer 1.
	 */
	public static void setGrpShareCallback(GrpShareCallback cb){
		grpShareCallback = cb;
	}

	/**
	 * The entry points the native side calls, one an event. Each forwards to the registered
	 * callback and returns its result; with none registered it logs an error and returns 1 (a
	 * lookup returns -1 or false).
	 */
	public static int shareCbFileIncoming(long transferId, String senderUri, String displayName,
			String fileName, int fileSize, String globalMsgId, String globalMsgTime,
			String globalTransId, String previewPath, String downloadUrl, long validity,
			int transferType, String contributionId, String replyToContId, boolean needDisplay,
			String fileId, int serviceKind){
		// Trace first, then forward: the debug line is written before the listener runs, so it
		// appears even if the listener throws.
		if(shareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbFileIncoming");
			return shareCallback.onReceiveFileTransfer(transferId, senderUri, displayName, fileName,
				fileSize, globalMsgId, globalMsgTime, globalTransId, previewPath, downloadUrl, validity,
				transferType, contributionId, replyToContId, needDisplay, fileId, serviceKind);
		}else{
			// Without a listener the offer is not kept anywhere; the engine receives only the 1.
			SciLog.e(SCI_SHARE_LOG, "shareCbFileIncoming");
			return 1;
		}
	}

	public static int shareCbImageIncoming(long transferId, String senderUri, String displayName,
			String fileName, int fileSize, String globalMsgId, String globalMsgTime,
			String globalTransId, String previewPath, String downloadUrl, long validity,
			int transferType, String contributionId, String replyToContId, boolean needDisplay,
			int serviceKind){
		if(shareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbImageIncoming");
			return shareCallback.onReceiveImageFileTransfer(transferId, senderUri, displayName, fileName,
				fileSize, globalMsgId, globalMsgTime, globalTransId, previewPath, downloadUrl, validity,
				transferType, contributionId, replyToContId, needDisplay, serviceKind);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbImageIncoming");
			return 1;
		}
	}

	/**
	 * Forwards durationSec in sixth place, right after fileSize, matching the order of
	 * onReceivePttFileTransfer.
	 */
	public static int shareCbPttIncoming(long transferId, String senderUri, String displayName,
			String fileName, int fileSize, long durationSec, String globalMsgId,
			String globalMsgTime, String globalTransId, String downloadUrl, long validity,
			int transferType, String contributionId, String replyToContId, boolean needDisplay,
			int serviceKind){
		if(shareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbPttIncoming");
			return shareCallback.onReceivePttFileTransfer(transferId, senderUri, displayName, fileName,
				fileSize, durationSec, globalMsgId, globalMsgTime, globalTransId, downloadUrl, validity,
				transferType, contributionId, replyToContId, needDisplay, serviceKind);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbPttIncoming");
			return 1;
		}
	}

	/**
	 * duration goes in ninth place, after globalTransId, matching the order of
	 * onReceiveVideoFileTransfer.
	 */
	public static int shareCbVideoIncoming(long transferId, String senderUri, String displayName,
			String fileName, int fileSize, String globalMsgId, String globalMsgTime,
			String globalTransId, long duration, String previewPath, String downloadUrl,
			long validity, int transferType, String contributionId, String replyToContId,
			boolean needDisplay, int serviceKind){
		if(shareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbVideoIncoming");
			return shareCallback.onReceiveVideoFileTransfer(transferId, senderUri, displayName, fileName,
				fileSize, globalMsgId, globalMsgTime, globalTransId, duration, previewPath, downloadUrl,
				validity, transferType, contributionId, replyToContId, needDisplay, serviceKind);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbVideoIncoming");
			return 1;
		}
	}

	public static int shareCbVcardIncoming(long transferId, String senderUri, String displayName,
			String fileName, int fileSize, String globalMsgId, String globalMsgTime,
			String globalTransId, String previewPath, String downloadUrl, long validity,
			int transferType, String contributionId, String replyToContId, boolean needDisplay,
			int serviceKind){
		if(shareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbVcardIncoming");
			return shareCallback.onReceiveVcardTransfer(transferId, senderUri, displayName, fileName,
				fileSize, globalMsgId, globalMsgTime, globalTransId, previewPath, downloadUrl, validity,
				transferType, contributionId, replyToContId, needDisplay, serviceKind);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbVcardIncoming");
			return 1;
		}
	}

	public static int shareCbLocationIncoming(long transferId, String senderUri, String displayName,
			String fileName, int fileSize, String globalMsgId, String globalMsgTime,
			String globalTransId, String previewPath, String downloadUrl, long validity,
			int transferType, String contributionId, String replyToContId, boolean needDisplay,
			int serviceKind){
		if(shareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbLocationIncoming");
			return shareCallback.onReceiveLocationTransfer(transferId, senderUri, displayName, fileName,
				fileSize, globalMsgId, globalMsgTime, globalTransId, previewPath, downloadUrl, validity,
				transferType, contributionId, replyToContId, needDisplay, serviceKind);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbLocationIncoming");
			return 1;
		}
	}

	/**
	 * The started event carries only the record id, so any transfer id must reach the listener
	 * another way, such as shareCbSaveTransferId.
	 */
	public static int shareCbStarted(long recordId){
		if(shareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbStarted");
			return shareCallback.handleFileStarted(recordId);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbStarted");
			return 1;
		}
	}

	public static int shareCbAccepted(long recordId, long transferId){
		if(shareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbAccepted");
			return shareCallback.onFileTransferAccepted(recordId, transferId);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbAccepted");
			return 1;
		}
	}

	/**
	 * Forwards the two int sizes untouched. For example, 300 of 1200 reaches the listener as
	 * exactly those numbers, and working out 25 percent is left to the listener.
	 */
	public static int shareCbProgress(long recordId, long transferId, int transferredSize,
			int totalSize){
		if(shareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbProgress");
			return shareCallback.onUpdateFileTransferProgress(recordId, transferId, transferredSize, totalSize);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbProgress");
			return 1;
		}
	}

	/**
	 * The completed, rejected, failed, canceled and terminated entry points all forward to
	 * shareCallback, including for group transfers, because GrpShareCallback has no outcome
	 * methods.
	 */
	public static int shareCbCompleted(long recordId, long transferId){
		if(shareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbCompleted");
			return shareCallback.onFileTransferCompleted(recordId, transferId);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbCompleted");
			return 1;
		}
	}

	public static int shareCbRejected(long recordId, long transferId){
		if(shareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbRejected");
			return shareCallback.onFileTransferRejected(recordId, transferId);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbRejected");
			return 1;
		}
	}

	public static int shareCbFailed(long recordId, long transferId){
		if(shareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbFailed");
			return shareCallback.onFileTransferFailed(recordId, transferId);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbFailed");
			return 1;
		}
	}

	public static int shareCbCanceled(long recordId, long transferId){
		if(shareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbCanceled");
			return shareCallback.onFileTransferCanceled(recordId, transferId);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbCanceled");
			return 1;
		}
	}

	public static int shareCbTerminated(long recordId, long transferId){
		if(shareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbTerminated");
			return shareCallback.onFileTransferTerminated(recordId, transferId);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbTerminated");
			return 1;
		}
	}

	/**
	 * Group entry points check grpShareCallback, not shareCallback, so with only the one-to-one
	 * listener set they log an error and answer 1.
	 */
	public static int shareCbGrpFileIncoming(long transferId, String globalGrpId, String chatUri,
			String subject, String peerDisplayName, String peerNumber, String fileName,
			long fileSize, String globalMsgId, String globalMsgTime, String globalTransId,
			long partpLstId, String previewPath, String downloadUrl, long validity, int transferType,
			String convId, String contId, String replyToContId, String replyTo){
		if(grpShareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbGrpFileIncoming");
			return grpShareCallback.onReceiveGroupFileTransfer(transferId, globalGrpId, chatUri, subject,
				peerDisplayName, peerNumber, fileName, fileSize, globalMsgId, globalMsgTime,
				globalTransId, partpLstId, previewPath, downloadUrl, validity, transferType, convId,
				contId, replyToContId, replyTo);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbGrpFileIncoming");
			return 1;
		}
	}

	/**
	 * Each group entry point calls the listener method of its own kind: file to
	 * onReceiveGroupFileTransfer, image to onReceiveGroupImageTransfer, and so on.
	 */
	public static int shareCbGrpImageIncoming(long transferId, String globalGrpId, String chatUri,
			String subject, String peerDisplayName, String peerNumber, String fileName,
			long fileSize, String globalMsgId, String globalMsgTime, String globalTransId,
			long partpLstId, String previewPath, String downloadUrl, long validity, int transferType,
			String convId, String contId, String replyToContId, String replyTo){
		if(grpShareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbGrpImageIncoming");
			return grpShareCallback.onReceiveGroupImageTransfer(transferId, globalGrpId, chatUri, subject,
				peerDisplayName, peerNumber, fileName, fileSize, globalMsgId, globalMsgTime,
				globalTransId, partpLstId, previewPath, downloadUrl, validity, transferType, convId,
				contId, replyToContId, replyTo);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbGrpImageIncoming");
			return 1;
		}
	}

	public static int shareCbGrpPttIncoming(long transferId, String globalGrpId, String chatUri,
			String subject, String peerDisplayName, String peerNumber, String fileName,
			long fileSize, long durationSec, String globalMsgId, String globalMsgTime,
			String globalTransId, long partpLstId, String downloadUrl, long validity,
			int transferType, String convId, String contId, String replyToContId, String replyTo){
		if(grpShareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbGrpPttIncoming");
			return grpShareCallback.onReceiveGroupPttTransfer(transferId, globalGrpId, chatUri, subject,
				peerDisplayName, peerNumber, fileName, fileSize, durationSec, globalMsgId, globalMsgTime,
				globalTransId, partpLstId, downloadUrl, validity, transferType, convId, contId,
				replyToContId, replyTo);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbGrpPttIncoming");
			return 1;
		}
	}

	public static int shareCbGrpVideoIncoming(long transferId, String globalGrpId, String chatUri,
			String subject, String peerDisplayName, String peerNumber, String fileName,
			long fileSize, long duration, String globalMsgId, String globalMsgTime,
			String globalTransId, long partpLstId, String previewPath, String downloadUrl,
			long validity, int transferType, String convId, String contId, String replyToContId,
			String replyTo){
		if(grpShareCallback != null){
			SciLog.d(SCI_SHARE_LOG, "shareCbGrpVideoIncoming");
			return grpShareCallback.onReceiveGroupVideoTransfer(transferId, globalGrpId, chatUri, subject,
				peerDisplayName, peerNumber, fileName, fileSize, duration, globalMsgId, globalMsgTime,
				globalTransId, partpLstId, previewPath, downloadUrl, validity, transferType, convId,
				contId, replyToContId, replyTo);
		}else{
			SciLog.e(SCI_SHARE_LOG, "shareCbGrpVideoIncoming");
			return 1;
		}
	}

	/**
	 * Lookups write no debug trace; they log only when the slot is empty, and then answer -1.
	 */
	public static long shareCbQueryRecordId(long transferId){
		if(shareCallback != null){
			return shareCallback.queryFileTransferRecordId(transferId);
		}
		SciLog.e(SCI_SHARE_LOG, "shareCbQueryRecordId");
		return -1;
	}

	/**
	 * A false answer from an empty slot looks to the engine the same as a save the listener
	 * refused.
	 */
	public static boolean shareCbSaveTransferId(long recordId, long transferId){
		if(shareCallback != null){
			return shareCallback.saveFileTransferId(recordId, transferId);
		}
		SciLog.e(SCI_SHARE_LOG, "shareCbSaveTransferId");
		return false;
	}

	public static boolean shareCbSaveGlobalTransId(long recordId, String globalTransId){
		if(shareCallback != null){
			return shareCallback.saveFileGlobalTransferId(recordId, globalTransId);
		}
		SciLog.e(SCI_SHARE_LOG, "shareCbSaveGlobalTransId");
		return false;
	}

	/**
	 * -1 means only that no listener is set. What a listener returns for an unknown global
	 * transfer id is up to that listener.
	 */
	public static long shareCbQueryMsgId(String globalTransId){
		if(shareCallback != null){
			return shareCallback.queryFileMsgId(globalTransId);
		}
		SciLog.e(SCI_SHARE_LOG, "shareCbQueryMsgId");
		return -1;
	}

	/**
	 * Returns the listener's status as a long without reading it. Its values belong to the
	 * listener and the engine.
	 */
	public static long shareCbQueryStatus(String globalTransId){
		if(shareCallback != null){
			return shareCallback.queryFileStatus(globalTransId);
		}
		SciLog.e(SCI_SHARE_LOG, "shareCbQueryStatus");
		return -1;
	}

	/**
	 * Answers -1 rather than false on an empty slot, because saveGlobalMsgId on ShareCallback
	 * returns a long.
	 */
	public static long shareCbSaveGlobalMsgId(long recordId, String globalMsgId){
		if(shareCallback != null){
			return shareCallback.saveGlobalMsgId(recordId, globalMsgId);
		}
		SciLog.e(SCI_SHARE_LOG, "shareCbSaveGlobalMsgId");
		return -1;
	}
}
