/*
 * Tests Messaging's one-to-one and mass-message jobs by calling it through ChatRun and replaying
 * the stack's events through SciImCb. The tests check stored message statuses, the requests the
 * stack receives and the broadcasts Messaging sends. The imported sent(name) returns the latest
 * request of that name with its arguments from index 1, count tells how many there were, and ext
 * reads a stored column of a message. run.reported and run.last give the last reported status and
 * the last broadcast. Each test ends with AppState.reset.
 */
package com.huawei.rcs.message;

import static com.huawei.rcs.message.ChatRun.count;
import static com.huawei.rcs.message.ChatRun.ext;
import static com.huawei.rcs.message.ChatRun.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.huawei.sci.SciImCb;
import com.huawei.stubs.ShadowSciShare;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.AppState;
import org.robolectric.RobolectricTestRunner;

/** The one-to-one and mass jobs of Messaging, from its calls and the stack's events. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	private static final String BOB = "sip:+8613900000001@ims.example.net";

	private final ChatRun run = new ChatRun();

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	private int status(long msgId) {
		// Reads the status as stored in the message table for that id.
		return run.table.getMessageByMessageId(msgId, 1).getStatus();
	}

	@Test
	public void sendTextAndItsReports() {
		run.login();
		// The formatted number reaches the stack as "+8613900000001", and the new message is
		// stored with status 32.
		long id = run.messaging.sendTextMessageNew("+86 139-0000-0001", "hi", null);
		assertEquals(32, status(id));
		Object[] req = sent("imSendMsgG");
		assertEquals(id, req[1]);
		assertEquals("+8613900000001", req[2]);
		assertEquals("hi", req[3]);
		assertEquals(ext(id, "global_id"), req[4]);
		// A message sent while logged in goes out with 0 in argument 5, unlike one held back until
		// login.
		assertEquals(0, req[5]);
		assertEquals(run.table.getChatConversationIdByThreadId(run.table.getOrCreateThreadId("+86 139-0000-0001")), req[6]);

		// Delivery status 1 stores and reports 16, and status 2 reports 8. Status 3 brings the
		// stored and reported status to 0.
		SciImCb.onMessageDeliveryStatusUpdate(id, 1);
		assertEquals(16, status(id));
		assertEquals(16, run.reported(id));
		SciImCb.onMessageDeliveryStatusUpdate(id, 2);
		assertEquals(8, run.reported(id));
		SciImCb.onMessageDeliveryStatusUpdate(id, 3);
		assertEquals(0, status(id));
		assertEquals(0, run.reported(id));
		// Bob's reply arrives under his sip uri and lands in the same thread as the text sent to
		// the formatted number.
		SciImCb.onReceiveIncomingMessage("g-re", "Bob", BOB, "hello", "2024-01-31T08:00:00.000Z", false, 0, 0, 0,
				"conv-b", "cont-b", null, null, true, 0);
		assertEquals(ext(id, "thread_id"), ext(MessageTable.queryMsgId("g-re"), "thread_id"));
	}

	@Test
	public void resendByHandAndOnLogin() {
		long waiting = run.messaging.sendTextMessageNew(BOB, "later", null);
		// Nothing is sent before login. Logging in sends the waiting message with 8 in argument 5.
		assertEquals(0, count("imSendMsgG"));
		run.login();
		Object[] req = sent("imSendMsgG");
		assertEquals(waiting, req[1]);
		assertEquals(8, req[5]);

		// A message marked as failed stores 64, and resending sets and reports 32 and sends it
		// with 0 in argument 5.
		long failed = run.messaging.addOutgoingAndMarkStatusAsFailure(BOB, "again");
		assertEquals(64, status(failed));
		run.messaging.resendTextMessage(BOB, "again", failed, 0);
		assertEquals(32, status(failed));
		assertEquals(32, run.reported(failed));
		assertEquals(failed, sent("imSendMsgG")[1]);
		assertEquals(0, sent("imSendMsgG")[5]);
		// With no delivery report by run.after(180), the message falls back to 64, stored and
		// reported.
		run.after(180);
		assertEquals(64, status(failed));
		assertEquals(64, run.reported(failed));
	}

	@Test
	public void locationOutAndIn() {
		run.login();
		String map = "http://maps.google.com/?q=31.2,121.5";
		long id = run.messaging.sendLocationMessage(BOB, map, null);
		Message msg = run.table.getMessageByMessageId(id, 1);
		// The stored body gets a "[Location] " prefix with a space, and the ext type is
		// "rcs.location". The stack receives only the link.
		assertEquals("[Location] " + map, msg.getBody());
		assertEquals("rcs.location", ext(id, "type"));
		assertEquals(id, sent("imSendLocPosG")[1]);
		assertEquals(map, sent("imSendLocPosG")[3]);

		// A resend whose text has words before the link still sends the bare link.
		run.messaging.reSendLocationMessage(BOB, "Home " + map, id, 0);
		assertEquals(2, count("imSendLocPosG"));
		assertEquals(map, sent("imSendLocPosG")[3]);
		long geo = run.messaging.sendLocationMessage(BOB, "31.2,121.5", null);
		// Plain coordinates are sent as given. Delivery status -1 makes Messaging send again by
		// itself, so the count goes from 2 to 4.
		SciImCb.onMessageDeliveryStatusUpdate(geo, -1);
		assertEquals(4, count("imSendLocPosG"));
		assertEquals("31.2,121.5", sent("imSendLocPosG")[3]);
		run.messaging.reSendLocationMessage(BOB, "31.2,121.5", geo, 0);
		assertEquals("31.2,121.5", sent("imSendLocPosG")[3]);

		SciImCb.onReceiveLocationMessage("loc-1", BOB, "Bob", map, "2024-01-31T08:00:00.000Z", true);
		Message in = (Message) run.last("EVENT_MESSAGE_INCOMING").getSerializableExtra("message");
		assertFalse(in.isSender());
		// Incoming location bodies are prefixed "[Location]" with no space, unlike outgoing ones.
		assertEquals("[Location]" + map, in.getBody());
	}

	@Test
	public void massTextAndItsReports() {
		run.login();
		String carol = "sip:+8613900000002@ims.example.net";
		MassConversation mass = run.messaging.initiateMassChat(ChatRun.uris(BOB, carol));
		assertEquals(2, run.table.getGroupMemberListByThreadId(mass.threadId, 0).size());
		// The mass request goes to the operator uri in argument 2 with 9 in argument 5. The
		// recipient list in argument 6 has that operator uri appended after the chosen members.
		long id = run.messaging.sendMassTextMessage(mass.threadId, ChatRun.uris(BOB, carol), "to all", null);
		Object[] req = sent("imSendMassMsg");
		assertEquals(id, req[1]);
		assertEquals("sip:messaging.operator.example", req[2]);
		assertEquals(9, req[5]);
		assertEquals(ChatRun.uris(BOB, carol, "sip:messaging.operator.example"), req[6]);

		// A per-recipient report broadcasts the message with status 8 and Carol's number as the
		// peer.
		SciImCb.onMassMessageDeliveryStatusUpdate(id, carol, 2);
		Message msg = (Message) run.last("EVENT_MESSAGE_STATUS_CHANGED").getSerializableExtra("message");
		assertEquals(8, msg.getStatus());
		assertEquals("+8613900000002", msg.getPeer().getNumber());
		// A thread id with no mass conversation behind it makes the send return 0.
		assertEquals(0, run.messaging.sendMassTextMessage(mass.threadId + 100, ChatRun.uris(BOB), "x", null));
	}

	@Test
	public void readReportAndReportSettings() {
		run.login();
		SciImCb.onReceiveIncomingMessage("g-in", "Bob", BOB, "read me", "2024-01-31T08:00:00.000Z", false, 0, 0,
				0, "conv-b", "cont-b", null, null, true, 0);
		long id = MessageTable.queryMsgId("g-in");
		// The read report reuses the global id and the two ids the incoming message arrived with,
		// and it sets the SMS row's read column to 1.
		run.messaging.sendDisplayIndicator(BOB, id, true);
		Object[] req = sent("imReadMsg");
		assertEquals(BOB, req[1]);
		assertEquals("g-in", req[2]);
		assertEquals("conv-b", req[5]);
		assertEquals("cont-b", req[6]);
		Cursor read = run.app.getContentResolver().query(SmsTable.CONTENT_URI, new String[] {"read"}, "_id=" + id,
				null, null);
		assertTrue(read.moveToFirst());
		assertEquals(1, read.getInt(0));
		read.close();

		run.messaging.setSendRequestDeli(true);
		run.messaging.setSendRequestDisp(false);
		assertTrue(run.messaging.getSendRequestDeli());
		assertFalse(run.messaging.getSendRequestDisp());
	}

	@Test
	public void composingOutAndIn() throws Exception {
		// Composing works without login, and the formatted number is sent normalized.
		run.messaging.sendComposingStatus("+86 139-0000-0001");
		assertEquals("+8613900000001", sent("imSendCompStatus")[1]);

		final boolean[] told = new boolean[1];
		// The listener is keyed by the plain number, yet the event arriving from Bob's sip uri
		// reaches it. The COMPOSING broadcast carries the peer, the status and no group id.
		run.messaging.addComposingStatusEventListener("+8613900000001", new IComposingStatusEventListener.Stub() {
			@Override
			public void handleIsComposingEvent(String contact, boolean isComposing) {
				told[0] = isComposing;
			}
		});
		SciImCb.onReceiveComposingStatus(BOB, true, 0, 0);
		assertTrue(told[0]);
		Intent intent = run.last("COMPOSING");
		assertEquals("+8613900000001", ((com.huawei.rcs.common.PeerInfo) intent.getSerializableExtra("peer_info"))
				.getNumber());
		assertTrue(intent.getBooleanExtra("composing_status", false));
		assertNull(intent.getStringExtra("group_id"));
	}

	@Test
	public void incomingTextReleaseMissedCallAndInvites() {
		run.login();
		SciImCb.onReceiveIncomingMessage("g-1", "Bob", BOB, "hello", "2024-01-31T08:00:00.000Z", false, 0, 0, 0,
				"conv-1", "cont-1", null, null, true, 0);
		Message in = (Message) run.last("EVENT_MESSAGE_INCOMING").getSerializableExtra("message");
		assertEquals("hello", in.getBody());
		assertEquals(in.getKeyId(), MessageTable.queryMsgId("g-1"));
		assertEquals("conv-1", run.table.getChatConversationIdByThreadId(run.table.getOrCreateThreadId(BOB)));

		// A session status change broadcasts EVENT_SESSION_RELEASED with the status and the peer's
		// uri.
		SciImCb.onImSessChangeStatus(486, BOB);
		Intent released = run.last("EVENT_SESSION_RELEASED");
		assertEquals(486, released.getIntExtra("status", 0));
		assertEquals(BOB, released.getStringExtra("number"));

		SciImCb.onReceiveMissCall(0, BOB, ChatRun.ME, BOB, "tel:" + ChatRun.ME, 1706688000L);
		Intent missed = run.last(ChatRun.MISSCALL);
		assertEquals("+8613900000001", missed.getStringExtra("caller"));
		assertEquals(ChatRun.ME, missed.getStringExtra("callee"));
		// The missed call's time is the stack's UTC seconds converted by UTCToLocalTimeSec and
		// then multiplied by 1000 into milliseconds.
		assertEquals(run.messaging.UTCToLocalTimeSec(1706688000L) * 1000, missed.getLongExtra("timesec", 0));

		// Invites are found by sender: accepting Bob twice sends imInviteAccept once with his
		// invite's id, 77. Declining "13900000002" matches Carol's tel uri and sends id 78.
		SciImCb.onReceiveSingleInvite(77, BOB, "Bob");
		SciImCb.onReceiveSingleInvite(78, "tel:+8613900000002", "Carol");
		run.messaging.singleInviteAccept("+8613900000001");
		run.messaging.singleInviteAccept("+8613900000001");
		assertEquals(1, count("imInviteAccept"));
		assertEquals(77L, sent("imInviteAccept")[1]);
		run.messaging.singleInviteDecline("13900000002");
		assertEquals(78L, sent("imInviteDecline")[1]);
		run.messaging.singleChatLeave(BOB);
		assertEquals(BOB, sent("imChatLeave")[1]);
	}

	@Test
	public void fileExtOffersOverIm() throws Exception {
		run.login();
		java.io.File file = new java.io.File(run.app.getFilesDir(), "report.pdf");
		java.nio.file.Files.write(file.toPath(), new byte[1234]);
		// The offer request carries Bob at index 2, the new file id at index 5, 0 at index 7 and
		// the file's 1234 bytes at index 8. That file id leads back to the offer's message.
		long offer = run.messaging.sendFileMessageExt(BOB, file.getPath(), null);
		Object[] req = sent("imSendFileMsgExt");
		assertEquals(BOB, req[2]);
		assertEquals(0, req[7]);
		assertEquals(1234L, req[8]);
		String fileId = (String) req[5];
		assertEquals(offer, MessageTable.queryMsgIdByFileId(fileId));

		// An answer quoting the file id from someone other than the offered peer starts no
		// transfer and leaves the file status at 0. Bob's answer sets it to 1 and sends the file
		// to him.
		SciImCb.onReceiveIncomingFileMsgExt("Carol", "sip:+8613900000002@ims.example.net", "+8613900000002", true,
				"g-other", null, null, "report.pdf", 1234, fileId, 1);
		assertNull(ShadowSciShare.last("sendFileMXExt"));
		assertEquals(0, run.table.queryFileStatusByFileId(fileId));
		SciImCb.onReceiveIncomingFileMsgExt("Bob", BOB, "+8613900000001", true, "g-acc", null, null, "report.pdf",
				1234, fileId, 1);
		assertEquals(1, run.table.queryFileStatusByFileId(fileId));
		assertEquals(BOB, ShadowSciShare.last("sendFileMXExt")[1]);

		// An incoming offer, with 0 as its last argument, is broadcast as a FileMessageExt. accept
		// answers with 1 at index 7. reject answers with 2 at index 7 and stores file status 2.
		SciImCb.onReceiveIncomingFileMsgExt("Bob", BOB, "+8613900000001", true, "g-req", null, null, "photo.jpg",
				999, "f-2", 0);
		FileMessageExt in = (FileMessageExt) run.last("EVENT_MESSAGE_INCOMING").getSerializableExtra("message");
		assertEquals("f-2", in.getFileId());
		assertEquals("photo.jpg", in.getFileName());
		in.accept();
		assertEquals(1, sent("imSendFileMsgExt")[7]);
		assertEquals("f-2", sent("imSendFileMsgExt")[5]);
		in.reject();
		assertEquals(2, sent("imSendFileMsgExt")[7]);
		assertEquals(2, run.table.queryFileStatusByFileId("f-2"));
	}
}
