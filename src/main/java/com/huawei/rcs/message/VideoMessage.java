package com.huawei.rcs.message;

import com.huawei.rcs.common.PeerInfo;

/**
 * A video file message (type 7).
 */
public class VideoMessage extends FileMessage {
    private static final long serialVersionUID = 1L;

    protected VideoMessage(long keyId, boolean isSender, PeerInfo peer, String globalMsgId, String globalMsgTime,
            int chatType) {
        super(keyId, isSender, peer, globalMsgId, globalMsgTime, 7, chatType);
    }
}
