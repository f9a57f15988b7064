/*
 * Holds one static handler, which stays null until RCSApplication.onCreate sets it.
 */
package com.huawei.rcs.client;

import android.os.Handler;

/**
 * Client side of the SDK: the handler on which API requests run, created when the SDK starts
 * (RCSApplication).
 */
public class ClientApi {
    public static Handler mSAHandler;
}
