package com.huawei.rcs.message;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.huawei.rcs.utils.logger.Logger;

/**
 * Binder-side object for one file transfer. Requests from a remote caller go to
 * FileTransferSessionListener, and state changes are broadcast to the registered remote listeners.
 */
public class FileTransferSession extends IFileTransferSession.Stub {
	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Session has failed due to network error
	 */
	public final static int ERROR_NETWORK_ERROR = 1;
	
	/**
	 * Session has failed for an unknown reason
	 */
	public final static int ERROR_UNKNOWN_REASON = 9;
	
	/**
	 * RemoteCallbackList drops a listener whose process has died. Every beginBroadcast must be
	 * paired with finishBroadcast before the next beginBroadcast, or the next one throws
	 * IllegalStateException.
	 */
	private final RemoteCallbackList<IFileTransferEventListener> mCallbacks = new RemoteCallbackList<IFileTransferEventListener>();

	/**
	 * Session ready state
	 */
	public static final int STATUS_READY = 0;

	/**
	 * Session is started
	 */
	public static final int STATUS_ACCEPTED = 1;
	
	/**
	 * Session is transferring
	 */
	public static final int STATUS_TRANSFERRING = 2;

	/**
	 * Session is completed
	 */
	public static final int STATUS_COMPLETED = 3;
	
	/**
	 * Session is canceled
	 */
	public static final int STATUS_CANCELED = 4;
	
	/**
	 * Session is rejected
	 */
	public static final int STATUS_REJECTED = 5;
	
	/**
	 * Session is terminated
	 */
	public static final int STATUS_TERMINATED = 6;
	
    /**
     * Session is failed
     */
	public static final int STATUS_FAILED = 7;

	/**
	 * Values returned by getChatType; a new session is CHAT_TYPE_SINGLE until setChatType is
	 * called.
	 */
	public static final int CHAT_TYPE_SINGLE = 1;
	public static final int CHAT_TYPE_GROUP = 2;
	public static final int CHAT_TYPE_MASS = 3;

	/**
     * Session ID
     */
    private long sessionId;
    private long messageId;
    private long recordId;
    private String contributionId;
    private String replyToContId;
	private String replyTo;
	private int chattype=CHAT_TYPE_SINGLE;
	
	/**
	 * Remote contact
	 */
	private String remoteContact;
	
	/**
	 * Session state
	 */
	private int sessionState = STATUS_READY;
	
	/**
	 * Received session
	 */
	private boolean isReceivedSession = false;

	/**
	 * FileName
	 */
	private String filename;

	/**
	 * FileType
	 */
	private int filetype;

	/**
	 * FileSize
	 */
	private long filesize;
	private boolean isWaiting = false;
	
	private String conversationId;
	
	/**
	 * Session listener
	 */
	private FileTransferSessionListener mSessionListener;

    private String compressImage;
	
	/**
	 * Constructor
	 * 
	 * @param sessionId
	 * @param listener
	 */
	public FileTransferSession(long sessionId, FileTransferSessionListener listener) {
		this.sessionId = sessionId;
		// Every listener callback carries messageId, not sessionId, so events sent before
		// setMessageID report 0.
		messageId = 0;
		mSessionListener = listener;

	}
	
	/**
	 * This constructor leaves sessionId at 0 until setSessionId is called.
	 */
	FileTransferSession(FileTransferSessionListener listener){
		mSessionListener = listener;
	}
	
	/**
	 * Set session Id
	 *
	 * @param sessionId
	 */
	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public void setMessageID(long messageId) {
		this.messageId = messageId;
	}

