/*
 * Requests a group session passes on, each keyed by the group's name: participant changes, a text
 * send that returns a long, and leaving the group.
 */
package com.huawei.rcs.message;

import java.util.List;

/**
 * What a GroupChatSession asks of the messaging side for its group.
 */
public interface GroupChatSessionListener {
    void addParticipants(String groupName, List<Participant> participants);

    void removeParticipants(String groupName, List<Participant> participants);

    long sendGroupTextMessage(String groupName, String text);

    void leaveGroup(String groupName);
}
