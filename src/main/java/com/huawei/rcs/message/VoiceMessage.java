package com.huawei.rcs.message;

import com.huawei.rcs.common.PeerInfo;

/**
 * A voice file message (type 6).
 */
public class VoiceMessage extends FileMessage {
    private static final long serialVersionUID = 1L;

    protected VoiceMessage(long keyId, boolean isSender, PeerInfo peer, String globalMsgId, String globalMsgTime,
            int chatType) {
        super(keyId, isSender, peer, globalMsgId, globalMsgTime, 6, chatType);
    }
}
