/*
 * Reads and writes rows of the group-chat table through a content provider, addressed by
 * CONTENT_URI. Static helpers build where clauses or append "thread/<id>" or "<_id>" path
 * segments, then hand them to a ContentResolver; none of them hold state except the shared logger.
 * The query helpers return open cursors that the caller must close, while the typed getters run
 * those same queries, copy the first row into a value or a ChatGroupEntry, and close the cursor
 * themselves. The three bulk readers pass a hand-built select that joins per-thread member counts
 * and collect the rows into maps keyed by thread id.
 */
package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.huawei.rcs.message.provider.MessageProvider;
import com.huawei.rcs.utils.logger.Logger;

import java.util.HashMap;

/**
 * Every member is static, so the class is used without an instance; column-name constants here
 * must match the provider's schema, since the provider is reached only through CONTENT_URI.
 */
public class GroupChatTable {
	
	/**
	 * Used only by the reading helpers, which log a caught exception and then return their default
	 * result instead of rethrowing.
	 */
	private static Logger logger = Logger.getLogger(GroupChatTable.class.getName());

	/**
	 * Named directly only inside the bulk select text, where it follows FROM; every other helper
	 * reaches the table through CONTENT_URI instead.
	 */
	public static final String TABLE = "rcs_groups";

	/**
	 * Base address for every insert, query, update and delete here; the helpers append "thread/"
	 * plus a thread id, or a bare row id, and how those paths are matched is decided by the
	 * provider.
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(
			MessageProvider.CONTENT_URI, "chatgroup");

	/**
	 * Values written to the TYPE column by callers of the add helpers.
	 */
	public static final int TYPE_INCOMING = 1;
	public static final int TYPE_OUTGOING = 2;

	/**
	 * type of this chat group: incoming/outgoing
	 * <P>
	 * Type: INT
	 * </P>
	 */
	public static final String TYPE = "type";

	/**
	 * Holds one of the STATUS_* values (0 to 6); the status getter returns -1 instead when no row
	 * is found.
	 */
	public static final String STATUS = "status";

	/**
	 * The thread id of this group
	 * <P>
	 * Type: INT
	 * </P>
	 */
	public static final String THREAD_ID = "thread_id";

	/**
	 * server group id
	 * <P>
	 * Type: INT
	 * </P>
	 */
	public static final String SC_GROUP_ID = "sc_group_id";

	/**
	 * global unique id of this group
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String GLOBAL_GROUP_ID = "global_group_id";

	/**
	 * chat uri of this group
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String CHAR_URI = "chat_uri";

	/**
	 * Stored as the long the caller passes in; nothing here converts or checks it.
	 */
	public static final String DATE = "date";

	/**
	 * Written together with SERVER_SUBJECT by addExtChatGroupEntry, after which the two are
	 * changed independently by their own update helpers.
	 */
	public static final String SUBJECT = "subject";

	/**
	 * Only addExtChatGroupEntry seeds this column; a mass entry leaves it unset until
	 * udpateServerChatGroupSubject writes it.
	 */
	public final static String SERVER_SUBJECT = "server_subject";

	/**
	 * Matched together with OWNER_ADDR by queryByConversationId, so the same id under two owners
	 * yields two distinct rows.
	 */
	public final static String CONVERSATION_ID = "conversation_id";

	public final static String CONTRIBUTION_ID = "contribution_id";

	public final static String REPLY_TO_CONTRIBUTION_ID = "reply_to_contribution_id";

	/**
	 * address of the owner of this entry
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String OWNER_ADDR = "owner_addr";

	/**
	 * chair man of the chat group
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String CHAIR_MAN = "chair_man";

	/**
	 * Type of this group
	 * <P>
	 * Type: INT
	 * </P>
	 */
	public static final String CHAT_TYPE = "chat_type";

	// not saved to contacts
	public static final int NOT_SAVED_TO_CONTACT = 0;
	// saved to the phone contacts
	public static final int SAVED_TO_CONTACT = 1;

	/**
	 * Holds SAVED_TO_CONTACT or NOT_SAVED_TO_CONTACT; getAllGroupInfoSaveInContact selects only
	 * rows equal to SAVED_TO_CONTACT.
	 */
	public static final String IS_SAVED_TO_CONTACT = "is_saved_to_contact";

	// not displayed in chat list
	public static final int NOT_DISP_IN_CHAT_LIST = 0;
	// displayed in chat list
	public static final int DISP_IN_CHAT_LIST = 1;

	/**
	 * Holds DISP_IN_CHAT_LIST or NOT_DISP_IN_CHAT_LIST; getAllGroupInfoDispInChatList selects only
	 * rows equal to DISP_IN_CHAT_LIST.
	 */
	public static final String IS_DISP_IN_CHAT_LIST = "is_disp_in_chat_list";

	/**
	 * Read through DEFAULT_PROJECTION, but none of the add or update helpers in this class write
	 * it.
	 */
	public static final String REPLY_TO = "reply_to";

	/**
	 * The display name of this group
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String NAME = "name";

	/**
	 * Row id of the table; udpateThreadId addresses a row by appending this value to CONTENT_URI,
	 * and the getters copy it into the entry's record id.
	 */
	public static final String ID = "_id";

