/*
 * Backs the contacts provider with an in-memory SQLite database built in onCreate; add fills its
 * tables and query reads two views over them, so tests seed data only through add, as insert,
 * update and delete change nothing.
 */
package org.libsdl.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.icu.text.Transliterator;
import android.net.Uri;

/**
 * Android's contacts provider as a phone has it: contacts (content://com.android.contacts/contacts)
 * and their phone rows (.../data/phones), for the queries of the tests. As the stock provider does,
 * it gives a Chinese name the sort key "ZHANG 张 SAN 三" and a Latin one the name itself.
 */
public class ContactsProvider extends ContentProvider {
	private static final Transliterator PINYIN = Transliterator.getInstance("Han-Latin; Latin-ASCII");
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path makes an in-memory database, gone with this provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT, photo_id INTEGER)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
		db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, contact_id, display_name, sort_key, photo_id, data1"
				+ " FROM data JOIN contacts ON contacts._id = contact_id");
		// has_phone_number is 1 when any data row names the contact, else 0.
		db.execSQL("CREATE VIEW contact_list AS SELECT *, EXISTS (SELECT 1 FROM data WHERE contact_id = contacts._id)"
				+ " AS has_phone_number FROM contacts");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only a first path segment of contacts reads contact_list; any other, such as data, reads
		// phones, and a URI with no path segments throws IndexOutOfBoundsException.
		String table = "contacts".equals(uri.getPathSegments().get(0)) ? "contact_list" : "phones";
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** Adds a phone number to a contact, adding the contact first if it is new; a null number adds none. */
	public void add(long contactId, String name, String number) {
		StringBuilder sortKey = new StringBuilder();
		// Each Han character becomes its spaced, upper-case pinyin followed by the character,
		// while others pass as they are; trimming and collapsing spaces then turn "Li张" into "Li
		// ZHANG 张".
		for (char c : name.toCharArray()) {
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				sortKey.append(' ').append(PINYIN.transliterate(String.valueOf(c)).toUpperCase()).append(' ').append(c).append(' ');
			} else {
				sortKey.append(c);
			}
		}
		ContentValues contact = new ContentValues();
		contact.put("_id", contactId);
		contact.put("display_name", name);
		contact.put("sort_key", sortKey.toString().trim().replaceAll(" +", " "));
		// CONFLICT_IGNORE keeps the first name and sort key stored under an id, so a later add
		// with the same id only adds its phone row.
		db.insertWithOnConflict("contacts", null, contact, SQLiteDatabase.CONFLICT_IGNORE);
		if (number != null) {
			ContentValues phone = new ContentValues();
			phone.put("contact_id", contactId);
			phone.put("data1", number);
			db.insert("data", null, phone);
		}
	}
}
