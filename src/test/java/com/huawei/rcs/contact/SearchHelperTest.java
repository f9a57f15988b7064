/*
 * Checks SearchHelper's three searches against six numbers spread over five contacts. Each result
 * carries a SearchMatchInfo whose highlighted range the helpers render in brackets. The dial pad
 * maps keypad digits to letters and matches a name by its characters, its pinyin initials, a
 * full-pinyin prefix, or its number. Keyword search tries the same kinds of match with letters,
 * and contact search folds the hits to one per contact with its RCS presence.
 */
package com.huawei.rcs.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.huawei.sci.SciCapqCb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.AppState;
import org.libsdl.app.ContactsProvider;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchHelperTest {
	private SearchHelper helper;

	@Before
	public void setUp() {
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		// Contact 1 has two numbers, so phone searches can return it twice while searchContact
		// returns it once; 王五 has no number and can only be found by contact search.
		contacts.add(1, "张三", "138 0013 8000");
		contacts.add(1, "张三", "13800138001");
		contacts.add(2, "李小明", "13900139000");
		contacts.add(3, "Bob", "+8618912345678");
		contacts.add(4, "5#院房东", "10086");
		contacts.add(5, "王五", null);
		helper = new SearchHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	/** Each hit's matched text with its highlight in brackets, in the order found. */
	private static List<String> hits(List<BO_Phone> phones) {
		List<String> hits = new ArrayList<String>();
		for (BO_Phone phone : phones) {
			hits.add(marked(phone.getSearchMatchInfo()));
		}
		return hits;
	}

	/**
	 * The end index is exclusive. For example, start 1 and end 3 on 李小明 gives 李[小明].
	 */
	private static String marked(SearchMatchInfo match) {
		String text = match.getText();
		return text.substring(0, match.getStart()) + "[" + text.substring(match.getStart(), match.getEnd()) + "]"
				+ text.substring(match.getEnd());
	}

	@Test
	public void dialPadSearchPutsInitialsFirstThenNamesNumbersAndFullPinyin() {
		List<BO_Phone> found = helper.searchInDialPlate("9");
		// Initial-letter hits on 院, 小 and 张 (y, x and z all on key 9) come before the number hit
		// on +8618912345678.
		assertEquals(Arrays.asList("5#[院]房东", "李[小]明", "[张]三", "[张]三", "+8618[9]12345678"), hits(found));

		List<BO_Phone> all = helper.searchInDialPlate(" ");
		assertEquals(5, all.size());
		// A blank search returns the same BO_Phone instances with their match info cleared, so a
		// later search overwrites what an earlier result showed.
		assertSame(found.get(0), all.get(0));
		assertNull(all.get(0).getSearchMatchInfo());
	}

	@Test
	public void keypadDigitsMatchTheirLettersAndOtherCharactersThemselves() {
		// 262 is b-o-b on the keypad, while "#" matches only itself.
		assertEquals(Arrays.asList("[Bob]"), hits(helper.searchInDialPlate("262")));
		assertEquals(Arrays.asList("[5#]院房东"), hits(helper.searchInDialPlate("5#")));
		assertEquals(Arrays.asList("[10]086"), hits(helper.searchInDialPlate("10")));
	}

	@Test
	public void initialsHighlightTheSameCharactersOfTheName() {
		// 96 gives the initials x and m of 小明; 933 gives y, f and d of 院房东, and the highlight
		// covers exactly those characters.
		assertEquals(Arrays.asList("李[小明]"), hits(helper.searchInDialPlate("96")));
		assertEquals(Arrays.asList("5#[院房东]"), hits(helper.searchInDialPlate("933")));
	}

	@Test
	public void fullPinyinMatchesFromTheStartAndHighlightsOneCharacterPerSyllable() {
		// Full pinyin must start at the name's first character: 94264 spells zhang and highlights
		// 张, 942647 adds the s of san and extends the highlight to 三, and 726 (san) fails because
		// 三 is not first.
		assertEquals(Arrays.asList("[张]三", "[张]三"), hits(helper.searchInDialPlate("94264")));
		assertEquals(Arrays.asList("[张三]", "[张三]"), hits(helper.searchInDialPlate("942647")));
		assertEquals(Arrays.asList("[李小]明"), hits(helper.searchInDialPlate("5494")));
		assertEquals(Collections.emptyList(), hits(helper.searchInDialPlate("726")));
	}

	@Test
	public void keywordSearchTriesNameNumberInitialsThenFullPinyin() {
		assertEquals(Arrays.asList("[Bo]b"), hits(helper.searchPhone("bo")));
		assertEquals(Arrays.asList("138 0013 [8000]"), hits(helper.searchPhone("8000")));
		assertEquals(Arrays.asList("李[小明]"), hits(helper.searchPhone("xm")));
		assertEquals(Arrays.asList("[张三]", "[张三]"), hits(helper.searchPhone("zhangs")));
		// As with the dial pad, "xiao" fails because 小 is not the first character.
		assertEquals(Collections.emptyList(), hits(helper.searchPhone("xiao")));
		assertEquals(5, helper.searchPhone("").size());
	}

	@Test
	public void contactSearchGivesOneResultPerContactWithItsRcsData() {
		SciCapqCb.BUDDY_PRES_NTY_INFO notice = new SciCapqCb.BUDDY_PRES_NTY_INFO();
		notice.pcBuddyURI = "sip:+8613800138000@ims.net";
		notice.iFriendRelation = Presence.EN_CAPQ_PRES_ACTIVE;
		notice.pcSelfNote = "在开会";
		assertEquals(0, SciCapqCb.capqCbBuddyPresNty(notice));

		// "138" matches both of contact 1's numbers but yields one summary, highlighted in the
		// first number.
		List<_ContactSummary> found = helper.searchContact("138");
		assertEquals(1, found.size());
		_ContactSummary zhang = found.get(0);
		assertEquals(1, zhang.getId());
		assertEquals("[138] 0013 8000", marked(zhang.getSearchMatchInfo()));
		// RCS status, note and domains come from the notice for sip:+8613800138000, which matches
		// the number written with spaces.
		assertTrue(zhang.isRcsUser());
		assertEquals(Presence.EN_CAPQ_PRES_ACTIVE, zhang.getStatus());
		assertEquals("在开会", zhang.getNote());
		assertEquals(Arrays.asList("sip:+8613800138000@ims.net"), zhang.getDomains());

		found = helper.searchContact("139");
		assertEquals("李小明", found.get(0).getDisplayName());
		assertFalse(found.get(0).isRcsUser());

		// 王五 has no number, yet contact search finds it by the initial w.
		found = helper.searchContact("w");
		assertEquals(1, found.size());
		assertEquals("[王]五", marked(found.get(0).getSearchMatchInfo()));
		assertFalse(found.get(0).isRcsUser());
	}
}