	/**
	 * Not a stored column: it is the alias the bulk selects give to count(*) over the member
	 * table, so it exists only in their cursors and not in DEFAULT_PROJECTION.
	 */
	private final static String MEMBER_COUNT = "member_Count";

	/**
	 * Column list for every query* helper; it includes CHAIR_MAN and REPLY_TO but not
	 * MEMBER_COUNT, so single-row reads never carry a member count.
	 */
	static final String[] DEFAULT_PROJECTION = new String[] { ID,
			THREAD_ID, SC_GROUP_ID, GLOBAL_GROUP_ID, CHAR_URI, DATE, NAME,
			SUBJECT, SERVER_SUBJECT, TYPE, STATUS, OWNER_ADDR, CHAIR_MAN,
			CHAT_TYPE, IS_SAVED_TO_CONTACT, IS_DISP_IN_CHAT_LIST,
			CONVERSATION_ID, CONTRIBUTION_ID, REPLY_TO_CONTRIBUTION_ID,
			REPLY_TO, };

	// RCS status
	public static final int STATUS_INVALID = 0;
	public static final int STATUS_READY = 1;
	public static final int STATUS_NEEDACTIVE = 2;
	public static final int STATUS_END = 3;
	public static final int STATUS_NEEDEND = 4;
	public static final int STATUS_REJECTED = 5;
	public static final int STATUS_DUMMY_END = 6;

