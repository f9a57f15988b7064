/*
 * Checks the message store under Robolectric. Each test writes rows through the MessageTable
 * singleton, the static helpers of the table classes or the ContentResolver, then reads them back
 * by another key to see that both paths agree. One-to-one chats are keyed by thread ids from
 * getOrCreateThreadId. Group and mass threads are row ids whose thread id is reset to themselves.
 * Messages are fetched by id plus a kind of 1, 2 or 3, used for one-to-one, group and mass
 * messages, and statuses and types are compared as raw integers. tearDown calls AppState.reset,
 * and tests such as favourites expect exactly their own rows.
 */
package com.huawei.rcs.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.AppState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/** The store's jobs through MessageTable and the provider, as messaging (started with the app) uses them. */
@RunWith(RobolectricTestRunner.class)
public class MessageTableTest {
	/**
	 * The peer used throughout; its plus-prefixed number and its bare digits also appear below and
	 * are expected to resolve to the same thread or member.
	 */
	private static final String ALICE = "sip:+8613800000001@ims.example.net";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	private final MessageTable table = MessageTable.getInstance();

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	/**
	 * Creates an outgoing group whose keys derive from name: for "g1" the conversation id is
	 * "conv-g1" and the reply-to contribution id is "rtc-g1". It then points the entry's thread id
	 * at its own row id, so the returned value serves as both row and thread key.
	 */
	private long group(String name) {
		long id = table.addOutgoingChatGroupEntry(0, name, "subject", 1000, "conv-" + name, "cont", "rtc-" + name);
		assertTrue(table.resetGroupThreadId(id, id));
		return id;
	}

	@Test
	public void oneToOneThreadsAndConversationIds() {
		long thread = table.getOrCreateThreadId(ALICE);
		assertTrue(thread > 0);
		// The same peer written without the SIP form, and at the next step as bare digits, maps to
		// the thread made for ALICE. An unknown address gives -1 from the lookup, and
		// getOrCreateThreadId then makes a different thread for it.
		assertEquals(thread, table.getOrCreateThreadId("+8613800000001"));
		assertEquals(thread, MessageTable.getConversationIdByAddress("13800000001"));
		assertEquals(-1, MessageTable.getConversationIdByAddress("bob"));
		assertTrue(table.getOrCreateThreadId("bob") != thread);

		// A thread exists before any chat conversation row does. Adding one with "conv1" flips the
		// check, and the update to "conv2" is seen both through MessageTable and through
		// SingleChatTable.
		assertFalse(table.checkChatConversationByThreadId(thread, false));
		table.addSingleChatConversation(thread, "conv1", ALICE, null, 1000, 0);
		assertTrue(table.checkChatConversationByThreadId(thread, false));
		assertTrue(table.updateSingleChatConversationId(thread, "conv2"));
		assertEquals("conv2", table.getChatConversationIdByThreadId(thread));
		assertEquals("conv2", SingleChatTable.getSingleChatEntryByThreadId(app, thread).getConversationId());
		// A thread id with no conversation row yields null.
		assertNull(table.getChatConversationIdByThreadId(thread + 100));
	}

	@Test
	public void outgoingMessagesAndTheirStatusChanges() {
		// This helper creates the thread for ALICE itself and stores the text as failed, so it
		// reads back as an outgoing TextMessage with status 64 in that thread.
		long failed = Messaging.getInstance().addOutgoingAndMarkStatusAsFailure(ALICE, "hi");
		Message msg = table.getMessageByMessageId(failed, 1);
		assertTrue(msg instanceof TextMessage && msg.isSender());
		assertEquals("hi", msg.getBody());
		assertEquals(64, msg.getStatus());
		assertEquals(table.getOrCreateThreadId(ALICE), table.querySingleChatMsgThreadId(failed));

		long thread = table.getOrCreateThreadId(ALICE);
		// A new outgoing text starts at 32, and each later mark moves it on: sent 16, delivered 8,
		// displayed 0, so these asserts depend on the call order. The last argument, 3, is read
		// back as the service kind from the extension row.
		long id = table.addOutgoingTextMessage(thread, ALICE, "part", "g1", "rcs.ipsms", "c1", null, null, -1, 3);
		assertEquals(32, table.getMessageByMessageId(id, 1).getStatus());
		assertEquals(id, MessageTable.queryMsgId("g1"));
		// updateIndexInfo writes into the extension row of this message id, where the 77 appears
		// in the RefNumber column.
		SmsExtTable.updateIndexInfo(id, 1, 2, 77);
		Cursor ext = SmsExtTable.queryByMsgId(MessageTable.mContentResolver, id);
		assertTrue(ext.moveToFirst());
		assertEquals(77, ext.getInt(ext.getColumnIndex("RefNumber")));
		ext.close();
		assertEquals(3, MessageTable.querySingleMessageExtParambyMsgId(id).getServiceKind());
		MessageTable.markOutgoingTextMessageStatusAsSent(id);
		assertEquals(16, table.getMessageByMessageId(id, 1).getStatus());
		MessageTable.markOutgoingTextMessageStatusAsDelivered(id);
		assertEquals(8, table.getMessageByMessageId(id, 1).getStatus());
		table.markOutgoingTextMessageStatusAsDisplayed(id);
		assertEquals(0, table.getMessageByMessageId(id, 1).getStatus());
		assertEquals(17, table.getMessageByMessageId(id, 1).getType());
	}

