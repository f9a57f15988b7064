/*
 * Callbacks that follow one file transfer from start, through progress, to completion, termination
 * or error, each keyed by the file's message id. Stub makes an implementation its own binder.
 */
package com.huawei.rcs.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener of a file transfer session.
 * Written by hand in the form aidl gives a binder interface; callers in this process only.
 */
public interface IFileTransferEventListener extends IInterface {
    void handleSessionStarted(long messageId) throws RemoteException;

    /**
     * Sizes are ints, so byte counts above Integer.MAX_VALUE cannot be passed here.
     */
    void handleTransferProgress(long messageId, int currentSize, int totalSize) throws RemoteException;

    void handleFileTransfered(long messageId, String filename) throws RemoteException;

    void handleSessionTerminated(long messageId) throws RemoteException;

    void handleTransferError(long messageId, int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IFileTransferEventListener {
        private static final String DESCRIPTOR = "com.huawei.rcs.message.IFileTransferEventListener";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in this process
            // returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
