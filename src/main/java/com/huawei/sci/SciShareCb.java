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
	 * Incoming one-to-one files (by kind), the progress and end of every transfer, and the
	 * transfers' bookkeeping. recordId is the transfer's local record, transferId the engine's.
	 */
	public interface ShareCallback {
		int onFileTransferAccepted(long recordId, long transferId);

		int onFileTransferRejected(long recordId, long transferId);

		int onFileTransferCanceled(long recordId, long transferId);

		int onFileTransferTerminated(long recordId, long transferId);

		int onFileTransferCompleted(long recordId, long transferId);

		int onFileTransferFailed(long recordId, long transferId);

		int onUpdateFileTransferProgress(long recordId, long transferId, int transferredSize, int totalSize);

		int handleFileStarted(long recordId);

		long queryFileTransferRecordId(long transferId);

		boolean saveFileTransferId(long recordId, long transferId);

		boolean saveFileGlobalTransferId(long recordId, String globalTransId);

		long queryFileMsgId(String globalTransId);

		long queryFileStatus(String globalTransId);

		long saveGlobalMsgId(long recordId, String globalMsgId);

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

		int onReceivePttFileTransfer(long transferId, String senderUri, String displayName, String fileName,
				int fileSize, long durationSec, String globalMsgId, String globalMsgTime,
				String globalTransId, String downloadUrl, long validity, int transferType,
				String contributionId, String replyToContId, boolean needDisplay, int serviceKind);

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

	public static void setCallback(ShareCallback cb){
		shareCallback = cb;
	}

	public static void setGrpShareCallback(GrpShareCallback cb){
		grpShareCallback = cb;
	}
}
