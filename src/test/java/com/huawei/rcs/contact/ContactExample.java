/*
 * Seeds a test content provider with contacts, feeds one presence notice through the capability
 * callback, then runs SearchHelper's dial-pad, phone and contact searches and reads the stored
 * presence back through Presence and CapabilityApi. The notice goes in before any search, because
 * searchContact reports RCS status and note from it and the final lookup reads what the callback
 * stored. Everything prints to standard output and nothing is asserted.
 */
package com.huawei.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciCapqCb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.ContactsProvider;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;

/**
 * Fills the phone's contacts, lets the network send a buddy's presence with a photo (SciCapqCb), then
 * runs the searches and reads the presence, printing each result. It sits in the contact package
 * because a Presence is filled by that package's own code. Input: -Dexample.contacts
 * ("name:number,..."; a name alone is a contact without a number), -Dexample.dial,
 * -Dexample.keyword, -Dexample.buddy (the URI whose presence the network sends), -Dexample.note.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ContactExample {
	/**
	 * Gives the matched text followed by its highlight range, end exclusive. For example, "96" on
	 * 李小明 gives "李小明 1-3".
	 */
	private static String match(SearchMatchInfo match) {
		return match.getText() + " " + match.getStart() + "-" + match.getEnd();
	}

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Registered under the contacts authority, so that SearchHelper's queries reach this
		// provider and its entries.
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		String[] entries = System.getProperty("example.contacts", "张三:13800138000,李小明:13900139000,Bob:+8618912345678,王五").split(",");
		for (int i = 0; i < entries.length; i++) {
			// The limit of 2 keeps any further colon inside the number; a name with no colon
			// yields one element, so the contact is added with a null number.
			String[] entry = entries[i].split(":", 2);
			// Ids run from 1 in entry order, and each entry becomes its own contact.
			contacts.add(i + 1, entry[0], entry.length > 1 ? entry[1] : null);
		}

		String buddy = System.getProperty("example.buddy", "sip:+8613800138000@ims.net");
		try (OutputStream out = context.openFileOutput("buddy.png", Context.MODE_PRIVATE)) {
			// A 360×360 PNG in the app's files directory serves as the buddy's icon; the notice
			// below names it by its full path.
			Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		SciCapqCb.BUDDY_PRES_NTY_INFO notice = new SciCapqCb.BUDDY_PRES_NTY_INFO();
		notice.pcBuddyURI = buddy;
		notice.pcIconPath = context.getFilesDir() + "/buddy.png";
		notice.iFriendRelation = Presence.EN_CAPQ_PRES_ACTIVE;
		notice.pcSelfNote = System.getProperty("example.note", "在开会");
		// Prints the callback's return code, which the tests expect to be 0 for an accepted
		// notice.
		System.out.println("SciCapqCb.capqCbBuddyPresNty " + buddy + " -> " + SciCapqCb.capqCbBuddyPresNty(notice));

		SearchHelper helper = new SearchHelper(context);
		String dial = System.getProperty("example.dial", "96");
		for (BO_Phone phone : helper.searchInDialPlate(dial)) {
			System.out.println("searchInDialPlate " + dial + ": " + phone.getDisplayname() + " " + phone.getNumber() + ", match " + match(phone.getSearchMatchInfo()));
		}
		String keyword = System.getProperty("example.keyword", "z");
		for (BO_Phone phone : helper.searchPhone(keyword)) {
			System.out.println("searchPhone " + keyword + ": " + phone.getDisplayname() + " " + phone.getNumber() + ", match " + match(phone.getSearchMatchInfo()));
		}
		for (_ContactSummary contact : helper.searchContact(keyword)) {
			System.out.println("searchContact " + keyword + ": " + contact.getDisplayName() + ", match " + match(contact.getSearchMatchInfo())
					+ ", rcs " + contact.isRcsUser() + ", status " + contact.getStatus() + ", note " + contact.getNote() + ", domains " + contact.getDomains());
		}

		Presence presence = new Presence();
		// The photo value is the buddy URI itself; getItemBitmap resolves it to the icon path
		// stored by the notice. PresenceTest expects a 360-pixel source to come back at 90×90.
		presence.setPresPhotoToHashMap(Presence.TYPE_PHOTO, buddy);
		Bitmap photo = presence.getItemBitmap(Presence.TYPE_PHOTO, context);
		BO_Pres pres = PresAllInfo.transferToPres(CapabilityApi.getInstance(context).getPres().get(SysApi.PhoneUtils.getOnlyUri(buddy)));
		System.out.println("presence " + buddy + ": relation " + pres.getFriendRelation() + ", note " + pres.getSelfNote()
				+ ", photo " + (photo == null ? null : photo.getWidth() + "x" + photo.getHeight()));
	}
}