	// Quotes a value for a where clause, escaping embedded quotes
	private static String quote(String value) {
		// String.valueOf turns a null argument into the text null, so a null value matches rows
		// whose column holds the word null, not SQL NULL; sqlEscapeString wraps the text in single
		// quotes and doubles inner ones, so O'Neil becomes 'O''Neil'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Returns an open cursor over every row with the given thread id, which the caller must close;
	 * the typed getters below all go through this method.
	 */
	public static Cursor queryByThreadId(ContentResolver conResolver,
			long threadID) {
		// A long cannot contain a quote, so the id is wrapped by hand instead of through quote():
		// thread id 42 gives thread_id='42'.
		String WHERE_CLAUSE = THREAD_ID + "='" + threadID + "'";
		return conResolver.query(CONTENT_URI, DEFAULT_PROJECTION, WHERE_CLAUSE,
				null, null);
	}

	/**
	 * Same shape as queryByThreadId but keyed on the server group id; the caller owns and must
	 * close the cursor.
	 */
	public static Cursor queryByScGroupId(ContentResolver conResolver,
			long scGroupId) {
		String WHERE_CLAUSE = SC_GROUP_ID + "='" + scGroupId + "'";
		return conResolver.query(CONTENT_URI, DEFAULT_PROJECTION, WHERE_CLAUSE,
				null, null);
	}

	public static Cursor queryByGroupName(ContentResolver conResolver,
			String groupName) {
		// A group name is free text, so it goes through quote() to keep embedded quotes from
		// ending the literal.
		String WHERE_CLAUSE = NAME + "=" + quote(groupName);
		return conResolver.query(CONTENT_URI, DEFAULT_PROJECTION, WHERE_CLAUSE,
				null, null);
	}

	/**
	 * Matches the chat uri column as escaped text; the caller closes the returned cursor.
	 */
	public static Cursor queryByChatUri(ContentResolver conResolver,
			String chatUri) {
		String WHERE_CLAUSE = CHAR_URI + "=" + quote(chatUri);
		return conResolver.query(CONTENT_URI, DEFAULT_PROJECTION, WHERE_CLAUSE,
				null, null);
	}

	public static Cursor queryByGlobalGroupId(ContentResolver conResolver,
			String globalGroupId, String ownerAddr) {
		// Both conditions must hold, so a row is found only for the current owner; a null owner
		// turns into the text 'null' through quote() and matches no real address.
		String WHERE_CLAUSE = GLOBAL_GROUP_ID + "=" + quote(globalGroupId)
				+ " AND " + OWNER_ADDR + "=" + quote(ownerAddr);
		return conResolver.query(CONTENT_URI, DEFAULT_PROJECTION, WHERE_CLAUSE,
				null, null);
	}

	/**
	 * Same owner-scoped lookup as queryByGlobalGroupId, keyed on the conversation id instead.
	 */
	public static Cursor queryByConversationId(ContentResolver conResolver,
			String conversationId, String ownerAddr) {
		String WHERE_CLAUSE = CONVERSATION_ID + "=" + quote(conversationId)
				+ " AND " + OWNER_ADDR + "=" + quote(ownerAddr);
		return conResolver.query(CONTENT_URI, DEFAULT_PROJECTION, WHERE_CLAUSE,
				null, null);
	}

	/**
	 * Inserts a group row with CHAT_TYPE fixed to the group kind and returns the resolver's insert
	 * result for the new row; the chair man is not set here and is written later by
	 * udpateChatGroupChairMan.
	 */
	public static Uri addExtChatGroupEntry(ContentResolver conResolver,
			String owner_addr, long threadID, long scGroupId,
			String globalGroupId, String chatUri, long date, String name,
			String subject, int type, int status, int isSavedToContact,
			int isDispInChatList, String conversationId, String contributionId,
			String reply_to_contributionId) {

		// The capacity of 10 is only a sizing hint; the map grows to hold the 17 values put below.
		ContentValues values = new ContentValues(10);
		values.put(THREAD_ID, threadID);
		values.put(SC_GROUP_ID, scGroupId);
		values.put(GLOBAL_GROUP_ID, globalGroupId);
		values.put(CHAR_URI, chatUri);
		values.put(DATE, date);
		values.put(NAME, name);
		values.put(OWNER_ADDR, owner_addr);
		values.put(SUBJECT, subject);
		// The server subject starts out equal to the local subject, so the two diverge only once
		// one of their update helpers runs.
		values.put(SERVER_SUBJECT, subject);
		values.put(TYPE, type);
		values.put(STATUS, status);
		values.put(IS_SAVED_TO_CONTACT, isSavedToContact);
		values.put(IS_DISP_IN_CHAT_LIST, isDispInChatList);
		// group chat entry
		values.put(CHAT_TYPE, MessageConsts.ChatType.GROUP);
		values.put(CONVERSATION_ID, conversationId);
		values.put(CONTRIBUTION_ID, contributionId);
		values.put(REPLY_TO_CONTRIBUTION_ID, reply_to_contributionId);
		return conResolver.insert(CONTENT_URI, values);
	}
	
	/**
	 * Same row layout as addExtChatGroupEntry except that CHAT_TYPE is the mass kind and
	 * SERVER_SUBJECT is left unset.
	 */
	public static Uri addExtChatMassEntry(ContentResolver conResolver,
			String owner_addr, long threadID, long scGroupId,
			String globalGroupId, String chatUri, long date, String name,
			String subject, int type, int status, int isSavedToContact,
			int isDispInChatList, String conversationId, String contributionId,
			String reply_to_contributionId) {

		ContentValues values = new ContentValues(10);
		values.put(THREAD_ID, threadID);
		values.put(SC_GROUP_ID, scGroupId);
		values.put(GLOBAL_GROUP_ID, globalGroupId);
		values.put(CHAR_URI, chatUri);
		values.put(DATE, date);
		values.put(NAME, name);
		values.put(OWNER_ADDR, owner_addr);
		values.put(SUBJECT, subject);
		values.put(TYPE, type);
		values.put(STATUS, status);
		values.put(IS_SAVED_TO_CONTACT, isSavedToContact);
		values.put(IS_DISP_IN_CHAT_LIST, isDispInChatList);
		// mass chat entry
		values.put(CHAT_TYPE, MessageConsts.ChatType.MASS);
		values.put(CONVERSATION_ID, conversationId);
		values.put(CONTRIBUTION_ID, contributionId);
		values.put(REPLY_TO_CONTRIBUTION_ID, reply_to_contributionId);
		return conResolver.insert(CONTENT_URI, values);
	}

	/**
	 * Inserts a minimal row with only the thread, date, name, owner and the two flags; ids,
	 * subject, type and status stay unset, and the chat type 4 written here is the value
	 * queryCustomEntry filters on.
	 */
	public static Uri addExtChatCustomEntry(ContentResolver conResolver,
			String owner_addr, long threadID, long date, String name,
			int isSavedToContact, int isDispInChatList) {

		ContentValues values = new ContentValues(7);
		values.put(THREAD_ID, threadID);
		values.put(DATE, date);
		values.put(NAME, name);
		values.put(OWNER_ADDR, owner_addr);
		values.put(IS_SAVED_TO_CONTACT, isSavedToContact);
		values.put(IS_DISP_IN_CHAT_LIST, isDispInChatList);
		// custom chat entry
		values.put(CHAT_TYPE, 4);

		return conResolver.insert(CONTENT_URI, values);
	}

	/**
	 * Finds rows inserted by addExtChatCustomEntry; a null address drops the owner condition and
	 * returns custom rows for every owner.
	 */
	public static Cursor queryCustomEntry(ContentResolver conResolver,
			String userAddress) {
		String WHERE_CLAUSE;
		if (userAddress == null) {
			// The literal '4' must stay in step with the 4 written by addExtChatCustomEntry.
			WHERE_CLAUSE = CHAT_TYPE + "='4'";
		} else {
			WHERE_CLAUSE = CHAT_TYPE + "='4'" + " AND "
					+ OWNER_ADDR + "=" + quote(userAddress);
		}
		return conResolver.query(CONTENT_URI, DEFAULT_PROJECTION, WHERE_CLAUSE,
				null, null);
	}

	/**
	 * Rewrites the mutable fields of the row for the given thread and returns the number of rows
	 * changed; CHAT_TYPE is not touched, so a row keeps the kind it was inserted with.
	 */
	public static int updateCustomEntry(ContentResolver conResolver,
			String owner_addr, long threadId, long date, String name,
			int isSavedToContact, int isDispInChatList) {
		Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
		ContentValues values = new ContentValues(6);
		values.put(DATE, date);
		values.put(NAME, name);
		values.put(OWNER_ADDR, owner_addr);
		values.put(IS_SAVED_TO_CONTACT, isSavedToContact);
		values.put(IS_DISP_IN_CHAT_LIST, isDispInChatList);

		return conResolver.update(uri, values, null, null);
	}

	/**
	 * Unlike the other update helpers this one addresses the row by its _id, which lets a row be
	 * moved to a new thread: _id 7 gives CONTENT_URI followed by /7.
	 */
	public static int udpateThreadId(ContentResolver conResolver, long _id,
			long threadId) {
		Uri uri = Uri.withAppendedPath(CONTENT_URI, "" + _id);
		ContentValues values = new ContentValues(1);
		values.put(THREAD_ID, threadId);
		return conResolver.update(uri, values, null, null);
	}

	/**
	 * This and the update helpers below share one shape: path "thread/<threadId>", a one- or
	 * two-value ContentValues, and the resolver's changed-row count as the result, 0 when no row
	 * has that thread.
	 */
	public static int udpateScGroupId(ContentResolver conResolver,
			long threadId, long scGroupId) {
		Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
		ContentValues values = new ContentValues(1);
		values.put(SC_GROUP_ID, scGroupId);
		return conResolver.update(uri, values, null, null);
	}

	/**
	 * The global group id and chat uri are written in one update call, so a reader never sees one
	 * changed without the other.
	 */
	public static int udpateGlobalGroupId(ContentResolver conResolver,
			long threadId, String globalGroupId, String chatUri) {
		Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
		ContentValues values = new ContentValues(2);
		values.put(GLOBAL_GROUP_ID, globalGroupId);
		values.put(CHAR_URI, chatUri);
		return conResolver.update(uri, values, null, null);
	}

	public static int udpateContributionId(ContentResolver conResolver,
			long threadId, String contributionId) {
		Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
		ContentValues values = new ContentValues(1);
		values.put(CONTRIBUTION_ID, contributionId);
		return conResolver.update(uri, values, null, null);
	}

	public static int udpateConversationId(ContentResolver conResolver,
			long threadId, String conversationId) {
		Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
		ContentValues values = new ContentValues(1);
		values.put(CONVERSATION_ID, conversationId);
		return conResolver.update(uri, values, null, null);
	}

	public static int udpateReplyToContributionId(ContentResolver conResolver,
			long threadId, String replyToContributionId) {
		Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
		ContentValues values = new ContentValues(1);
		values.put(REPLY_TO_CONTRIBUTION_ID, replyToContributionId);
		return conResolver.update(uri, values, null, null);
	}

	/**
	 * Changes only the chat uri; use udpateGlobalGroupId instead when the global id changes with
	 * it.
	 */
	public static int udpateGroupChatUri(ContentResolver conResolver,
			long threadId, String chatUri) {
		Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
		ContentValues values = new ContentValues(1);
		values.put(CHAR_URI, chatUri);
		return conResolver.update(uri, values, null, null);
	}

	public static int udpateGroupName(ContentResolver conResolver,
			long threadId, String groupName) {
		Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
		ContentValues values = new ContentValues(1);
		values.put(NAME, groupName);
		return conResolver.update(uri, values, null, null);
	}

	/**
	 * Overloaded with the String version below; a long argument selects this thread-addressed one.
	 */
	public static int udpateChatGroupStatus(ContentResolver conResolver,
			long threadId, int status) {
		Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
		ContentValues values = new ContentValues(1);
		values.put(STATUS, status);
		return conResolver.update(uri, values, null, null);
	}

	/**
	 * Updates by global group id through a where clause on the base URI, with no owner condition,
	 * so every owner's row with that id changes; any exception is swallowed and reported as 0
	 * rows.
	 */
	public static int udpateChatGroupStatus(ContentResolver conResolver,
			String globalGroupId, int status) {

		String WHERE_CLAUSE = GLOBAL_GROUP_ID + "=" + quote(globalGroupId);

		int itemResult = 0;

		try {

			ContentValues values = new ContentValues(1);

			values.put(STATUS, status);

			// Assignment happens only if update returns, so a thrown exception leaves itemResult
			// at its initial 0.
			itemResult = conResolver.update(CONTENT_URI, values, WHERE_CLAUSE,
					null);
		} catch (Exception e) {
		}

		return itemResult;
	}

	/**
	 * Sets the chair man column, which none of the add helpers write.
	 */
	public static int udpateChatGroupChairMan(ContentResolver conResolver,
			long threadId, String chairMan) {
		Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
		ContentValues values = new ContentValues(1);
		values.put(CHAIR_MAN, chairMan);
		return conResolver.update(uri, values, null, null);
	}

	/**
	 * Changes only SUBJECT; SERVER_SUBJECT keeps whatever it held before.
	 */
	public static int udpateChatGroupSubject(ContentResolver conResolver,
			long threadId, String subject) {

		Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
		ContentValues values = new ContentValues(1);
		values.put(SUBJECT, subject);
		return conResolver.update(uri, values, null, null);
	}

	/**
	 * Counterpart of udpateChatGroupSubject for the server-side copy of the subject.
	 */
	public static int udpateServerChatGroupSubject(ContentResolver conResolver,
			long threadId, String serverSubject) {

		Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
		ContentValues values = new ContentValues(1);
		values.put(SERVER_SUBJECT, serverSubject);
		return conResolver.update(uri, values, null, null);
	}

	public static int udpateChatGroupIsSavedToContact(
			ContentResolver conResolver, long threadId, int isSavedToContact) {
		Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
		ContentValues values = new ContentValues(1);
		values.put(IS_SAVED_TO_CONTACT, isSavedToContact);
		return conResolver.update(uri, values, null, null);
	}

	public static int udpateChatGroupIsDispInChatList(
			ContentResolver conResolver, long threadId, int isDispInChatList) {
		Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
		ContentValues values = new ContentValues(1);
		values.put(IS_DISP_IN_CHAT_LIST, isDispInChatList);
		return conResolver.update(uri, values, null, null);
	}

	/**
	 * Returns the number of rows removed for the thread; member rows in the other table are not
	 * touched here.
	 */
	public static int deleteByThreadId(ContentResolver conResolver,
			long threadId) {
		Uri uri = Uri.withAppendedPath(CONTENT_URI, "thread/" + threadId);
		return conResolver.delete(uri, null, null);
	}

	/**
	 * The conversation id is passed on to ChatMemberTable.queryByThreadId, so it is used as a
	 * thread id there; the caller must close the returned cursor.
	 */
	public static Cursor getChatMembersInCursorByConversationId(Context context,
			long conversationId) {
		ContentResolver contentResolver = context.getContentResolver();
		return ChatMemberTable.queryByThreadId(contentResolver, conversationId);
	}

	/**
	 * The context argument is not used; the query goes through the resolver held in
	 * MessageTable.mContentResolver, and the result is null for a non-positive id, no matching
	 * row, or any exception.
	 */
	public static ChatGroupEntry getGroupChatEntryByThreadId(Context context,
			long threadId) {

		ContentResolver cr = MessageTable.mContentResolver;
		ChatGroupEntry entry = null;
		Cursor c = null;

		// Ids of 0 or less are rejected before any query is issued.
		if (threadId <= 0) {
			return entry;
		}

		try {
			c = queryByThreadId(cr, threadId);

			// Only the first matching row is copied; any further rows for the same thread are
			// ignored.
			if (c.moveToFirst()) {
				// getColumnIndex gives -1 for a missing column, and reading index -1 throws, which
				// the catch below turns into a null result.
				int idIdx = c.getColumnIndex(ID);
				int threadIdIdx = c.getColumnIndex(THREAD_ID);
				int scGroupIdIdx = c.getColumnIndex(SC_GROUP_ID);
				int nameIdx = c.getColumnIndex(NAME);
				int ownerAddrIndex = c.getColumnIndex(OWNER_ADDR);
				int chairManIndex = c.getColumnIndex(CHAIR_MAN);
				int globalGroupIdIdx = c.getColumnIndex(GLOBAL_GROUP_ID);
				int chatUriIdx = c.getColumnIndex(CHAR_URI);
				int subjectIdx = c.getColumnIndex(SUBJECT);
				int serverSubjectIdx = c.getColumnIndex(SERVER_SUBJECT);
				int typeIdx = c.getColumnIndex(TYPE);
				int statusIdx = c.getColumnIndex(STATUS);
				int isSavedToContactIdx = c.getColumnIndex(IS_SAVED_TO_CONTACT);
				int isDispInChatListIdx = c
						.getColumnIndex(IS_DISP_IN_CHAT_LIST);
				int contributionIdIdx = c.getColumnIndex(CONTRIBUTION_ID);
				int replyToContributionIdIdx = c
						.getColumnIndex(REPLY_TO_CONTRIBUTION_ID);
				int conversationIdIdx = c.getColumnIndex(CONVERSATION_ID);

				entry = new ChatGroupEntry();

				entry.setRecordId(c.getLong(idIdx));
				entry.setThreadId(c.getLong(threadIdIdx));
				entry.setScGroupId(c.getLong(scGroupIdIdx));
				entry.setName(c.getString(nameIdx));
				entry.setOwnerAddr(c.getString(ownerAddrIndex));
				entry.setChairMan(c.getString(chairManIndex));
				entry.setGlobalGroupId(c.getString(globalGroupIdIdx));
				entry.setChatUri(c.getString(chatUriIdx));
				entry.setSubject(c.getString(subjectIdx));
				entry.setServerSubject(c.getString(serverSubjectIdx));
				entry.setType(c.getInt(typeIdx));
				entry.setStatus(c.getInt(statusIdx));
				entry.setIsSavedToContact(c.getInt(isSavedToContactIdx));
				entry.setIsDispInChatList(c.getInt(isDispInChatListIdx));
				entry.setContributionId(c.getString(contributionIdIdx));
				entry.setReplyToContributionId(c.getString(replyToContributionIdIdx));
				entry.setConversationId(c.getString(conversationIdIdx));
				// The finally block still closes the cursor after this early return.
				return entry;
			}
		} catch (Exception e) {
			logger.error("getGroupChatEntryByThreadId caught exception = " + e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return entry;
	}

	/**
	 * Returns the NAME of the first row for the thread, or null if there is none or the query
	 * fails; getColumnIndexOrThrow raises an IllegalArgumentException for a missing column, which
	 * is caught and logged here.
	 */
	public static String getChatGroupNameByThreadId(Context context,
			long threadId) {
		ContentResolver cr = context.getContentResolver();
		String result = null;
		Cursor cur = null;
		try {
			cur = queryByThreadId(cr, threadId);

			if (cur.moveToFirst()) {
				result = cur.getString(cur.getColumnIndexOrThrow(NAME));
			}
		} catch (Exception e) {
			logger.error("getChatGroupNameByThreadId caught exception = " + e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}
	
	/**
	 * Returns the saved-to-contact flag of the first row, or -1 when no row is found or reading
	 * fails, so callers can tell "unknown" from 0 and 1.
	 */
	public static int getIsSavedToContactByThreadId(Context context,
			long threadId) {
		ContentResolver cr = context.getContentResolver();
		int result = -1;
		Cursor c = null;
		try {
			c = queryByThreadId(cr, threadId);

			if (c.moveToFirst()) {
				result = c.getInt(c
						.getColumnIndexOrThrow(IS_SAVED_TO_CONTACT));
			}
		} catch (Exception e) {
			logger.error("getChatGroupStatusByThreadId", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * The -1 default lies outside the STATUS_* range of 0 to 6, so it marks a missing row or a
	 * failure.
	 */
	public static int getChatGroupStatusByThreadId(Context context,
			long threadId) {
		ContentResolver cr = context.getContentResolver();
		int result = -1;
		Cursor c = null;
		try {
			c = queryByThreadId(cr, threadId);

			if (c.moveToFirst()) {
				result = c.getInt(c.getColumnIndexOrThrow(STATUS));
			}
		} catch (Exception e) {
			logger.error("getChatGroupStatusByThreadId", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Returns the local SUBJECT, not SERVER_SUBJECT, or null when no row is found or reading
	 * fails.
	 */
	public static String getChatGroupSubjectByThreadId(Context context,
			long threadId) {
		ContentResolver cr = context.getContentResolver();
		String result = null;
		Cursor cur = null;
		try {
			cur = queryByThreadId(cr, threadId);

			if (cur.moveToFirst()) {
				result = cur.getString(cur.getColumnIndexOrThrow(SUBJECT));
			}
		} catch (Exception e) {
			logger.error("getChatGroupNameByThreadId caught exception = " + e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}

	// The whole select is passed as the projection; the trailing "--"
	// comments out the rest of the statement built by the provider.
	protected static HashMap<Long, ChatGroupEntry> getAllGroupInfoDispInChatList() {
		// The owner filter uses the address reported by the MessageTable singleton, so only the
		// current user's groups are returned.
		String currentOwner = MessageTable.getInstance().getMyAddress();
		HashMap<Long, ChatGroupEntry> groupInfos = null;

		StringBuilder query = new StringBuilder(50);
		// The assembled text reads: *,member_Count FROM rcs_groups LEFT JOIN ( SELECT thread_id as
		// ctid,count(*) as member_Count FROM rcs_group_members GROUP BY thread_id) ON thread_id =
		// ctid where is_disp_in_chat_list = 1 AND owner_addr = '<owner>' --; the LEFT JOIN keeps
		// groups that have no member rows.
		query.append("*,").append(MEMBER_COUNT).append(" FROM ")
				.append(GroupChatTable.TABLE)
				.append(" LEFT JOIN ( SELECT ").append(THREAD_ID)
				.append(" as ctid,count(*) as ").append(MEMBER_COUNT)
				.append(" FROM rcs_group_members GROUP BY ").append(THREAD_ID)
				.append(") ON ").append(GroupChatTable.THREAD_ID).
				append(" = ctid ")
				.append(" where ").append(GroupChatTable.IS_DISP_IN_CHAT_LIST)
				.append(" = ").append(GroupChatTable.DISP_IN_CHAT_LIST)
				.append(" AND ").append(OWNER_ADDR).append(" = ").append(quote(currentOwner)).append(" --");

		Cursor cur = null;
		try {
			// The query goes through the resolver of MessagingApi's context, not one passed in by
			// the caller.
			cur = MessagingApi
					.getContext()
					.getContentResolver()
					.query(GroupChatTable.CONTENT_URI,
							new String[] { query.toString() }, null, null,
							null);
			// With no rows the map is never created, so callers get null rather than an empty map.
			if (cur != null && cur.moveToFirst()) {
				groupInfos = new HashMap<Long, ChatGroupEntry>();
				int idIdx = cur.getColumnIndex(GroupChatTable.ID);
				int threadIdIdx = cur.getColumnIndex(GroupChatTable.THREAD_ID);
				int scGroupIdIdx = cur
						.getColumnIndex(GroupChatTable.SC_GROUP_ID);
				int nameIdx = cur.getColumnIndex(GroupChatTable.NAME);
				int ownerAddr = cur.getColumnIndex(GroupChatTable.OWNER_ADDR);
				int chairMan = cur.getColumnIndex(GroupChatTable.CHAIR_MAN);
				int globalGroupIdIdx = cur
						.getColumnIndex(GroupChatTable.GLOBAL_GROUP_ID);
				int chatUriIdx = cur.getColumnIndex(GroupChatTable.CHAR_URI);
				int subjectIdx = cur.getColumnIndex(GroupChatTable.SUBJECT);
				int serverSubjectIdx = cur.getColumnIndex(GroupChatTable.SERVER_SUBJECT);
				int typeIdx = cur.getColumnIndex(GroupChatTable.TYPE);
				int statusIdx = cur.getColumnIndex(GroupChatTable.STATUS);
				// Index of the join alias; it is present only because the projection text names it
				// after the star.
				int memberCountIdx = cur.getColumnIndex(GroupChatTable.MEMBER_COUNT);
				int isSavedToContactIdx = cur.getColumnIndex(GroupChatTable.IS_SAVED_TO_CONTACT);
				int isDispInChatListIdx = cur.getColumnIndex(GroupChatTable.IS_DISP_IN_CHAT_LIST);
				int contributionIdIdx = cur.getColumnIndex(GroupChatTable.CONTRIBUTION_ID);
				int replyToContributionIdIdx = cur.getColumnIndex(GroupChatTable.REPLY_TO_CONTRIBUTION_ID);
			
				// Column indexes are looked up once before the loop and reused for every row.
				do {
					ChatGroupEntry entry = new ChatGroupEntry();
					entry.setRecordId(cur.getLong(idIdx));
					entry.setThreadId(cur.getLong(threadIdIdx));
					entry.setScGroupId(cur.getLong(scGroupIdIdx));
					entry.setName(cur.getString(nameIdx));
					entry.setOwnerAddr(cur.getString(ownerAddr));
					entry.setChairMan(cur.getString(chairMan));
					entry.setGlobalGroupId(cur.getString(globalGroupIdIdx));
					entry.setChatUri(cur.getString(chatUriIdx));
					entry.setSubject(cur.getString(subjectIdx));
					entry.setServerSubject(cur.getString(serverSubjectIdx));
					entry.setType(cur.getInt(typeIdx));
					entry.setStatus(cur.getInt(statusIdx));
					entry.setIsSavedToContact(cur.getInt(isSavedToContactIdx));
					entry.setIsDispInChatList(cur.getInt(isDispInChatListIdx));
					entry.setContributionId(cur.getString(contributionIdIdx));
					entry.setReplyToContributionId(cur
							.getString(replyToContributionIdIdx));
					// the member table does not count the owner
					int memberCount = cur.getInt(memberCountIdx);
					// For example, 3 member rows for a thread give a count of 3, stored as 4.
					entry.setMemberCount(memberCount + 1);
					// Keyed by thread id, so a later row with the same thread id replaces the
					// earlier entry.
					groupInfos.put(entry.getThreadId(), entry);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			// An exception thrown partway through the loop returns the entries already put in the
			// map.
			logger.error("getAllGroupInfo() caught exception = " + e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return groupInfos;
	}

	/**
	 * Same join and result handling as getAllGroupInfoDispInChatList, but filtered on the
	 * saved-to-contact flag; the chair man column is not copied into these entries.
	 */
	protected static HashMap<Long, ChatGroupEntry> getAllGroupInfoSaveInContact() {
		String currentOwner = MessageTable.getInstance().getMyAddress();
		HashMap<Long, ChatGroupEntry> groupInfos = null;
		StringBuilder query = new StringBuilder(50);
		// Differs from the chat-list select only in its where condition, is_saved_to_contact = 1,
		// still scoped to the current owner.
		query.append("*,").append(MEMBER_COUNT).append(" FROM ")
				.append(TABLE)
				.append(" LEFT JOIN ( SELECT ").append(THREAD_ID)
				.append(" as ctid,count(*) as ").append(MEMBER_COUNT)
				.append(" FROM rcs_group_members GROUP BY ").append(THREAD_ID)
				.append(") ON ").append(GroupChatTable.THREAD_ID).
				append(" = ctid ")
				.append(" where ").append(GroupChatTable.IS_SAVED_TO_CONTACT)
				.append(" = ").append(SAVED_TO_CONTACT)
				.append(" AND ").append(OWNER_ADDR).append(" = ").append(quote(currentOwner)).append(" --");
		Cursor cur = null;
		try {
			cur = MessagingApi
					.getContext()
					.getContentResolver()
					.query(CONTENT_URI,
							new String[] { query.toString() }, null, null,
							null);
			if (cur != null && cur.moveToFirst()) {
				groupInfos = new HashMap<Long, ChatGroupEntry>();
				int idIdx = cur.getColumnIndex(ID);
				int threadIdIdx = cur.getColumnIndex(THREAD_ID);
				int scGroupIdIdx = cur
						.getColumnIndex(SC_GROUP_ID);
				int nameIdx = cur.getColumnIndex(NAME);
				int ownerAddr = cur.getColumnIndex(OWNER_ADDR);
				int globalGroupIdIdx = cur
						.getColumnIndex(GLOBAL_GROUP_ID);
				int chatUriIdx = cur.getColumnIndex(CHAR_URI);
				int subjectIdx = cur.getColumnIndex(SUBJECT);
				int serverSubjectIdx = cur.getColumnIndex(SERVER_SUBJECT);
				int typeIdx = cur.getColumnIndex(TYPE);
				int statusIdx = cur.getColumnIndex(STATUS);
				int memberCountIdx = cur.getColumnIndex(MEMBER_COUNT);
				int isSavedToContactIdx = cur.getColumnIndex(IS_SAVED_TO_CONTACT);
				int isDispInChatListIdx = cur.getColumnIndex(IS_DISP_IN_CHAT_LIST);
				int contributionIdIdx = cur.getColumnIndex(CONTRIBUTION_ID);
				int replyToContributionIdIdx = cur.getColumnIndex(REPLY_TO_CONTRIBUTION_ID);
			
				do {
					ChatGroupEntry entry = new ChatGroupEntry();
					entry.setRecordId(cur.getLong(idIdx));
					entry.setThreadId(cur.getLong(threadIdIdx));
					entry.setScGroupId(cur.getLong(scGroupIdIdx));
					entry.setName(cur.getString(nameIdx));
					entry.setOwnerAddr(cur.getString(ownerAddr));
					entry.setGlobalGroupId(cur.getString(globalGroupIdIdx));
					entry.setChatUri(cur.getString(chatUriIdx));
					entry.setSubject(cur.getString(subjectIdx));
					entry.setServerSubject(cur.getString(serverSubjectIdx));
					entry.setType(cur.getInt(typeIdx));
					entry.setStatus(cur.getInt(statusIdx));
					entry.setIsSavedToContact(cur.getInt(isSavedToContactIdx));
					entry.setIsDispInChatList(cur.getInt(isDispInChatListIdx));
					entry.setContributionId(cur.getString(contributionIdIdx));
					entry.setReplyToContributionId(cur
							.getString(replyToContributionIdIdx));
					// the member table does not count the owner
					int memberCount = cur.getInt(memberCountIdx);
					// Adds the owner to the counted member rows, as in the chat-list reader.
					entry.setMemberCount(memberCount + 1);
					groupInfos.put(entry.getThreadId(), entry);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			logger.error("getAllGroupInfo() caught exception = " + e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return groupInfos;
	}
	
	/**
	 * Unlike the two filtered readers it has no where clause, so rows of every owner and every
	 * flag value are returned.
	 */
	protected static HashMap<Long, ChatGroupEntry> getAllGroupInfo() {
		HashMap<Long, ChatGroupEntry> groupInfos = null;
		StringBuilder query = new StringBuilder(50);
		// The "--" follows the join condition directly here, since there is no where clause to
		// close off.
		query.append("*,").append(MEMBER_COUNT).append(" FROM ")
				.append(TABLE)
				.append(" LEFT JOIN ( SELECT ").append(THREAD_ID)
				.append(" as ctid,count(*) as ").append(MEMBER_COUNT)
				.append(" FROM rcs_group_members GROUP BY ").append(THREAD_ID)
				.append(") ON ").append(GroupChatTable.THREAD_ID).
				append(" = ctid --");
		Cursor cur = null;
		try {
			cur = MessagingApi
					.getContext()
					.getContentResolver()
					.query(CONTENT_URI,
							new String[] { query.toString() }, 
							null, null,null);
			if (cur != null && cur.moveToFirst()) {
				groupInfos = new HashMap<Long, ChatGroupEntry>();
				int idIdx = cur.getColumnIndex(ID);
				int threadIdIdx = cur.getColumnIndex(THREAD_ID);
				int scGroupIdIdx = cur.getColumnIndex(SC_GROUP_ID);
				int nameIdx = cur.getColumnIndex(NAME);
				int ownerAddr = cur.getColumnIndex(OWNER_ADDR);
				int globalGroupIdIdx = cur.getColumnIndex(GLOBAL_GROUP_ID);
				int chatUriIdx = cur.getColumnIndex(CHAR_URI);
				int subjectIdx = cur.getColumnIndex(SUBJECT);
				int serverSubjectIdx = cur.getColumnIndex(SERVER_SUBJECT);
				int typeIdx = cur.getColumnIndex(TYPE);
				int statusIdx = cur.getColumnIndex(STATUS);
				int memberCountIdx = cur.getColumnIndex(MEMBER_COUNT);
				int isSavedToContactIdx = cur.getColumnIndex(IS_SAVED_TO_CONTACT);
				int isDispInChatListIdx = cur.getColumnIndex(IS_DISP_IN_CHAT_LIST);
				int contributionIdIdx = cur.getColumnIndex(CONTRIBUTION_ID);
				int replyToContributionIdIdx = cur.getColumnIndex(REPLY_TO_CONTRIBUTION_ID);
			
				do {
					ChatGroupEntry entry = new ChatGroupEntry();
					entry.setRecordId(cur.getLong(idIdx));
					entry.setThreadId(cur.getLong(threadIdIdx));
					entry.setScGroupId(cur.getLong(scGroupIdIdx));
					entry.setName(cur.getString(nameIdx));
					entry.setOwnerAddr(cur.getString(ownerAddr));
					entry.setGlobalGroupId(cur.getString(globalGroupIdIdx));
					entry.setChatUri(cur.getString(chatUriIdx));
					entry.setSubject(cur.getString(subjectIdx));
					entry.setServerSubject(cur.getString(serverSubjectIdx));
					entry.setType(cur.getInt(typeIdx));
					entry.setStatus(cur.getInt(statusIdx));
					entry.setIsSavedToContact(cur.getInt(isSavedToContactIdx));
					entry.setIsDispInChatList(cur.getInt(isDispInChatListIdx));
					entry.setContributionId(cur.getString(contributionIdIdx));
					entry.setReplyToContributionId(cur
							.getString(replyToContributionIdIdx));
					// the member table does not count the owner
					int memberCount = cur.getInt(memberCountIdx);
					// Same owner adjustment as the filtered readers: a group with 2 member rows is
					// reported as 3.
					entry.setMemberCount(memberCount + 1);
					// Groups from different owners that share a thread id would overwrite one
					// another in this map, with the last row read kept.
					groupInfos.put(entry.getThreadId(), entry);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			logger.error("getAllGroupInfo() caught exception = " + e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return groupInfos;
	}

}
