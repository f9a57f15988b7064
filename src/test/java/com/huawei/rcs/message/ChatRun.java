/*
 * Shared driver for the chat tests. One ChatRun registers a receiver that appends the message and
 * group local broadcasts, and the missed-call broadcast, to received. It offers login and
 * main-looper control (idle, after) plus static readers of ShadowSciIm requests and msg_ext
 * columns. Every read of received idles the looper first, so broadcasts still queued are counted.
 */
package com.huawei.rcs.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.stubs.ShadowSciIm;
import com.huawei.stubs.ShadowSciPartp;

import org.libsdl.app.GlobalFunc;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Messaging as a user and the network drive it, in the app that started it: the user logs in;
 * the broadcasts messaging sends are recorded; the stack's requests are read from its stand-in.
 */
class ChatRun {
	/**
	 * The user number login passes to C2J_CAAS_UserLogin.
	 */
	static final String ME = "+8613800000000";
	static final String EVENT = "com.huawei.rcs.message.";
	static final String MISSCALL = "com.huawei.rcs.messaging.MESSAGE_MISSCALL_RECEIVED";

	final Application app = RuntimeEnvironment.getApplication();
	final Messaging messaging = Messaging.getInstance();
	final MessageTable table = MessageTable.getInstance();
	/**
	 * Every received broadcast in arrival order; it is never cleared, so got and reported see
	 * everything since construction.
	 */
	final List<Intent> received = new ArrayList<Intent>();

	/**
	 * One receiver serves both registrations: LocalBroadcastManager for the message and group
	 * actions, and the application for the MISSCALL action.
	 */
	ChatRun() {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		};
		IntentFilter filter = new IntentFilter();
		for (String event : new String[] {"EVENT_MESSAGE_STATUS_CHANGED", "EVENT_MESSAGE_INCOMING", "COMPOSING",
				"EVENT_SESSION_RELEASED", "EVENT_GROUP_CREATE", "EVENT_GROUP_DELETED", "EVENT_GROUP_INVITE",
				"EVENT_GROUP_CANCELED", "EVENT_GROUP_MEMBER_CHANGE", "EVENT_GROUP_PARTP_INFO_CHANGE",
				"EVENT_GROUP_MEMBER_ADD_RESULT", "EVENT_GROUP_MEMBER_REMOVE_RESULT", "EVENT_GROUP_SUBJECT_CHANGE"}) {
			filter.addAction(EVENT + event);
		}
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
		app.registerReceiver(receiver, new IntentFilter(MISSCALL));
	}

	ChatRun login() {
		// Idles the main looper after the login so the work it posted has run before the test goes
		// on.
		GlobalFunc.C2J_CAAS_UserLogin(ME, "secret");
		return idle();
	}

	ChatRun idle() {
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	/**
	 * Moves the main looper's clock forward by seconds and runs what falls due, which is how tests
	 * let timeouts expire.
	 */
	ChatRun after(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		return this;
	}

	/** The broadcasts of one action ("EVENT_GROUP_CREATE" or a full action), in order. */
	List<Intent> got(String event) {
		idle();
		List<Intent> got = new ArrayList<Intent>();
		for (Intent intent : received) {
			// Matching both forms lets callers pass the short event name for message events and
			// the full action for MISSCALL.
			if (intent.getAction().equals(event) || intent.getAction().equals(EVENT + event)) {
				got.add(intent);
			}
		}
		return got;
	}

	Intent last(String event) {
		List<Intent> got = got(event);
		// Gives null when no broadcast of that action was received.
		return got.isEmpty() ? null : got.get(got.size() - 1);
	}

	/** The status the last status broadcast reported for a message. */
	int reported(long msgId) {
		// Returns -2 when no status broadcast carried this message; later broadcasts overwrite
		// earlier ones, so the last one wins.
		int status = -2;
		for (Intent intent : got("EVENT_MESSAGE_STATUS_CHANGED")) {
			Message msg = (Message) intent.getSerializableExtra("message");
			status = msg.getKeyId() == msgId ? msg.getStatus() : status;
		}
		return status;
	}

	/** A column of the RCS part (msg_ext) of a one-to-one message. */
	static String ext(long msgId, String column) {
		// The result of moveToFirst is not checked, so the id must have a msg_ext row.
		Cursor c = SmsExtTable.queryByMsgId(MessageTable.mContentResolver, msgId);
		c.moveToFirst();
		String value = c.getString(c.getColumnIndexOrThrow(column));
		c.close();
		return value;
	}

	/** The arguments of the last request of that name to the stack (index 0 is the name). */
	static Object[] sent(String name) {
		return ShadowSciIm.last(name);
	}

	static int count(String name) {
		return ShadowSciIm.count(name);
	}

	/** The group session id the stack gave the last group created or re-created. */
	static long session(String create) {
		// Argument 4 of the create request is a long array whose first element is the session id.
		return ((long[]) sent(create)[4])[0];
	}

	/** A participant list as the network reports it: URI, status and role of each. */
	static long partpList(Object... uriStatusRole) {
		// Arguments come in triples of URI, Integer status and Integer role; a count not divisible
		// by three ends in an index error.
		long lst = com.huawei.sci.SciPartp.lstCreate();
		for (int i = 0; i < uriStatusRole.length; i += 3) {
			ShadowSciPartp.add(lst, null, (String) uriStatusRole[i], (Integer) uriStatusRole[i + 1],
					(Integer) uriStatusRole[i + 2]);
		}
		return lst;
	}

	static List<String> uris(String... uris) {
		return Arrays.asList(uris);
	}
}
