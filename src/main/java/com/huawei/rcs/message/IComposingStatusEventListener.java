/*
 * A binder-style listener that is told when a contact starts or stops composing. Implementers
 * extend Stub, which registers itself under its descriptor so that it serves as its own IBinder.
 */
package com.huawei.rcs.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener of a contact's composing state.
 * Written by hand in the form aidl gives a binder interface; callers in this process only.
 */
public interface IComposingStatusEventListener extends IInterface {
    void handleIsComposingEvent(String contact, boolean isComposing) throws RemoteException;

    abstract class Stub extends Binder implements IComposingStatusEventListener {
        /**
         * The exact text attachInterface registers; queryLocalInterface on this binder matches
         * only this string.
         */
        private static final String DESCRIPTOR = "com.huawei.rcs.message.IComposingStatusEventListener";

        public Stub() {
            // Ties this object to the descriptor, so in-process callers get it back from
            // queryLocalInterface instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