	@Test
	public void incomingMessagesAndReadMarks() {
		// A secretary message from a short number is stored in the inbox and reads back as type 2.
		long notice = Messaging.getInstance().addSecretaryMessageToInbox("10086", "welcome");
		assertEquals(2, table.getMessageByMessageId(notice, 1).getType());

		long thread = table.getOrCreateThreadId(ALICE);
		// Incoming texts start at status 4 with read status 0. Both read marks run before the read
		// status is checked for 1, and the reply-to values passed here come back on the
		// MessageEntry.
		long id = table.addIncomingTextMessage(thread, ALICE, "hello", "g2", "2024-01-31T08:00:00.000Z", "rcs.im",
				"c2", "in-reply", "reply", true, 0);
		Message msg = table.getMessageByMessageId(id, 1);
		assertFalse(msg.isSender());
		assertEquals(4, msg.getStatus());
		assertEquals(ALICE, msg.getPeer().getNumber());
		assertEquals("2024-01-31T08:00:00.000Z", MessageTable.queryGlobalDateTime(id));
		assertEquals(0, MessageTable.getReadStatusByMsgId(id));
		table.markIncomingTextMessageAsRead(id);
		assertTrue(table.markSmsExtMessageAsRead(id));
		assertEquals(1, MessageTable.getReadStatusByMsgId(id));
		MessageEntry entry = MessageTable.getMessageEntryByMessageId(app, id);
		assertEquals("in-reply", entry.getReplyToContributionId());
		assertEquals("reply", entry.getReplyTo());

		// Location and file-extension messages have their own add methods. The file extension is
		// found both by its message id and by file id "f1", and its file status is saved and read
		// back by that file id.
		long location = table.addIncomingLocationMessage(thread, ALICE, "[Location] 1,2", "g3", null, true);
		assertTrue(table.getMessageByMessageId(location, 1) instanceof LocationMessage);
		long ext = table.addIncomingFileMsgExt(thread, ALICE, "g4", null, "rcs.file_ext", true, "a.txt", 9, "f1", 0);
		FileMessageExt fileExt = MessageConversation.getFileMsgExtFromMsgId(ext);
		assertEquals("a.txt", fileExt.getFilePath());
		assertEquals(9, fileExt.getFileSize());
		assertEquals(ext, MessageTable.queryMsgIdByFileId("f1"));
		table.saveFileStatusByFileId("f1", FileMessageExt.FILE_TYPE_ACCEPT);
		assertEquals(FileMessageExt.FILE_TYPE_ACCEPT, table.queryFileStatusByFileId("f1"));
	}

