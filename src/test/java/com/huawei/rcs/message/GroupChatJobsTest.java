/*
 * Drives the group-chat jobs of the messaging layer end to end under Robolectric. Each test logs
 * in through ChatRun, calls the messaging API, then checks what reached the stack (sent gives the
 * last request's arguments, count the number of requests). It then feeds the stack's answers back
 * through SciImCb callbacks and checks the broadcast intents (run.last, run.got) and the rows in
 * the group and message tables. The helpers below build participant lists, re-read a group entry
 * by name, create a group whose creation the stack has already answered, and list a thread's
 * messages. AppState.reset is called after every test.
 */
package com.huawei.rcs.message;

import static com.huawei.rcs.message.ChatRun.count;
import static com.huawei.rcs.message.ChatRun.partpList;
import static com.huawei.rcs.message.ChatRun.sent;
import static com.huawei.rcs.message.ChatRun.uris;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.huawei.sci.SciImCb;
import com.huawei.stubs.ShadowSciCfg;
import com.huawei.stubs.ShadowSciIm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.AppState;
import org.libsdl.app.GlobalFunc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** The group jobs of Messaging, from its calls and the stack's events. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {
	/**
	 * The three invitees. Tests compare them with the member URIs in requests and with the pc_uri
	 * extras of result intents.
	 */
	private static final String ALICE = "sip:+8613900000011@ims.example.net";
	private static final String BOB = "sip:+8613900000012@ims.example.net";
	private static final String CAROL = "sip:+8613900000013@ims.example.net";

	/**
	 * JUnit builds a new test instance per test, so every test starts with its own ChatRun.
	 */
	private final ChatRun run = new ChatRun();

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	/**
	 * Wraps each URI in a Participant whose second argument is null, keeping the order, so
	 * people(ALICE, BOB) lines up with uris(ALICE, BOB) in request checks.
	 */
	private static List<Participant> people(String... uris) {
		List<Participant> list = new ArrayList<Participant>();
		for (String uri : uris) {
			list.add(new Participant(uri, null));
		}
		return list;
	}

	/**
	 * Reads the table afresh on every call; tests call it again after a callback rather than
	 * reusing an older entry, whose fields would not show the change.
	 */
	private ChatGroupEntry entry(String name) {
		return run.table.getChatGroupEntryByGroupName(name);
	}

	/** A group of these members, created by the stack (its answer delivered); its name. */
	private String group(String... members) {
		// Creates the group with subject "Team", then answers the last imCreateGroupX the way the
		// stack would: its session, the entry's thread, global id and conversation id, and a
		// conference URI built from the name. After this the entry's ScGroupId is that session.
		String name = run.messaging.initiateGroupChat("Team", people(members));
		ChatGroupEntry entry = entry(name);
		SciImCb.onGroupChatCreated(ChatRun.session("imCreateGroupX"), entry.getThreadId(),
				entry.getGlobalGroupId(), "sip:" + name + "@conf.example.net", entry.getConversationId(), "c", null);
		return name;
	}

	/** The messages of a group thread, "type body" each, in order. */
	private List<String> rows(long thread) {
		List<String> rows = new ArrayList<String>();
		// Queries the group message provider for one thread, ordered by _id so rows come back in
		// insert order, and formats each as type and body, for example "64 Lunch crew".
		Cursor c = run.app.getContentResolver().query(GroupMessageTable.CONTENT_URI, new String[] {"type", "body"},
				"thread_id=" + thread, null, "_id");
		while (c.moveToNext()) {
			rows.add(c.getInt(0) + " " + c.getString(1));
		}
		c.close();
		return rows;
	}

	private int status(long msgId) {
		return run.table.getMessageByMessageId(msgId, 2).getStatus();
	}

	@Test
	public void createAGroup() {
		run.login();
		String name = run.messaging.initiateGroupChat("Team", people(ALICE, BOB));
		ChatGroupEntry entry = entry(name);
		long thread = entry.getThreadId();
		// Right after initiateGroupChat, before any answer, the entry is already ready, the local
		// user is chairman and both invitees are stored as members.
		assertEquals(GroupChatTable.STATUS_READY, entry.getStatus());
		assertEquals(ChatRun.ME, entry.getChairMan());
		assertEquals(2, run.table.getGroupMemberListByThreadId(thread, 0).size());
		// The create request carries the thread at index 1, the subject at 2, the member URIs at
		// 3, the global id at 5 and the conversation id at 7.
		Object[] req = sent("imCreateGroupX");
		assertEquals(thread, req[1]);
		assertEquals("Team", req[2]);
		assertEquals(uris(ALICE, BOB), req[3]);
		assertEquals(entry.getGlobalGroupId(), req[5]);
		assertEquals(entry.getConversationId(), req[7]);

		long session = ChatRun.session("imCreateGroupX");
		// An answer with an empty global id and null URI broadcasts nothing. After 100 seconds on
		// the main looper, the full answer is still accepted.
		SciImCb.onGroupChatCreated(session, thread, "", null, null, null, null);
		assertEquals(0, run.got("EVENT_GROUP_CREATE").size());
		ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
		SciImCb.onGroupChatCreated(session, thread, entry.getGlobalGroupId(), "sip:team@conf.example.net",
				entry.getConversationId(), "cont-2", null);
		Intent created = run.last("EVENT_GROUP_CREATE");
		assertTrue(created.getBooleanExtra("status", false));
		assertEquals(name, created.getStringExtra("group_id"));
		entry = entry(name);
		// The answer binds the session to the entry (ScGroupId), stores the conference URI, and
		// lets SciImCb map the session back to the thread.
		assertEquals(session, entry.getScGroupId());
		assertEquals("sip:team@conf.example.net", entry.getChatUri());
		assertEquals(thread, SciImCb.queryGroupChatThreadId(session));

		// the answered create's timeout is gone: a new wait of the thread runs its own full time
		SciImCb.onGroupChatDeleted(session, thread, 23, entry.getGlobalGroupId(), null);
		// retrieveGroupChat returns the name and puts the thread into ResendManager's wait-create
		// map. The entry is still there after 100 seconds and gone after 200, so one wait outlasts
		// 100 seconds but not 200.
		assertEquals(name, run.messaging.retrieveGroupChat(name));
		ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
		assertTrue(ResendManager.getGroupWaitCreateMap().containsKey(thread));
		ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
		assertFalse(ResendManager.getGroupWaitCreateMap().containsKey(thread));
	}

	@Test
	public void retrieveRecreateAndRejoin() {
		run.login();
		String name = run.messaging.initiateGroupChat("Team", people(ALICE));
		long thread = entry(name).getThreadId();
		// Retrieving a group the stack never answered sends a second imCreateGroupX.
		assertEquals(name, run.messaging.retrieveGroupChat(name));
		assertEquals(2, count("imCreateGroupX"));

		// While logged out, a group text is kept back (no imSendGrpMsgG). Logging in sends a third
		// create, and only the create's answer releases the queued message with its id at index 1
		// and the new session at index 2.
		GlobalFunc.C2J_CAAS_UserLogout();
		long queued = run.messaging.sendGroupTextMessage(name, "while away", null);
		assertEquals(0, count("imSendGrpMsgG"));
		run.login();
		assertEquals(3, count("imCreateGroupX"));
		long session = ChatRun.session("imCreateGroupX");
		SciImCb.onGroupChatCreated(session, thread, entry(name).getGlobalGroupId(), "sip:team@conf.example.net",
				null, null, null);
		assertEquals(queued, sent("imSendGrpMsgG")[1]);
		assertEquals(session, sent("imSendGrpMsgG")[2]);
		SciImCb.onGroupChatSendMsgOk(queued);

		// A delete with code 23 broadcasts EVENT_GROUP_DELETED with status false. The next login
		// then recreates the group (fourth request) with only ALICE as member.
		SciImCb.onGroupChatDeleted(session, thread, 23, entry(name).getGlobalGroupId(), null);
		Intent deleted = run.last("EVENT_GROUP_DELETED");
		assertFalse(deleted.getBooleanExtra("status", true));
		assertEquals(name, deleted.getStringExtra("group_id"));
		GlobalFunc.C2J_CAAS_UserLogout();
		run.login();
		assertEquals(4, count("imCreateGroupX"));
		assertEquals(uris(ALICE), sent("imCreateGroupX")[3]);

		// Once the DM parameter CONF-FCTY-URI is set, onGroupChatNotFound recreates the group and
		// puts that factory URI at index 6 of the request.
		ShadowSciCfg.setDmParam("./IM/RCS/CONF-FCTY-URI", "sip:factory@ims.example.net");
		SciImCb.onGroupChatNotFound(0, thread, entry(name).getGlobalGroupId(), null);
		assertEquals("sip:factory@ims.example.net", sent("imCreateGroupX")[6]);
	}

	@Test
	public void invitationReceivedAcceptedRejected() {
		run.login();
		// partpList takes triples of a URI and two numbers. This list holds ALICE, BOB and the
		// local user as a tel URI.
		long invited = partpList(ALICE, 0, 2, BOB, 0, 1, "tel:" + ChatRun.ME, 3, 1);
		SciImCb.onReceiveGroupInvite(900, invited, "gid-party", "Party", ALICE, "conv-p");
		GroupConversation offer = (GroupConversation) run.last("EVENT_GROUP_INVITE").getSerializableExtra("conversion");
		// The offered conversation stores the chairman as ALICE's bare number, without the sip:
		// prefix or domain.
		assertEquals("+8613900000011", offer.getChairMan());

		// Accepting by global id answers invite session 900, with the global id at index 3 and the
		// conversation id at index 4. The stored group has 2 members, although the invite listed
		// three entries.
		run.messaging.groupInviteAccept("gid-party");
		Object[] req = sent("groupInviteAccept");
		assertEquals(900L, req[1]);
		assertEquals("gid-party", req[3]);
		assertEquals("conv-p", req[4]);
		ChatGroupEntry entry = run.table.getChatGroupEntryGlobalGroupId("gid-party");
		assertEquals(2, run.table.getGroupMemberListByThreadId(entry.getThreadId(), 0).size());

		// The join arrives on a new session, 901, whose participant list the shadow returns. It
		// broadcasts EVENT_GROUP_CREATE for the accepted entry and maps 901 to that entry's
		// thread.
		ShadowSciIm.setSessionPartpLst(901, invited);
		SciImCb.onGroupChatInvited(901, "Party", "gid-party", "sip:party@conf.example.net", "conv-p", "cont-p",
				null);
		Intent joined = run.last("EVENT_GROUP_CREATE");
		assertTrue(joined.getBooleanExtra("status", false));
		assertEquals(entry.getName(), joined.getStringExtra("group_id"));
		assertEquals(entry.getThreadId(), SciImCb.queryGroupChatThreadId(901));

		// A rejected invite answers session 902 with 0 at index 4 and stores no group. Accepting
		// it afterwards broadcasts EVENT_GROUP_CANCELED, as does a cancel callback for an unknown
		// global id.
		SciImCb.onReceiveGroupInvite(902, partpList(BOB, 0, 2), "gid-other", "Other", BOB, "conv-o");
		run.messaging.groupInviteReject("gid-other");
		req = sent("groupInviteReject");
		assertEquals(902L, req[1]);
		assertEquals(0L, req[4]);
		assertNull(run.table.getChatGroupEntryGlobalGroupId("gid-other"));
		run.messaging.groupInviteAccept("gid-other");
		assertEquals(1, run.got("EVENT_GROUP_CANCELED").size());
		SciImCb.onGroupChatCanceled(903, "gid-gone");
		assertEquals(2, run.got("EVENT_GROUP_CANCELED").size());
	}

	@Test
	public void membership() {
		run.login();
		String name = group(ALICE, BOB);
		ChatGroupEntry entry = entry(name);
		long session = entry.getScGroupId();
		// Adding CAROL to a group of ALICE and BOB broadcasts a member change whose count extra is
		// 4, and sends only CAROL's URI at index 2.
		run.messaging.addParticipants(name, people(CAROL));
		assertEquals(4, run.last("EVENT_GROUP_MEMBER_CHANGE").getIntExtra("count", 0));
		assertEquals(uris(CAROL), sent("imAddMemberX")[2]);
		// Add results come back per member. Success names the member in pc_uri, and a failure
		// (here code 403) broadcasts status false.
		SciImCb.onGroupChatPartpAddOk(session, entry.getThreadId(), partpList(CAROL, 3, 1));
		Intent added = run.last("EVENT_GROUP_MEMBER_ADD_RESULT");
		assertTrue(added.getBooleanExtra("status", false));
		assertEquals(CAROL, added.getStringExtra("pc_uri"));
		SciImCb.onGroupChatPartpAddFailed(session, entry.getThreadId(), "tel:+8613900000099", 403);
		assertFalse(run.last("EVENT_GROUP_MEMBER_ADD_RESULT").getBooleanExtra("status", true));

		run.messaging.removeParticipants(name, people(BOB));
		assertEquals(uris(BOB), sent("imRemoveMemberX")[2]);
		SciImCb.onGroupChatPartpRemoveOk(session, entry.getThreadId(), partpList(BOB, 2, 1));
		Intent removed = run.last("EVENT_GROUP_MEMBER_REMOVE_RESULT");
		assertTrue(removed.getBooleanExtra("status", false));
		assertEquals(BOB, removed.getStringExtra("pc_uri"));

		// An update that lists the local user moves the chairman to ALICE's number and broadcasts
		// one participant-info change.
		SciImCb.onGroupChatUpdate(session, entry.getThreadId(),
				partpList("tel:" + ChatRun.ME, 0, 1, ALICE, 0, 2, BOB, 0, 1, CAROL, 0, 1), 0);
		assertEquals("+8613900000011", entry(name).getChairMan());
		assertEquals(1, run.got("EVENT_GROUP_PARTP_INFO_CHANGE").size());
		// The next update leaves out the local user and changes BOB's first number from 0 to 2.
		// The member change counts the 3 listed entries, and its message body names BOB.
		SciImCb.onGroupChatUpdate(session, entry.getThreadId(), partpList(ALICE, 0, 2, BOB, 2, 1, CAROL, 0, 1), 0);
		Intent change = run.last("EVENT_GROUP_MEMBER_CHANGE");
		assertEquals(3, change.getIntExtra("count", 0));
		assertEquals(BOB, ((Message) change.getSerializableExtra("message")).getBody());

		// The chairman changes locally as soon as the transfer is sent, with no stack callback
		// needed.
		run.messaging.transferChairRight(name, new Participant(CAROL, null));
		assertEquals(CAROL, sent("imTransferChairmanRight")[2]);
		assertEquals(CAROL, entry(name).getChairMan());
	}

	@Test
	public void subject() {
		run.login();
		// A null subject is used here, so the group is answered inline instead of through group(),
		// which always passes "Team".
		String name = run.messaging.initiateGroupChat(null, people(ALICE));
		SciImCb.onGroupChatCreated(ChatRun.session("imCreateGroupX"), entry(name).getThreadId(),
				entry(name).getGlobalGroupId(), "sip:lunch@conf.example.net", entry(name).getConversationId(), "c", null);
		ChatGroupEntry entry = entry(name);
		// A subject pushed by the server is broadcast and stored as the server subject. It also
		// adds a row of type 64 holding the subject as the thread's last message.
		SciImCb.onGroupChatSubjectChange(entry.getScGroupId(), "Lunch crew");
		Intent changed = run.last("EVENT_GROUP_SUBJECT_CHANGE");
		assertEquals(name, changed.getStringExtra("group_id"));
		assertEquals("Lunch crew", changed.getStringExtra("subject"));
		assertEquals("Lunch crew", entry(name).getServerSubject());
		List<String> rows = rows(entry.getThreadId());
		assertEquals("64 Lunch crew", rows.get(rows.size() - 1));

		// A local subject change is sent at index 2, broadcast, and stored in getSubject (not the
		// server subject) without waiting for an answer.
		run.messaging.modifyGroupSubject(name, "Lunch");
		assertEquals("Lunch", sent("imModifySubject")[2]);
		assertEquals("Lunch", run.last("EVENT_GROUP_SUBJECT_CHANGE").getStringExtra("subject"));
		assertEquals("Lunch", entry(name).getSubject());
	}

	@Test
	public void textLocationAndComposing() throws Exception {
		run.login();
		String name = group(ALICE);
		ChatGroupEntry entry = entry(name);
		// A group text goes out with its message id at index 1, the session at index 2 and the
		// body at index 4. The send-OK callback leaves status 16 in the table and in the report.
		long id = run.messaging.sendGroupTextMessage(name, "hello all", null);
		Object[] req = sent("imSendGrpMsgG");
		assertEquals(id, req[1]);
		assertEquals(entry.getScGroupId(), req[2]);
		assertEquals("hello all", req[4]);
		SciImCb.onGroupChatSendMsgOk(id);
		assertEquals(16, status(id));
		assertEquals(16, run.reported(id));

		// The stack gets the location text as given, while the stored body has "[Location]" in
		// front of it.
		long loc = run.messaging.sendGroupLocationMessage(name, "http://maps.google.com/?q=1,2", 0);
		assertEquals("http://maps.google.com/?q=1,2", sent("imSendGrpMsgG")[4]);
		assertEquals("[Location]http://maps.google.com/?q=1,2", run.table.getMessageByMessageId(loc, 2).getBody());
		long geo = run.messaging.sendGroupLocationMessage(name, "1,2", 0);
		// The failed location send is sent again. The last request is geo's, and four sends were
		// made: text, location, geo, and geo once more.
		SciImCb.onGroupChatSendMsgFailed(geo);
		assertEquals(geo, sent("imSendGrpMsgG")[1]);
		assertEquals("1,2", sent("imSendGrpMsgG")[4]);
		assertEquals(4, count("imSendGrpMsgG"));

		// A file message row is linked to a transfer entry with id 55. The HTTP file callback for
		// 55 finds that row and sends it as a group message under the row's message id.
		long msgId = run.table.addOutgoingTextGroupMessage(entry.getThreadId(), "[File] a.pdf", null, 0, -1, 0);
		run.table.addFileTransferEntry(entry.getThreadId(), msgId, null, null, 3, "a.pdf", null, "rcs.file", 10,
				null, 0, 55, null, null, "t-55", 2, null, 0, 0, null, null, null, null, false);
		SciImCb.onGroupChatSendFtHttpMsg(55, entry.getGlobalGroupId(), "g-ft", "http://files.example.net/a.pdf");
		assertEquals(msgId, sent("imSendGrpMsgG")[1]);

		// Outgoing composing is addressed by global id; incoming composing on the session is
		// broadcast with the group's name.
		run.messaging.sendGroupComposingStatus(name);
		assertEquals(entry.getGlobalGroupId(), sent("imSendGroupCompStatus")[1]);
		SciImCb.onReceiveComposingStatus(ALICE, true, 1, entry.getScGroupId());
		assertEquals(name, run.last("COMPOSING").getStringExtra("group_id"));

		SciImCb.onReceiveIncomingGroupMessage(entry.getScGroupId(), "Alice", "+8613900000011", "hi team", "g-gm",
				"2024-01-31T08:00:00.000Z", null, 0);
		// The incoming group text is awaited by running an empty task on ChatManager's
		// mExecutorService and blocking on get() before EVENT_MESSAGE_INCOMING is read. The
		// location message that follows is checked with no such wait.
		ExecutorService worker = (ExecutorService) field(ChatManager.class, "mExecutorService");
		worker.submit(new Runnable() {
			public void run() {
			}
		}).get();
		Message in = (Message) run.last("EVENT_MESSAGE_INCOMING").getSerializableExtra("message");
		assertEquals("hi team", in.getBody());
		assertEquals(2, in.getChatType());
		SciImCb.onReceiveIncomingGroupLocationMessage(entry.getScGroupId(), "Alice", "+8613900000011",
				"http://maps.google.com/?q=3,4", "g-gl", "2024-01-31T08:00:00.000Z");
		in = (Message) run.last("EVENT_MESSAGE_INCOMING").getSerializableExtra("message");
		assertEquals("http://maps.google.com/?q=3,4", in.getBody());
	}

	/**
	 * Reads a private field by reflection from the object ManagerFactory.createChatManager
	 * returns; owner must be the class that declares the field.
	 */
	private static Object field(Class<?> owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(ManagerFactory.createChatManager());
	}

	@Test
	public void leaveExitDismissDeleteAndClear() {
		run.login();
		String left = group(ALICE);
		ChatGroupEntry entry = entry(left);
		// Leaving sends imDeleteGroup for the session and drops the session-to-thread mapping, so
		// the lookup then gives 0.
		run.messaging.leaveGroup(left);
		assertEquals(entry.getScGroupId(), sent("imDeleteGroup")[1]);
		assertEquals(0, SciImCb.queryGroupChatThreadId(entry.getScGroupId()));

		String dismissed = group(ALICE);
		entry = entry(dismissed);
		// Dismissing sends the session and ends the group in the table.
		run.messaging.dismissGroup(dismissed, false);
		assertEquals(entry.getScGroupId(), sent("imDismissGroup")[1]);
		assertEquals(GroupChatTable.STATUS_END, entry(dismissed).getStatus());

		String exited = group(ALICE);
		entry = entry(exited);
		// Exiting addresses the group by global id (index 2) and conference URI (index 3).
		run.messaging.exitGroup(exited, false, entry.getThreadId());
		assertEquals(entry.getGlobalGroupId(), sent("imExitGroupX")[2]);
		assertEquals(entry.getChatUri(), sent("imExitGroupX")[3]);

		String deleted = group(ALICE);
		entry = entry(deleted);
		// Deleting by thread sends imDeleteGroup for the session and removes the entry from the
		// table.
		run.messaging.deleteGroup(entry.getThreadId());
		assertEquals(entry.getScGroupId(), sent("imDeleteGroup")[1]);
		assertNull(entry(deleted));

		String cleared = group(ALICE);
		entry = entry(cleared);
		run.messaging.sendGroupTextMessage(cleared, "soon gone", null);
		// Clearing a thread that held one sent text leaves a single row, whose type is 30.
		run.messaging.clearGroupChatHistory(cleared, entry.getThreadId());
		List<String> rows = rows(entry.getThreadId());
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).startsWith("30 "));

		// A later delete with code 25 ends the group and appends a row of type 62 after that one.
		SciImCb.onGroupChatDeleted(entry.getScGroupId(), entry.getThreadId(), 25, entry.getGlobalGroupId(), null);
		assertEquals(GroupChatTable.STATUS_END, entry(cleared).getStatus());
		assertTrue(rows(entry.getThreadId()).get(1).startsWith("62 "));
	}

	@Test
	public void favourites() {
		run.login();
		String name = group(ALICE);
		long id = run.messaging.sendGroupTextMessage(name, "worth keeping", null);
		// The favourite is saved with chat type 2 and 5000. The listed copy carries the body
		// together with the group's name and conference URI, and removefavorite empties the list
		// again.
		FavoriteMessageTable.addFavoriteMessage(run.app.getContentResolver(), run.app, id, 2, 5000);
		List<FavoriteMessage> list = FavoriteMessageTable.getMessageList(run.app, 0, 0);
		assertEquals(1, list.size());
		FavoriteMessage kept = list.get(0);
		assertEquals("worth keeping", kept.getBody());
		assertEquals(name, kept.getGroupName());
		assertEquals(entry(name).getChatUri(), kept.getGroupChatUri());
		assertEquals(2, kept.getChatType());
		kept.removefavorite();
		assertTrue(FavoriteMessageTable.getMessageList(run.app, 0, 0).isEmpty());
	}
}
