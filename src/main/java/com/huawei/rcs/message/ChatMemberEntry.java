/*
 * Mutable holder with a getter and a setter per column. Nothing checks role or status against the
 * ChatMemberTable constants, so any int can be stored.
 */
package com.huawei.rcs.message;

/**
 * One member row of a group or mass thread (rcs_group_members): record id, thread, URI, nickname,
 * role (ChatMemberTable.ROLE_*) and status (ChatMemberTable.PARTCP_STATUS_*).
 */
public class ChatMemberEntry {
    /**
     * Identifies the member row itself; threadId names the thread the member belongs to and
     * repeats across rows of the same thread.
     */
    private long recordId;

    private long threadId;

    private String rcsUri;

    private String nickName;

    private int role;

    private int status;

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public String getRcsUri() {
        return rcsUri;
    }

    public void setRcsUri(String rcsUri) {
        this.rcsUri = rcsUri;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
