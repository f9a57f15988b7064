/*
 * Holds one chat group's stored details as a plain mutable bean. It keeps local ids (record and
 * thread), the SC group id, server-side identifiers such as the global group id, chat URI and
 * conversation id, and display, retry and recreation state. Every setter stores its value with no
 * checks, so any value, including a null string, is accepted. Identity for equals and hashCode
 * rests only on record id, thread id and a case-insensitive name, so changing those three while an
 * entry is held in a HashSet or used as a HashMap key makes it unreachable there.
 */
package com.huawei.rcs.message;

/**
 * The class used to represent the basic infomation of an chat group.
 *
 */
public class ChatGroupEntry {

    private long recordId;

    private long threadId;

    /**
     * The SC group id is the key that ChatFeatureEventListener callbacks carry;
     * queryGroupChatThreadId on that interface maps it to a thread id like the one stored in
     * threadId.
     */
    private long scGroupId;

    private String name;

    private String ownerAddr;

    private String globalGroupId;

    private String chatUri;

    /**
     * Kept apart from serverSubject; neither setter touches the other, so the two can differ and
     * callers choose which one to show or save.
     */
    private String subject;

    private String serverSubject;

    private int type;

    private String chairMan;

    /**
     * Held as an int rather than a boolean; the setter stores whatever int it is given.
     */
    private int isSavedToContact;

    private int isDispInChatList;

    private int status;

    private int unReadCount;

    private String conversationId;

    private int memberCount;

    // Retry times for this group chat.
    private int iRetryTime;

    // This flag means this group chat is recreating
    private boolean bReCreating;

    private String contributionId;

    private String replyToContributionId;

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

    public long getScGroupId() {
        return scGroupId;
    }

    public void setScGroupId(long scGroupId) {
        this.scGroupId = scGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerAddr() {
        return ownerAddr;
    }

    public void setOwnerAddr(String ownerAddr) {
        this.ownerAddr = ownerAddr;
    }

    public String getChairMan() {
        return chairMan;
    }

    public void setChairMan(String chairMan) {
        this.chairMan = chairMan;
    }

    public String getGlobalGroupId() {
        return globalGroupId;
    }

    public void setGlobalGroupId(String globalGroupId) {
        this.globalGroupId = globalGroupId;
    }

    public String getChatUri() {
        return chatUri;
    }

    public void setChatUri(String chatUri) {
        this.chatUri = chatUri;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getServerSubject() {
        return serverSubject;
    }

    public void setServerSubject(String serverSubject) {
        this.serverSubject = serverSubject;
    }

    public int getType() {
        return type;
    }

    public int getRetryTime() {
        return iRetryTime;
    }

    /**
     * Returns the flag stored by setrecreating; a new entry starts with false.
     */
    public boolean getrecreating() {
        return bReCreating;
    }

    public void setrecreating(boolean bCreating) {
        bReCreating = bCreating;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsSavedToContact() {
        return isSavedToContact;
    }

    public void setIsSavedToContact(int isSaved) {
        this.isSavedToContact = isSaved;
    }

    public int getIsDispInChatList() {
        return isDispInChatList;
    }

    public void setIsDispInChatList(int isDispInChatList) {
        this.isDispInChatList = isDispInChatList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int count) {
        unReadCount = count;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int count) {
        memberCount = count;
    }

    /**
     * Stores the count exactly as given, with no bound; nothing in this class increments it.
     */
    public void setRetryTime(int iTimes) {
        iRetryTime = iTimes;
    }

    public String getContributionId() {
        return contributionId;
    }

    public void setContributionId(String id) {
        contributionId = id;
    }

    public String getReplyToContributionId() {
        return replyToContributionId;
    }

    public void setReplyToContributionId(String id) {
        replyToContributionId = id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String id) {
        conversationId = id;
    }

    @Override
    public String toString() {
        // Lists only the local ids, name, type, status, counts and retry times under the label
        // ChatGroupInfo. The global group id, chat URI, both subjects, and the conversation and
        // contribution ids are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("ChatGroupInfo: recordId=");
        sb.append(recordId);
        sb.append("; threadId=");
        sb.append(threadId);
        sb.append("; scGroupId=");
        sb.append(scGroupId);
        sb.append("; name=");
        sb.append(name);
        sb.append("; type=");
        sb.append(type);
        sb.append("; status=");
        sb.append(status);
        sb.append("; unReadCount=");
        sb.append(unReadCount);
        sb.append("; memberCount=");
        sb.append(memberCount);
        sb.append("; retrytimes =");
        sb.append(iRetryTime);
        return sb.toString();
    }

    @Override
    public boolean equals(Object object) {
        // Equal entries need the same record id and thread id and names that match ignoring case,
        // so "Team" and "team" match; a null name matches only another null name. Every other
        // field, including scGroupId and globalGroupId, is ignored.
        boolean ret = false;
        if (object == this) {
            ret = true;
        } else if (!(object instanceof ChatGroupEntry)) {
            ret = false;
        } else {
            ChatGroupEntry info = (ChatGroupEntry) object;
            String name = this.getName();
            if ((recordId == info.getRecordId()) &&
                    (threadId == info.getThreadId()) &&
                    (name == null ? info.getName() == null : name.equalsIgnoreCase(info.getName()))) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Example: record id 2 and thread id 5 give 31*2+5 = 67. Larger long sums keep only their low
     * 32 bits after the int cast. The name is left out, so entries whose names differ only in case
     * still hash alike.
     */
    @Override
    public int hashCode() {
        // equal entries share record id and thread id, so they hash alike
        return (int) (31 * recordId + threadId);
    }
}
