/*
 * Checks three rules that the EAB's jobs depend on. First, every stack callback refuses a zero
 * handle, and across a whole run the callbacks free every buffer they are given. Second, a group's
 * in-flight batch, the per-contact query state and the card's age decide which members a read of
 * the group asks for again. Third, membership in a synced group decides whether a card lives in
 * the contact table or the stranger table. The tests reuse EabJobsTest's fixtures and the EabRun
 * helpers, and each ends with AppState.reset.
 */
package com.huawei.rcs.eab;

import static com.huawei.rcs.eab.EabJobsTest.LI;
import static com.huawei.rcs.eab.EabJobsTest.MK;
import static com.huawei.rcs.eab.EabJobsTest.RD;
import static com.huawei.rcs.eab.EabJobsTest.WANG;
import static com.huawei.rcs.eab.EabJobsTest.ZHANG;
import static com.huawei.rcs.eab.EabJobsTest.age;
import static com.huawei.rcs.eab.EabJobsTest.members;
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

import com.huawei.sci.SciEabCb;
import com.huawei.stubs.ShadowSciEab.Request;
import com.huawei.stubs.ShadowSciXBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.AppState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;

/** The rules the EAB's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class EabRulesTest {
	private static final String OWN = "tel:+8613800138000";

	private final EabRun run = new EabRun(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	@Test
	public void callbacksRefuseHandleZeroAndFreeEveryBufferTheyAreHanded() throws Exception {
		// Every public SciEabCb method whose name starts with eabCb is invoked with one argument,
		// 0, and must return 1. A callback added with any other parameter list makes invoke throw
		// and fails this test.
		for (Method entry : SciEabCb.class.getMethods()) {
			if (entry.getName().startsWith("eabCb")) {
				assertEquals(entry.getName(), 1, entry.invoke(null, 0));
			}
		}

		EabRun.login("+8613800138000");
		// The run then exercises answers, searches, a Prv error listing nested buffers, an empty
		// sync and a second own-card query. Once these callbacks finish, no buffer built by
		// buffer, list or card may still be alive.
		Request[] batches = sync(new String[][] {{RD, "研发"}, {MK, "市场"}},
				new String[][] {{ZHANG, "研发"}, {LI, "研发"}, {WANG, "市场"}}).toArray(new Request[0]);
		SciEabCb.eabCbQueryEabRsp(queryAnswer(requests("queryEab", 1).get(0), card(OWN, "我", "+8613800138000")));
		SciEabCb.eabCbQueryEabRsp(queryAnswer(batches[0], card(ZHANG, "张三", "+8613800138001"), card(LI, "李四", "+8613800138002")));
		SciEabCb.eabCbQueryEabRsp(queryAnswer(batches[1], card(WANG, "王五", "+8613800138003")));
		SciEabCb.eabCbSearchEabRsp(buffer(1, 1, 30, list(card(ZHANG, "张三", "+8613800138001")), 35, 1));
		SciEabCb.eabCbQueryPrvEabErrRsp(buffer(43, list(buffer(38, LI), buffer(38, WANG)), 35, 2, 41, 5));
		SciEabCb.eabCbSyncGroupNty(buffer(36, 0, 37, 0));
		SciEabCb.eabCbQueryEabRsp(queryAnswer(requests("queryEab", 2).get(1), card(OWN, "我", "+8613800138000")));
		assertEquals(0, ShadowSciXBuffer.liveCount());
	}

	@Test
	public void queryStatesAndRefreshWindowsDecideWhichMembersAreAskedAgain() throws Exception {
		// Right after the sync, reading the group sends no second batch while the first is still
		// unanswered.
		sync(new String[][] {{RD, "研发"}}, new String[][] {{ZHANG, "研发"}, {LI, "研发"}}).get(0);
		members("研发");
		assertEquals("in flight", 1, requests("queryGroupEab", 0).size());

		// A Prv error with status 5 for both members broadcasts result code 4 with no uri. The
		// next read asks for both again, with 2 at args[4] where the first batch had 1.
		SciEabCb.eabCbQueryPrvEabErrRsp(buffer(43, list(buffer(38, ZHANG), buffer(38, LI)), 35, 2, 41, 5));
		assertEquals(Arrays.asList(4, null), run.got("CONTACT_INFO_CHANGED", "RESULT_CODE", "CONTACT_URI"));
		members("研发");
		Request again = requests("queryGroupEab", 2).get(1);
		assertEquals(Arrays.asList(ZHANG, LI), uris(again));
		assertEquals(2, again.args[4]);

		// LI's answer has a different code and no name, so his summary stays the placeholder, and
		// no new batch follows the answer.
		SciEabCb.eabCbQueryEabRsp(queryAnswer(again, card(ZHANG, "张三", "+8613800138001"), buffer(38, LI, 39, "50002")));
		assertEquals(LI + " " + LI + " null S", members("研发").get(1));
		assertEquals("answered", 2, requests("queryGroupEab", 0).size());

		// A Prv error with status 4 for LI alone broadcasts result code 3 with his uri.
		SciEabCb.eabCbQueryPrvEabErrRsp(buffer(43, list(buffer(38, LI)), 35, 1, 41, 4));
		assertEquals(Arrays.asList(3, LI), run.got("CONTACT_INFO_CHANGED", "RESULT_CODE", "CONTACT_URI"));
		// Clearing LI's query state leaves only his time stamp to decide. A fresh card is not
		// asked for, while one aged 25 hours brings a third batch listing only LI.
		EabManager.setQueryState(LI, 0);
		members("研发");
		assertEquals("fresh", 2, requests("queryGroupEab", 0).size());
		age(LI, 25 * 3600 * 1000L);
		members("研发");
		assertEquals(Arrays.asList(LI), uris(requests("queryGroupEab", 3).get(2)));
	}

	@Test
	public void aGroupsMembersAreContactsAndEveryoneElseAStranger() throws Exception {
		EabRun.login("+8613800138000");
		sync(new String[][] {{RD, "研发"}}, new String[][] {{ZHANG, "研发"}});
		// The own card, answered after login, belongs to no synced group. It is stored as a
		// stranger and still announced with CONTACT_INFO_CHANGED.
		SciEabCb.eabCbQueryEabRsp(queryAnswer(requests("queryEab", 1).get(0), card(OWN, "我", "+8613800138000")));
		assertEquals(OWN, run.got("CONTACT_INFO_CHANGED", "CONTACT_URI").get(0));
		EabManager.getInstance().getContactInfo(ZHANG);
		SciEabCb.eabCbQueryEabRsp(queryAnswer(requests("queryEab", 2).get(1), card(ZHANG, "张三", "+8613800138001")));

		EabContact member = EabManager.getInstance().getContactInfo(ZHANG);
		assertEquals(Arrays.asList("张三", false, "研发"), Arrays.asList(member.getName(), member.getIsStranger(), member.getGroupList().get(0).getGroupName()));
		assertNull(EabStrangerTable.getInstance().getContactInfo(ZHANG));
		EabContact own = EabManager.getInstance().getContactInfo(OWN);
		assertEquals(Arrays.asList("我", true, 0), Arrays.asList(own.getName(), own.getIsStranger(), own.getGroupList().size()));
		assertNull(EabContactTable.getInstance().getContactInfo(OWN));
		assertEquals("我", EabManager.getInstance().getContactSummaryInfo(OWN).getName());

		int sent = run.sent("EVENT_EAB_CONTACT_INFO_CHANGED").size();
		age(OWN, 25 * 3600 * 1000L);
		EabManager.getInstance().getContactInfo(OWN);
		// An aged own card answered with this other code and an alias gets a renewed time stamp
		// but keeps its name. An answer with no code at all also leaves the name alone, and
		// neither sends a contact-info broadcast.
		SciEabCb.eabCbQueryEabRsp(queryAnswer(requests("queryEab", 3).get(2), buffer(38, OWN, 39, "50001", 3, "别名")));
		assertTrue(System.currentTimeMillis() - Long.parseLong(EabStrangerTable.getInstance().getTimeStamp(OWN)) < 60000);
		age(OWN, 25 * 3600 * 1000L);
		EabManager.getInstance().getContactInfo(OWN);
		SciEabCb.eabCbQueryEabRsp(queryAnswer(requests("queryEab", 4).get(3), buffer(38, OWN, 3, "别名")));
		assertEquals("我", EabManager.getInstance().getContactSummaryInfo(OWN).getName());
		assertEquals(sent, run.sent("EVENT_EAB_CONTACT_INFO_CHANGED").size());

		// An empty sync clears the groups and the contact table, while the stranger table keeps
		// the own card.
		SciEabCb.eabCbSyncGroupNty(buffer(36, 0, 37, 0));
		assertTrue(EabGroupTable.getInstance().getGroupList().isEmpty());
		assertTrue(EabContactTable.getInstance().getContactSummaryList().isEmpty());
		assertEquals("我", EabStrangerTable.getInstance().getContactInfo(OWN).getName());
	}
}
