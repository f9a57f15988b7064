/*
 * Queues, for one thread, the group messages and member requests waiting for the session. Entries
 * keep their insertion order. The caller drains them by reading getMessageList and then calling
 * removeAllMessage. The backing ArrayList is not synchronized.
 */
package com.huawei.rcs.message;

import java.util.ArrayList;
import java.util.List;

/**
 * The group messages and member requests of a thread that wait, in the order given, for the
 * group session to come up.
 */
public class GroupMessageList {
    private final long threadId;

    private final List<GroupMessageBody> messages = new ArrayList<GroupMessageBody>();

    public GroupMessageList(long threadId) {
        this.threadId = threadId;
    }

    /**
     * type 0: a text or location message (its row id, text and global id); type 1: an add-member
     * request (the URIs joined with commas).
     */
    public void addMessageBody(int type, long msgId, String text, String globalMsgId) {
        // Each call appends one body and nothing removes duplicates, so the same message added
        // twice is queued twice.
        messages.add(new GroupMessageBody(type, msgId, text, globalMsgId));
    }

    public List<GroupMessageBody> getMessageList() {
        // Returns the live list, not a copy: changes made through it change the queue, and
        // removeAllMessage empties the list a caller holds.
        return messages;
    }

    public void removeAllMessage() {
        messages.clear();
    }

    /**
     * All fields are final, so a queued body cannot change after it is added.
     */
    public static class GroupMessageBody {
        private final int msgType;

        private final long msgId;

        private final String text;

        private final String globalMsgId;

        GroupMessageBody(int msgType, long msgId, String text, String globalMsgId) {
            this.msgType = msgType;
            this.msgId = msgId;
            this.text = text;
            this.globalMsgId = globalMsgId;
        }

        public int getMsgType() {
            return msgType;
        }

        public long getMsgId() {
            return msgId;
        }

        public String getText() {
            return text;
        }

        public String getGlobalMsgId() {
            return globalMsgId;
        }
    }
}
