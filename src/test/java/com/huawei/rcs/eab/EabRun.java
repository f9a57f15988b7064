/*
 * Feeds the EAB the inputs the stack would deliver and records what it broadcasts back. The
 * constructor registers one LocalBroadcastManager receiver for the EAB's result actions, and sent,
 * last and got read from what it collected. The static helpers login, sync and card build the
 * stack's inputs as ShadowSciEab buffers: login starts a session for a user, sync pushes a full
 * group notice and returns the batch queries it causes, and card builds one contact answer. Tests
 * reply to those queries with queryAnswer.
 */
package com.huawei.rcs.eab;

import static com.huawei.stubs.ShadowSciEab.buffer;
import static com.huawei.stubs.ShadowSciEab.list;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;
import com.huawei.sci.SciEabCb;
import com.huawei.stubs.ShadowSciEab;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of the EAB as the program joins it: the server's notices and cards, built as the stack
 * delivers them, and the broadcasts the EAB sends back.
 */
class EabRun {
	/**
	 * Only these actions are recorded, so an event missing here never shows up in sent or got.
	 */
	static final String[] ACTIONS = {"EVENT_EAB_GROUP_LIST_CHANGED", "EVENT_EAB_CONTACT_INFO_CHANGED",
			"EVENT_EAB_GROUP_CONTACT_SUMMARY_CHANGED", "EVENT_EAB_MOD_GROUP_NAME_RESULT", "EVENT_EAB_ADD_CONTACT_RESULT",
			"EVENT_EAB_DELETE_CONTACT_RESULT", "EVENT_EAB_CREATE_GROUP_RESULT", "EVENT_EAB_DELETE_GROUP_RESULT",
			"EVENT_EAB_MODIFY_MY_INFO_RESULT", "EVENT_EAB_SEARCH_SERVER_CONTACT_RESULT", "EVENT_EAB_SEARCH_STRUCTURE_RESULT",
			"EVENT_EAB_BE_ADDED_CONTACT"};

	/**
	 * Kept in arrival order, which is what lets last return the most recent broadcast of an
	 * action.
	 */
	final List<Intent> broadcasts = new ArrayList<Intent>();

	EabRun(Context context) {
		IntentFilter filter = new IntentFilter();
		for (String action : ACTIONS) {
			filter.addAction(action);
		}
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	/** The broadcasts sent so far with that action. */
	List<Intent> sent(String action) {
		// LocalBroadcastManager delivers through the main looper, so running the pending looper
		// work first makes broadcasts already sent visible here.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = new ArrayList<Intent>();
		for (Intent intent : broadcasts) {
			if (intent.getAction().equals(action)) {
				sent.add(intent);
			}
		}
		return sent;
	}

	Intent last(String action) {
		List<Intent> sent = sent(action);
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	/** Extras of the last EVENT_EAB_ broadcast of that event, named without their PARAM_EAB_. */
	List<Object> got(String event, String... params) {
		List<Object> values = new ArrayList<Object>();
		for (String param : params) {
			values.add(last("EVENT_EAB_" + event).getExtras().get("PARAM_EAB_" + param));
		}
		return values;
	}

	static void login(String user) {
		// Only the username is set, and the login config keeps its defaults.
		UserInfo userInfo = new UserInfo();
		userInfo.username = user;
		LoginApi.login(userInfo, new LoginCfg());
	}

	/**
	 * The server's group sync, groups as {uri, name} and members as {uri, group name}; returns the
	 * batch queries that the EAB then sends, one for each group with members.
	 */
	static List<ShadowSciEab.Request> sync(String[][] groups, String[][] members) throws InterruptedException {
		int[] groupBufs = new int[groups.length];
		for (int i = 0; i < groups.length; i++) {
			// Each group is a buffer with its uri under field 38 and its name under field 27. Each
			// member is a buffer with the same two fields, holding the member uri and its group
			// name.
			groupBufs[i] = buffer(38, groups[i][0], 27, groups[i][1]);
		}
		int[] memberBufs = new int[members.length];
		List<String> named = new ArrayList<String>();
		for (int i = 0; i < members.length; i++) {
			memberBufs[i] = buffer(38, members[i][0], 27, members[i][1]);
			// Distinct group names among the members give the number of batches expected.
			// EabJobsTest's MEMBERS name two groups, so two batches; groups without members send
			// none.
			if (!named.contains(members[i][1])) {
				named.add(members[i][1]);
			}
		}
		// Batches from earlier syncs are counted first so that subList returns only the ones this
		// notice caused.
		int before = ShadowSciEab.requests("queryGroupEab", 0).size();
		// The notice carries the group count and list, then the member count and list.
		SciEabCb.eabCbSyncGroupNty(buffer(36, groups.length, 31, list(groupBufs), 37, members.length, 32, list(memberBufs)));
		List<ShadowSciEab.Request> batches = ShadowSciEab.requests("queryGroupEab", before + named.size());
		return batches.subList(before, batches.size());
	}

	/** A card as the server answers a query: the contact changed ("50000"), its number its account. */
	static int card(String uri, String name, String number) {
		// The number is stored both as the account and under field 7, and the etag is "etag-" plus
		// the number, which tests read back from later queries.
		return buffer(38, uri, 39, "50000", 3, name, 7, number, 6, number, 24, "etag-" + number);
	}
}
