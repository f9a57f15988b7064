/*
 * Carries only a message text; as a RemoteException it can be thrown from binder-facing methods
 * that declare that type.
 */
package com.huawei.rcs.message;

import android.os.RemoteException;

/**
 * A failure of the messaging API reported to a binder caller.
 */
public class ServerApiException extends RemoteException {
    private static final long serialVersionUID = 1L;

    public ServerApiException(String message) {
        super(message);
    }
}
