/*
 * Drives the EAB through a scripted server: EabRun logs the user in and syncs groups, and answer()
 * replies to each query with cards from the cards map through the EAB callbacks. An add and a
 * rename follow, each confirmed by the matching response callback. print() runs after each phase
 * and shows only the requests and broadcasts that are new since the last call, then the current
 * group and contact tables.
 */
package com.huawei.rcs.eab;

import static com.huawei.rcs.eab.EabRun.card;
import static com.huawei.stubs.ShadowSciEab.buffer;
import static com.huawei.stubs.ShadowSciEab.queryAnswer;
import static com.huawei.stubs.ShadowSciEab.requests;
import static com.huawei.stubs.ShadowSciEab.uris;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciEabCb;
import com.huawei.stubs.ShadowSciEab.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app starts the EAB; the user logs in, the server syncs its groups and answers the EAB's queries
 * for their cards, then a contact is added to the first group and the group renamed, each answered by
 * the server. It prints the requests, the broadcasts and the tables after each step. It sits in the
 * EAB package because the EAB's reads are its own package's. Input: -Dexample.user,
 * -Dexample.groups ("group=name:number,...;group=..."), -Dexample.add ("name:number"),
 * -Dexample.rename.
 */
@RunWith(RobolectricTestRunner.class)
public class EabExample {
	private final EabRun run = new EabRun(RuntimeEnvironment.getApplication());
	/**
	 * Keyed by URI in the form adjustNumberToUri gives; each value is a {name, number} pair that
	 * answer() turns into a card.
	 */
	private final Map<String, String[]> cards = new HashMap<String, String[]>();
	/**
	 * High-water marks into requests() and run.broadcasts, so each print shows only what is new.
	 */
	private int requestsPrinted, broadcastsPrinted;

	/** The requests (other than queries) and broadcasts not yet printed, then the groups. */
	private void print() {
		List<Request> sent = requests();
		for (; requestsPrinted < sent.size(); requestsPrinted++) {
			// Queries are skipped here because answer() prints them as it replies.
			if (!sent.get(requestsPrinted).method.startsWith("query")) {
				System.out.println("request " + sent.get(requestsPrinted));
			}
		}
		// Runs the main looper's pending tasks first, so that broadcasts posted there reach
		// run.broadcasts before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (; broadcastsPrinted < run.broadcasts.size(); broadcastsPrinted++) {
			Intent intent = run.broadcasts.get(broadcastsPrinted);
			System.out.println("broadcast " + intent.getAction() + " " + intent.getExtras());
		}
		for (EabGroup group : EabGroupTable.getInstance().getGroupList()) {
			System.out.println("group " + group.getGroupName() + " " + group.getGroupUri() + ", " + group.getMemberCount() + " members");
			for (EabContactSummary member : EabContactTable.getInstance().getGroupContactSummaryList(group.getGroupName())) {
				System.out.println("  " + member.getUri() + " " + member.getName() + " " + member.getAccount() + " " + member.getSortKey());
			}
		}
	}

	/** The server's answer to a query: the cards it holds for the URIs asked. */
	private void answer(Request query) {
		System.out.println("request " + query.method + " " + uris(query) + (query.args.length > 3 ? " of " + query.args[3] : ""));
		List<Integer> answered = new ArrayList<Integer>();
		for (String uri : uris(query)) {
			String[] card = cards.get(uri);
			// A URI without a card is answered with a buffer built from the URI and fixed field
			// values instead of card(), keeping one answer per URI asked.
			answered.add(card == null ? buffer(38, uri, 39, "50002") : card(uri, card[0], card[1]));
		}
		int[] bufs = new int[answered.size()];
		for (int i = 0; i < bufs.length; i++) {
			bufs[i] = answered.get(i);
		}
		// The answer goes back through the same callback the stack would use for a query response.
		SciEabCb.eabCbQueryEabRsp(queryAnswer(query, bufs));
	}

	@Test
	public void run() throws Exception {
		String user = System.getProperty("example.user", "+8613800138000");
		EabRun.login(user);
		// The user's own card is stored under the URI form of their number, so the EAB's query for
		// the user can be answered.
		cards.put(SysApi.PhoneUtils.adjustNumberToUri(user), new String[] {"我", user});
		List<String[]> groups = new ArrayList<String[]>(), members = new ArrayList<String[]>();
		for (String group : System.getProperty("example.groups", "研发=张三:13800138001,李四:13800138002;市场=王五:13800138003").split(";")) {
			String[] entry = group.split("=", 2);
			groups.add(new String[] {"sip:group" + (groups.size() + 1) + "@eab.example.net", entry[0]});
			for (String member : entry[1].split(",")) {
				String[] card = member.split(":", 2);
				cards.put(SysApi.PhoneUtils.adjustNumberToUri(card[1]), card);
				// Each member is recorded as its URI and the name of its group.
				members.add(new String[] {SysApi.PhoneUtils.adjustNumberToUri(card[1]), entry[0]});
			}
		}
		System.out.println("== the server syncs its groups");
		// sync returns the query batches it caused, and each batch is answered in turn.
		for (Request batch : EabRun.sync(groups.toArray(new String[0][]), members.toArray(new String[0][]))) {
			answer(batch);
		}
		answer(requests("queryEab", 1).get(0));
		print();

		String[] added = System.getProperty("example.add", "赵六:13800138009").split(":", 2);
		String uri = SysApi.PhoneUtils.adjustNumberToUri(added[1]);
		cards.put(uri, added);
		EabGroup first = EabManager.getEabGroup(groups.get(0)[1]);
		System.out.println("== " + added[0] + " is added to " + first.getGroupName() + ", which is then renamed");
		System.out.println("addContact " + uri + " -> " + first.addContact(uri));
		// The server's confirmation carries the group's name, the group's URI and the new
		// contact's URI.
		SciEabCb.eabCbGroupAddContactRsp(buffer(27, first.getGroupName(), 28, first.getGroupUri(), 38, uri));
		answer(requests("queryEab", 2).get(1));
		String rename = System.getProperty("example.rename", "研发中心");
		System.out.println("modifyGroupName " + rename + " -> " + first.modifyGroupName(rename));
		// The rename is confirmed with the group's URI and the new name, so the final print shows
		// the tables after both changes.
		SciEabCb.eabCbModGroupRsp(buffer(28, first.getGroupUri(), 27, rename));
		print();
	}
}
