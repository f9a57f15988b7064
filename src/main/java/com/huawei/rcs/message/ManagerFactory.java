/*
 * Hands out lazily created single instances. All three getters lock on the class, so two threads
 * never create two copies, and an instance once made stays for the life of the class.
 */
package com.huawei.rcs.message;

/**
 * The process's one ChatManager, FileTransferManager and ResendManager, created on first use.
 */
public class ManagerFactory {
    private static ChatManager mChatManager;

    private static FileTransferManager mFileTransferManager;

    private static ResendManager mResendManager;

    /**
     * Created on the first call; later calls return the same object.
     */
    public static synchronized ChatManager createChatManager() {
        if (mChatManager == null) {
            mChatManager = new ChatManager();
        }
        return mChatManager;
    }

    public static synchronized FileTransferManager createFileTransferManager() {
        if (mFileTransferManager == null) {
            mFileTransferManager = new FileTransferManager();
        }
        return mFileTransferManager;
    }

    /**
     * Same pattern for the resend manager, under the same class lock.
     */
    public static synchronized ResendManager getResendManagerInstance() {
        if (mResendManager == null) {
            mResendManager = new ResendManager();
        }
        return mResendManager;
    }
}