	public long getRecordId() {
		return recordId;
	}
	
	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}
	
	public void setChatType(int chattype){
		this.chattype = chattype;
	}
	
	/**
	 * Set remote contact
	 * 
	 * @param remoteContact Remote
	 */
	public void setRemoteContact(String remoteContact) {
		this.remoteContact = remoteContact;
	}
	
	/**
	 * Set session state
	 * 
	 * @param sessionState State
	 */
	public void setSessionState(int sessionState) {
		this.sessionState = sessionState;
	}
	
	/**
	 * Set received session
	 * 
	 * @param isReceivedSession Received flag
	 */
	public void setReceivedSession(boolean isReceivedSession) {
		this.isReceivedSession = isReceivedSession;
	}

	/**
	 * Set file name
	 * 
	 * @param filename File name
	 */
	public void setFileName(String filename) {
		this.filename = filename;
	}

	/**
	 * Set file type
	 * 
	 * @param filetype File type
	 */
	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	/**
	 * Set file size
	 * 
	 * @param filesize File size 
	 */
	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
	
	public void setWaiting(boolean isWaiting) {
		this.isWaiting = isWaiting;
	}
	
	
	/**
	 * Returns the session ID of the file transfer
	 * 
	 * @return Session ID
	 */
	@Override
	public long getSessionId() throws RemoteException {
		return sessionId;
	}

	@Override
	public long getMessageID() throws RemoteException {
		return messageId;
	}

	public int getChatType(){
		return chattype;
	}
	
	public boolean getWaiting() {
		return isWaiting;
	}
	
	/**
	 * Returns the remote contact
	 * 
	 * @return Remote
	 */
	@Override
	public String getRemoteContact() throws RemoteException {
		return remoteContact;
	}
	
	/**
	 * Returns the session state
	 * 
	 * @return State
	 */
	@Override
	public int getSessionState() throws RemoteException {
		return sessionState;
	}

	/**
	 * Is a received session
	 * 
	 * @return Boolean
	 */
	@Override
	public boolean isReceivedSession() throws RemoteException {
		return isReceivedSession;
	}

	/**
	 * Returns the file name
	 * 
	 * @return File name
	 */
	@Override
	public String getFileName() throws RemoteException {
		return filename;
	}

	/**
	 * Returns the file type
	 * 
	 * @return File type
	 */
	@Override
	public int getFiletype() throws RemoteException {
		return filetype;
	}

	/**
	 * Returns the file size
	 * 
	 * @return File size
	 */
	@Override
	public long getFilesize() throws RemoteException {
		return filesize;
	}
	
	/**
	 * Accept session invitation
	 */
	@Override
	public void acceptSession() throws RemoteException {
		// With no listener, accept, reject and cancel do nothing and report no error.
		if (mSessionListener != null) {
			try {
				mSessionListener.acceptFileTransferSession(sessionId);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the listener reaches the remote caller as a bare
				// RemoteException. The cause is only printed here.
				throw new RemoteException();
			}
		}
	}

	/**
	 * Reject session invitation
	 */
	@Override
	public void rejectSession() throws RemoteException {
		if (mSessionListener != null) {
			try {
				// Reject and cancel also pass filetype; accept passes only the session id.
				mSessionListener.rejectFileTransferSession(sessionId, filetype);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RemoteException();
			}
		}
	}

	/**
	 * Cancels the session
	 */
	@Override
	public void cancelSession() throws RemoteException {
		if (mSessionListener != null) {
			try {
				mSessionListener.cancelFileTransferSession(sessionId, filetype);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RemoteException();
			}
		}
	}

	/**
	 * Adds a session listener.
	 * 
	 * @param listener Session listener
	 */
	@Override
	public void addSessionListener(IFileTransferEventListener listener) throws RemoteException {
		// A null listener is ignored rather than registered.
		if (listener != null) {
			mCallbacks.register(listener);
		}
	}

	/**
	 * Removes a session listener
	 * 
	 * @param listener Session listener
	 */
	@Override
	public void removeSessionListener(IFileTransferEventListener listener) throws RemoteException {
		if (listener != null) {
			mCallbacks.unregister(listener);
		}
	}

	/**
	 * Notifies file transfer started
	 */
	public void notifyFileTransferAccepted() {
	    // The state is set before the broadcast, so a listener that calls getSessionState during
	    // the callback sees the new state.
	    sessionState = STATUS_ACCEPTED;
		final int n = mCallbacks.beginBroadcast();
		logger.debug( "notifyFileTransferAccepted n = " + n);
		for (int i = 0; i < n; i++) {
			try {
				mCallbacks.getBroadcastItem(i).handleSessionStarted(messageId);
			} catch (RemoteException e) {
				if (logger.isActivated()) {
					// Only RemoteException is caught for each listener, so one failing listener
					// does not stop the others from being notified.
					logger.error("Can't notify session event listener", e);
				}
			}
		}
		mCallbacks.finishBroadcast();
	}

	/**
	 * Notifies file transfer progress
	 * 
	 * @param currentSize Data size transfered
	 * @param totalSize Total size to be transfered 
	 */
	public void notifyFileTransferProgress(int currentSize, int totalSize) {
	    // Progress sizes are ints, while filesize is a long.
	    sessionState = STATUS_TRANSFERRING;
		final int n = mCallbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mCallbacks.getBroadcastItem(i).handleTransferProgress(messageId, currentSize, totalSize);
			} catch (RemoteException e) {
				if (logger.isActivated()) {
					logger.error("Can't notify session event listener", e);
				}
			}
		}
		mCallbacks.finishBroadcast();
	}

	/**
	 * Notifies file transfer completed
	 */
	public void notifyFileTransferCompleted() {
	    sessionState = STATUS_COMPLETED;
		final int n = mCallbacks.beginBroadcast();
		logger.debug("notifyFileTransferCompleted n = " + n);
		for (int i = 0; i < n; i++) {
			try {
				mCallbacks.getBroadcastItem(i).handleFileTransfered(messageId, filename);
			} catch (RemoteException e) {
				if (logger.isActivated()) {
					logger.error("Can't notify session event listener", e);
				}
			}
		}
		mCallbacks.finishBroadcast();
	}

	/**
	 * Notifies file transfer rejected
	 */
	public void notifyFileTransferRejected() {
	    // Rejected, canceled and terminated all send handleSessionTerminated. A listener can tell
	    // them apart only through getSessionState.
	    sessionState = STATUS_REJECTED;
		final int n = mCallbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mCallbacks.getBroadcastItem(i).handleSessionTerminated(messageId);
			} catch (RemoteException e) {
				if (logger.isActivated()) {
					logger.error("Can't notify session event listener", e);
				}
			}
		}
		mCallbacks.finishBroadcast();
	}

	/**
	 * Notifies file transfer canceled
	 */
	public void notifyFileTransferCanceled() {
	    
	    sessionState = STATUS_CANCELED;
		final int n = mCallbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				mCallbacks.getBroadcastItem(i).handleSessionTerminated(messageId);
			} catch (RemoteException e) {
				if (logger.isActivated()) {
					logger.error("Can't notify session event listener", e);
				}
			}
		}
		mCallbacks.finishBroadcast();
	}

    /**
     * Notifies file transfer failed
     */
    public void notifyFileTransferFailed() {
        sessionState = STATUS_FAILED;
        final int n = mCallbacks.beginBroadcast();
		logger.debug("notifyFileTransferFailed n = " + n);
        for (int i = 0; i < n; i++) {
            try {
                // The error code is always ERROR_UNKNOWN_REASON; ERROR_NETWORK_ERROR is never sent
                // from this class.
                mCallbacks.getBroadcastItem(i).handleTransferError(messageId, ERROR_UNKNOWN_REASON);
            } catch (RemoteException e) {
                if (logger.isActivated()) {
                    logger.error("Can't notify session event listener", e);
                }
            }
        }
        mCallbacks.finishBroadcast();
    }
    /**
     * Notifies file transfer terminated
     */
    public void notifyFileTransferTerminated() {
        sessionState = STATUS_TERMINATED;
        final int n = mCallbacks.beginBroadcast();
		logger.debug("notifyFileTransferTerminated n = " + n);
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).handleSessionTerminated(messageId);
            } catch (RemoteException e) {
                if (logger.isActivated()) {
                    logger.error("Can't notify session event listener", e);
                }
            }
        }
        mCallbacks.finishBroadcast();
    }
    
    public String getCompressImage(){
        return compressImage;
    }
    
    public void setCompressImage(String comImg){
        this.compressImage = comImg;
    }

    public String getContributionId() {
        return contributionId;
    }

    public void setContributionId(String contributionId) {
        this.contributionId = contributionId;
    }
    public String getReplyToContId() {
		return replyToContId;
	}
	
	public void setReplyToContId(String replyToContId) {
		this.replyToContId = replyToContId;
	}
	
	/**
	 * Returns the value stored by setReplyTo.
	 */
	public String getReply() {
		return replyTo;
	}
	
	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}
}
