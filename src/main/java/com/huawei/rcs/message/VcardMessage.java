/*
 * A FileMessage whose constructor fixes the type at 8, so callers supply everything but the type;
 * no resend behaviour is added here.
 */
package com.huawei.rcs.message;

import com.huawei.rcs.common.PeerInfo;

/**
 * A vCard file message (type 8).
 */
public class VcardMessage extends FileMessage {
    private static final long serialVersionUID = 1L;

    protected VcardMessage(long keyId, boolean isSender, PeerInfo peer, String globalMsgId, String globalMsgTime,
            int chatType) {
        super(keyId, isSender, peer, globalMsgId, globalMsgTime, 8, chatType);
    }
}
