/*
 * Adds nothing to Message but a protected constructor that passes every value through, type
 * included, so the caller picks which text variant the instance is.
 */
package com.huawei.rcs.message;

import com.huawei.rcs.common.PeerInfo;

/**
 * A text message (type 1, or one of the text variants 17-20).
 */
public class TextMessage extends Message {
    private static final long serialVersionUID = 1L;

    protected TextMessage(long keyId, boolean isSender, PeerInfo peer, String globalMsgId, String globalMsgTime,
            int type, int chatType) {
        super(keyId, isSender, peer, globalMsgId, globalMsgTime, type, chatType);
    }
}
