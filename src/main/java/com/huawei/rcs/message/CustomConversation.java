/*
 * Models a conversation whose chat type is fixed at 4, identified by a single number, a display
 * name and a thread id. Only remove() reaches storage: it deletes every custom-chat row for the
 * thread through the MessageTable singleton. The send, send-as-failed, read, draft and remove-all
 * overrides never touch storage and hand back null, false, 0 or nothing, so callers must check a
 * returned message for null before use.
 */
package com.huawei.rcs.message;

import android.content.Intent;

public class CustomConversation extends Conversation {
    private static final long serialVersionUID = 1L;
    /**
     * Set only by the constructor; no setter exists, so the name stays fixed for the object's
     * life.
     */
    private String displayName;

    /**
     * Protected, so only classes in this package or subclasses can create one; the inherited
     * numbers field receives the single number string as given.
     */
    protected CustomConversation(String number, String displayName ,long threadid) {
        this.displayName = displayName;
        this.numbers = number;
        threadId = threadid;
        // Chat type is forced to 4 whatever the caller passes, so every instance reports the same
        // type.
        chatType = 4;
    }

    public String getDisplayName(){
        return displayName;
    }

    @Override
    public void remove() {
        // A thread id of 0 or below skips the delete, so a conversation built without a stored
        // thread removes nothing.
        if(threadId>0){
            MessageTable.getInstance().deleteCustomChatAllByThreadId(threadId);
        }
    }

    @Override
    public TextMessage sendText(String msg, Intent intent) {
        // Returns null without sending; the other send and send-as-failed overrides below behave
        // the same way.
        return null;
    }

    @Override
    public LocationMessage sendLocation(double longitude,
            double latitude, String label, String address) {
        return null;
    }

    @Override
    public ImageMessage sendImage(String fileName) {
        return null;
    }

    @Override
    public ImageMessage sendImage(String fileName, String displayName) {
        return null;
    }

    @Override
    public VoiceMessage sendVoice(String fileName, int duration) {
        return null;
    }

    @Override
    public VcardMessage sendVcard(String fileName) {
        return null;
    }

    @Override
    public FileMessage sendFile(String fileName) {
        return null;
    }

    @Override
    public FileMessage sendFileAsFailed(String fileName) {
        return null;
    }

    @Override
    public FileMessage sendFileAsFailed(String fileName, String displayName) {
        return null;
    }

    @Override
    public VideoMessage sendVideo(String fileName) {
        return null;
    }

    @Override
    public VideoMessage sendVideo(String fileName, String displayName) {
        return null;
    }

    @Override
    public VoiceMessage sendVoiceAsFailed(String filePath, long duration) {
        return null;
    }

    @Override
    public VideoMessage sendVideoAsFailed(String fileName) {
        return null;
    }

    @Override
    public VcardMessage sendVcardAsFailed(String fileName) {
        return null;
    }

    @Override
    public ImageMessage sendImageAsFailed(String fileName) {
        return null;
    }

    @Override
    public TextMessage sendTextAsFailed(String body) {
        return null;
    }

    @Override
    public LocationMessage sendLocationAsFailed(double longitude,
            double latitude, String label, String address) {
        return null;
    }

    @Override
    public void read() {

    }

    /**
     * Always reports failure and getDraft always yields null, so drafts never persist for this
     * conversation type.
     */
    @Override
    public boolean saveDraft(String body) {
        return false;
    }

    @Override
    public String getDraft() {
        return null;
    }

    @Override
    public boolean removeDraft() {
        return false;
    }

    /**
     * Reports 0 removed without deleting anything; remove() is the only path that clears this
     * conversation's rows.
     */
    @Override
    public int removeAllMessage() {
        return 0;
    }

    @Override
    public TextMessage sendText(String msg) {
        return null;
    }

    @Override
    public FileMessage sendFile(String fileName, String displayName) {
        return null;
    }

    @Override
    public LocationMessage sendLocation(double latitude, double longitude,
            String label, String address, Intent intent) {
        return null;
    }

    @Override
    public ImageMessage sendImage(String fileName, String displayName,
            Intent intent) {
        return null;
    }

    @Override
    public VoiceMessage sendVoice(String fileName, int duration, Intent intent) {
        return null;
    }

    @Override
    public VideoMessage sendVideo(String fileName, String displayName,
            Intent intent) {
        return null;
    }

    @Override
    public FileMessage sendFile(String fileName, String displayName,
            Intent intent) {
        return null;
    }
}
