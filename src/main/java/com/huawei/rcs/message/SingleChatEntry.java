/*
 * Plain holder that SingleChatTable fills from one cursor row; the id stays null until the setter
 * is called.
 */
package com.huawei.rcs.message;

/**
 * One row of single_chat_conversation: the conversation id of a one-to-one thread.
 */
public class SingleChatEntry {
    private String conversationId;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
