/*
 * Runs under Robolectric as a walk-through of the message store. It reads a peer and a
 * "|"-separated list of texts from system properties and gets or creates the peer's thread through
 * the MessageTable singleton. It records a single-chat conversation for that thread, then stores
 * the texts alternately as outgoing messages (each marked sent) and incoming ones. Finally it
 * reads the thread back through the application's ContentResolver and prints one line per message.
 * The thread id links every write to every query, so the writes must finish before the reads
 * start.
 */
package com.huawei.rcs.message;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.sci.SciIm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app (and with it messaging), stores a one-to-one conversation with a peer through
 * MessageTable, the texts alternately sent and received, and reads it back through the provider.
 * Input: -Dexample.peer, -Dexample.texts (separated by "|").
 */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreExample {
	@Test
	public void run() {
		String peer = System.getProperty("example.peer", "sip:+8613800000001@ims.example.net");
		// split takes a regular expression, so the bar is escaped; a value with no bar yields a
		// single text.
		String[] texts = System.getProperty("example.texts", "hello|hi, how are you?|fine").split("\\|");
		MessageTable table = MessageTable.getInstance();

		long thread = table.getOrCreateThreadId(peer);
		table.addSingleChatConversation(thread, SciIm.imGenerateGlobalGrpId(), peer, null, System.currentTimeMillis(), 0);
		for (int i = 0; i < texts.length; i++) {
			String globalMsgId = SciIm.imGenerateGlobalMsgId();
			// Even indexes go out and odd ones come in, so "hello|hi, how are you?|fine" is stored
			// as out, in, out.
			if (i % 2 == 0) {
				long id = table.addOutgoingTextMessage(thread, peer, texts[i], globalMsgId, "rcs.im", null, null, null, -1, 0);
				MessageTable.markOutgoingTextMessageStatusAsSent(id);
			} else {
				table.addIncomingTextMessage(thread, peer, texts[i], globalMsgId, null, "rcs.im", null, null, null, true, 0);
			}
		}

		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Cursor conversation = resolver.query(Uri.withAppendedPath(SingleChatTable.CONTENT_URI, "thread/" + thread),
				null, null, null, null);
		conversation.moveToFirst();
		System.out.println("thread " + thread + " with " + peer + ", conversation "
				+ conversation.getString(conversation.getColumnIndexOrThrow("conversation_id")));
		conversation.close();
		Cursor sms = resolver.query(SmsTable.CONTENT_URI, new String[] {"_id", "type", "status", "body"}, "thread_id=?",
				new String[] {String.valueOf(thread)}, "_id");
		while (sms.moveToNext()) {
			// The SMS row's _id is the key into SmsExtTable, whose row supplies the type and
			// global_id printed in brackets.
			Cursor ext = SmsExtTable.queryByMsgId(resolver, sms.getLong(0));
			ext.moveToFirst();
			System.out.println(sms.getLong(0) + (sms.getInt(1) == MessageConsts.Type.INBOX ? " in " : " out")
					+ " status " + sms.getInt(2) + " [" + ext.getString(ext.getColumnIndexOrThrow("type")) + " "
					+ ext.getString(ext.getColumnIndexOrThrow("global_id")) + "] " + sms.getString(3));
			ext.close();
		}
		sms.close();
	}
}