	@Test
	public void groupMassAndCustomConversations() {
		// The group row is filled in steps (global id and chat URI, ready status, server subject,
		// chairman). It is then found by each key in turn: global group id, chat URI, conversation
		// id, thread id, and name through GroupConversation.
		long thread = group("g1");
		table.saveGroupGlobalGroupId(thread, "gid", "sip:g1@conf");
		table.markChatGroupStatusAsReady(thread);
		table.updateServerGroupSubject(thread, "server");
		table.updateChatGroupChairMan(thread, ALICE);
		ChatGroupEntry entry = table.getChatGroupEntryGlobalGroupId("gid");
		assertEquals(thread, entry.getThreadId());
		assertEquals("g1", entry.getName());
		assertEquals("rtc-g1", entry.getReplyToContributionId());
		assertEquals(GroupChatTable.STATUS_READY, entry.getStatus());
		assertEquals("sip:g1@conf", table.getChatGroupEntryChatUri("sip:g1@conf").getChatUri());
		assertEquals(thread, table.getChatGroupEntryConversationId("conv-g1").getThreadId());
		assertEquals("server", table.getServerSubjectByThreadId(thread));
		assertEquals(ALICE, GroupConversation.getConversationByGroupId("g1").getChairMan());

		table.addGroupChatMember(thread, null, ALICE, 1, 2);
		// The chat-list info is a map keyed by thread id, so the group is looked up by the value
		// group() returned; after one added member it reports 2.
		HashMap<Long, ChatGroupEntry> groups = GroupChatTable.getAllGroupInfoDispInChatList();
		assertEquals(2, groups.get(thread).getMemberCount());

		// Mass entries follow the group pattern: the row id is reset as its own thread id before
		// members are added by number.
		long mass = table.addChatMassEntry(0, 1000, "mconv", null, null);
		assertTrue(table.resetMassThreadId(mass, mass));
		table.addMassChatMember(mass, "bob", 0);
		assertEquals(List.of("bob"), GroupMessageTable.getGroupMemberNumbers(mass));
		// Lookups by thread id and by global group id collapse to one HashSet element, so two
		// entries read for the same row are equal; the next assert checks this for the mass row
		// too.
		assertEquals(1, new java.util.HashSet<ChatGroupEntry>(List.of(table.getChatGroupEntryByThreadId(thread),
				table.getChatGroupEntryGlobalGroupId("gid"))).size());
		assertEquals(table.getChatGroupEntryByThreadId(mass), table.getChatGroupEntryByThreadId(mass));

		// The custom entry is keyed by 42, and each update touches exactly one row. Removing a
		// CustomConversation with that id leaves queryCustomEntry with no rows at all.
		GroupChatTable.addExtChatCustomEntry(resolver, "", 42, 1000, "custom", 0, 1);
		assertEquals(1, GroupChatTable.updateCustomEntry(resolver, "", 42, 2000, "renamed", 1, 1));
		assertEquals(1, GroupChatTable.udpateGroupName(resolver, 42, "renamed"));
		new CustomConversation("bob", "renamed", 42).remove();
		Cursor custom = GroupChatTable.queryCustomEntry(resolver, null);
		assertEquals(0, custom.getCount());
		custom.close();

		// Deleting the group by thread clears its entry and its member numbers, but the mass row
		// made above keeps its thread.
		table.deleteGroupChatAllByThreadId(thread);
		assertNull(table.getChatGroupEntryByThreadId(thread));
		assertEquals(List.of(), GroupMessageTable.getGroupMemberNumbers(thread));
		assertEquals(mass, table.getChatGroupEntryByThreadId(mass).getThreadId());
	}

	@Test
	public void groupMembers() {
		long thread = group("g1");
		// The member is stored with a plus-prefixed number, but the member map is keyed by the
		// bare digits, and the SIP form ALICE resolves to the stored number. Counting by group
		// name "g1" then gives 2.
		table.addGroupChatMember(thread, "Al", "+8613800000001", ChatMemberTable.PARTCP_STATUS_CONNED,
				ChatMemberTable.ROLE_INITIATOR);
		ChatMemberEntry member = table.getGroupMemberHashByThreadId(thread).get("13800000001");
		assertEquals(ChatMemberTable.PARTCP_STATUS_CONNED, member.getStatus());
		assertEquals(ChatMemberTable.ROLE_INITIATOR, member.getRole());
		assertEquals("+8613800000001", GroupMessageTable.getGroupMemberbyAddress(thread, ALICE));
		assertEquals(2, GroupMessageTable.getGroupMemberCount(null, "g1"));

		// Status and role are changed by the member's record id, not by number. The list query
		// returns the changed row, and removal by that record id empties the map.
		table.updateGroupChatMemberStatus(member.getRecordId(), ChatMemberTable.PARTCP_STATUS_DISCED);
		table.updateGroupChatMemberRole(member.getRecordId(), ChatMemberTable.ROLE_PARTICIPANT);
		member = table.getGroupMemberListByThreadId(thread, 0).get(0);
		assertEquals(ChatMemberTable.PARTCP_STATUS_DISCED, member.getStatus());
		assertEquals(ChatMemberTable.ROLE_PARTICIPANT, member.getRole());
		assertTrue(table.removeGroupChatMember(thread, member.getRecordId()));
		assertTrue(table.getGroupMemberHashByThreadId(thread).isEmpty());
	}

