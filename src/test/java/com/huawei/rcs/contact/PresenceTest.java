/*
 * Checks that Presence returns the values set on it and finds a photo through the icon path a
 * network presence notice stored. It also checks that a stored presence record and a later notice
 * for the same buddy merge into one PresAllInfo. Each test feeds SciCapqCb callbacks first and
 * reads afterwards, and AppState.reset runs after each test.
 */
package com.huawei.rcs.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.sci.SciCapqCb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.AppState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;

/** Real image decoding (native graphics), as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	/**
	 * Only the URI and icon path are set; every other notice field keeps its default.
	 */
	private static SciCapqCb.BUDDY_PRES_NTY_INFO notice(String uri, String iconPath) {
		SciCapqCb.BUDDY_PRES_NTY_INFO notice = new SciCapqCb.BUDDY_PRES_NTY_INFO();
		notice.pcBuddyURI = uri;
		notice.pcIconPath = iconPath;
		return notice;
	}

	@Test
	public void presenceShowsItsValuesAndThePhotoTheNetworkSent() throws Exception {
		try (OutputStream out = context.openFileOutput("13800138000.png", Context.MODE_PRIVATE)) {
			Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The icon path here is "/13800138000.png", not the full files path, and the photo is
		// still expected to be found from it.
		assertEquals(0, SciCapqCb.capqCbBuddyPresNty(notice("tel:+8613800138000", "/13800138000.png")));

		Presence presence = new Presence();
		presence.setPresToHashMap(Presence.TYPE_NOTE, "在开会");
		// The photo value "138 0013-8000", with a space and a hyphen, is expected to reach the
		// notice sent for tel:+8613800138000.
		presence.setPresPhotoToHashMap(Presence.TYPE_PHOTO, "138 0013-8000");
		presence.setFriendRelation(Presence.EN_CAPQ_PRES_ACTIVE);

		assertEquals("在开会", presence.getItemString(Presence.TYPE_NOTE));
		assertNull(presence.getItemString(Presence.TYPE_HOMEPAGE));
		assertEquals(Presence.EN_CAPQ_PRES_ACTIVE, presence.getFriendRelation());
		// The 360×360 source comes back at 90×90, a quarter on each side.
		Bitmap photo = presence.getItemBitmap(Presence.TYPE_PHOTO, context);
		assertEquals(90, photo.getWidth());
		assertEquals(90, photo.getHeight());
	}

	@Test
	public void noPhotoWithoutAValueAnEntryOrTheFile() {
		Presence presence = new Presence();
		assertNull(presence.getItemBitmap(Presence.TYPE_PHOTO, context));
		presence.setPresPhotoToHashMap(Presence.TYPE_PHOTO, "13900139000");
		assertNull(presence.getItemBitmap(Presence.TYPE_PHOTO, context));
		SciCapqCb.capqCbBuddyPresNty(notice("sip:13900139000@ims.net", "/data/icons/13900139000.png"));
		assertNull(presence.getItemBitmap(Presence.TYPE_PHOTO, context));
	}

	@Test
	public void presAllInfoTakesTheStoreRecordThenTheNotice() {
		// A store record arrives before any notice and creates the entry on its own.
		SciCapqCb.BUDDY_PRES_DB_INFO record = new SciCapqCb.BUDDY_PRES_DB_INFO();
		record.pcBuddyURI = "sip:+8613800138000@ims.net";
		record.pcEtag = "etag-1";
		record.pcHDEtag = "etag-hd-1";
		record.iAutoDiscoveryFlag = 1;
		record.pcNickName = "Zhang";
		record.iFriendRelation = Presence.EN_CAPQ_PRES_PENDING;
		assertEquals(0, SciCapqCb.capqCbBuddyPresDb(record));

		// The entry is keyed by the bare number, while sip_number keeps the full URI.
		PresAllInfo pres = CapabilityApi.getInstance(context).getPres().get("13800138000");
		assertEquals("13800138000", pres.only_number);
		assertEquals("sip:+8613800138000@ims.net", pres.sip_number);
		assertEquals("Zhang", pres.strNickName);
		assertEquals(1, pres.iAutoDiscoveryFlag);

		SciCapqCb.BUDDY_PRES_NTY_INFO notice = notice("sip:+8613800138000@ims.net", "/icons/z.png");
		notice.iFriendRelation = Presence.EN_CAPQ_PRES_ACTIVE;
		notice.iDeviceType = 2;
		notice.pcGrpName = "friends";
		notice.pcNickName = "三哥";
		notice.pcLocalNickName = "老张";
		notice.pcHomePage = "http://zhang.example";
		notice.pcSocialNetwork = "weibo";
		notice.pcSelfNote = "在开会";
		SciCapqCb.capqCbBuddyPresNty(notice);
		// The notice updates the same object in place rather than replacing it, so references held
		// earlier stay current.
		assertSame(pres, CapabilityApi.getInstance(context).getPres().get("13800138000"));
		assertEquals("/icons/z.png", pres.strIconPath);
		// The etags came only from the record and survive the later notice.
		assertEquals("etag-1", pres.strIconEtag);
		assertEquals("etag-hd-1", pres.strHDIconEtag);
		assertEquals(0, pres.iUserType);

		BO_Pres bo = PresAllInfo.transferToPres(pres);
		assertEquals(Presence.EN_CAPQ_PRES_ACTIVE, bo.getFriendRelation());
		assertEquals(2, bo.getDeviceType());
		assertEquals("friends", bo.getGrpName());
		assertEquals("三哥", bo.getNickName());
		// The notice's pcLocalNickName is what BO_Pres returns as its note name.
		assertEquals("老张", bo.getNoteName());
		assertEquals("http://zhang.example", bo.getHomepage());
		assertEquals("weibo", bo.getSocialNetwork());
		assertEquals("在开会", bo.getSelfNote());
		assertNull(PresAllInfo.transferToPres(null));
	}
}
