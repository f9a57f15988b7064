/*
 * Exercises the message-store content provider through the application's ContentResolver. It
 * covers the RCS tables (members, groups, group messages, favourites) and SMS rows under one
 * authority: the URIs insert returns, MIME types, change notifications, and the errors for unknown
 * URIs. It also checks the database schema and its upgrade from version 67, switching to a
 * per-user database with changeDB, and moving the provider to another authority. The values() and
 * column() helpers build request values and read one column back.
 */
package com.huawei.rcs.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.huawei.rcs.message.provider.JoynMessageProvider;
import com.huawei.rcs.message.provider.MessageProvider;
import com.huawei.rcs.message.provider.RcsProviderHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.AppState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/** The provider of the message store (MessageProvider with SmsProvider) and its database. */
@RunWith(RobolectricTestRunner.class)
public class MessageProviderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	/**
	 * Takes alternating keys and values and stores every value as a String (7 becomes "7"). An odd
	 * number of arguments throws at pairs[i + 1].
	 */
	static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return values;
	}

	/**
	 * Collects one named column from every row in cursor order, then closes the cursor;
	 * getColumnIndexOrThrow fails if the column is absent.
	 */
	static List<String> column(Cursor c, String name) {
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndexOrThrow(name)));
		}
		c.close();
		return values;
	}

	/**
	 * Passes a null projection, so every column is queried.
	 */
	private List<String> column(Uri uri, String name) {
		return column(resolver.query(uri, null, null, null, null), name);
	}

	private static Uri path(Uri base, String path) {
		return Uri.withAppendedPath(base, path);
	}

	@Test
	public void rcsRowsAreWrittenReadAndNotifiedPerUri() {
		// The first member row gets id 1, so insert returns the table URI plus "/1".
		Uri member = resolver.insert(ChatMemberTable.CONTENT_URI, values("thread_id", 7, "rcs_id", "alice"));
		assertEquals(path(ChatMemberTable.CONTENT_URI, "1"), member);
		List<Uri> notified = new ArrayList<Uri>();
		for (ShadowContentResolver.NotifiedUri n : shadowOf(resolver).getNotifiedUris()) {
			notified.add(n.uri);
		}
		// One insert notifies the row URI and both the MessageProvider and JoynMessageProvider
		// URIs.
		assertTrue(notified.contains(member) && notified.contains(MessageProvider.CONTENT_URI)
				&& notified.contains(JoynMessageProvider.CONTENT_URI));
		assertEquals(1, resolver.update(member, values("nickname", "Al"), null, null));
		// Rows written through the id URI can be read and deleted by thread through the thread/7
		// path. A selection that matches nothing there deletes 0 rows, and no selection deletes
		// the one row.
		assertEquals(List.of("Al"), column(path(ChatMemberTable.CONTENT_URI, "thread/7"), "nickname"));
		assertEquals(0, resolver.delete(path(ChatMemberTable.CONTENT_URI, "thread/7"), "rcs_id=?", new String[] {"bob"}));
		assertEquals(1, resolver.delete(path(ChatMemberTable.CONTENT_URI, "thread/7"), null, null));

		// the URIs that insert hands back for group messages and favourites are served
		Uri message = resolver.insert(GroupMessageTable.CONTENT_URI, values("thread_id", 7, "body", "hi"));
		Uri favorite = resolver.insert(FavoriteMessageTable.CONTENT_URI, values("body", "kept"));
		assertEquals(List.of("hi"), column(message, "body"));
		assertEquals(List.of("kept"), column(favorite, "body"));
		// A row URI reports the item MIME type and a table URI the dir type.
		assertEquals("vnd.android.cursor.item/com.huawei.rcs.messaging", resolver.getType(message));
		assertEquals("vnd.android.cursor.dir/com.huawei.rcs.messaging",
				resolver.getType(FavoriteMessageTable.CONTENT_URI));
		assertEquals(1, resolver.update(message, values("status", 1), null, null));
		assertEquals(1, resolver.delete(favorite, null, null));
	}

	@Test
	public void smsRowsLiveUnderTheSameAuthority() {
		// SMS rows get the same authority, with an sms/<id> path and their own item type.
		Uri sms = resolver.insert(SmsTable.CONTENT_URI, values("address", "alice", "body", "hello", "type", 1));
		assertEquals("content://com.huawei.rcs.messaging/sms/1", sms.toString());
		assertEquals("vnd.android.cursor.item/sms", resolver.getType(sms));
		assertEquals(List.of("hello"), column(sms, "body"));
		assertEquals(1, resolver.update(sms, values("read", 1), null, null));
		assertEquals(List.of("1"), column(SmsTable.CONTENT_URI, "read"));
		assertEquals(1, resolver.delete(SmsTable.CONTENT_URI, "address=?", new String[] {"alice"}));
	}

	@Test
	public void requestsFallThroughSmsProviderToTheRcsTablesAndUnknownUrisFail() {
		// update and delete of RCS rows pass SmsProvider's refusal on to the RCS tables
		Uri group = resolver.insert(GroupChatTable.CONTENT_URI, values("name", "g"));
		assertEquals(1, resolver.update(group, values("subject", "s"), null, null));
		assertEquals(List.of("s"), column(GroupChatTable.CONTENT_URI, "subject"));
		assertEquals(1, resolver.delete(group, null, null));

		Uri unknown = Uri.parse("content://com.huawei.rcs.messaging/nothing");
		// The failure depends on the operation: query and getType throw IllegalArgumentException,
		// update throws UnsupportedOperationException, and insert and delete throw SQLException.
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
		assertThrows(UnsupportedOperationException.class, () -> resolver.update(unknown, values("a", 1), null, null));
		assertThrows(SQLException.class, () -> resolver.insert(unknown, values("a", 1)));
		assertThrows(SQLException.class, () -> resolver.delete(unknown, null, null));
	}

	@Test
	public void theDatabaseIsCreatedAtVersion68WithEveryTable() {
		// The query opens the database through the provider first, so the version and the sorted
		// table list are read from a database that has been created.
		resolver.query(SmsTable.CONTENT_URI, null, null, null, null).close();
		SQLiteDatabase db = RcsProviderHelper.getInstance(app, MessageProvider.DATABASE_NAME).getReadableDatabase();
		assertEquals(RcsProviderHelper.DATABASE_VERSION, db.getVersion());
		assertEquals(68, db.getVersion());
		assertEquals(List.of("Favorite_message", "android_metadata", "file_share", "msg_ext", "rcs_group_members", "rcs_group_message",
				"rcs_groups", "single_chat_conversation", "sms", "threads"),
				column(db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null), "name"));
	}

	@Test
	public void aVersion67DatabaseIsUpgradedTo68() {
		// clearInstance makes getInstance build a new helper, here for old.db. The file is then
		// reduced to a version-67 layout by dropping a column and two tables.
		RcsProviderHelper.clearInstance();
		SQLiteDatabase db = RcsProviderHelper.getInstance(app, "old.db").getWritableDatabase();
		db.execSQL("ALTER TABLE rcs_groups DROP COLUMN server_subject");
		db.execSQL("DROP TABLE Favorite_message");
		db.execSQL("DROP TABLE sms");
		db.setVersion(67);
		db.close();
		RcsProviderHelper.clearInstance();

		// Reopening runs the upgrade to 68. The inserts would throw if server_subject,
		// Favorite_message or sms had not been restored.
		db = RcsProviderHelper.getInstance(app, "old.db").getWritableDatabase();
		assertEquals(68, db.getVersion());
		db.execSQL("INSERT INTO rcs_groups (server_subject) VALUES ('s')");
		db.execSQL("INSERT INTO Favorite_message (body) VALUES ('kept')");
		db.execSQL("INSERT INTO sms (body) VALUES ('hello')");
	}

	@Test
	public void eachUserGetsADatabaseAndTheFirstTakesOverTheSharedOne() {
		// The row is written before any user is set. The first changeDB takes that shared database
		// over: the shared file is gone and the row is now alice's.
		resolver.insert(GroupChatTable.CONTENT_URI, values("name", "before login"));
		MessageProvider.changeDB(app, "alice");
		assertEquals("alice", HwRCSPreference.getCurUsername());
		assertFalse(app.getDatabasePath(MessageProvider.DATABASE_NAME).exists());
		assertEquals(List.of("before login"), column(GroupChatTable.CONTENT_URI, "name"));

		// A second user starts empty. bob's rows stay in his own file, named from the user name
		// plus "im.db", and are not visible once alice is back.
		MessageProvider.changeDB(app, "bob");
		assertEquals(List.of(), column(GroupChatTable.CONTENT_URI, "name"));
		resolver.insert(SmsTable.CONTENT_URI, values("body", "bob's"));

		MessageProvider.changeDB(app, "alice");
		assertEquals(List.of("before login"), column(GroupChatTable.CONTENT_URI, "name"));
		assertEquals(List.of(), column(SmsTable.CONTENT_URI, "body"));
		assertTrue(app.getDatabasePath("bobim.db").exists());
	}

	@Test
	public void theAuthorityCanBeChanged() {
		// After setAuth, the provider is registered under the new authority and the table URIs
		// follow it, so the insert URIs and GroupConversation.MESSAGE_CONTENT_URI use it too.
		MessageProvider.setAuth("com.example.store");
		try {
			Robolectric.setupContentProvider(MessageProvider.class, "com.example.store");
			Uri message = resolver.insert(GroupMessageTable.CONTENT_URI, values("body", "hi"));
			Uri sms = resolver.insert(SmsTable.CONTENT_URI, values("body", "hello"));
			assertEquals("content://com.example.store/chatgroupmessage/1", message.toString());
			assertEquals("content://com.example.store/sms/1", sms.toString());
			assertEquals(GroupMessageTable.CONTENT_URI, GroupConversation.MESSAGE_CONTENT_URI);
			assertEquals(List.of("hi"), column(message, "body"));
			Uri old = Uri.parse("content://com.huawei.rcs.messaging/chatgroupmessage");
			// URIs under the default authority are then rejected with IllegalArgumentException.
			assertThrows(IllegalArgumentException.class, () -> resolver.query(old, null, null, null, null));
		} finally {
			// Restored in finally so a failed assertion cannot leave the other tests on the
			// changed authority.
			MessageProvider.setAuth("com.huawei.rcs.messaging");
		}
		assertEquals("com.huawei.rcs.messaging", resolver.insert(SmsTable.CONTENT_URI, values("body", "back")).getAuthority());
	}
}
