/*
 * Drives public groups end to end under Robolectric. Requests go out through PubGroupApi and are
 * recorded by ShadowSciGroup as strings, which assertRequests checks. Server answers and pushes
 * are fed into SciGroupCb entry points through deliver as lists of tag-value pairs. PubGroupApi
 * turns these callbacks into local broadcasts; listen collects them in received, and expect idles
 * the main looper, takes exactly one and compares its PARAM_PUBGROUP_ extras. Stored state is read
 * back through queryGroupInfo, member and column, and the tests expect to start with no groups,
 * since getGroupList is null at first.
 */
package com.huawei.rcs.pubgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;
import com.huawei.sci.SciGroupCb;
import com.huawei.sci.SciSys;
import com.huawei.stubs.ShadowSciGroup;
import com.huawei.stubs.ShadowSciXBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.AppState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntUnaryOperator;

/** Public groups as the app starts them (RCSApplication), with the stand-in playing the server. */
@RunWith(RobolectricTestRunner.class)
public class PubGroupApiTest {
	/**
	 * The result of an entry point that accepted its fields; a rejected delivery returns 1 in the
	 * tests below.
	 */
	private static final int OK = 0;
	/**
	 * Broadcasts in arrival order. expect removes from the front and drain drops the rest, so each
	 * test must consume or clear what it provokes before the next expect.
	 */
	private final List<Intent> received = new ArrayList<Intent>();

