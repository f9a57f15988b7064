/*
 * Collects, in order, the member rows to remove from one group thread. The caller reads them with
 * getMemberList and clears them with removeAllMember.
 */
package com.huawei.rcs.message;

import java.util.ArrayList;
import java.util.List;

/**
 * The members to remove from a group thread once its session exists, in the order given.
 */
public class GroupRemoveMemberList {
    private final long threadId;

    private final List<ChatMemberEntry> members = new ArrayList<ChatMemberEntry>();

    public GroupRemoveMemberList(long threadId) {
        this.threadId = threadId;
    }

    public void addMember(ChatMemberEntry member) {
        members.add(member);
    }

    public List<ChatMemberEntry> getMemberList() {
        // The live list itself, not a copy.
        return members;
    }

    public void removeAllMember() {
        members.clear();
    }
}
