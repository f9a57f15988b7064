/*
 * Carries no details, so a listener must read the member rows again itself.
 */
package com.huawei.rcs.message;

/**
 * Observer of the group member rows (ChatMemberTable.registerChatMemberObserver).
 */
public interface ChatMemberObserver {
    void onChatMemberChange();
}
