/*
 * Holds a message saved as a favorite, adding its collection time, thread id, group chat URI and
 * name, subject, file name and type, and conversation id to the base Message state. Most base
 * getters and setters are overridden to read or write the inherited fields directly, while the
 * contribution id is passed to the parent unchanged. Setters are protected, so only package
 * classes or subclasses fill these fields, and removefavorite deletes the stored row by its key
 * id.
 */
package com.huawei.rcs.message;

import com.huawei.rcs.common.PeerInfo;

public class FavoriteMessage extends Message {
    private static final long serialVersionUID = 3935634353571408964L;
    /**
     * Built from Message rather than this class, so the tag reads "IM_Message".
     */
    protected static final String TAG = "IM_" + Message.class.getSimpleName();

    /**
     * Stays 0 until setCollectDateTime is called.
     */
    protected long collectdateTime = 0;
    /**
     * Primitive long defaulting to 0, so getthreadId never returns null.
     */
    protected long threadId = 0;
    protected String groupchaturi;
    protected String groupname;
    protected String subject;
    protected String filename;
    protected String filetype;
    protected String ConversationId;

    protected FavoriteMessage(long keyId, boolean isSender, PeerInfo peer, String globalMsgId, String globalMsgTime, int type,int chatType) {
        super(keyId, isSender, peer,globalMsgId, globalMsgTime, type,chatType);
    }

    /**
     * Deletes the favorite row matching keyId through a static MessageTable call, then returns 0
     * whatever the delete did.
     */
    public int removefavorite() {
        MessageTable.deleteFavoriteMessage(keyId);
        return 0;
    }

    protected void setCollectDateTime(long collectdatetime) {
        this.collectdateTime = collectdatetime;
    }

    public long getCollectDateTime() {
        return this.collectdateTime;
    }

    /**
     * The message id is the same value as the row key id.
     */
    @Override
    protected long getMsgId() {
        return keyId;
    }

    @Override
    public PeerInfo getPeer() {
        return peer;
    }

    @Override
    protected void setPeer(PeerInfo peer) {
        this.peer = peer;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    protected void setType(int type) {
        this.type = type;
    }

    @Override
    public long getKeyId() {
        return keyId;
    }

    @Override
    protected void setKeyId(long keyId) {
        this.keyId = keyId;
    }

    @Override
    public boolean isSender() {
        return isSender;
    }

    @Override
    protected void setSender(boolean isSender) {
        this.isSender = isSender;
    }

    @Override
    public int getChatType() {
        return chatType;
    }

    @Override
    protected void setChatType(int chatType) {
        this.chatType = chatType;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    protected void setBody(String body) {
        this.body = body;
    }

    @Override
    public long getDateTime() {
        return dateTime;
    }

    @Override
    protected void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }
    public String getFavoriteConversationId() {
        return ConversationId;
    }

    protected void setFavoriteConversationId(String conversationId){
        this.ConversationId = conversationId;
    }

    /**
     * Delegates to Message unchanged, as does the setter below.
     */
    @Override
    public String getContributionId() {
        return super.getContributionId();
    }

    @Override
    protected void setContributionId(String contributionId) {
        super.setContributionId(contributionId);
    }

    protected void setGroupName(String groupName){
        this.groupname = groupName;
    }

    public String getGroupName(){
        return this.groupname;
    }

    protected void setGroupChatUri(String GroupChatUri){
        this.groupchaturi = GroupChatUri;
    }

    public String getGroupChatUri(){
        return this.groupchaturi;
    }

    protected void setSubject(String Subject){
        this.subject = Subject;
    }

    public String getSubject(){
        return this.subject;
    }

    /**
     * Takes a boxed Long that is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    protected void setthreadId(Long ThreadId){
        this.threadId = ThreadId;
    }

    public Long getthreadId(){
        return this.threadId;
    }

    protected void setFileName(String FileName){
        this.filename = FileName;
    }

    public String getFileName(){
        return this.filename;
    }

    protected void setFileType(String FileType){
        this.filetype = FileType;
    }

    public String getFileType(){
        return this.filetype;
    }
}
