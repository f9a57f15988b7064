/*
 * A serializable value of a mass chat: its recipient list, name and thread id.
 */
package com.huawei.rcs.message;

import java.io.Serializable;
import java.util.List;

/**
 * A mass (one-to-many) conversation: its recipients and its thread (the rcs_groups row of chat
 * type 3).
 */
public class MassConversation implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<String> members;

    private final String name;

    /**
     * Package-visible and not final, so code in this package can change the thread id after
     * construction.
     */
    long threadId;

    public MassConversation(List<String> members, String name, long threadId) {
        // The list is kept as given, not copied, so later changes by the caller show here.
        this.members = members;
        this.name = name;
        this.threadId = threadId;
    }
}
