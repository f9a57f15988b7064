/*
 * Runs one chat session end to end and prints what happened, with defaults in place of any -D
 * input. It logs in through GlobalFunc, sends a text to the peer and feeds the stack's delivery
 * report. It then starts a group chat, answers with the created event built from the group's table
 * entry, sends a group text and confirms it. Finally it delivers the peer's reply as an incoming
 * message. Afterwards it prints every request ShadowSciIm recorded and every broadcast ChatRun
 * collected.
 */
package com.huawei.rcs.message;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.sci.SciIm;
import com.huawei.sci.SciImCb;
import com.huawei.stubs.ShadowSciIm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.GlobalFunc;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Starts the app (and with it messaging), logs in, sends a text to a peer and a text to a new
 * group of members; as the network would, the stack reports the text delivered, the group
 * created and the group text sent, and the peer's reply arrives. Prints each request messaging
 * made of the stack and each broadcast it sent.
 * Input: -Dexample.user, -Dexample.peer, -Dexample.text, -Dexample.members (separated by ","),
 * -Dexample.reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {
	@Test
	public void run() {
		String user = System.getProperty("example.user", ChatRun.ME);
		String peer = System.getProperty("example.peer", "sip:+8613900000001@ims.example.net");
		String text = System.getProperty("example.text", "hello");
		String members = System.getProperty("example.members", peer + ",sip:+8613900000002@ims.example.net");
		String reply = System.getProperty("example.reply", "hi, how are you?");
		ChatRun run = new ChatRun();

		// Logging in goes through the same entry as the app's native layer, not through Messaging.
		GlobalFunc.C2J_CAAS_UserLogin(user, "secret");
		run.idle();
		long msgId = run.messaging.sendTextMessageNew(peer, text, null);
		// Delivery status 2 is reported for the message just sent.
		SciImCb.onMessageDeliveryStatusUpdate(msgId, 2);

		List<Participant> people = new ArrayList<Participant>();
		// Members are split on commas and trimmed, so "a, b" gives two clean uris.
		for (String member : members.split(",")) {
			people.add(new Participant(member.trim(), null));
		}
		// The group name returned here keys the table entry. The created event needs that entry's
		// thread id, global group id and conversation id, plus a conference uri built from the
		// name.
		String group = run.messaging.initiateGroupChat("Example", people);
		ChatGroupEntry entry = run.table.getChatGroupEntryByGroupName(group);
		SciImCb.onGroupChatCreated(ChatRun.session("imCreateGroupX"), entry.getThreadId(), entry.getGlobalGroupId(),
				"sip:" + group + "@conf.example.net", entry.getConversationId(), null, null);
		// The value sendGroupTextMessage returns is handed straight back as the message the stack
		// confirms.
		SciImCb.onGroupChatSendMsgOk(run.messaging.sendGroupTextMessage(group, text, null));

		// A freshly generated global id keeps the reply distinct from any stored message.
		SciImCb.onReceiveIncomingMessage(SciIm.imGenerateGlobalMsgId(), null, peer, reply, null, false, 0, 0, 0,
				null, null, null, null, true, 0);
		run.idle();

		for (Object[] request : ShadowSciIm.requests) {
			// Element 0 of each request is printed as its name and the rest as its arguments;
			// deepToString also expands array arguments.
			System.out.println("request " + request[0] + " " + Arrays.deepToString(
					Arrays.copyOfRange(request, 1, request.length)));
		}
		for (Intent intent : run.received) {
			StringBuilder line = new StringBuilder("broadcast " + intent.getAction());
			Bundle extras = intent.getExtras();
			// Sorting the keys gives a stable order on every run, and a broadcast with no extras
			// prints its action alone.
			for (String key : extras == null ? new TreeSet<String>() : new TreeSet<String>(extras.keySet())) {
				Object value = extras.get(key);
				if (value instanceof Message) {
					Message msg = (Message) value;
					// A Message is printed as its key id, direction, status and body instead of
					// its default string.
					value = "[" + msg.getKeyId() + (msg.isSender() ? " out" : " in") + " status " + msg.getStatus()
							+ " " + msg.getBody() + "]";
				}
				line.append(" ").append(key).append("=").append(value);
			}
			System.out.println(line);
		}
	}
}
