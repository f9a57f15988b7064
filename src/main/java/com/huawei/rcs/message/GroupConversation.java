/*
 * A serializable value holding a group's identifiers, subjects, chairman and event time.
 * getConversationByGroupId fills it from the stored group row it finds by name through
 * MessageTable, whose instance must already exist. Most fields have only setters, so a caller
 * reads back only the chairman.
 */
package com.huawei.rcs.message;

import android.net.Uri;

import com.huawei.rcs.message.provider.MessageProvider;

import java.io.Serializable;

/**
 * A group conversation as the group events hand it out: the global group id, the subjects, the
 * chairman and the time of the event.
 */
public class GroupConversation implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The group messages; follows MessageProvider.setAuth. */
    public static Uri MESSAGE_CONTENT_URI = Uri.withAppendedPath(MessageProvider.CONTENT_URI, "chatgroupmessage");

    private String globalGroupId;

    private String subject;

    private String serverSubject;

    private String chairMan;

    private long time;

    /**
     * The stored group of that name (the name is the group's id in the API), null when there is
     * none.
     */
    public static GroupConversation getConversationByGroupId(String groupName) {
        // The lookup is by the stored group name, not by the global group id.
        ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (entry == null) {
            return null;
        }
        // Copies the four stored fields; time keeps its default of 0.
        GroupConversation conversation = new GroupConversation();
        conversation.setGlobalGroupId(entry.getGlobalGroupId());
        conversation.setSubject(entry.getSubject());
        conversation.setServerSubject(entry.getServerSubject());
        conversation.setChairMan(entry.getChairMan());
        return conversation;
    }

    public void setGlobalGroupId(String globalGroupId) {
        this.globalGroupId = globalGroupId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setServerSubject(String serverSubject) {
        this.serverSubject = serverSubject;
    }

    public String getChairMan() {
        return chairMan;
    }

    public void setChairMan(String chairMan) {
        this.chairMan = chairMan;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
