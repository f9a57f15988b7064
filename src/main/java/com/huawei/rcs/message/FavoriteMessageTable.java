/*
 * Stores favorited chat messages in a content provider table and reads them back as
 * FavoriteMessage objects. addFavoriteMessage builds one row from the collect date plus fields
 * taken from the group or single chat tables, chosen by chat type. For file-type messages it also
 * copies the file name and type from the file transfer entry, and it returns null without
 * inserting if any required lookup fails. getMessageList and getFavoriteMessageEntryByMessageId
 * query rows, resolve column indices by name and fill FavoriteMessage setters. deleteByMessageId
 * removes a row by its _id.
 */
package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.provider.MessageProvider;
import com.huawei.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class FavoriteMessageTable {

    private static Logger logger = Logger.getLogger(FavoriteMessageTable.class.getName());
    private static String TAG = "FavoriteMessageTable";
    /**
     * CONTENT_URI is this table name appended to the message provider URI; every insert, query and
     * delete here goes through that URI, and the column names below are shared by the write and
     * read paths.
     */
    public static final String TABLE = "Favorite_message";
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MessageProvider.CONTENT_URI, TABLE);
    public static final String CONVERSATION_ID = "conversation_id";
    public static final String DATE = "date";
    public static final String COLLECTDATE = "collectdate";
    public static final String SUBJECT = "subject";
    public static final String TYPE = "type";
    public static final String CHATTYPE = "chat_type";
    public static final String BODY = "body";
    public static final String ADDRESS = "address";
    public static final String GROUP_CHAT_URI = "group_chat_uri";
    public static final String GROUP_NAME = "group_name";
    public static final String THREAD_ID = "thread_id";
    public static final String ID = "_id";
    public static final String CONTRIBUTION_ID = "contribution_id";
    public static final String ISSENDER = "issender";
    public static final String FILE_NAME = "file_name";
    public static final String FILE_TYPE = "file_type";

    /**
     * Full column list for a favorite row. The queries in this class request "*" and look columns
     * up by name instead of relying on this order.
     */
    static final String[] DEFAULT_PROJECTION = new String[] {
        ID,
        THREAD_ID,
        CONVERSATION_ID,
        DATE,
        COLLECTDATE,
        SUBJECT,
        TYPE,
        CHATTYPE,
        GROUP_NAME,
        GROUP_CHAT_URI,
        ISSENDER,
        ADDRESS,
        BODY,
        CONTRIBUTION_ID,
        FILE_NAME,
        FILE_TYPE,
    };
    
    /**
     * Returns the provider URI of the inserted row. It returns null when the group chat entry,
     * single chat entry or file transfer entry cannot be found. For a chattype other than 1 or 2,
     * neither branch runs, so a row holding only COLLECTDATE and CHATTYPE is inserted.
     */
    public static Uri addFavoriteMessage(ContentResolver resolver, Context context, long messageId,
            int chattype, long collectdate) {
        
        // The capacity of 1 is only an initial size; ContentValues grows as the later puts add
        // columns.
        ContentValues values= new ContentValues(1);
        
        values.put(COLLECTDATE, collectdate);
        // Chat type is written as a long and read back with getInt in both read paths.
        values.put(CHATTYPE, (long) chattype);
        
        ChatGroupEntry groupchat = null;
        SingleChatEntry singleChat = null;
        // msg is fetched before branching because both branches take the sender flag from it. The
        // single-chat branch also takes the type and contribution id from it.
        Message msg = MessageTable.getInstance().getMessageByMessageId(messageId, chattype);

        // 2: group chat, 1: single chat
        if (chattype == 2) {
            // The group message's thread id is the key to the group chat entry, which supplies
            // subject, name, chat URI, conversation id and contribution id.
            GroupMessageEntry groupMessage = GroupMessageTable.getGroupMessageByMsgId(context,
                    messageId);
            long threadId = groupMessage.thread_id;
            LogApi.d(TAG, "getMessageList threadId =" + threadId);
            groupchat = MessageTable.getInstance().getGroupChatEntryByThreadId(threadId);
            if (groupchat == null) {
                LogApi.d(TAG, "addFavoriteMessage: failed to find msg");
                return null;
            }

            values.put(DATE, groupMessage.getDate());
            values.put(THREAD_ID, threadId);
            LogApi.d(TAG, "getMessageList getName =" + groupchat.getName());
            values.put(SUBJECT, groupchat.getSubject());
            values.put(GROUP_NAME, groupchat.getName());
            values.put(GROUP_CHAT_URI, groupchat.getChatUri());
            values.put(ADDRESS, groupMessage.getAddress());
            values.put(BODY, groupMessage.getBody());
            if (msg.isSender()) {
                values.put(ISSENDER, 1);
            } else {
                values.put(ISSENDER, 0);
            }
            values.put(CONVERSATION_ID, groupchat.getConversationId());
            values.put(CONTRIBUTION_ID, groupchat.getContributionId());
            // Only element 0 of the mapped result is used. Group favorites therefore store the
            // mapped type, not the raw group message type, so the type check below compares
            // against the same codes as the single-chat branch.
            int[] typeAndisSend = MessageTable.mapGroupMsgTypeToMessageType(groupMessage.getType());
            values.put(TYPE, typeAndisSend[0]);
            // file-based message types carry a file transfer entry
            if ((typeAndisSend[0] == 4)
                    || (typeAndisSend[0] == 6)
                    || (typeAndisSend[0] == 7)
                    || (typeAndisSend[0] == 5)) {
                // The lookup uses the original message id and chat type. A missing entry aborts
                // the whole insert, so a file-type favorite is never stored without its file name
                // and type.
                FileTransferEntry fileTransferEntry = MessageTable.getInstance().
                        getFileTransferEntryByAttachedMessageId(messageId, chattype);
                if (fileTransferEntry == null) {
                    LogApi.d(TAG, "transferFile fileTransferEntry is null");
                    return null;
                }
                values.put(FILE_NAME, fileTransferEntry.getFileName());
                values.put(FILE_TYPE, fileTransferEntry.getFiletype());
                
            }
 
        } else if (chattype == 1) {
            // In a single chat, the message entry supplies thread id, address, date and body, and
            // the single chat entry supplies only the conversation id. Type and contribution id
            // come from msg unmapped.
            MessageEntry message = MessageTable.getMessageEntryByMessageId(context, messageId);
            singleChat = SingleChatTable.getSingleChatEntryByThreadId(context,
                    message.getThreadId());
            if (singleChat == null) {
                LogApi.d(TAG, "addFavoriteMessage: failed to find msg");
                return null;
            }
            values.put(TYPE, msg.getType());
            values.put(THREAD_ID, message.getThreadId());
            if (msg.isSender()) {
                values.put(ISSENDER, 1);
            } else {
                values.put(ISSENDER, 0);
            }
            values.put(ADDRESS, message.getAddress());
            values.put(DATE, message.getDate());
            values.put(BODY, message.getBody());
            values.put(CONVERSATION_ID, singleChat.getConversationId());
            values.put(CONTRIBUTION_ID, msg.getContributionId());

            // These are the same four type codes as the group branch, and a missing file entry is
            // handled the same way, by returning null.
            if ((4 == msg.getType())
                    || (6 == msg.getType())
                    || (7 == msg.getType())
                    || (5 == msg.getType())) {
                FileTransferEntry fileTransferEntry = MessageTable.getInstance().
                        getFileTransferEntryByAttachedMessageId(messageId, chattype);

                if (fileTransferEntry == null) {
                    LogApi.d(TAG, "transferFile fileTransferEntry is null");
                    return null;
                }

                values.put(FILE_NAME, fileTransferEntry.getFileName());
                values.put(FILE_TYPE, fileTransferEntry.getFiletype());
            }
        }

        // The insert happens only after every branch-specific value has been put.
        return resolver.insert(CONTENT_URI, values);
    }
    
    /**
     * Deletes rows whose _id equals messageId, with the value quoted inside a concatenated where
     * clause, and returns the number of rows removed.
     */
    public static int deleteByMessageId(ContentResolver resolver, long messageId) {
        String where = ID + "='" + messageId + "'";
        return resolver.delete(CONTENT_URI, where, null);
    }

    /**
     * The query has no selection, so every favorite row is returned. msgId does not filter
     * anything, and limit only sizes the list's initial capacity, which is 100 when limit is 0 or
     * less. Rows are walked from last to first, so if the cursor yields A, B, C the list is C, B,
     * A. A null or empty cursor gives an empty list.
     */
    protected static List<FavoriteMessage> getMessageList(Context context, long msgId,
            int limit) {
        List<FavoriteMessage> result = new ArrayList<FavoriteMessage>(limit <= 0? 100 : limit);
        String[] projection = {"*"};
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(CONTENT_URI, projection, null, null, null);

        if (null != cur) {
            if (cur.moveToLast()) {
                // Column indices are resolved once, before the loop, and reused for every row.
                int iId = cur.getColumnIndex(ID);
                int iThreadId = cur.getColumnIndex(THREAD_ID);
                int iConvId = cur.getColumnIndex(CONVERSATION_ID);
                int iDate = cur.getColumnIndex(DATE);
                int iSubject = cur.getColumnIndex(SUBJECT);
                int iType = cur.getColumnIndex(TYPE);
                int iChatType = cur.getColumnIndex(CHATTYPE);
                int iisSender = cur.getColumnIndex(ISSENDER);
                int iAddress = cur.getColumnIndex(ADDRESS);
                int iBody = cur.getColumnIndex(BODY);
                int iContributionId = cur.getColumnIndex(CONTRIBUTION_ID);
                int iCollectdate = cur.getColumnIndex(COLLECTDATE);
                int igroupName = cur.getColumnIndex(GROUP_NAME);
                int igroupChatUri = cur.getColumnIndex(GROUP_CHAT_URI);
                int iFileName = cur.getColumnIndex(FILE_NAME);
                int iFileType = cur.getColumnIndex(FILE_TYPE);
                do {
                    Long id = cur.getLong(iId);
                    Long threadId = cur.getLong(iThreadId);
                    String addr = cur.getString(iAddress);
                    String body = cur.getString(iBody);
                    String ConvId = cur.getString(iConvId);
                    Long Date = cur.getLong(iDate);
                    Long CollectDate = cur.getLong(iCollectdate);
                    String Subject = cur.getString(iSubject);
                    int Type = cur.getInt(iType);
                    int chatType = cur.getInt(iChatType);
                    // The sender flag is true only when the stored value is exactly 1. Both 0 and
                    // any other value read as false.
                    Boolean isSender = false;
                    if (1 == cur.getLong(iisSender)) {
                        isSender = true;
                    }
                    String groupName = cur.getString(igroupName);
                    String groupChatUri = cur.getString(igroupChatUri);
                    String ContributionId = cur.getString(iContributionId);
                    String FileName = cur.getString(iFileName);
                    String FileType = cur.getString(iFileType);

                    LogApi.d(TAG, "getMessageList id =" + id + " threadId = " + threadId +
                            " addr = " + addr + " body = " + body +
                            " ConvId = " + ConvId + " Date = " + Date +
                            " Subject = " + Subject + " Type = " + Type +
                            " chatType = " + chatType + " ContributionId = " + ContributionId +
                            " groupName = " + groupName + "groupChatUri" + groupChatUri +
                            " CollectDate = " + CollectDate + "isSender =" + isSender +
                            "FileName =" + FileName+"FileType =" + FileType);

                    // createMessage always returns a new object, so the null check never drops a
                    // row.
                    FavoriteMessage message = createMessage(id, threadId, isSender, addr, body, ConvId, Date,
                            Subject, Type, chatType, ContributionId, CollectDate, groupName,
                            groupChatUri, FileName, FileType);
                    if (message != null) {
                        result.add(message);
                    }
                } while (cur.moveToPrevious());
            }
            cur.close();
        }
        return result;
    }

    /**
     * The constructor receives isSender true and empty global id and time. The setters then
     * overwrite the key, peer, type, chat type and sender, so the stored isSender replaces the
     * constructor's true. msgId becomes both the constructor key and the key id.
     */
    protected static FavoriteMessage createMessage(long msgId, Long threadId, Boolean isSender,
            String addr, String body, String ConvId, Long Date,String Subject, int Type, int chattype,
            String ContributionId, Long CollectDate, String GroupName, String GroupChatUri, String FileName, String FileType) {

        PeerInfo peerInfo = new PeerInfo(addr);
        FavoriteMessage message = new FavoriteMessage(msgId, true, peerInfo, "", "", Type,
                chattype);
        message.setKeyId(msgId);
        message.setthreadId(threadId);
        message.setPeer(peerInfo);
        message.setBody(body);
        message.setFavoriteConversationId(ConvId);
        message.setContributionId(ContributionId);
        message.setDateTime(Date);
        message.setChatType(chattype);
        message.setType(Type);
        message.setCollectDateTime(CollectDate);
        message.setGroupName(GroupName);
        message.setGroupChatUri(GroupChatUri);
        message.setSubject(Subject);
        message.setSender(isSender);
        message.setFileName(FileName);
        message.setFileType(FileType);

        return message;
    }

    /**
     * Looks up a single row by _id. It returns null when there is no matching row or when the
     * query or column reads throw. Exceptions are logged and swallowed, and the finally block
     * closes the cursor on every path.
     */
    public static FavoriteMessage getFavoriteMessageEntryByMessageId(Context context, long messageId) {
        Cursor cur = null;
        ContentResolver cr = context.getContentResolver();
        String where = ID + "='" + messageId + "'";
        String[] projection = {"*"};
        FavoriteMessage result = null;

        logger.debug("getFavoriteMessageEntryByMessageId message ID: " + messageId);

        try {
            cur = cr.query(CONTENT_URI, projection, where, null, null);
            if (null != cur) {
                // Only the first matching row is used; any further rows with the same _id are
                // ignored.
                if (cur.moveToFirst()) {
                    int iId = cur.getColumnIndex(ID);
                    int iThreadId = cur.getColumnIndex(THREAD_ID);
                    int iConvId = cur.getColumnIndex(CONVERSATION_ID);
                    int iDate = cur.getColumnIndex(DATE);
                    int iSubject = cur.getColumnIndex(SUBJECT);
                    int iType = cur.getColumnIndex(TYPE);
                    int iChatType = cur.getColumnIndex(CHATTYPE);
                    int iAddress = cur.getColumnIndex(ADDRESS);
                    int iBody = cur.getColumnIndex(BODY);
                    int iContributionId = cur.getColumnIndex(CONTRIBUTION_ID);
                    int iCollectdate = cur.getColumnIndex(COLLECTDATE);
                    int igroupName = cur.getColumnIndex(GROUP_NAME);
                    int igroupChatUri = cur.getColumnIndex(GROUP_CHAT_URI);
                    int iIsSender = cur.getColumnIndex(ISSENDER);
                    int ifilename = cur.getColumnIndex(FILE_NAME);
                    int ifiletype = cur.getColumnIndex(FILE_TYPE);




                    // This uses the same rule as getMessageList: only a stored 1 means the user
                    // sent the message.
                    boolean sender = false;
                    if (1 == cur.getInt(iIsSender)) {
                        sender = true;
                    }

                    PeerInfo peerInfo = new PeerInfo(cur.getString(iAddress));
                    // Unlike createMessage, the real sender flag goes straight into the
                    // constructor, and setSender below repeats it.
                    result = new FavoriteMessage(cur.getLong(iId),
                            sender, peerInfo, "", "", cur.getInt(iType), cur.getInt(iChatType));

                    result.setFavoriteConversationId(cur.getString(iConvId));
                    result.setContributionId(cur.getString(iContributionId));
                    result.setDateTime(cur.getLong(iDate));
                    result.setBody(cur.getString(iBody));
                    result.setKeyId(cur.getLong(iId));
                    result.setthreadId(cur.getLong(iThreadId));
                    result.setPeer(peerInfo);
                    result.setChatType(cur.getInt(iChatType));
                    result.setType(cur.getInt(iType));
                    result.setCollectDateTime(cur.getLong(iCollectdate));
                    result.setGroupName(cur.getString(igroupName));
                    result.setGroupChatUri(cur.getString(igroupChatUri));
                    result.setSubject(cur.getString(iSubject));
                    result.setSender(sender);
                    result.setFileType(cur.getString(ifiletype));
                    result.setFileName(cur.getString(ifilename));

                }
            }
        } catch (Exception e) {
              logger.error("getFavoriteMessageEntryByMessageId", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

}
