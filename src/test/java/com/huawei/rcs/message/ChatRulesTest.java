/*
 * Checks the chat rules of Messaging under Robolectric by driving it as the user and the network
 * would. A ChatRun does the login and runs the main looper. ChatRun's static helpers read back the
 * requests ShadowSciIm recorded and the msg_ext columns, and SciImCb entry points play the
 * network's answers. Each test builds on what its earlier steps left behind: request counts, the
 * latest request of a name and stored statuses. Reordering steps inside a test changes the numbers
 * it asserts. AppState.reset runs after every test.
 */
package com.huawei.rcs.message;

import static com.huawei.rcs.message.ChatRun.count;
import static com.huawei.rcs.message.ChatRun.ext;
import static com.huawei.rcs.message.ChatRun.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.sci.SciImCb;
import com.huawei.stubs.ShadowSciCfg;
import com.huawei.stubs.ShadowSciIm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.AppState;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the chat jobs rest on: the online gate, send modes, status codes, resends, ids. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
	/**
	 * The peer of most one-to-one sends; onePeerOneThreadAndConversation also uses its tel: and
	 * bare-number forms.
	 */
	private static final String BOB = "sip:+8613900000001@ims.example.net";

	/**
	 * JUnit builds a new instance per test, so each test gets a fresh ChatRun whose receivers are
	 * registered before the test's first step.
	 */
	private final ChatRun run = new ChatRun();

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	/**
	 * Always sends the body "text" and returns the message id; that id is -1 when the intent
	 * carries isSaveDB false.
	 */
	private long send(String to, Intent intent) {
		return run.messaging.sendTextMessageNew(to, "text", intent);
	}

	/**
	 * In these tests chatType 1 reads back one-to-one messages and 2 reads back group messages.
	 */
	private int status(long msgId, int chatType) {
		return run.table.getMessageByMessageId(msgId, chatType).getStatus();
	}

	/**
	 * Keeps every recorded request of that name in recording order, unlike ChatRun.sent, which
	 * gives only the last one.
	 */
	private static List<Object[]> requests(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] request : ShadowSciIm.requests) {
			if (request[0].equals(name)) {
				found.add(request);
			}
		}
		return found;
	}

	/**
	 * Creates a one-member group, then reports it created through onGroupChatCreated with the
	 * session id taken from the imCreateGroupX request, so the group has a session before a test
	 * sends to it.
	 */
	private String group() {
		String name = run.messaging.initiateGroupChat("Team",
				Arrays.asList(new Participant("sip:+8613900000011@ims.example.net", null)));
		ChatGroupEntry entry = run.table.getChatGroupEntryByGroupName(name);
		SciImCb.onGroupChatCreated(ChatRun.session("imCreateGroupX"), entry.getThreadId(), entry.getGlobalGroupId(),
				"sip:team@conf.example.net", null, null, null);
		return name;
	}

	@Test
	public void sendingWaitsForTheNetworkAndIms() {
		// Before login the message is stored with status 32 but no request reaches the stack.
		long offline = send(BOB, null);
		assertEquals(32, status(offline, 1));
		// Creating a group before login sends nothing at all, yet the composing status is still
		// sent.
		run.messaging.initiateGroupChat("Team", Arrays.asList(new Participant(BOB, null)));
		assertEquals(0, ShadowSciIm.requests.size());
		run.messaging.sendComposingStatus(BOB);
		assertEquals(1, count("imSendCompStatus"));

		ConnectivityManager cm = run.app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active NetworkInfo even a logged-in send gives no imSendMsgG; putting back the
		// same NetworkInfo lets the next send through.
		shadowOf(cm).setActiveNetworkInfo(null);
		run.login();
		send(BOB, null);
		assertEquals(0, count("imSendMsgG"));
		shadowOf(cm).setActiveNetworkInfo(network);
		send(BOB, null);
		assertEquals(1, count("imSendMsgG"));
	}

	@Test
	public void sendModesAndServiceTypes() {
		run.login();
		// Index i pairs a textSendMode extra with the send mode expected at argument 5 and the
		// msg_ext type; serviceKind 7 must appear both as the service_kind column and as argument
		// 10.
		int[] textSendModes = {1, 2, 3};
		int[] sendModes = {0, 6, 5};
		String[] types = {"rcs.im.offline_store", "rcs.im.offline_sms", "rcs.im.force_sms"};
		for (int i = 0; i < 3; i++) {
			long id = send(BOB, new Intent().putExtra("textSendMode", textSendModes[i]).putExtra("serviceKind", 7));
			assertEquals(types[i], ext(id, "type"));
			assertEquals("7", ext(id, "service_kind"));
			assertEquals(sendModes[i], sent("imSendMsgG")[5]);
			assertEquals(7, sent("imSendMsgG")[10]);
		}
		// isPageMode outweighs textSendMode 3: the type stays rcs.im and the send mode is 1.
		long page = send(BOB, new Intent().putExtra("isPageMode", true).putExtra("textSendMode", 3));
		assertEquals("rcs.im", ext(page, "type"));
		assertEquals(1, sent("imSendMsgG")[5]);
		// With isSaveDB false nothing is stored, the call returns -1 and the request carries -1 as
		// its message id.
		assertEquals(-1, send(BOB, new Intent().putExtra("isSaveDB", false)));
		assertEquals(-1L, sent("imSendMsgG")[1]);

		// The Ext variant with an empty intent sends mode 1 and service kind 1; with isPageMode
		// false and textSendMode 3 it gives mode 5 and rcs.im.force_sms, like the plain send.
		long ext = run.messaging.sendTextMessageNewExt(BOB, "text", new Intent());
		assertEquals(ext, sent("imSendMsgG")[1]);
		assertEquals(1, sent("imSendMsgG")[5]);
		assertEquals(1, sent("imSendMsgG")[10]);
		ext = run.messaging.sendTextMessageNewExt(BOB, "text", new Intent().putExtra("isPageMode", false)
				.putExtra("textSendMode", 3));
		assertEquals("rcs.im.force_sms", ext(ext, "type"));
		assertEquals(5, sent("imSendMsgG")[5]);
	}

	@Test
	public void ipSmsPartsShareTheReferenceOfTheirFirstPart() {
		run.login();
		send(BOB, null);
		// 300 ASCII characters go out as three imSendMsgSMS parts of 130, 130 and 40 characters.
		char[] ascii = new char[300];
		Arrays.fill(ascii, 'a');
		long last = run.messaging.sendTextMessageNew(BOB, new String(ascii), new Intent().putExtra("isIpMessage", true));
		List<Object[]> parts = requests("imSendMsgSMS");
		assertEquals(3, parts.size());
		// The reference is the first part's message id modulo 65535; each part carries it at
		// argument 6, the part count 3 at 7 and its 1-based index at 8, and stores it as
		// RefNumber.
		int ref = (int) (long) (Long) parts.get(0)[1] % 65535;
		for (int i = 0; i < 3; i++) {
			Object[] part = parts.get(i);
			assertEquals(i < 2 ? 130 : 40, ((String) part[3]).length());
			assertEquals(ref, part[6]);
			assertEquals(3, part[7]);
			assertEquals(i + 1, part[8]);
			assertEquals(String.valueOf(ref), ext((Long) part[1], "RefNumber"));
		}
		// The call returns the id of the last part.
		assertEquals(last, parts.get(2)[1]);
		assertEquals("rcs.ipsms", ext(last, "type"));

		// One non-ASCII character plus 99 ASCII ones (100 characters) goes as two parts, making
		// five in all; the last part is 35 long, so the first holds 100 - 35 = 65.
		run.messaging.sendTextMessageNew(BOB, "\u4e2d" + new String(ascii, 0, 99), new Intent().putExtra("isIpMessage", true));
		assertEquals(5, count("imSendMsgSMS"));
		assertEquals(35, ((String) sent("imSendMsgSMS")[3]).length());

		// An incoming part 2 of 3 with reference 9 is stored with "2/3 " before its body, typed
		// rcs.ipsms.
		SciImCb.onReceiveIncomingMessage("g-p2", "Bob", BOB, "part", null, true, 2, 3, 9, null, null, null, null,
				false, 0);
		long in = MessageTable.queryMsgId("g-p2");
		assertEquals("2/3 part", run.table.getMessageByMessageId(in, 1).getBody());
		assertEquals("rcs.ipsms", ext(in, "type"));
		assertEquals("9", ext(in, "RefNumber"));
	}

	@Test
	public void failedSendsAreRetriedThreeTimes() {
		run.login();
		long id = send(BOB, null);
		// Each of the first three failures sends once more and leaves status 32; the fourth sends
		// nothing, sets 64 and is reported in the status broadcast.
		for (int retry = 1; retry <= 3; retry++) {
			SciImCb.onMessageDeliveryStatusUpdate(id, -1);
			assertEquals(1 + retry, count("imSendMsgG"));
			assertEquals(32, status(id, 1));
		}
		SciImCb.onMessageDeliveryStatusUpdate(id, -1);
		assertEquals(4, count("imSendMsgG"));
		assertEquals(64, status(id, 1));
		assertEquals(64, run.reported(id));

		String name = group();
		// Group messages follow the same count through onGroupChatSendMsgFailed and imSendGrpMsgG.
		long grp = run.messaging.sendGroupTextMessage(name, "to all", null);
		for (int retry = 1; retry <= 3; retry++) {
			SciImCb.onGroupChatSendMsgFailed(grp);
			assertEquals(1 + retry, count("imSendGrpMsgG"));
		}
		SciImCb.onGroupChatSendMsgFailed(grp);
		assertEquals(64, status(grp, 2));
		assertEquals(64, run.reported(grp));

		// With automatic resend off the first failure ends at 64 with no new request; the count of
		// 5 is the four sends above plus this one.
		run.messaging.setSupAutoResend(false);
		long once = send(BOB, null);
		SciImCb.onMessageDeliveryStatusUpdate(once, -1);
		assertEquals(5, count("imSendMsgG"));
		assertEquals(64, status(once, 1));
	}

	@Test
	public void unansweredMessagesFailAfterThreeMinutes() {
		run.login();
		long id = send(BOB, null);
		long grp = run.messaging.sendGroupTextMessage(group(), "to all", null);
		// 179 seconds of looper time leave both messages at 32; one more second, 180 in all, moves
		// both to 64.
		run.after(179);
		assertEquals(32, status(id, 1));
		assertEquals(32, status(grp, 2));
		run.after(1);
		assertEquals(64, status(id, 1));
		assertEquals(64, run.reported(id));
		assertEquals(64, status(grp, 2));

		// With imCapAlwaysON at 0 a delivery status of 1 stores 16 but broadcasts no status
		// change; the broadcast count is taken before the callback to show this.
		ShadowSciCfg.setDmParam("./IM/RCS/Ext/RCS-e/imCapAlwaysON", "0");
		long sent = send(BOB, null);
		int broadcasts = run.got("EVENT_MESSAGE_STATUS_CHANGED").size();
		SciImCb.onMessageDeliveryStatusUpdate(sent, 1);
		assertEquals(16, status(sent, 1));
		assertEquals(broadcasts, run.got("EVENT_MESSAGE_STATUS_CHANGED").size());
	}

	@Test
	public void onePeerOneThreadAndConversation() {
		run.login();
		// The tel:, sip: and bare forms of one number share one thread; their requests carry the
		// same value at argument 6 but differ at argument 7.
		long a = send("tel:+8613900000001", null);
		long b = send(BOB, null);
		long thread = run.table.querySingleChatMsgThreadId(a);
		assertEquals(thread, run.table.querySingleChatMsgThreadId(b));
		assertEquals(thread, run.table.querySingleChatMsgThreadId(send("13900000001", null)));
		List<Object[]> sends = requests("imSendMsgG");
		assertEquals(sends.get(0)[6], sends.get(1)[6]);
		assertEquals(sends.get(0)[6], sends.get(2)[6]);
		assertNotEquals(sends.get(0)[7], sends.get(1)[7]);

		// An incoming message with conversation id conv-new keeps the thread, and the next send
		// carries conv-new at argument 6.
		SciImCb.onReceiveIncomingMessage("g-in", "Bob", BOB, "hi", null, false, 0, 0, 0, "conv-new", null, null,
				null, false, 0);
		assertEquals(thread, MessageTable.getConversationIdByAddress(BOB));
		send(BOB, null);
		assertEquals("conv-new", sent("imSendMsgG")[6]);
		// An unknown message id such as -5 returns false; a known one stores the new conversation
		// id on its thread.
		assertFalse(SciImCb.updateSingleChatConversationIdByMsgId(-5, "conv-x"));
		SciImCb.updateSingleChatConversationIdByMsgId(b, "conv-x");
		assertEquals("conv-x", run.table.getChatConversationIdByThreadId(thread));
	}
}
