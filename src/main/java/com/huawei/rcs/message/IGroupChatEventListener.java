/*
 * Callbacks for one group chat session: its start and end, and each participant added or deleted,
 * one Participant per call. Stub makes an implementation its own binder.
 */
package com.huawei.rcs.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener of a group chat session: its start, end and participants.
 * Written by hand in the form aidl gives a binder interface; callers in this process only.
 */
public interface IGroupChatEventListener extends IInterface {
    void handleSessionStarted() throws RemoteException;

    void handleSessionTerminated() throws RemoteException;

    void handleParticipantAdded(Participant participant) throws RemoteException;

    void handleParticipantDeleted(Participant participant) throws RemoteException;

    abstract class Stub extends Binder implements IGroupChatEventListener {
        private static final String DESCRIPTOR = "com.huawei.rcs.message.IGroupChatEventListener";

        public Stub() {
            // Registers the object under its descriptor, so in-process callers get it back from
            // queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
