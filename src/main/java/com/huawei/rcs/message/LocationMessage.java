/*
 * A TextMessage fixed to message type 3; MessageTable.newMessage builds it for stored type 3.
 */
package com.huawei.rcs.message;

import com.huawei.rcs.common.PeerInfo;

/**
 * A location message (type 3): its body is the location text.
 */
public class LocationMessage extends TextMessage {
    private static final long serialVersionUID = 1L;

    protected LocationMessage(long keyId, boolean isSender, PeerInfo peer, String globalMsgId, String globalMsgTime,
            int chatType) {
        // Passes type 3 up, so getType() reports 3 and Message.reSend takes the location path.
        super(keyId, isSender, peer, globalMsgId, globalMsgTime, 3, chatType);
    }
}