	@Test
	public void groupAndMassMessages() {
		long thread = group("g1");
		// An outgoing group text starts at 32, with the last argument (2) read back as its service
		// kind. Group status 2 then turns it into 8, as the loop in typeAndStatusCodes also shows.
		long sent = table.addOutgoingTextGroupMessage(thread, "hi", "gm1", 0, -1, 2);
		Message msg = table.getMessageByMessageId(sent, 2);
		assertTrue(msg.isSender());
		assertEquals(32, msg.getStatus());
		assertEquals(2, msg.getServiceKind());
		assertEquals(sent, MessageTable.queryGroupMsgId("gm1"));
		assertTrue(table.markGroupMessageStatus(sent, 2));
		assertEquals(8, table.getMessageByMessageId(sent, 2).getStatus());

		// The incoming group message maps back to the group thread by its message id alone.
		long got = table.addIncomingTextGroupMessage(thread, ALICE, "yo", "gm2", 5000, false, null, null, 0);
		assertFalse(table.getMessageByMessageId(got, 2).isSender());
		assertEquals(thread, GroupMessageTable.getGroupThreadIdByMsgId(app, got));
		long pending = table.addOutgoingLocationGroupMessage(thread, "[Location]1,2", 0, "gm3");
		// Marking all sending messages of the thread as failed turns the pending location message
		// to 64 and keeps its type 3.
		table.markAllOutboxSendingGroupMessageStatusAsFailed(thread);
		assertEquals(64, table.getMessageByMessageId(pending, 2).getStatus());
		assertEquals(3, table.getMessageByMessageId(pending, 2).getType());

		// After the history is cleared the earlier incoming message is gone, and the clear mark
		// stored with time 6000 becomes the thread's last message time.
		table.clearGroupChatHistory(thread);
		table.addClearMarkTextGroupMessage(thread, 6000);
		assertNull(GroupMessageTable.getGroupMessageByGlobalMsgId(app, "gm2"));
		assertEquals(6000, GroupMessageTable.getLastMessageTime(app, thread));

		// The mass message is stored under thread + 1 and read back with kind 3, starting at
		// status 32.
		long mass = table.addTextMassMessage(thread + 1, "to all", "gm4", 0, null, null, null, -1, 0);
		assertEquals(32, table.getMessageByMessageId(mass, 3).getStatus());
	}

	@Test
	public void fileTransferRecords() {
		long thread = table.getOrCreateThreadId(ALICE);
		// The attached text gives the msgId that the transfer record points to. The direction
		// argument 2 (sending, as in typeAndStatusCodes) together with the image service makes the
		// record read back as an ImageMessage.
		long msgId = table.addOutgoingFileTransferAttachedTextMessage(thread, ALICE, "[Image] a.jpg", "rcs.image",
				null, null, null, 0);
		long record = table.addFileTransferEntry(thread, msgId, ALICE, null, 2, "/sdcard/a.jpg", "/sdcard/a_p.jpg",
				"rcs.image", 1000, null, 0, 0, null, null, "t1", 1, null, 0, 2, null, null, null, null, false);
		FileMessage file = table.getFileMessageByRecordId(record);
		assertTrue(file instanceof ImageMessage);
		assertEquals(msgId, file.getKeyId());
		assertEquals("/sdcard/a.jpg", file.getFileName());
		assertEquals("/sdcard/a_p.jpg", file.getPreviewfile());
		assertEquals(32, file.getStatus());

		// The record then gets three more keys: transfer id 77, global message id "gf1" (which
		// queryMsgId maps to the message id, not the record id) and global transfer id "t1".
		assertTrue(table.saveFileTransferId(record, 77));
		assertEquals(record, table.getFileTransferEntryByTransferId(77).getRecordId());
		assertEquals(1, table.saveFileGlobalMsgId(record, "gf1", 1, msgId));
		assertEquals(msgId, MessageTable.queryMsgId("gf1"));
		table.updateFileTransferProgress(record, 2, 500, 1000);
		assertEquals(500, table.getFileMessageByTransferId(77).getFileCurSize());
		// Transfer status 3 on a sending record shows as 16 on its message, matching the sender
		// table in typeAndStatusCodes.
		assertTrue(table.updateFileTransferStatus(record, 3));
		assertEquals(16, ((FileMessage) table.getMessageByMessageId(msgId, 1)).getStatus());
		assertEquals(3, MessageTable.getFileTransferStatusByGlobalTransId("t1", false));
		assertEquals(record, table.getFileMessageByGlobalTransId("t1").getRecordId());
		assertEquals("t1", MessageTable.getFileTransferIddMessageId(msgId, 1));

		// deleteMessageForResume removes both the transfer record and the message it is attached
		// to.
		MessageTable.deleteMessageForResume(record, msgId, 1);
		assertNull(table.getFileTransferEntryByRecordId(record));
		assertNull(table.getMessageByMessageId(msgId, 1));
	}

