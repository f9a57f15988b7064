/*
 * Callback a caller registers to hear that a file transfer has started.
 */
package com.huawei.rcs.message;

/**
 * Listener of a caller for the start of file transfers (Messaging.registerFileTransferListener).
 */
public interface FileTransferListener {
    void handleFileStarted(long messageId);
}
