/*
 * The surface of a group chat session. It reads the group and its participants, changes
 * participants singly or in lists, sends text, leaves the group, and registers
 * IGroupChatEventListener callbacks. Stub makes an implementation its own binder.
 */
package com.huawei.rcs.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * A group chat session: its group, status and participants, its messages and listeners.
 * Written by hand in the form aidl gives a binder interface; callers in this process only.
 */
public interface IGroupChatSession extends IInterface {
    String getGroupName() throws RemoteException;

    int getStatus() throws RemoteException;

    List<Participant> getParticipants() throws RemoteException;

    void addParticipant(Participant participant) throws RemoteException;

    /**
     * The list form sits beside the single form; GroupChatSessionListener takes only lists, keyed
     * by group name.
     */
    void addParticipants(List<Participant> participants) throws RemoteException;

    void removeParticipant(Participant participant) throws RemoteException;

    void removeParticipants(List<Participant> participants) throws RemoteException;

    /**
     * Returns a long for the sent text.
     */
    long sendTextMessage(String text) throws RemoteException;

    void leaveGroup() throws RemoteException;

    void addSessionListener(IGroupChatEventListener listener) throws RemoteException;

    void removeSessionListener(IGroupChatEventListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IGroupChatSession {
        private static final String DESCRIPTOR = "com.huawei.rcs.message.IGroupChatSession";

        public Stub() {
            // Binds this object to DESCRIPTOR, so an in-process queryLocalInterface returns it
            // directly.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
