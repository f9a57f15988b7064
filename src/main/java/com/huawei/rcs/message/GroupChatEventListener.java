/*
 * Callbacks for group changes, keyed by group name. A deletion also gives the global group id;
 * member changes give the member URI and an outcome flag.
 */
package com.huawei.rcs.message;

/**
 * Listener of a caller for the groups' events (Messaging.registerGroupListener).
 */
public interface GroupChatEventListener {
    void onGroupChatDeleted(String groupName, String globalGroupId);

    void onGroupChatMemberUpdate(String groupName);

    void onGroupChatMemberAdded(String groupName, String uri, boolean success);

    void onGroupChatMemberDeleted(String groupName, String uri, boolean success);
}
