/*
 * One file transfer session: readers for its ids, peer, state, direction and file, the actions
 * that accept, reject or cancel it, and registration of the IFileTransferEventListener callbacks
 * that report on it. Stub makes an implementation its own binder.
 */
package com.huawei.rcs.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * A file transfer session: the transfer, its peer and file, and the requests on it.
 * Written by hand in the form aidl gives a binder interface; callers in this process only.
 */
public interface IFileTransferSession extends IInterface {
    long getSessionId() throws RemoteException;

    long getMessageID() throws RemoteException;

    String getRemoteContact() throws RemoteException;

    int getSessionState() throws RemoteException;

    boolean isReceivedSession() throws RemoteException;

    String getFileName() throws RemoteException;

    int getFiletype() throws RemoteException;

    /**
     * The size is a long here, while the event listener reports progress in ints.
     */
    long getFilesize() throws RemoteException;

    void acceptSession() throws RemoteException;

    void rejectSession() throws RemoteException;

    void cancelSession() throws RemoteException;

    /**
     * Listeners are added and removed by reference; what a duplicate does is left to the
     * implementation.
     */
    void addSessionListener(IFileTransferEventListener listener) throws RemoteException;

    void removeSessionListener(IFileTransferEventListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IFileTransferSession {
        private static final String DESCRIPTOR = "com.huawei.rcs.message.IFileTransferSession";

        public Stub() {
            // attachInterface binds the object to DESCRIPTOR, so an in-process queryLocalInterface
            // returns it without a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