	@Before
	public void listen() throws Exception {
		IntentFilter filter = new IntentFilter();
		// Every public field whose name starts with EVENT_ is read statically as an action, so a
		// new EVENT_ constant is heard without changing this filter.
		for (Field field : PubGroupApi.class.getFields()) {
			if (field.getName().startsWith("EVENT_")) {
				filter.addAction((String) field.get(null));
			}
		}
		// Only intents sent through the application's LocalBroadcastManager reach this receiver.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	/**
	 * Passes the entry point and its tag-value list to ShadowSciGroup and returns the callback's
	 * result code.
	 */
	private static int deliver(IntUnaryOperator entryPoint, Object... fields) {
		return ShadowSciGroup.deliver(entryPoint, fields);
	}

	/** A group info push (state ADD) for id, with the member fields given after it. */
	private static void pushGroup(String id, Object... members) {
		// Pairs of tag and value: 105 with 0 gives state ADD, and the other values derive from id,
		// so for "g1" the url is "url-g1", the name "Team g1" and the number "n-g1", as
		// queryGroupInfo reads them back. Member fields appended after these begin with 219 and a
		// count, followed by per-member tags.
		List<Object> fields = new ArrayList<Object>(Arrays.asList(105, 0, 205, id, 202, "url-" + id,
				206, "Team " + id, 204, "n-" + id, 212, "sip:alice", 209, "desc", 207, "20240101",
				210, "hello", 203, "e1", 213, 1));
		fields.addAll(Arrays.asList(members));
		// The push is asserted here so that every caller fails at once if it is rejected.
		assertEquals(OK, deliver(SciGroupCb::groupCbQueryGrpRsp, fields.toArray()));
	}

	/** The one broadcast sent since the last call, with exactly these PARAM_PUBGROUP_ extras. */
	private Intent expect(String action, Object... extras) {
		// Idling first lets broadcasts posted to the main looper arrive before the count is
		// checked. Extras come as suffix-value pairs ("COOKIE", 42L gives PARAM_PUBGROUP_COOKIE
		// mapped to 42L), and the boxed types must match too, so 0L and 0 differ.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		Intent intent = received.remove(0);
		assertEquals(action, intent.getAction());
		Map<String, Object> want = new HashMap<String, Object>();
		for (int i = 0; i < extras.length; i += 2) {
			want.put("PARAM_PUBGROUP_" + extras[i], extras[i + 1]);
		}
		Map<String, Object> got = new HashMap<String, Object>();
		Bundle bundle = intent.getExtras();
		for (String key : bundle.keySet()) {
			// The group info list is left out because it is a serializable list that callers, such
			// as the search test, check separately.
			if (!key.equals(PubGroupApi.PARAM_PUBGROUP_GROUP_INFO_LIST)) {
				got.put(key, bundle.get(key));
			}
		}
		assertEquals(want, got);
		return intent;
	}

	/**
	 * Used after setup pushes whose broadcasts the test does not check.
	 */
	private void drain() {
		shadowOf(Looper.getMainLooper()).idle();
		received.clear();
	}

	private static String member(String groupId, String uri) {
		MemberInfo m = PubGroupMappingTable.getInstance().getMemberInfoByGroupUriAndContactUri(groupId, uri);
		// Joins uri, status, owner flag and display name into one string, or gives null when no
		// row exists, so one assert covers all four.
		return m == null ? null : m.getUri() + " " + m.getStatus() + " " + m.getIsOwner() + " " + m.getMyDisplayName();
	}

	private static String column(String groupId, String column) {
		// Reads one column of the group's row straight from PubGroupTable, for values such as
		// Administrator and PermitType; null when no row matches.
		Cursor cursor = PubGroupDatabaseHelper.getInstance(null, null).getReadableDatabase().rawQuery(
				"SELECT " + column + " FROM PubGroupTable WHERE GroupUri=?", new String[] {groupId});
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private static void login(String user) {
		UserInfo userInfo = new UserInfo();
		userInfo.username = user;
		LoginApi.login(userInfo, new LoginCfg());
		// Idling lets the login status change be handled before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertRequests(String... requests) {
		// Compares the recorded requests and then clears them, so each call checks only what was
		// sent since the last one; with no arguments it asserts that nothing was sent.
		assertEquals(Arrays.asList(requests), ShadowSciGroup.requests);
		ShadowSciGroup.requests.clear();
	}

	@Test
	public void startsWithTheAppOnTheLastUsersDatabaseAndStops() {
		pushGroup("g1");
		// Before any login the file name is built from "null_PubGroupDatabase" passed through
		// SciSys.encryptData, and the first push creates that file.
		assertTrue(RuntimeEnvironment.getApplication()
				.getDatabasePath(SciSys.encryptData("null_PubGroupDatabase") + ".db").exists());
		PubGroupApi.destroy();
		assertRequests("destroy()");
	}

	// Only a login (status 1) switches the database.
	@Test
	public void eachLoginOpensThatUsersDatabase() {
		// Groups stay with the user who was logged in when they were pushed. g1 is not found after
		// switching to bob. g2 is pushed after logout, which switches no database, so it ends up
		// in bob's and is found only when bob logs in again.
		login("alice");
		pushGroup("g1");
		login("bob");
		assertNull(PubGroupApi.queryGroupInfo("g1"));
		LoginApi.logout();
		shadowOf(Looper.getMainLooper()).idle();
		pushGroup("g2");
		login("alice");
		assertEquals("Team g1", PubGroupApi.queryGroupInfo("g1").getName());
		assertNull(PubGroupApi.queryGroupInfo("g2"));
		login("bob");
		assertEquals("Team g2", PubGroupApi.queryGroupInfo("g2").getName());
	}

	@Test
	public void configValuesAreKeptAndPrivateGroupsStoreEachMembersDisplayName() {
		// A config value set under a major and minor key reads back as the same string.
		assertEquals(0, PubGroupApi.setConfig(PubGroupApi.PUBGROUP_CFG_MAJOR_URI, PubGroupApi.PUBGROUP_CFG_MINOR_BUTT, "/groups"));
		assertEquals("/groups", PubGroupApi.getConfig(PubGroupApi.PUBGROUP_CFG_MAJOR_URI, PubGroupApi.PUBGROUP_CFG_MINOR_BUTT));

		// Display names (tag 220) are stored only once private-group support is set to "1". By
		// default, and with "0", the member row keeps a null name.
		pushGroup("g1", 219, 1, 221, "sip:a", 220, "Al");
		assertEquals("sip:a 0 false null", member("g1", "sip:a"));
		PubGroupApi.setConfig(PubGroupApi.PUBGROUP_CFG_MAJOR_SUPPORT_PRIVATE_GROUP, 0, "0");
		pushGroup("g1", 219, 1, 221, "sip:a", 220, "Al");
		assertEquals("sip:a 0 false null", member("g1", "sip:a"));
		PubGroupApi.setConfig(PubGroupApi.PUBGROUP_CFG_MAJOR_SUPPORT_PRIVATE_GROUP, 0, "1");
		pushGroup("g1", 219, 2, 221, "sip:a", 220, "Al", 221, "sip:b", 220, "Bo");
		assertEquals("sip:a 0 false Al", member("g1", "sip:a"));
		assertEquals("sip:b 0 false Bo", member("g1", "sip:b"));
	}

	@Test
	public void createSendsTheRequestAndTheAnswerCarriesTheCallersCookie() {
		// A null name is refused with 1 and sends no request. The permit type APPROVE is sent as
		// 1, and the cookie 42 is passed through.
		assertEquals(1, PubGroupApi.create(null, "d", "b", 0, 42L));
		assertEquals(0, PubGroupApi.create("Team", "d", "b", PubGroupApi.PUBGROUP_PERMIT_TYPE_APPROVE, 42L));
		assertRequests("createGroup(Team, d, b, 1, 42)");

		// The answer returns the cookie under tag 100 and is broadcast, but it stores no group, so
		// getGroupList stays null.
		assertEquals(OK, deliver(SciGroupCb::groupCbCommonOptRsp, 101, 1, 100, 42L, 202, "url-g1"));
		expect(PubGroupApi.EVENT_PUBGROUP_CREATE_GROUP_RSP, "GROUP_URL", "url-g1", "RESULT_CODE", 0L, "COOKIE", 42L);
		assertNull(PubGroupApi.getGroupList());
	}

	@Test
	public void queryGroupInfoReadsTheStoredGroup() {
		assertNull(PubGroupApi.queryGroupInfo("g1"));
		pushGroup("g1");
		PubGroup group = PubGroupApi.queryGroupInfo("g1");
		// Each pushed field comes back, in the same order as the tags in pushGroup.
		assertEquals(Arrays.asList("g1", "url-g1", "Team g1", "n-g1", "sip:alice", "desc", "20240101", "hello", "e1", 1),
				Arrays.asList(group.getGroupId(), group.getGroupUrl(), group.getName(), group.getNumber(), group.getCreator(),
						group.getDescription(), group.getCreateTime(), group.getBulletin(), group.geteTag(), group.getPermitType()));
	}

	@Test
	public void groupListComesFromTheTableAndIsSentOnceAfterALogin() {
		// With nothing stored the result is null, not an empty list; g2 is read at index 1, second
		// in the order pushed.
		assertNull(PubGroupApi.getGroupList());
		pushGroup("g1");
		pushGroup("g2");
		List<PubGroupSummary> list = PubGroupApi.getGroupList();
		assertEquals(2, list.size());
		PubGroupSummary summary = list.get(1);
		assertEquals(Arrays.asList("g2", "Team g2", "n-g2", "desc", "hello"), Arrays.asList(summary.getGroupId(),
				summary.getName(), summary.getNumber(), summary.getDescription(), summary.getBulletin()));
		// Without a login, reading the list sends no request.
		assertRequests();

		login("alice");
		pushGroup("g1");
		PubGroupApi.getGroupList();
		// After a login, the first read sends one query carrying the stored group's fields and a
		// second read sends nothing. No SciXBuffer remains live afterwards.
		assertRequests("getGroupList(0, {201=[1], 205=[g1], 202=[url-g1], 206=[Team g1], 203=[e1], 204=[n-g1]})");
		PubGroupApi.getGroupList();
		assertRequests();
		assertEquals(0, ShadowSciXBuffer.liveCount());
	}

	@Test
	public void groupInfoPushStoresTheGroupAndItsMembers() {
		// After each member uri under 221, tag 231 gives the owner flag and 230 the member status.
		pushGroup("g1", 219, 2, 221, "sip:alice", 231, true, 230, 0, 221, "sip:bob", 231, false, 230, 1);
		expect(PubGroupApi.EVENT_PUBGROUP_GROUP_INFO_CHANGED, "GROUP_STATE", 0, "GROUP_ID", "g1", "GROUP_URL", "url-g1");
		assertEquals("Team g1", PubGroupApi.queryGroupInfo("g1").getName());
		assertEquals("sip:alice 0 true null", member("g1", "sip:alice"));
		assertEquals("sip:bob 1 false null", member("g1", "sip:bob"));
	}

	// Group states: ADD and UPDATE upsert, DELETE removes group and members, others change nothing;
	// a failed query is dropped.
	@Test
	public void groupStatesDecideWhatHappensToTheRows() {
		// State 1 updates the row in place: there is still one group, its name changes, and bob's
		// status goes from 1 to 0. State 3 changes nothing. A delete push carrying result code 36
		// under tag 103 is refused with 1 and leaves the row.
		pushGroup("g1", 219, 1, 221, "sip:bob", 230, 1);
		assertEquals(OK, deliver(SciGroupCb::groupCbQueryGrpRsp, 105, 1, 205, "g1", 206, "New", 219, 1, 221, "sip:bob", 230, 0));
		assertEquals(1, PubGroupApi.getGroupList().size());
		assertEquals("New", PubGroupApi.queryGroupInfo("g1").getName());
		assertEquals("sip:bob 0 false null", member("g1", "sip:bob"));

		assertEquals(OK, deliver(SciGroupCb::groupCbQueryGrpRsp, 105, 3, 205, "g1", 206, "Other"));
		assertEquals("New", PubGroupApi.queryGroupInfo("g1").getName());
		assertEquals(1, deliver(SciGroupCb::groupCbQueryGrpRsp, 103, 36L, 105, 2, 205, "g1"));
		assertEquals("New", PubGroupApi.queryGroupInfo("g1").getName());
		drain();

		// Only a successful push with state 2 removes the group and its members, and it is
		// broadcast with that state.
		assertEquals(OK, deliver(SciGroupCb::groupCbQueryGrpRsp, 105, 2, 205, "g1", 202, "url-g1"));
		expect(PubGroupApi.EVENT_PUBGROUP_GROUP_INFO_CHANGED, "GROUP_STATE", 2, "GROUP_ID", "g1", "GROUP_URL", "url-g1");
		assertNull(PubGroupApi.queryGroupInfo("g1"));
		assertNull(member("g1", "sip:bob"));
	}

	@Test
	public void searchSendsTheKeyAndTheAnswerListsTheGroupsFound() {
		// The key by name is sent as 0 and by id as 1, appearing twice in each request; key 2 is
		// refused with 1 and sends nothing.
		assertEquals(0, PubGroupApi.searchGroup(1, 10, PubGroupApi.PUBGROUP_SEARCH_KEY_BY_NAME, "tea", 5L));
		assertEquals(0, PubGroupApi.searchGroup(1, 10, PubGroupApi.PUBGROUP_SEARCH_KEY_BY_ID, "n-g1", 6L));
		assertEquals(1, PubGroupApi.searchGroup(1, 10, 2, "x", 7L));
		assertRequests("searchGrp(1, 10, 0, tea, 0, 5)", "searchGrp(1, 10, 1, n-g1, 1, 6)");

		// Repeated tags form parallel lists, where the n-th value of each belongs to the n-th
		// group. The second group joins id g2 and url u2 as "g2&u2", has permit 0, and owner
		// sip:b, whose member entry is flagged as owner.
		assertEquals(OK, deliver(SciGroupCb::groupCbSearchGrpRsp, 100, 5L, 201, 2, 206, "Team", 206, "Tea",
				205, "g1", 205, "g2", 202, "u1", 202, "u2", 211, "sip:a", 211, "sip:b", 213, 2, 213, 0));
		Intent intent = expect(PubGroupApi.EVENT_PUBGROUP_SEARCH_GROUP_RSP, "RESULT_CODE", 0L, "COOKIE", 5L);
		@SuppressWarnings("unchecked")
		List<PubGroup> found = (List<PubGroup>) intent.getSerializableExtra(PubGroupApi.PARAM_PUBGROUP_GROUP_INFO_LIST);
		PubGroup second = found.get(1);
		MemberInfo owner = second.getMemberList().get(0);
		assertEquals(Arrays.asList(2, "g2&u2", "Tea", "u2", 0, "sip:b", true), Arrays.asList(found.size(),
				second.getGroupId(), second.getName(), second.getGroupUrl(), second.getPermitType(), owner.getUri(), owner.getIsOwner()));

		// A failed search reports code 8 and its cookie but carries no list extra.
		assertEquals(OK, deliver(SciGroupCb::groupCbSearchGrpRsp, 103, 8L, 100, 6L));
		assertNull(expect(PubGroupApi.EVENT_PUBGROUP_SEARCH_GROUP_RSP, "RESULT_CODE", 8L, "COOKIE", 6L)
				.getSerializableExtra(PubGroupApi.PARAM_PUBGROUP_GROUP_INFO_LIST));
	}

	@Test
	public void anInvitationIsShownAndAnswered() {
		// An incoming invitation is only broadcast. When answering it, a null group id is refused
		// with 1. The overload taking an explicit url also refuses a null url, while the shorter
		// overload sends null as the url.
		assertEquals(OK, deliver(SciGroupCb::groupCbGrpInvitationIncoming, 202, "url-g1", 205, "g1", 206, "Team", 214, "join us", 211, "sip:a"));
		expect(PubGroupApi.EVENT_PUBGROUP_INVITE_INCOMING, "GROUP_URL", "url-g1", "GROUP_ID", "g1", "GROUP_NAME", "Team",
				"DETAIL_INFO", "join us", "OWNER_URI", "sip:a");

		assertEquals(1, PubGroupApi.acceptInvitation(null));
		assertEquals(1, PubGroupApi.rejectInvitation("g1", null));
		assertEquals(0, PubGroupApi.acceptInvitation("g1"));
		assertEquals(0, PubGroupApi.acceptInvitation("g1", "url-g1"));
		assertEquals(0, PubGroupApi.rejectInvitation("g1"));
		assertEquals(0, PubGroupApi.rejectInvitation("g1", "url-g1"));
		assertRequests("acceptAdminInvite(null, g1, 0)", "acceptAdminInvite(url-g1, g1, 0)",
				"rejectAdminInvite(null, g1, 0)", "rejectAdminInvite(url-g1, g1, 0)");

		// Operations 11 and 12 answer accept and reject. Without tag 100 the cookie extra is 0L,
		// and a display name under 216 is passed on when present.
		assertEquals(OK, deliver(SciGroupCb::groupCbCommonOptRsp, 101, 11, 205, "g1"));
		expect(PubGroupApi.EVENT_PUBGROUP_ACCEPT_INVITATION_RSP, "GROUP_ID", "g1", "RESULT_CODE", 0L, "COOKIE", 0L);
		assertEquals(OK, deliver(SciGroupCb::groupCbCommonOptRsp, 101, 12, 205, "g1", 216, "Al"));
		expect(PubGroupApi.EVENT_PUBGROUP_REJECT_INVITATION_RSP, "GROUP_ID", "g1", "RESULT_CODE", 0L, "COOKIE", 0L,
				"MEMBER_DISPLAY_NAME", "Al");
	}

	@Test
	public void aJoinRequestIsShownAndAnswered() {
		// Join requests mirror invitations with the member uri added. A null member uri, or a null
		// url in the explicit-url overload, is refused with 1.
		assertEquals(OK, deliver(SciGroupCb::groupCbJoinGrpRequestIncoming, 202, "url-g1", 205, "g1", 206, "Team", 221, "sip:c", 214, "hi"));
		expect(PubGroupApi.EVENT_PUBGROUP_JOIN_INCOMING, "GROUP_URL", "url-g1", "GROUP_ID", "g1", "GROUP_NAME", "Team",
				"MEMBER_URI", "sip:c", "DETAIL_INFO", "hi");

		assertEquals(1, PubGroupApi.acceptJoinReq(null, "g1"));
		assertEquals(1, PubGroupApi.rejectJoinReq("sip:c", "g1", null));
		assertEquals(0, PubGroupApi.acceptJoinReq("sip:c", "g1"));
		assertEquals(0, PubGroupApi.acceptJoinReq("sip:c", "g1", "url-g1"));
		assertEquals(0, PubGroupApi.rejectJoinReq("sip:c", "g1"));
		assertEquals(0, PubGroupApi.rejectJoinReq("sip:c", "g1", "url-g1"));
		assertRequests("acceptJoinRequest(null, g1, sip:c, 0)", "acceptJoinRequest(url-g1, g1, sip:c, 0)",
				"rejectJoinRequest(null, g1, sip:c, 0)", "rejectJoinRequest(url-g1, g1, sip:c, 0)");

		// Operations 14 and 15 answer accept and reject, each passing the member uri on.
		assertEquals(OK, deliver(SciGroupCb::groupCbCommonOptRsp, 101, 14, 205, "g1", 221, "sip:c"));
		expect(PubGroupApi.EVENT_PUBGROUP_ACCEPT_JOIN_REQ_RSP, "GROUP_ID", "g1", "RESULT_CODE", 0L, "COOKIE", 0L, "MEMBER_URI", "sip:c");
		assertEquals(OK, deliver(SciGroupCb::groupCbCommonOptRsp, 101, 15, 205, "g1", 221, "sip:c"));
		expect(PubGroupApi.EVENT_PUBGROUP_REJECT_JOIN_REQ_RSP, "GROUP_ID", "g1", "RESULT_CODE", 0L, "COOKIE", 0L, "MEMBER_URI", "sip:c");
	}

	@Test
	public void dismissingRemovesTheGroupAndItsMembers() {
		// Before g1 is stored the call is refused with 1; once it is pushed, the request carries
		// the stored url and the id in a one-entry map.
		assertEquals(1, PubGroupApi.dismiss("g1"));
		pushGroup("g1", 219, 1, 221, "sip:a");
		pushGroup("g2", 219, 1, 221, "sip:b");
		drain();
		assertEquals(0, PubGroupApi.dismiss("g1"));
		assertRequests("dismissGrp(url-g1, {1=[g1]}, 0)");

		// A successful answer to operation 7 deletes g1 and its members. A dismissed push does the
		// same for g2 without any request.
		assertEquals(OK, deliver(SciGroupCb::groupCbCommonOptRsp, 101, 7, 205, "g1"));
		expect(PubGroupApi.EVENT_PUBGROUP_DISMISS_GROUP_RSP, "GROUP_ID", "g1", "RESULT_CODE", 0L, "COOKIE", 0L);
		assertNull(PubGroupApi.queryGroupInfo("g1"));
		assertNull(member("g1", "sip:a"));

		assertEquals(OK, deliver(SciGroupCb::groupCbGrpDismissed, 205, "g2", 206, "Team g2"));
		expect(PubGroupApi.EVENT_PUBGROUP_GROUP_DISMISSED, "GROUP_ID", "g2", "GROUP_NAME", "Team g2");
		assertNull(PubGroupApi.queryGroupInfo("g2"));
		assertNull(member("g2", "sip:b"));
	}

	@Test
	public void membershipPushesKeepTheMemberRows() {
		pushGroup("g1");
		drain();
		// Entering upserts the member. The second push for sip:c, which has no name or owner flag,
		// replaces status 1 with 0 and is broadcast with a null group name.
		assertEquals(OK, deliver(SciGroupCb::groupCbMemberEntered, 205, "g1", 206, "Team", 221, "sip:c", 230, 1, 231, false));
		expect(PubGroupApi.EVENT_PUBGROUP_MEMBER_ENTER, "GROUP_ID", "g1", "GROUP_NAME", "Team", "MEMBER_URI", "sip:c");
		assertEquals("sip:c 1 false null", member("g1", "sip:c"));
		assertEquals(OK, deliver(SciGroupCb::groupCbMemberEntered, 205, "g1", 221, "sip:c", 230, 0));
		expect(PubGroupApi.EVENT_PUBGROUP_MEMBER_ENTER, "GROUP_ID", "g1", "GROUP_NAME", null, "MEMBER_URI", "sip:c");
		assertEquals("sip:c 0 false null", member("g1", "sip:c"));

		// A member state change is only broadcast; no row is checked.
		assertEquals(OK, deliver(SciGroupCb::groupCbMemberStateChanged, 205, "g1", 221, "sip:c", 232, PubGroupApi.PUBGROUP_MEMBER_STATE_BUSY));
		expect(PubGroupApi.EVENT_PUBGROUP_MEMBER_STATE_CHANGED, "GROUP_ID", "g1", "MEMBER_URI", "sip:c", "MEMBER_STATE", 1);

		// Leaving deletes the member's row.
		assertEquals(OK, deliver(SciGroupCb::groupCbMemberLeft, 205, "g1", 206, "Team", 221, "sip:c"));
		expect(PubGroupApi.EVENT_PUBGROUP_MEMBER_LEAVE, "GROUP_ID", "g1", "GROUP_NAME", "Team", "MEMBER_URI", "sip:c");
		assertNull(member("g1", "sip:c"));

		// Self-deletion removes the whole group with its members; its action is matched as the
		// literal string EVENT_PUBGROUP_MEMBER_DELETED.
		assertEquals(OK, deliver(SciGroupCb::groupCbMemberEntered, 205, "g1", 221, "sip:d"));
		drain();
		assertEquals(OK, deliver(SciGroupCb::groupCbSelfDeleted, 205, "g1", 206, "Team"));
		expect("EVENT_PUBGROUP_MEMBER_DELETED", "GROUP_ID", "g1", "GROUP_NAME", "Team");
		assertNull(PubGroupApi.queryGroupInfo("g1"));
		assertNull(member("g1", "sip:d"));
	}

	// Opinions: agree makes an invitee an active member, no-agree and a missing opinion (not
	// found) remove it; a join answer only reports the opinion.
	@Test
	public void opinionsDecideWhetherTheInviteeIsAMember() {
		pushGroup("g1");
		drain();
		// Only the first answer's broadcast is checked, with opinion 1. sip:c re-enters with
		// status 1 before the answer without an opinion, so that answer's deletion can be seen,
		// and the unchecked broadcasts are drained before the join answer.
		assertEquals(OK, deliver(SciGroupCb::groupCbGrpInviteMemberRsp, 205, "g1", 206, "Team", 221, "sip:c", 217, PubGroupApi.PUBGROUP_OPINION_AGREE));
		expect(PubGroupApi.EVENT_PUBGROUP_INVITE_RESULT, "GROUP_ID", "g1", "GROUP_NAME", "Team", "MEMBER_URI", "sip:c", "OPINION", 1);
		assertEquals("sip:c 0 false null", member("g1", "sip:c"));
		deliver(SciGroupCb::groupCbGrpInviteMemberRsp, 205, "g1", 221, "sip:c", 217, PubGroupApi.PUBGROUP_OPINION_NO_AGREE);
		assertNull(member("g1", "sip:c"));
		deliver(SciGroupCb::groupCbMemberEntered, 205, "g1", 221, "sip:c", 230, 1);
		deliver(SciGroupCb::groupCbGrpInviteMemberRsp, 205, "g1", 221, "sip:c");
		assertNull(member("g1", "sip:c"));
		drain();

		assertEquals(OK, deliver(SciGroupCb::groupCbJoinGrpRsp, 205, "g2", 206, "Other", 217, PubGroupApi.PUBGROUP_OPINION_NO_AGREE));
		expect(PubGroupApi.EVENT_PUBGROUP_JOIN_RESULT, "GROUP_ID", "g2", "GROUP_NAME", "Other", "OPINION", 2);
	}

	@Test
	public void myDisplayNameIsSentAndStoredAndOthersRenamesAreStored() {
		// Without a group id the call is refused with 1. With one, the stored url is sent along
		// with the cookie 9.
		assertEquals(1, PubGroupApi.modifyMyDisplayName(null, "Al", 9L));
		pushGroup("g1", 219, 2, 221, "sip:alice", 231, true, 221, "sip:bob");
		drain();
		assertEquals(0, PubGroupApi.modifyMyDisplayName("g1", "Al", 9L));
		assertRequests("modifyMyDisplayName(url-g1, g1, Al, 9)");

		// Operation 18 stores the name only on the member given under tag 215, and alice keeps her
		// owner flag.
		assertEquals(OK, deliver(SciGroupCb::groupCbCommonOptRsp, 101, 18, 100, 9L, 205, "g1", 215, "sip:alice", 216, "Al"));
		expect(PubGroupApi.EVENT_PUBGROUP_MODIFY_MY_DISPLAY_NAME_RSP, "GROUP_ID", "g1", "RESULT_CODE", 0L, "COOKIE", 9L,
				"MEMBER_URI", "sip:alice", "MEMBER_DISPLAY_NAME", "Al");
		assertEquals("sip:alice 0 true Al", member("g1", "sip:alice"));

		// A rename push for another member stores the new name on that member's row.
		assertEquals(OK, deliver(SciGroupCb::groupCbMbNameChangeRsp, 205, "g1", 204, "n-g1", 221, "sip:bob", 220, "Bo"));
		expect(PubGroupApi.EVENT_PUBGROUP_DISPLAY_NAME_CHANGE, "GROUP_ID", "g1", "MEMBER_URI", "sip:bob", "MEMBER_DISPLAY_NAME", "Bo");
		assertEquals("sip:bob 0 false Bo", member("g1", "sip:bob"));
	}

	@Test
	public void answersToGroupChangesUpdateTheRows() {
		pushGroup("g1", 219, 1, 221, "sip:b");
		drain();
		// Each row is {operation, value tag, value}. All are delivered with cookie 3 before a
		// single idle, so received holds their broadcasts in delivery order. Operation 9 sets
		// Administrator to sip:b and 16 removes sip:b as a member.
		Object[][] answers = {
				{2, 206, "Renamed"}, {3, 209, "New desc"}, {4, 210, "New bulletin"}, {5, 213, 2},
				{9, 221, "sip:b"}, {16, 221, "sip:b"}, {10, 221, "sip:c"}, {13, 216, "Al"}};
		for (Object[] answer : answers) {
			assertEquals(OK, deliver(SciGroupCb::groupCbCommonOptRsp, 101, answer[0], 205, "g1", 100, 3L, answer[1], answer[2]));
		}
		shadowOf(Looper.getMainLooper()).idle();
		List<String> actions = new ArrayList<String>();
		for (Intent intent : received) {
			actions.add(intent.getAction().replace("EVENT_PUBGROUP_", "") + " " + intent.getLongExtra(PubGroupApi.PARAM_PUBGROUP_COOKIE, 0));
		}
		assertEquals(Arrays.asList("MODIFY_GROUP_NAME_RSP 3", "MODIFY_GROUP_DESCRIPTION_RSP 3", "MODIFY_GROUP_BULLETIN_RSP 3",
				"MODIFY_GROUP_PERMIT_RSP 3", "TRANSFER_OWNER_RSP 3", "DELETE_MEMBER_RSP 3", "INVITE_MEMBER_RSP 3", "JOIN_GROUP_RSP 3"), actions);
		// PermitType reads back as the string "2" because column uses getString.
		assertEquals(Arrays.asList("Renamed", "New desc", "New bulletin", "2", "sip:b"), Arrays.asList(column("g1", "Name"),
				column("g1", "Description"), column("g1", "Bulletin"), column("g1", "PermitType"), column("g1", "Administrator")));
		assertNull(member("g1", "sip:b"));
		received.clear();

		// An owner transfer is only broadcast. sip:c then enters so that the exit answer
		// (operation 17) can be seen to delete the members along with the group.
		assertEquals(OK, deliver(SciGroupCb::groupCbOwnerTransfered, 205, "g1", 211, "sip:c"));
		expect(PubGroupApi.EVENT_PUBGROUP_OWNER_TRANSFERED, "GROUP_ID", "g1", "OWNER_URI", "sip:c");
		deliver(SciGroupCb::groupCbMemberEntered, 205, "g1", 221, "sip:c");
		drain();
		assertEquals(OK, deliver(SciGroupCb::groupCbCommonOptRsp, 101, 17, 205, "g1"));
		expect(PubGroupApi.EVENT_PUBGROUP_EXIT_GROUP_RSP, "GROUP_ID", "g1", "RESULT_CODE", 0L, "COOKIE", 0L);
		assertNull(PubGroupApi.queryGroupInfo("g1"));
		assertNull(member("g1", "sip:c"));

		// Operation 19 is refused with 1 and broadcasts nothing.
		assertEquals(1, deliver(SciGroupCb::groupCbCommonOptRsp, 101, 19, 205, "g1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, received.size());
	}

	// Result codes: a failure is reported and changes no row; 37 and 38 are join outcomes, passed on.
	@Test
	public void resultCodesArePassedOnAndOnlySuccessChangesRows() {
		pushGroup("g1");
		drain();
		// A non-zero code under tag 103 is broadcast as RESULT_CODE but leaves the rows as they
		// were, for rename and dismiss alike.
		assertEquals(OK, deliver(SciGroupCb::groupCbCommonOptRsp, 101, 2, 103, 11L, 205, "g1", 206, "Renamed"));
		expect(PubGroupApi.EVENT_PUBGROUP_MODIFY_GROUP_NAME_RSP, "GROUP_ID", "g1", "RESULT_CODE", 11L, "COOKIE", 0L);
		assertEquals("Team g1", PubGroupApi.queryGroupInfo("g1").getName());
		assertEquals(OK, deliver(SciGroupCb::groupCbCommonOptRsp, 101, 7, 103, 26L, 205, "g1"));
		expect(PubGroupApi.EVENT_PUBGROUP_DISMISS_GROUP_RSP, "GROUP_ID", "g1", "RESULT_CODE", 26L, "COOKIE", 0L);
		assertEquals("Team g1", PubGroupApi.queryGroupInfo("g1").getName());

		// Each code must come back as a long equal to the constant, because expect compares boxed
		// values.
		for (long code : new long[] {PubGroupApi.PUBGROUP_RESULT_ERR_JOIN_GRP_SUCCESS, PubGroupApi.PUBGROUP_RESULT_ERR_JOIN_GRP_WAIT_ADMIN_AGREE}) {
			assertEquals(OK, deliver(SciGroupCb::groupCbCommonOptRsp, 101, 13, 103, code, 205, "g2", 100, 4L));
			expect(PubGroupApi.EVENT_PUBGROUP_JOIN_GROUP_RSP, "GROUP_ID", "g2", "RESULT_CODE", code, "COOKIE", 4L);
		}
	}
}
