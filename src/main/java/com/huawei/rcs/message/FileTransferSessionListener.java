package com.huawei.rcs.message;

/**
 * Carries out actions requested on a FileTransferSession. Any exception thrown here reaches the
 * remote caller as a RemoteException.
 */
public interface FileTransferSessionListener {

	/**
	 * Accept session
	 * 
	 * @param sessionId Session Id
	 */
	public void acceptFileTransferSession(long sessionId) throws Exception;
	
	/**
	 * Reject session
	 * 
	 * @param sessionId Session Id
	 */
	public void rejectFileTransferSession(long sessionId, int filetype) throws Exception;
	
	/**
	 * Cancel session
	 * 
	 * @param sessionId Session Id
	 */
	public void cancelFileTransferSession(long sessionId, int filetype) throws Exception;

}
