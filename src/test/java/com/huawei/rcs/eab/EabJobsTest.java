/*
 * Drives the enterprise address book through its public calls and through the stack's callbacks in
 * SciEabCb, then checks what reached the tables, the requests ShadowSciEab recorded and the local
 * broadcasts caught by EabRun. A typical test first pushes a group sync with EabRun.sync or reads
 * a contact, then feeds back the server's answer as buffers made by buffer, card and queryAnswer.
 * Finally it compares the stored state, rendered as plain strings by groups and members, with the
 * expected result. The age helper backdates a stored card so that the refresh window, not the
 * query state, decides whether the EAB asks again. AppState.reset runs after every test.
 */
package com.huawei.rcs.eab;

import static com.huawei.rcs.eab.EabRun.card;
import static com.huawei.rcs.eab.EabRun.sync;
import static com.huawei.stubs.ShadowSciEab.buffer;
import static com.huawei.stubs.ShadowSciEab.list;
import static com.huawei.stubs.ShadowSciEab.queryAnswer;
import static com.huawei.stubs.ShadowSciEab.requests;
import static com.huawei.stubs.ShadowSciEab.uris;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.huawei.rcs.contact.CapabilityApi;
import com.huawei.rcs.contact.Presence;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciEab;
import com.huawei.sci.SciEabCb;
import com.huawei.sci.SciXBuffer;
import com.huawei.stubs.ShadowSciEab.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.AppState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One test a job of the EAB, started by the app as the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class EabJobsTest {
	/**
	 * Shared fixtures, also imported by EabRulesTest. GROUPS rows are {uri, name} and MEMBERS rows
	 * are {uri, group name}, the shapes EabRun.sync takes. Under them the first group has two
	 * members (ZHANG, LI) and the second has one (WANG). ZHAO belongs to no group, so the tests
	 * use him for strangers, for additions and for search results.
	 */
	static final String RD = "sip:rd@eab.example.net", MK = "sip:mk@eab.example.net";
	static final String ZHANG = "sip:+8613800138001@ims.example.net", LI = "sip:+8613800138002@ims.example.net";
	static final String WANG = "sip:+8613800138003@ims.example.net", ZHAO = "sip:+8613800138009@ims.example.net";
	static final String[][] GROUPS = {{RD, "研发"}, {MK, "市场"}};
	static final String[][] MEMBERS = {{ZHANG, "研发"}, {LI, "研发"}, {WANG, "市场"}};

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The receiver is registered when this field is built, once for each test instance, so only
	 * broadcasts sent after that are seen by run.sent and run.got.
	 */
	private final EabRun run = new EabRun(context);

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	/**
	 * Renders each group as "name uri memberCount" in the order the table returns them. Tests
	 * compare the whole list, so a change in group order also fails them.
	 */
	static List<String> groups() {
		List<String> groups = new ArrayList<String>();
		for (EabGroup group : EabGroupTable.getInstance().getGroupList()) {
			groups.add(group.getGroupName() + " " + group.getGroupUri() + " " + group.getMemberCount());
		}
		return groups;
	}

	/**
	 * Renders each summary of the group as "uri name account sortKey". Before a card arrives, the
	 * tests expect the name to be the uri and the account to be null. Reading the list also makes
	 * the EAB ask again for stale members, which EabRulesTest relies on.
	 */
	static List<String> members(String group) {
		List<String> members = new ArrayList<String>();
		for (EabContactSummary member : EabContactTable.getInstance().getGroupContactSummaryList(group)) {
			members.add(member.getUri() + " " + member.getName() + " " + member.getAccount() + " " + member.getSortKey());
		}
		return members;
	}

	/**
	 * Counts every row of the named table with a raw query. The finally block closes the cursor
	 * even when getCount throws.
	 */
	static int rows(String table) {
		Cursor cursor = EabContactTable.getInstance().rawQuery("SELECT _id FROM " + table);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/** Makes a stored card as old as that, so that its refresh window decides. */
	static void age(String uri, long millis) {
		// Writes now minus millis as the TimeStamp. The same update goes to both the contact and
		// the stranger table, so a card is aged whichever of the two holds it. For example, 25
		// hours puts a card past the window that triggers a re-query in the default setup.
		ContentValues values = new ContentValues();
		values.put("TimeStamp", String.valueOf(System.currentTimeMillis() - millis));
		EabContactTable.getInstance().updateContactInfo(uri, values);
		EabStrangerTable.getInstance().updateContactInfo(uri, values);
	}

	@Test
	public void syncFillsTheTablesAndAsksForEachGroupsCards() throws Exception {
		// Logging in first makes the EAB query the user's own tel uri, which is checked below as
		// the second queryEab request.
		EabRun.login("+8613800138000");
		// A first sync with a different group and with ZHAO as its member, so that the second sync
		// must replace it. Afterwards two group-list broadcasts are expected, one per sync, and
		// ZHAO's card must be gone.
		sync(new String[][] {{"sip:old@eab.example.net", "旧"}}, new String[][] {{ZHAO, "旧"}});
		List<Request> batches = sync(GROUPS, MEMBERS);

		assertEquals(2, run.sent("EVENT_EAB_GROUP_LIST_CHANGED").size());
		assertEquals(Arrays.asList("研发 " + RD + " 2", "市场 " + MK + " 1"), groups());
		// The sort key is "S" while the name is still the sip uri.
		assertEquals(Arrays.asList(ZHANG + " " + ZHANG + " null S", LI + " " + LI + " null S"), members("研发"));
		assertNull(EabContactTable.getInstance().getContactInfo(ZHAO));
		assertEquals(Arrays.asList("tel:+8613800138000"), uris(requests("queryEab", 2).get(1)));
		// One batch is sent per group that has members, in group order. The first batch carries
		// group name "研发" at args[3] and 1 at args[4]; EabRulesTest sees 2 there when the same
		// members are asked again.
		assertEquals(Arrays.asList(ZHANG, LI), uris(batches.get(0)));
		assertEquals(Arrays.asList("研发", 1), Arrays.asList(batches.get(0).args[3], batches.get(0).args[4]));
		assertEquals(Arrays.asList(WANG), uris(batches.get(1)));
	}

	@Test
	public void aContactIsReadThenRefreshedFromTheServer() throws Exception {
		// The first read finds nothing, returns null and sends one queryEab for ZHAO. The answer
		// passed to eabCbQueryEabRsp makes the callback return 0 and broadcast
		// CONTACT_INFO_CHANGED with the uri.
		assertNull(EabManager.getInstance().getContactInfo(ZHAO));
		Request query = requests("queryEab", 1).get(0);
		assertEquals(Arrays.asList(ZHAO), uris(query));
		assertEquals(0, SciEabCb.eabCbQueryEabRsp(queryAnswer(query, card(ZHAO, "赵六", "+8613800138009"))));
		assertEquals(ZHAO, run.got("CONTACT_INFO_CHANGED", "CONTACT_URI").get(0));

		EabContact contact = EabManager.getInstance().getContactInfo(ZHAO);
		assertEquals(Arrays.asList("赵六", "+8613800138009", ZHAO), Arrays.asList(contact.getName(), contact.getAccount(), contact.getUri()));
		// A second read within the window is served from the table, so the count of queryEab
		// requests is still 1.
		assertEquals(1, requests("queryEab", 0).size());

		age(ZHAO, 25 * 3600 * 1000L);
		// After aging the card 25 hours, the same read sends a second query.
		EabManager.getInstance().getContactInfo(ZHAO);
		query = requests("queryEab", 2).get(1);
		// The query's args[1] buffer holds a nested buffer in field 0, and that buffer's field 24
		// carries the etag the card was stored with. EabRun.card builds that etag as "etag-" plus
		// the number.
		assertEquals("etag-+8613800138009", SciXBuffer.XBufGetFiledStrX((int) SciXBuffer.XBufGetFiledLongX((Integer) query.args[1], 0, 0, 0), 24, 0, null));
		// This answer comes through the Prv callback, unlike the first one, and it still replaces
		// the stored name. ZHAO is in no group, so the card sits in the stranger table, which ends
		// up with exactly one row.
		SciEabCb.eabCbQueryPrvEabRsp(queryAnswer(query, card(ZHAO, "赵六六", "+8613800138009")));
		assertEquals("赵六六", EabManager.getInstance().getContactSummaryInfo(ZHAO).getName());
		assertEquals(1, rows("EabStrangerTable"));
	}

	@Test
	public void groupMembersAreRefreshedInOneBatch() throws Exception {
		// Only the first group's batch is answered, with cards for both of its members.
		Request batch = sync(GROUPS, MEMBERS).get(0);
		SciEabCb.eabCbQueryEabRsp(queryAnswer(batch, card(ZHANG, "张三", "+8613800138001"), card(LI, "李四", "+8613800138002")));

		// One GROUP_CONTACT_SUMMARY_CHANGED broadcast names the group, and no per-contact
		// EVENT_EAB_CONTACT_INFO_CHANGED is sent for batch answers.
		assertEquals("研发", run.got("GROUP_CONTACT_SUMMARY_CHANGED", "GROUP_NAME").get(0));
		assertTrue(run.sent("EVENT_EAB_CONTACT_INFO_CHANGED").isEmpty());
		assertEquals(Arrays.asList(ZHANG + " 张三 +8613800138001 Z", LI + " 李四 +8613800138002 L"), members("研发"));
		// The contact table holds three rows: the two members now carrying names, accounts and
		// sort keys Z and L, plus WANG, still unanswered. No new batch is sent, so the
		// queryGroupEab count stays at the two from the sync.
		assertEquals(3, rows("EabContactTable"));
		assertEquals(2, requests("queryGroupEab", 0).size());
	}

	@Test
	public void aGroupIsRenamed() throws Exception {
		sync(GROUPS, MEMBERS);
		EabGroup group = EabManager.getEabGroup("研发");
		// modifyGroupName returns 1 without sending when the new name is null or already used by
		// another group. It returns 0 once it sends a modContactGroup request whose arguments are
		// 0L, the group uri and the new name.
		assertEquals(1, group.modifyGroupName(null));
		assertEquals(1, group.modifyGroupName("市场"));
		assertEquals(0, group.modifyGroupName("研发中心"));
		assertEquals(Arrays.asList(0L, RD, "研发中心"), Arrays.asList(requests("modContactGroup", 1).get(0).args));

		// The error answer names the group and its wanted name and yields RESULT_CODE 1, with the
		// group left unchanged.
		SciEabCb.eabCbModGroupErrRsp(buffer(26, "研发", 27, "研发中心"));
		assertEquals(1, run.got("MOD_GROUP_NAME_RESULT", "RESULT_CODE").get(0));
		// The success answer carries the group uri instead of the old name, yet the broadcast
		// reports the old name alongside the new one. The members follow the group to its new
		// name.
		SciEabCb.eabCbModGroupRsp(buffer(28, RD, 27, "研发中心"));
		assertEquals(Arrays.asList("研发", "研发中心", 0), run.got("MOD_GROUP_NAME_RESULT", "OLD_GROUP_NAME", "NEW_GROUP_NAME", "RESULT_CODE"));
		assertEquals(Arrays.asList("研发中心 " + RD + " 2", "市场 " + MK + " 1"), groups());
		assertEquals(2, members("研发中心").size());
	}

	@Test
	public void aContactIsAddedToAGroup() throws Exception {
		EabRun.login("+8613800138000");
		sync(GROUPS, MEMBERS);
		EabGroup group = EabManager.getEabGroup("研发");
		// After logging in as +8613800138000, addContact refuses the user's own uri with 1. It
		// also refuses WANG, who already belongs to the other group.
		assertEquals(1, group.addContact("sip:+8613800138000@ims.example.net"));
		assertEquals(1, group.addContact(WANG));
		// Sending the add returns 0, records contactGroupAddMember with 0L, the group uri, the
		// contact uri and 0, and marks ZHAO's presence relation as pending before any answer
		// arrives.
		assertEquals(0, group.addContact(ZHAO));
		assertEquals(Arrays.asList(0L, RD, ZHAO, 0), Arrays.asList(requests("contactGroupAddMember", 1).get(0).args));
		assertEquals(Presence.EN_CAPQ_PRES_PENDING, CapabilityApi.getInstance(context).getPres().get(SysApi.PhoneUtils.getOnlyUri(ZHAO)).iFriendRelation);

		SciEabCb.eabCbGroupAddContactErrRsp(buffer(27, "研发", 38, ZHAO));
		assertEquals(1, run.got("ADD_CONTACT_RESULT", "RESULT_CODE").get(0));
		// On success the group count rises to 3 and ZHAO is appended as a third member with a
		// placeholder summary. The EAB then sends a queryEab for him, the second such request
		// after the one for the own uri sent at login.
		SciEabCb.eabCbGroupAddContactRsp(buffer(27, "研发", 28, RD, 38, ZHAO));
		assertEquals(Arrays.asList("研发", ZHAO, 0), run.got("ADD_CONTACT_RESULT", "GROUP_NAME", "CONTACT_URI", "RESULT_CODE"));
		assertEquals("研发 " + RD + " 3", groups().get(0));
		assertEquals(ZHAO + " " + ZHAO + " null S", members("研发").get(2));
		Request query = requests("queryEab", 2).get(1);
		assertEquals(Arrays.asList(ZHAO), uris(query));

		SciEabCb.eabCbQueryEabRsp(queryAnswer(query, card(ZHAO, "赵六", "+8613800138009")));
		assertEquals(ZHAO + " 赵六 +8613800138009 Z", members("研发").get(2));
		// As a group member, ZHAO's answered card goes to the contact table and never to the
		// stranger table.
		assertNull(EabStrangerTable.getInstance().getContactInfo(ZHAO));
	}

	@Test
	public void aContactIsRemovedFromAGroup() throws Exception {
		sync(GROUPS, MEMBERS);
		EabGroup group = EabManager.getEabGroup("研发");
		// deleteContact returns 1 for WANG, who is not in this group, and 0 once it sends the
		// removal for ZHANG. Sending the removal sets ZHANG's presence relation to deleting.
		assertEquals(1, group.deleteContact(WANG));
		assertEquals(0, group.deleteContact(ZHANG));
		assertEquals(Arrays.asList(0L, RD, ZHANG, 0), Arrays.asList(requests("contactGroupDelMember", 1).get(0).args));
		assertEquals(Presence.EN_CAPQ_PRES_DELING, CapabilityApi.getInstance(context).getPres().get(SysApi.PhoneUtils.getOnlyUri(ZHANG)).iFriendRelation);

		SciEabCb.eabCbGroupDelContactErrRsp(buffer(27, "研发", 38, ZHANG));
		assertEquals(1, run.got("DELETE_CONTACT_RESULT", "RESULT_CODE").get(0));
		// The success answer removes ZHANG from the group, drops its count to 1 and deletes his
		// card, since he was in no other group.
		SciEabCb.eabCbGroupDelContactRsp(buffer(28, RD, 38, ZHANG));
		assertEquals(Arrays.asList("研发", ZHANG, 0), run.got("DELETE_CONTACT_RESULT", "GROUP_NAME", "CONTACT_URI", "RESULT_CODE"));
		assertEquals(Arrays.asList(LI + " " + LI + " null S"), members("研发"));
		assertEquals("研发 " + RD + " 1", groups().get(0));
		assertNull(EabContactTable.getInstance().getContactInfo(ZHANG));
	}

	@Test
	public void theServerCreatesAGroup() {
		// The id is only used as the uri the server's answer reports for the new group.
		String id = SciAdapter.getInstance().getRandomGroupId();
		// A failed create yields RESULT_CODE 1 and adds no group. The success answer adds the
		// group with the reported uri and zero members.
		SciEabCb.eabCbAddGroupErrRsp(buffer(27, "测试"));
		assertEquals(1, run.got("CREATE_GROUP_RESULT", "RESULT_CODE").get(0));
		assertNull(EabManager.getEabGroup("测试"));

		SciEabCb.eabCbAddGroupRsp(buffer(27, "测试", 28, id));
		assertEquals(Arrays.asList("测试", 0), run.got("CREATE_GROUP_RESULT", "GROUP_NAME", "RESULT_CODE"));
		assertEquals(Arrays.asList("测试 " + id + " 0"), groups());
	}

	@Test
	public void theServerDeletesAGroup() throws Exception {
		// The first group's members get cards first, so the deletion has stored contacts to
		// remove.
		Request batch = sync(GROUPS, MEMBERS).get(0);
		SciEabCb.eabCbQueryEabRsp(queryAnswer(batch, card(ZHANG, "张三", "+8613800138001"), card(LI, "李四", "+8613800138002")));
		SciEabCb.eabCbDelGroupErrRsp(buffer(27, "研发"));
		assertEquals(1, run.got("DELETE_GROUP_RESULT", "RESULT_CODE").get(0));

		// The success answer carries only the uri, and the broadcast reports the group's name
		// found from it. The group and its members vanish, only WANG stays in the contact table,
		// and the member count of the deleted name is 0.
		SciEabCb.eabCbDelGroupRsp(buffer(28, RD));
		assertEquals(Arrays.asList("研发", 0), run.got("DELETE_GROUP_RESULT", "GROUP_NAME", "RESULT_CODE"));
		assertEquals(Arrays.asList("市场 " + MK + " 1"), groups());
		assertTrue(members("研发").isEmpty());
		assertEquals(Arrays.asList(WANG), Arrays.asList(EabContactTable.getInstance().getContactSummaryList().get(0).getUri()));
		assertEquals(0, EabManager.getInstance().getGroupMemberCount("研发"));
	}

	@Test
	public void myOwnCardIsChangedOnTheServer() throws Exception {
		EabApi.init(context);
		EabContact card = new EabContact();
		card.setUri("tel:+8613800138000");
		card.setName("我");
		card.setTitle("工程师");
		card.setAge(30);
		// The card becomes an EabMyInfo, and modifyMyInfo returns 0 once it records a modifyEab
		// request whose args[1] buffer is checked below.
		EabMyInfo myInfo = EabManager.getInstance().transferContatcToMyInfo(card);
		assertEquals(0, EabManager.getInstance().modifyMyInfo(myInfo));
		Request modify = requests("modifyEab", 1).get(0);
		int sent = (Integer) modify.args[1];
		// The sent buffer carries the uri, name, title and the age as the string "30". The etag
		// field is null because no etag is stored yet.
		assertEquals(Arrays.asList("tel:+8613800138000", "我", "工程师", "30", null), Arrays.asList(SciXBuffer.XBufGetFiledStrX(sent, 38, 0, null),
				SciXBuffer.XBufGetFiledStrX(sent, 3, 0, null), SciXBuffer.XBufGetFiledStrX(sent, 10, 0, null),
				SciXBuffer.XBufGetFiledStrX(sent, 60, 0, null), SciXBuffer.XBufGetFiledStrX(sent, 24, 0, null)));

		// The answer refers back to the sent buffer and brings etag-2. The card is then stored in
		// the contact table with its age read back as the integer 30.
		SciEabCb.eabCbModifyPrvEabRsp(buffer(1, 0, 43, sent, 24, "etag-2"));
		assertEquals(0, run.got("MODIFY_MY_INFO_RESULT", "RESULT_CODE").get(0));
		EabContact stored = EabContactTable.getInstance().getContactInfo("tel:+8613800138000");
		assertEquals(Arrays.asList("我", "工程师", 30), Arrays.asList(stored.getName(), stored.getTitle(), stored.getAge()));
		EabManager.getInstance().modifyMyInfo(myInfo);
		sent = (Integer) requests("modifyEab", 2).get(1).args[1];
		// The next modification carries the stored etag-2. After its answer the table still has
		// one row, so the user's card is updated in place.
		assertEquals("etag-2", SciXBuffer.XBufGetFiledStrX(sent, 24, 0, null));
		SciEabCb.eabCbModifyPrvEabRsp(buffer(1, 0, 43, sent, 24, "etag-3"));
		assertEquals(1, rows("EabContactTable"));

		List<Object> codes = new ArrayList<Object>();
		// Error answers map the server status to the result code: 6 gives 6, 5 gives 4 and 2 gives
		// 1.
		for (long status : new long[] {6, 5, 2}) {
			SciEabCb.eabCbModifyPrvEabErrRsp(buffer(1, 0, 41, status));
			codes.add(run.got("MODIFY_MY_INFO_RESULT", "RESULT_CODE").get(0));
		}
		assertEquals(Arrays.asList(6, 4, 1), codes);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void pagedSearchAnswerReportsContactsAndStrangers() throws Exception {
		sync(GROUPS, MEMBERS);
		// Cookie 7 and the paging values come back in the broadcast. ZHANG, a synced member, is
		// not a stranger, while ZHAO is; search results are not stored, so ZHAO still has no
		// summary afterwards.
		SciEabCb.eabCbSearchEabRsp(buffer(1, 7, 30, list(card(ZHANG, "张三", "+8613800138001"), card(ZHAO, "赵六", "+8613800138009")),
				35, 2, 46, 1, 47, 2, 48, 3, 49, 5));
		assertEquals(Arrays.asList(7, 0, 1L, 2L, 3L, 5L), run.got("SEARCH_SERVER_CONTACT_RESULT", "COOKIE", "RESULT_CODE",
				"START_PAGE", "PAGE_SIZE", "TOTAL_PAGE", "TOTAL_COUNT"));
		List<EabContact> found = (List<EabContact>) run.got("SEARCH_SERVER_CONTACT_RESULT", "CONTACT_LIST").get(0);
		assertEquals(Arrays.asList("张三", "赵六"), Arrays.asList(found.get(0).getName(), found.get(1).getName()));
		assertEquals(Arrays.asList(false, true), Arrays.asList(found.get(0).getIsStranger(), found.get(1).getIsStranger()));
		assertNull(EabManager.getInstance().getContactSummaryInfo(ZHAO));

		// Search errors map status 8 to result code 2 and status 2 to result code 1.
		SciEabCb.eabCbSearchEabErrRsp(buffer(1, 8, 41, 8));
		assertEquals(2, run.got("SEARCH_SERVER_CONTACT_RESULT", "RESULT_CODE").get(0));
		SciEabCb.eabCbSearchEabErrRsp(buffer(1, 9, 41, 2));
		assertEquals(1, run.got("SEARCH_SERVER_CONTACT_RESULT", "RESULT_CODE").get(0));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void structureSearchAnswerReportsDepartmentsAndMembers() throws Exception {
		// The member is synced as a tel uri. The structure entry with the same number, the first
		// of the two, is therefore reported as not a stranger, while ZHAO's entry is.
		sync(GROUPS, new String[][] {{"tel:+8613800138001", "研发"}});
		SciEabCb.eabCbSearchStructureRsp(buffer(1, 3, 46, 1, 47, 10, 67, 2, 68, "研发部", 69, "D01", 68, "市场部", 69, "D02",
				35, 2, 3, "张三", 6, "zhangsan", 7, "+8613800138001", 3, "赵六", 6, "zhaoliu", 7, "+8613800138009"));
		assertEquals(Arrays.asList(3, 0, 1L, 10L), run.got("SEARCH_STRUCTURE_RESULT", "COOKIE", "RESULT_CODE", "START_PAGE", "PAGE_SIZE"));
		// Departments come back in the answer's order, each as a name and a code.
		List<EabDept> depts = (List<EabDept>) run.got("SEARCH_STRUCTURE_RESULT", "DEPT_LIST").get(0);
		assertEquals(Arrays.asList("研发部 D01", "市场部 D02"), Arrays.asList(depts.get(0).getDeptName() + " " + depts.get(0).getDeptCode(),
				depts.get(1).getDeptName() + " " + depts.get(1).getDeptCode()));
		List<EabContact> members = (List<EabContact>) run.got("SEARCH_STRUCTURE_RESULT", "CONTACT_LIST").get(0);
		assertEquals(Arrays.asList("赵六", "zhaoliu", "+8613800138009"),
				Arrays.asList(members.get(1).getName(), members.get(1).getAccount(), members.get(1).getServiceNumber()));
		assertEquals(Arrays.asList(false, true), Arrays.asList(members.get(0).getIsStranger(), members.get(1).getIsStranger()));

		// An error answer with only a cookie and no status yields result code 1.
		SciEabCb.eabCbSearchStructureErrRsp(buffer(1, 4));
		assertEquals(1, run.got("SEARCH_STRUCTURE_RESULT", "RESULT_CODE").get(0));
	}

	@Test
	public void beingAddedBySomeoneIsReported() {
		// The invite notice returns 0 and broadcasts the inviter's uri.
		assertEquals(0, SciEabCb.eabCbBuddyInviteNty(buffer(38, ZHAO)));
		assertEquals(ZHAO, run.got("BE_ADDED_CONTACT", "CONTACT_URI").get(0));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void provisionedEabRefreshesHourlyAndKeepsTheServersUri() throws Exception {
		EabManager.getInstance().getContactInfo(ZHAO);
		SciEabCb.eabCbQueryEabRsp(queryAnswer(requests("queryEab", 1).get(0), card(ZHAO, "赵六", "+8613800138009")));
		// A card two hours old is not asked again by default, so only the first queryEab is
		// recorded. By default, the uri a search reports is the card's number, not the sip uri the
		// server sent.
		age(ZHAO, 2 * 3600 * 1000L);
		EabManager.getInstance().getContactInfo(ZHAO);
		assertEquals(1, requests("queryEab", 0).size());
		SciEabCb.eabCbSearchEabRsp(buffer(30, list(card(ZHAO, "赵六", "+8613800138009")), 35, 1));
		List<EabContact> found = (List<EabContact>) run.got("SEARCH_SERVER_CONTACT_RESULT", "CONTACT_LIST").get(0);
		assertEquals("+8613800138009", found.get(0).getUri());

		// After this config value and a new EabApi.init, the same two-hour-old card is queried
		// again. The search result now keeps the sip uri the server sent.
		SciEab.setConfigValue(2, 0, "1");
		EabApi.init(context);
		EabManager.getInstance().getContactInfo(ZHAO);
		assertEquals(2, requests("queryEab", 0).size());
		SciEabCb.eabCbSearchEabRsp(buffer(30, list(card(ZHAO, "赵六", "+8613800138009")), 35, 1));
		found = (List<EabContact>) run.got("SEARCH_SERVER_CONTACT_RESULT", "CONTACT_LIST").get(0);
		assertEquals(ZHAO, found.get(0).getUri());
	}
}