	@Test
	public void favourites() {
		long thread = table.getOrCreateThreadId(ALICE);
		table.addSingleChatConversation(thread, "conv1", ALICE, null, 1000, 0);
		long id = table.addIncomingTextMessage(thread, ALICE, "keep me", "g5", null, "rcs.im", "c5", null, null, true, 0);
		// The conversation row added first supplies the favourite's conversation id "conv1". The
		// returned URI has a single-item type, and its parsed id is the key for
		// getFavoriteMessageEntryByMessageId.
		Uri favorite = FavoriteMessageTable.addFavoriteMessage(resolver, app, id, 1, 9000);
		assertEquals("vnd.android.cursor.item/com.huawei.rcs.messaging", resolver.getType(favorite));

		List<FavoriteMessage> list = FavoriteMessageTable.getMessageList(app, 0, 0);
		assertEquals(1, list.size());
		assertEquals("keep me", list.get(0).getBody());
		assertEquals("conv1", list.get(0).getFavoriteConversationId());
		FavoriteMessage stored = FavoriteMessageTable.getFavoriteMessageEntryByMessageId(app, ContentUris.parseId(favorite));
		assertEquals(9000, stored.getCollectDateTime());
		// Removing the stored entry empties the list again.
		stored.removefavorite();
		assertTrue(FavoriteMessageTable.getMessageList(app, 0, 0).isEmpty());
	}

	@Test
	public void typeAndStatusCodes() {
		// Types 4 to 8 survive a round trip through their service string. The file-extension
		// service maps one way only, to 25, and a null service gives 1.
		for (int type = 4; type <= 8; type++) {
			assertEquals(type, MessageTable.mapServiceToMessageType(MessageTable.mapMessageTypeToService(type)));
		}
		assertEquals(25, MessageTable.mapServiceToMessageType("rcs.file_ext"));
		assertEquals(1, MessageTable.mapServiceToMessageType(null));
		// The group type maps to two values compared as a whole, e.g. 102 gives {5, 1} and 111
		// gives {7, 0}.
		assertArrayEquals(new int[] {5, 1}, MessageTable.mapGroupMsgTypeToMessageType(102));
		assertArrayEquals(new int[] {7, 0}, MessageTable.mapGroupMsgTypeToMessageType(111));
		assertArrayEquals(new int[] {1, 1}, MessageTable.mapGroupMsgTypeToMessageType(4));
		assertArrayEquals(new int[] {1, 0}, MessageTable.mapGroupMsgTypeToMessageType(1));

		// group message statuses as the API reports them: sent from here, and received
		long thread = group("g1");
		long out = table.addOutgoingTextGroupMessage(thread, "o", null, 0, -1, 0);
		long in = table.addIncomingTextGroupMessage(thread, ALICE, "i", null, 1, false, null, null, 0);
		// outStatus is indexed by the group status passed: 0 gives 32, 1 gives 16, 2 gives 8, 3
		// gives 0 and 4 gives 64. An incoming message marked 2 still reads 4.
		int[] outStatus = {32, 16, 8, 0, 64};
		for (int status = 0; status <= 4; status++) {
			table.markGroupMessageStatus(out, status);
			assertEquals(outStatus[status], table.getMessageByMessageId(out, 2).getStatus());
		}
		table.markGroupMessageStatus(in, 2);
		assertEquals(4, table.getMessageByMessageId(in, 2).getStatus());

		// file transfer statuses (MessageConsts.FileStatus) for a sender and a receiver
		long record = table.addFileTransferEntry(1, 1, ALICE, null, 2, "/f", null, "rcs.file", 1, null, 0, 0, null, null,
				null, 1, null, 0, 2, null, null, null, null, false);
		long incoming = table.addFileTransferEntry(1, 2, ALICE, null, 1, "/g", null, "rcs.file", 1, null, 0, 0, null,
				null, null, 1, null, 0, 2, null, null, null, null, false);
		// For each status from 0 to 9 both records are updated and read back. The two tables
		// differ only at 0 (32 against 8) and at 3 (16 against 4).
		int[] sender = {32, 32, 32, 16, 64, 64, 64, 64, 8, 0};
		int[] receiver = {8, 32, 32, 4, 64, 64, 64, 64, 8, 0};
		for (int status = 0; status <= 9; status++) {
			table.updateFileTransferStatus(record, status);
			table.updateFileTransferStatus(incoming, status);
			assertEquals(sender[status], table.getFileMessageByRecordId(record).getStatus());
			assertEquals(receiver[status], table.getFileMessageByRecordId(incoming).getStatus());
		}
	}
}
