/*
 * Tests the file jobs of Messaging and FileTransferManager under Robolectric. Covered are sends of
 * every kind and offers the network delivers through SciShareCb, along with accepts, rejects,
 * cancels, resends, and the type, folder and free-space rules. setUp puts the device online,
 * mounts storage and records status, incoming, progress and failed-option local broadcasts. seen
 * turns these into short "action status" strings after idling the main looper. Engine requests are
 * read from ShadowSciShare.requests, or the latest of a name through last, and records from
 * MessageTable. Completion work posts back from other threads, so awaitSeen polls rather than
 * idling once.
 */
package com.huawei.rcs.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciImCb;
import com.huawei.sci.SciPartp;
import com.huawei.sci.SciShare;
import com.huawei.sci.SciShareCb;
import com.huawei.stubs.ShadowSciCfg;
import com.huawei.stubs.ShadowSciIm;
import com.huawei.stubs.ShadowSciShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.AppState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The file transfer jobs of Messaging and FileTransferManager, the network's part played through SciShareCb. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
	/**
	 * Offers from this peer are reported in failure broadcasts and downloadFile by its bare
	 * number, while sends to it are reported by this full URI.
	 */
	private static final String ALICE = "sip:+8613800000001@ims.example.net";
	static final String STATUS = "com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED";
	static final String INCOMING = "com.huawei.rcs.message.EVENT_MESSAGE_INCOMING";
	static final String PROGRESS = "com.huawei.rcs.message.EVENT_MESSAGE_PROGRESS_CHANGED";
	/**
	 * This broadcast carries no message extra, so seen prints its peer URI extra instead of a
	 * status.
	 */
	static final String FAILED = "com.huawei.rcs.MESSAGE_FAILED_OPTION";

	private final Application app = RuntimeEnvironment.getApplication();
	private final Messaging messaging = Messaging.getInstance();
	private final MessageTable table = MessageTable.getInstance();
	/**
	 * Filled in arrival order by the receiver setUp registers; index lookups such as incoming(0)
	 * rely on clear having emptied it first.
	 */
	private final List<Intent> broadcasts = new ArrayList<Intent>();

	/** The device's network is up (or down), as ConnectivityManager reports it. */
	static void network(boolean up) {
		// Down means no active NetworkInfo at all, not a disconnected one.
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The network is up and the user logs in, as before anything is sent. */
	static void goOnline() {
		// Shared with FileTransferExample; the login carries only a username and a default
		// LoginCfg.
		network(true);
		UserInfo user = new UserInfo();
		user.username = "+8613800000000";
		LoginApi.login(user, new LoginCfg());
	}

	/** The device: online, its shared storage mounted with 1000 blocks (of 4096 bytes) free. */
	@Before
	public void setUp() {
		goOnline();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// At 4096 bytes a block, 4096 * 1000 = 4,096,000 bytes is the largest offer that still
		// fits.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {STATUS, INCOMING, PROGRESS, FAILED}) {
			filter.addAction(action);
		}
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
		// clear idles first, so broadcasts the login posted are dropped and not counted by the
		// first test step.
		clear();
	}

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	private String file(String name, String text) throws Exception {
		File file = new File(app.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
		return file.getPath();
	}

	/** "action status" for each broadcast so far (status of its message, or its peer). */
	private List<String> seen() {
		// Idling first delivers broadcasts still queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> list = new ArrayList<String>();
		for (Intent i : broadcasts) {
			Message m = (Message) i.getSerializableExtra("message");
			// The action's last dot-separated segment without EVENT_MESSAGE_ (for example
			// STATUS_CHANGED or MESSAGE_FAILED_OPTION), then the message's status or, with no
			// message, the peer extra; an empty peer leaves only the trailing space, and a missing
			// one would print null.
			list.add(i.getAction().substring(i.getAction().lastIndexOf('.') + 1).replace("EVENT_MESSAGE_", "") + " "
					+ (m == null ? i.getStringExtra("com.huawei.rcs.MESSAGE_FAILED_PEERURI") : m.status));
		}
		return list;
	}

	private void clear() {
		shadowOf(Looper.getMainLooper()).idle();
		broadcasts.clear();
	}

	/** Waits for the completion workers, which post to the main thread. */
	private List<String> awaitSeen(int count) throws Exception {
		// Up to 1000 rounds of 10 ms, about ten seconds; it returns what arrived even if that is
		// fewer than count, so the asserts that follow show the shortfall.
		for (int i = 0; i < 1000 && seen().size() < count; i++) {
			Thread.sleep(10);
		}
		return seen();
	}

	private String image(String name) throws Exception {
		File file = new File(app.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 64 by 48 PNG, which lets the image tests check the width read back from the
			// message.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private FileTransferEntry record(IFileTransferSession session) throws Exception {
		// The session id is the record id, so the record is read straight from it.
		return table.getFileTransferEntryByRecordId(session.getSessionId());
	}

	/** The network's answers to a send: accepted, progress, the last chunk, completed. */
	private void deliver(long recordId, long transferId, int size) {
		SciShareCb.shareCbAccepted(recordId, transferId);
		// Progress at half and at size - 1, e.g. 2 and 4 for 5 bytes; in sendOneToOneGenericFile
		// the first gives a progress broadcast at 32 and the second one at 128.
		SciShareCb.shareCbProgress(recordId, transferId, size / 2, size);
		SciShareCb.shareCbProgress(recordId, transferId, size - 1, size);
		SciShareCb.shareCbCompleted(recordId, transferId);
	}

	private long massThread() {
		// The entry's thread id is reset to its own row id, so the returned id serves as the mass
		// thread for the transferMass calls.
		long id = table.addChatMassEntry(0, 1000, "conv-mass", "cont", null);
		table.resetMassThreadId(id, id);
		return id;
	}

	private String group(String name) {
		// Builds the group only in the table: thread id equal to its row id, global id gid-name, a
		// chat URI and one member, but no group session.
		long id = table.addOutgoingChatGroupEntry(0, name, "subject", 1000, "conv-" + name, "cont", null);
		table.resetGroupThreadId(id, id);
		table.saveGroupGlobalGroupId(id, "gid-" + name, "sip:" + name + "@conf.example.net");
		table.addGroupChatMember(id, null, "sip:+8613800000002@ims.example.net", 1, 1);
		return name;
	}

	/** An offer of a one-to-one file from Alice, as the network delivers it. */
	private void offer(long transferId, String name, int size, String preview) {
		// The gm-, gt- and cont- ids are made from the transfer id; passing a preview makes a
		// later accept go through downloadFile.
		SciShareCb.shareCbFileIncoming(transferId, ALICE, "Alice", name, size, "gm-" + transferId,
				"2024-01-31T08:00:00Z", "gt-" + transferId, preview, null, 0, 0, "cont-" + transferId, null, true,
				null, 0);
	}

	/** The network writes the file where the accept put it, then reports the transfer done. */
	private String receive(long recordId, long transferId, String text) throws Exception {
		// The path comes from the record, so this must follow an accept that set it.
		String path = table.getFileTransferEntryByRecordId(recordId).getFileName();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(text.getBytes("UTF-8"));
		}
		deliver(recordId, transferId, text.length());
		return path;
	}

	private int rows(long thread) {
		Cursor c = app.getContentResolver().query(SmsTable.CONTENT_URI, null, "thread_id=?",
				new String[] {String.valueOf(thread)}, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The user accepts the offer (the accept runs on the SDK's handler). */
	private void accept(FileMessage offered) {
		offered.accept();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private FileMessage incoming(int index) {
		shadowOf(Looper.getMainLooper()).idle();
		// Fails unless the broadcast at index is an incoming one with autoaccept false; the
		// default of true makes a missing extra fail too.
		Intent intent = broadcasts.get(index);
		assertEquals(INCOMING, intent.getAction());
		assertEquals(false, intent.getBooleanExtra("autoaccept", true));
		return (FileMessage) intent.getSerializableExtra("message");
	}

	private int count(String request) {
		int n = 0;
		for (Object[] r : ShadowSciShare.requests) {
			n += r[0].equals(request) ? 1 : 0;
		}
		return n;
	}

	/** An offer of a file Alice sent by HTTP (transfer type 1), valid until validity (seconds). */
	private void httpOffer(long transferId, long validity) {
		// Transfer type 1 and a download URL make this an HTTP offer of a 4-byte file named h plus
		// the transfer id plus .txt.
		SciShareCb.shareCbFileIncoming(transferId, ALICE, "Alice", "h" + transferId + ".txt", 4, "gm-" + transferId,
				null, "gt-" + transferId, null, "https://ft.example.net/" + transferId, validity, 1, null, null, true,
				null, 0);
	}

	private int incomings() {
		int n = 0;
		for (Intent i : broadcasts) {
			n += INCOMING.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void sendOneToOneGenericFile() throws Exception {
		String path = file("notes.txt", "hello");
		IFileTransferSession session = messaging.transferFile(ALICE, path, 0, null, null);
		FileTransferEntry entry = record(session);
		// A five-byte text file goes out as type 2, chat type 1 and rcs.file, with share type 1 at
		// sendFile argument 8; the first transfer id handed out in a test is 1001.
		assertEquals(2, entry.getType());
		assertEquals(1, entry.getChatType());
		assertEquals("rcs.file", entry.getFiletype());
		assertEquals(5, entry.getFilesize());
		assertEquals(0, entry.getStatus());
		Object[] send = ShadowSciShare.last("sendFile");
		assertEquals(entry.getRecordId(), send[2]);
		assertEquals(path, send[3]);
		assertEquals(entry.getGlobalTransId(), send[5]);
		assertEquals(false, send[7]);
		assertEquals(1, send[8]);
		assertEquals(1001L, entry.getTransferId());
		assertEquals(32, table.getMessageByMessageId(session.getMessageID(), 1).getStatus());

		// A global message id saved before delivery ends up on the message.
		SciShareCb.shareCbSaveGlobalMsgId(entry.getRecordId(), "gm-1");
		deliver(entry.getRecordId(), entry.getTransferId(), 5);
		// Half of 5 is 2 by integer division, the current size the first progress broadcast
		// carries; completion leaves the message at 16 and the record at 3.
		assertEquals(Arrays.asList("STATUS_CHANGED 32", "PROGRESS_CHANGED 32", "PROGRESS_CHANGED 128",
				"STATUS_CHANGED 16"), awaitSeen(4));
		FileMessage progress = (FileMessage) broadcasts.get(1).getSerializableExtra("message");
		assertEquals(Arrays.asList(session.getMessageID(), 2L, 5L),
				Arrays.asList(progress.getKeyId(), progress.getFileCurSize(), progress.getFileTotalSize()));
		Message msg = table.getMessageByMessageId(session.getMessageID(), 1);
		assertEquals("[File] file:/" + path, msg.getBody());
		assertEquals(16, msg.getStatus());
		assertEquals("gm-1", msg.getGlobalMsgId());
		assertEquals(3, record(session).getStatus());
	}

	@Test
	public void sendOneToOneImageVideoVoiceAndVcard() throws Exception {
		// Images get a _preview.jpg written beside the original, passed as sendFile argument 6,
		// with share type 0.
		String photo = image("photo.png");
		FileTransferEntry entry = record(messaging.transferImageFile(ALICE, photo, 0, null, null));
		assertEquals("rcs.image", entry.getFiletype());
		assertEquals(photo + "_preview.jpg", entry.getCompressPath());
		assertTrue(new File(entry.getCompressPath()).length() > 0);
		Object[] send = ShadowSciShare.last("sendFile");
		assertEquals(entry.getCompressPath(), send[6]);
		assertEquals(0, send[8]);

		String clip = file("clip.mp4", "video");
		// A duration of 125400 ms is stored and sent (argument 4) as 125 seconds; share type is 6.
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "125400");
		ShadowMediaMetadataRetriever.addFrame(clip, 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		entry = record(messaging.transferVideoFile(ALICE, clip, 0, null, null));
		assertEquals("rcs.video", entry.getFiletype());
		assertEquals(125, entry.getDuration());
		assertEquals(clip + "_preview.jpg", entry.getCompressPath());
		assertEquals(6, ShadowSciShare.last("sendFile")[8]);
		assertEquals(125, ShadowSciShare.last("sendFile")[4]);

		// The voice duration 7 is stored as given, with share type 2.
		entry = record(messaging.transferPttFile(ALICE, file("hi.amr", "voice"), 7, 0, null));
		assertEquals("rcs.ptt", entry.getFiletype());
		assertEquals(7, entry.getDuration());
		assertEquals(2, ShadowSciShare.last("sendFile")[8]);

		String card = "BEGIN:VCARD\nVERSION:3.0\nFN:Bob\nEND:VCARD\n";
		IFileTransferSession session = messaging.transferVcardFile(ALICE, file("bob.vcf", card), 0, null);
		entry = record(session);
		assertEquals("rcs.vcard", entry.getFiletype());
		assertEquals(card, entry.getFileContent());
		assertEquals(1, ShadowSciShare.last("sendFile")[8]);
		assertEquals("[vCard] file:/" + entry.getFileName(), table.getMessageByMessageId(session.getMessageID(), 1).getBody());
		// A file with no vCard content gives a session whose id is -1.
		assertEquals(-1, messaging.transferVcardFile(ALICE, file("bob.txt", "no card"), 0, null).getSessionId());
	}

	@Test
	public void sendLocationAsFileOneToOneAndMass() throws Exception {
		// The JSON is written to a file under sentLocation and sent with share type 7, while the
		// message body keeps the JSON; completion broadcasts a TextMessage, not a file message.
		String json = "{\"body\":\"Home\",\"longitude\":\"116.3\",\"latitude\":\"39.9\",\"accuracy\":\"10\"}";
		IFileTransferSession session = messaging.transferLocationFile(ALICE, json, 0, null);
		FileTransferEntry entry = record(session);
		assertEquals("rcs.im", entry.getFiletype());
		assertTrue(entry.getFileName().startsWith(SysApi.DEFAULT_FILE_STORED_LOCATION + "/sentLocation/"));
		assertEquals(7, ShadowSciShare.last("sendFile")[8]);
		assertEquals(json, table.getMessageByMessageId(session.getMessageID(), 1).getBody());
		assertTrue(new File(entry.getFileName()).length() > 0);
		deliver(entry.getRecordId(), entry.getTransferId(), 100);
		List<String> seen = awaitSeen(1);
		assertEquals("STATUS_CHANGED 16", seen.get(seen.size() - 1));
		assertTrue(broadcasts.get(broadcasts.size() - 1).getSerializableExtra("message") instanceof TextMessage);

		long mass = massThread();
		session = messaging.transferMassLocaionFile(mass, Arrays.asList("+8613800000002", "+8613800000003"), json);
		entry = record(session);
		assertEquals(3, entry.getChatType());
		assertEquals("rcs.im", entry.getFiletype());
		Object[] send = ShadowSciShare.last("sendFileForMass");
		// With no AS_URI configured, the mass send goes to the fixed PSI URI, which is also
		// appended to the recipient list at argument 3.
		assertEquals("sip:msg.psi.cmccims3.com", send[1]);
		assertEquals(Arrays.asList("+8613800000002", "+8613800000003", "sip:msg.psi.cmccims3.com"), send[3]);
		assertEquals(7, send[9]);
		assertEquals(json, table.getMessageByMessageId(session.getMessageID(), 3).getBody());
	}

	@Test
	public void sendToMany() throws Exception {
		// A configured AS_URI replaces that URI; argument 10 is the mass entry's conversation id.
		ShadowSciCfg.setDmParam("./IM/RCS/AS_URI", "sip:mass@ims.example.net");
		long mass = massThread();
		String path = file("report.pdf", "pdf");
		IFileTransferSession session = messaging.transferMassFile(mass, Arrays.asList("+8613800000002"), path, 0, null);
		FileTransferEntry entry = record(session);
		assertEquals(3, entry.getChatType());
		assertEquals("rcs.file", entry.getFiletype());
		Object[] send = ShadowSciShare.last("sendFileForMass");
		assertEquals("sip:mass@ims.example.net", send[1]);
		assertEquals(entry.getRecordId(), send[2]);
		assertEquals(1, send[9]);
		assertEquals("conv-mass", send[10]);
		Message msg = table.getMessageByMessageId(session.getMessageID(), 3);
		assertEquals("[File] file:/" + path, msg.getBody());
		deliver(entry.getRecordId(), entry.getTransferId(), 3);
		List<String> seen = awaitSeen(4);
		assertEquals("STATUS_CHANGED 16", seen.get(seen.size() - 1));
		assertEquals(3, record(session).getStatus());
	}

	@Test
	public void recordFilesAsAlreadyFailed() throws Exception {
		String path = file("late.txt", "late");
		// The record is written at 7 and the message at 64 with no sendFile request; the group
		// voice variant does the same and broadcasts nothing.
		long recordId = messaging.transferShareFileAsFailed(ALICE, path, 0, 4, null);
		FileTransferEntry entry = table.getFileTransferEntryByRecordId(recordId);
		assertEquals(7, entry.getStatus());
		assertEquals("rcs.file", entry.getFiletype());
		Message msg = table.getMessageByMessageId(entry.getMessageID(), 1);
		assertEquals("[File] file:/" + path, msg.getBody());
		assertEquals(64, msg.getStatus());
		assertEquals(null, ShadowSciShare.last("sendFile"));

		String group = group("team");
		recordId = messaging.transferGroupPttFileAsFail(group, file("v.amr", "voice"), 3);
		entry = table.getFileTransferEntryByRecordId(recordId);
		assertEquals(7, entry.getStatus());
		assertEquals(2, entry.getChatType());
		assertEquals(64, table.getMessageByMessageId(entry.getMessageID(), 2).getStatus());
		assertEquals(0, seen().size());
	}

	@Test
	public void sendToGroupWaitingForItsSessionThenDirectly() throws Exception {
		// With no group session yet the file is stored at status 0, with the bare body [File], and
		// no sendGrpFile goes out.
		long thread = table.getChatGroupEntryByGroupName(group("team")).getThreadId();
		String path = file("plan.txt", "plan");
		IFileTransferSession waiting = messaging.transferGroupFile("team", path, 0, null);
		FileTransferEntry entry = record(waiting);
		assertEquals(2, entry.getChatType());
		assertEquals(0, entry.getStatus());
		assertEquals(null, ShadowSciShare.last("sendGrpFile"));
		assertEquals("[File]", table.getMessageByMessageId(waiting.getMessageID(), 2).getBody());
		// the group's session comes up: the waiting file goes out
		SciImCb.onGroupChatCreated(7, thread, "gid-team", "sip:team@conf.example.net",
				"conv-team", "cont", null);
		// The session report sends the waiting file: arguments 1 to 6 are record id, global group
		// id, chat URI, subject, member URIs and path; argument 11 is 1 here and 0 for the direct
		// send below.
		Object[] send = ShadowSciShare.last("sendGrpFile");
		assertEquals(Arrays.asList(entry.getRecordId(), "gid-team", "sip:team@conf.example.net", "subject",
				Arrays.asList("sip:+8613800000002@ims.example.net"), path), Arrays.asList(send).subList(1, 7));
		assertEquals(1, send[11]);

		IFileTransferSession direct = messaging.transferGroupImageFile("team", image("p.png"), 0, null);
		entry = record(direct);
		assertEquals(0, ShadowSciShare.last("sendGrpFile")[11]);
		assertEquals(entry.getCompressPath(), ShadowSciShare.last("sendGrpFile")[9]);
		deliver(entry.getRecordId(), entry.getTransferId(), 10);
		assertEquals(Arrays.asList("STATUS_CHANGED 32", "STATUS_CHANGED 32", "PROGRESS_CHANGED 32",
				"PROGRESS_CHANGED 128", "STATUS_CHANGED 16"), awaitSeen(5));
		assertEquals(16, table.getMessageByMessageId(direct.getMessageID(), 2).getStatus());

		// leaving the group cancels the files still on their way
		clear();
		// Leaving cancels transfer 1001, the waiting file: record 4, message 64, one status
		// broadcast and a failed-option with an empty peer.
		messaging.leaveGroup("team");
		assertEquals(1001L, ShadowSciShare.last("cancel")[1]);
		assertEquals(4, record(waiting).getStatus());
		assertEquals(64, table.getMessageByMessageId(waiting.getMessageID(), 2).getStatus());
		assertEquals(Arrays.asList("STATUS_CHANGED 64", "MESSAGE_FAILED_OPTION "), seen());
	}

	@Test
	public void receiveOneToOneFileAutoAcceptedAndNot() throws Exception {
		long thread = table.getOrCreateThreadId(ALICE);
		// With share auto-accept on, the offer is accepted into receivedFile under its own name;
		// the record sits at 1 with message id -1, and neither a row nor a broadcast exists until
		// completion adds the row and broadcasts status 4 and INCOMING.
		ShadowSciIm.setShareAutoAccept(true);
		offer(501, "a.pdf", 4, null);
		long recordId = table.queryFileTransferRecordId(501);
		String path = SysApi.DEFAULT_FILE_STORED_LOCATION + "/receivedFile/a.pdf";
		assertEquals(Arrays.asList("accept", 501L, recordId, path), Arrays.asList(ShadowSciShare.last("accept")));
		FileTransferEntry entry = table.getFileTransferEntryByRecordId(recordId);
		assertEquals(1, entry.getType());
		assertEquals(1, entry.getStatus());
		assertEquals(-1, entry.getMessageID());
		assertEquals(0, rows(thread));
		assertEquals(0, seen().size());
		receive(recordId, 501, "data");
		assertEquals(Arrays.asList("STATUS_CHANGED 32", "PROGRESS_CHANGED 32", "PROGRESS_CHANGED 128",
				"STATUS_CHANGED 4", "INCOMING 4"), awaitSeen(5));
		FileMessage msg = incoming(4);
		assertEquals(path, msg.getFileName());
		assertEquals("[File] file:/" + path, table.getMessageByMessageId(msg.getKeyId(), 1).getBody());
		assertEquals("gm-501", msg.getGlobalMsgId());
		// The message keeps the transfer's SIP instance as its instance id.
		assertEquals(SciShare.getSipInstance(501), MessageTable.queryInstaneId(msg.getKeyId()));
		assertEquals("data", new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8"));

		clear();
		// With auto-accept off there is no new accept (the last is still 501's), the row comes at
		// arrival (two rows in all) and the record stays at 0.
		ShadowSciIm.setShareAutoAccept(false);
		offer(502, "b.pdf", 4, null);
		assertEquals(501L, ShadowSciShare.last("accept")[1]);
		assertEquals(2, rows(thread));
		msg = incoming(0);
		assertEquals("[File]", table.getMessageByMessageId(msg.getKeyId(), 1).getBody());
		assertEquals(0, table.getFileTransferEntryByRecordId(table.queryFileTransferRecordId(502)).getStatus());
	}

	@Test
	public void receiveGroupFile() throws Exception {
		// The list includes the user's own URI, yet only one member is stored, under the bare
		// number.
		long partp = SciPartp.lstCreate();
		SciPartp.lstAddPartp(partp, "Bob", "sip:+8613800000002@ims.example.net");
		SciPartp.lstAddPartp(partp, "Me", "sip:+8613800000000@ims.example.net");
		SciShareCb.shareCbGrpFileIncoming(701, "gid-trip", "sip:trip@conf.example.net", "Trip", "Bob",
				"+8613800000002", "route.pdf", 4, "gm-701", "2024-01-31T08:00:00Z", "gt-701", partp, null, null, 0,
				0, "conv-trip", "cont-701", null, null);
		ChatGroupEntry group = table.getChatGroupEntryGlobalGroupId("gid-trip");
		assertEquals("sip:trip@conf.example.net", group.getChatUri());
		List<ChatMemberEntry> members = table.getGroupMemberListByThreadId(group.getThreadId(), 0);
		assertEquals(1, members.size());
		assertEquals("+8613800000002", members.get(0).getRcsUri());
		long recordId = table.queryFileTransferRecordId(701);
		FileTransferEntry entry = table.getFileTransferEntryByRecordId(recordId);
		assertEquals(2, entry.getChatType());
		assertEquals(group.getThreadId(), entry.getThreadId());
		String path = SysApi.DEFAULT_FILE_STORED_LOCATION + "/receivedFile/route.pdf";
		assertEquals(Arrays.asList("accept", 701L, recordId, path), Arrays.asList(ShadowSciShare.last("accept")));
		assertNotNull(messaging.getFileTransferSession(recordId));
		// This group file is accepted with no prompt, and its row and INCOMING come at arrival
		// with status 32; completion leaves the message at 4 and the record at 3.
		assertEquals(Arrays.asList("STATUS_CHANGED 32", "INCOMING 32"), seen());
		receive(recordId, 701, "road");
		awaitSeen(6);
		assertEquals(4, table.getMessageByMessageId(entry.getMessageID(), 2).getStatus());
		assertEquals(3, table.getFileTransferEntryByRecordId(recordId).getStatus());
	}

	@Test
	public void acceptRejectAndCancelIncomingFiles() throws Exception {
		offer(801, "a.txt", 4, null);
		FileMessage offered = incoming(0);
		// An a.txt already in receivedFile makes the accept rename the target to a(1).txt.
		new File(SysApi.DEFAULT_FILE_STORED_LOCATION + "/receivedFile").mkdirs();
		new File(SysApi.DEFAULT_FILE_STORED_LOCATION + "/receivedFile/a.txt").createNewFile();
		accept(offered);
		long recordId = table.queryFileTransferRecordId(801);
		String renamed = SysApi.DEFAULT_FILE_STORED_LOCATION + "/receivedFile/a(1).txt";
		assertEquals(Arrays.asList("accept", 801L, recordId, renamed), Arrays.asList(ShadowSciShare.last("accept")));
		assertEquals(1, table.getFileTransferEntryByRecordId(recordId).getStatus());
		assertEquals("STATUS_CHANGED 32", seen().get(1));

		// the user cancels it on its way: locally at once, then the engine confirms
		SciShareCb.shareCbProgress(recordId, 801, 1, 4);
		clear();
		// After one progress chunk the cancel sends a cancel for 801 and sets the record to 4,
		// with two status broadcasts at 64 and a failed-option naming the peer's bare number.
		offered.cancel();
		assertEquals(801L, ShadowSciShare.last("cancel")[1]);
		assertEquals(4, table.getFileTransferEntryByRecordId(recordId).getStatus());
		assertEquals(Arrays.asList("STATUS_CHANGED 64", "STATUS_CHANGED 64", "MESSAGE_FAILED_OPTION +8613800000001"), seen());

		// an offer with a preview is fetched by download when the user accepts it
		clear();
		String thumb = image("thumb.png");
		// An offer with a preview is fetched by downloadFile with the bare peer number, record id
		// and target path; argument 12 is the transfer's file hash, and the record takes the new
		// transfer id 1001.
		offer(802, "b.png", 4, thumb);
		recordId = table.queryFileTransferRecordId(802);
		accept(incoming(0));
		Object[] download = ShadowSciShare.last("downloadFile");
		assertEquals(Arrays.asList("+8613800000001", recordId, null, SysApi.DEFAULT_FILE_STORED_LOCATION + "/receivedFile/b.png"),
				Arrays.asList(download).subList(1, 5));
		assertEquals(SciShare.getFileHash(802), download[12]);
		assertEquals(1001L, table.getFileTransferEntryByRecordId(recordId).getTransferId());

		// the user rejects an offer
		clear();
		offer(803, "c.txt", 4, null);
		// Reject sends a reject for 803 and sets the record to 5; the message goes from 8 to 64.
		incoming(0).reject();
		assertEquals(803L, ShadowSciShare.last("reject")[1]);
		assertEquals(5, table.getFileTransferEntryByRecordId(table.queryFileTransferRecordId(803)).getStatus());
		assertEquals(Arrays.asList("INCOMING 8", "STATUS_CHANGED 64"), seen());
	}

	@Test
	public void resendByTheResendListAndByTheUser() throws Exception {
		// serviceKind 3 is repeated at sendFile argument 12; each of the first three failures
		// resends with argument 7 true and keeps the record at 0, and the fourth sends nothing and
		// ends record 7, message 64.
		IFileTransferSession session = messaging.transferFile(ALICE, file("again.txt", "again"), 0, null,
				new Intent().putExtra("serviceKind", 3));
		long recordId = session.getSessionId();
		SciShareCb.shareCbSaveGlobalMsgId(recordId, "gm-again");
		// each failure the network reports is sent again, three times, then the file fails
		for (int i = 0; i < 3; i++) {
			SciShareCb.shareCbFailed(recordId, 1001);
			assertEquals(0, record(session).getStatus());
		}
		assertEquals(4, count("sendFile"));
		assertEquals(true, ShadowSciShare.last("sendFile")[7]);
		assertEquals(3, ShadowSciShare.last("sendFile")[12]);
		SciShareCb.shareCbFailed(recordId, 1001);
		assertEquals(4, count("sendFile"));
		assertEquals(7, record(session).getStatus());
		Message msg = table.getMessageByMessageId(session.getMessageID(), 1);
		assertEquals(64, msg.getStatus());
		assertEquals(Arrays.asList("STATUS_CHANGED 64", "MESSAGE_FAILED_OPTION " + ALICE), seen());

		// the user sends it again
		msg.reSend(app);
		// reSend reuses the same record id and puts the message back to 32.
		assertEquals(5, count("sendFile"));
		assertEquals(recordId, ShadowSciShare.last("sendFile")[2]);
		assertEquals(32, table.getMessageByMessageId(session.getMessageID(), 1).getStatus());
		assertEquals("STATUS_CHANGED 32", seen().get(2));

		// offline the file waits; it goes out when the user is logged in again
		LoginApi.logout();
		// After logout a new file is stored at 0 with no request; goOnline plus an idle sends it.
		session = messaging.transferFile(ALICE, file("later.txt", "later"), 0, null, null);
		assertEquals(5, count("sendFile"));
		assertEquals(0, record(session).getStatus());
		goOnline();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, count("sendFile"));
		assertEquals(session.getSessionId(), ShadowSciShare.last("sendFile")[2]);

		// a voice file the network fails for good is sent again as a voice file
		messaging.setSupAutoResend(false);
		// With auto-resend off one failure is final; reSend after turning it back on keeps share
		// type 2 and duration 12.
		IFileTransferSession memo = messaging.transferPttFile(ALICE, file("memo.amr", "voice"), 12, 0, null);
		SciShareCb.shareCbFailed(memo.getSessionId(), 1002);
		messaging.setSupAutoResend(true);
		table.getMessageByMessageId(memo.getMessageID(), 1).reSend(app);
		assertEquals(Arrays.asList(memo.getSessionId(), 2, 12), Arrays.asList(ShadowSciShare.last("sendFile")[2],
				ShadowSciShare.last("sendFile")[8], ShadowSciShare.last("sendFile")[4]));
	}

	@Test
	public void fileExtOfferAndItsTransfer() throws Exception {
		// sending: the offer goes by IM; the file follows once the peer accepts it
		String path = file("deck.ppt", "slides");
		// The offer goes as imSendFileMsgExt with argument 7 at 0 and a file id; an incoming
		// FILE_TYPE_ACCEPT naming that id starts sendFileMXExt with the same path and id, linked
		// to the offer's message.
		long msgId = messaging.sendFileMessageExt(ALICE, path, null);
		Object[] request = ShadowSciIm.last("imSendFileMsgExt");
		assertEquals(Arrays.asList(ALICE, path), Arrays.asList(request[2], request[4]));
		assertEquals(0, request[7]);
		String fileId = (String) request[5];
		SciImCb.onReceiveIncomingFileMsgExt("Alice", ALICE, "+8613800000001", false, "gm-ok",
				"2024-01-31T08:00:00Z", null, "deck.ppt", 6, fileId, FileMessageExt.FILE_TYPE_ACCEPT);
		Object[] send = ShadowSciShare.last("sendFileMXExt");
		assertEquals(Arrays.asList(ALICE, path, fileId), Arrays.asList(send[1], send[4], send[5]));
		long recordId = (Long) send[2];
		assertEquals(msgId, table.getFileTransferEntryByRecordId(recordId).getMessageID());
		clear();
		deliver(recordId, 0, 6);
		awaitSeen(4);
		assertEquals(FileMessageExt.FILE_TYPE_SEND_OK, table.queryFileStatusByFileId(fileId));

		// receiving: the user accepts the offer, then the file comes and is taken
		clear();
		SciImCb.onReceiveIncomingFileMsgExt("Alice", ALICE, "+8613800000001", false, "gm-ext",
				"2024-01-31T08:00:00Z", null, "song.mp3", 5, "fid-song", FileMessageExt.FILE_TYPE_REQUEST);
		seen();
		FileMessageExt offered = (FileMessageExt) broadcasts.get(0).getSerializableExtra("message");
		// accept returns 0 and answers with FILE_TYPE_ACCEPT; the file that follows with fid-song
		// lands in receivedFile, and the path plus " size:5" is stored by file id.
		assertEquals(0, offered.accept());
		assertEquals(FileMessageExt.FILE_TYPE_ACCEPT, ShadowSciIm.last("imSendFileMsgExt")[7]);
		SciShareCb.shareCbFileIncoming(901, ALICE, "Alice", "song.mp3", 5, "gm-901", "2024-01-31T08:00:00Z",
				"gt-901", null, null, 0, 0, null, null, true, "fid-song", 0);
		String song = SysApi.DEFAULT_FILE_STORED_LOCATION + "/receivedFile/song.mp3";
		assertEquals(song, ShadowSciShare.last("accept")[3]);
		assertEquals(song + " size:5", MessageTable.queryInstaneIdByFileId("fid-song"));
		clear();
		receive(table.queryFileTransferRecordId(901), 901, "music");
		awaitSeen(4);
		assertEquals(FileMessageExt.FILE_TYPE_RECV_OK, table.queryFileStatusByFileId("fid-song"));

		// a file for no accepted offer is refused
		SciShareCb.shareCbFileIncoming(902, ALICE, "Alice", "x.bin", 5, "gm-902", null, "gt-902", null, null, 0, 0,
				null, null, true, "fid-none", 0);
		// A file whose id matches no accepted offer is rejected, and no record is made (-1).
		assertEquals(902L, ShadowSciShare.last("reject")[1]);
		assertEquals(-1, table.queryFileTransferRecordId(902));
	}

	@Test
	public void settingsDecideHowFilesArrive() throws Exception {
		long thread = table.getOrCreateThreadId(ALICE);
		// Image auto-accept off: no accept and a row at arrival. Video is accepted until video
		// auto-accept is off, and with group auto-accept off a group file gets no session.
		messaging.setImageShareAutoAccept(false);
		assertEquals(false, messaging.getImageShareAutoAccept());
		SciShareCb.shareCbImageIncoming(1101, ALICE, "Alice", "p.png", 4, "gm-1101", null, "gt-1101", null, null, 0,
				0, null, null, true, 0);
		assertEquals(null, ShadowSciShare.last("accept"));
		assertEquals(1, rows(thread));
		incoming(0);

		SciShareCb.shareCbVideoIncoming(1102, ALICE, "Alice", "v.mp4", 4, "gm-1102", null, "gt-1102", 3, null, null,
				0, 0, null, null, true, 0);
		assertEquals(1102L, ShadowSciShare.last("accept")[1]);
		messaging.setVideoShareAutoAccept(false);
		SciShareCb.shareCbVideoIncoming(1103, ALICE, "Alice", "w.mp4", 4, "gm-1103", null, "gt-1103", 3, null, null,
				0, 0, null, null, true, 0);
		assertEquals(1102L, ShadowSciShare.last("accept")[1]);

		messaging.setGroupFileAutoAccept(false);
		SciShareCb.shareCbGrpFileIncoming(1104, "gid-1104", "sip:g@conf.example.net", "G", "Bob", "+8613800000002",
				"g.txt", 4, "gm-1104", null, "gt-1104", 0, null, null, 0, 0, null, null, null, null);
		assertEquals(1102L, ShadowSciShare.last("accept")[1]);
		assertEquals(null, messaging.getFileTransferSession(table.queryFileTransferRecordId(1104)));

		// A .vcf is typed rcs.vcard until setVcardIsNotToAnalysis(true), then rcs.file.
		offer(1105, "bob.vcf", 4, null);
		assertEquals("rcs.vcard", table.getFileTransferEntryByTransferId(1105).getFiletype());
		messaging.setVcardIsNotToAnalysis(true);
		offer(1106, "ann.vcf", 4, null);
		assertEquals("rcs.file", table.getFileTransferEntryByTransferId(1106).getFiletype());

		// added when they arrive rather than when they are complete
		FileTransferManager.setbIsaddAfterCompleted(false);
		// With add-after-completed off, an accepted voice file still gets its row at arrival.
		int before = rows(thread);
		SciShareCb.shareCbPttIncoming(1107, ALICE, "Alice", "hi.amr", 4, 2, "gm-1107", null, "gt-1107", null, 0, 0,
				null, null, true, 0);
		assertEquals(1107L, ShadowSciShare.last("accept")[1]);
		assertEquals(before + 1, rows(thread));

		String poster = image("poster.png");
		// A default video image is used as the compress path instead of a preview from the clip.
		Messaging.setDefaultVideoImage(poster);
		String clip = file("clip.mp4", "video");
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		assertEquals(poster, record(messaging.transferVideoFile(ALICE, clip, 0, null, null)).getCompressPath());
	}

	@Test
	public void sessionApi() throws Exception {
		// An 8-byte file: the session reports file type 3 and size 8; delivery yields started,
		// progress 4/8 and transfered but no 7/8 progress, and the session is gone afterwards.
		String path = file("s.txt", "12345678");
		IFileTransferSession session = messaging.transferFile(ALICE, path, 0, null, null);
		long id = session.getSessionId();
		assertTrue(session == messaging.getFileTransferSession(id));
		assertTrue(messaging.getFileTransferSessions().contains(session.asBinder()));
		assertEquals(Arrays.asList(ALICE, path, 3, false, 8L), Arrays.asList(session.getRemoteContact(),
				session.getFileName(), session.getFiletype(), session.isReceivedSession(), session.getFilesize()));
		final List<String> events = new ArrayList<String>();
		IFileTransferEventListener listener = new IFileTransferEventListener.Stub() {
			public void handleSessionStarted(long messageId) {
				events.add("started " + messageId);
			}

			public void handleTransferProgress(long messageId, int currentSize, int totalSize) {
				events.add("progress " + messageId + " " + currentSize + "/" + totalSize);
			}

			public void handleFileTransfered(long messageId, String filename) {
				events.add("transfered " + messageId + " " + filename);
			}

			public void handleSessionTerminated(long messageId) {
				events.add("terminated " + messageId);
			}

			public void handleTransferError(long messageId, int errorCode) {
				events.add("error " + messageId + " " + errorCode);
			}
		};
		session.addSessionListener(listener);
		deliver(id, 1001, 8);
		awaitSeen(4);
		long msgId = session.getMessageID();
		assertEquals(Arrays.asList("started " + msgId, "progress " + msgId + " 4/8", "transfered " + msgId + " " + path),
				events);
		assertEquals(null, messaging.getFileTransferSession(id));

		// a received group file with a preview waits; its session accepts, and the peer's cancel ends it
		SciShareCb.shareCbGrpImageIncoming(1201, "gid-1201", "sip:g@conf.example.net", "G", "Bob", "+8613800000002",
				"g.png", 4, "gm-1201", null, "gt-1201", 0, image("t.png"), null, 0, 0, null, null, null, null);
		// A group image with a preview is not accepted on arrival; acceptSession sends accept with
		// the record id, and cancelSession sends cancel for 1201, reports terminated fourth and
		// drops the session.
		long recordId = table.queryFileTransferRecordId(1201);
		IFileTransferSession received = messaging.getFileTransferSession(recordId);
		assertEquals(true, received.isReceivedSession());
		received.addSessionListener(listener);
		received.acceptSession();
		assertEquals(recordId, ShadowSciShare.last("accept")[2]);
		received.cancelSession();
		assertEquals(1201L, ShadowSciShare.last("cancel")[1]);
		assertEquals(events.get(3), "terminated " + received.getMessageID());
		assertEquals(null, messaging.getFileTransferSession(recordId));

		// a send the network fails for good reports the error
		session = messaging.transferFile(ALICE, path, 0, null, null);
		session.addSessionListener(listener);
		messaging.setSupAutoResend(false);
		// With auto-resend off the failure reaches the listener as error code 9.
		SciShareCb.shareCbFailed(session.getSessionId(), 1003);
		assertEquals("error " + session.getMessageID() + " 9", events.get(4));
		messaging.setSupAutoResend(true);
	}

	@Test
	public void messageModelAsACallerReadsIt() throws Exception {
		// The ImageMessage gives name, size, preview path and a decoded image 64 wide; outgoing is
		// read, incoming unread until read(), and update() picks up the progress 3 the callback
		// stored.
		String photo = image("m.png");
		IFileTransferSession session = messaging.transferImageFile(ALICE, photo, 0, null, null);
		ImageMessage msg = (ImageMessage) table.getMessageByMessageId(session.getMessageID(), 1);
		assertEquals(photo, msg.getFileName());
		assertEquals(new File(photo).length(), msg.getFileTotalSize());
		assertEquals(0, msg.getFileCurSize());
		assertEquals(photo + "_preview.jpg", msg.getPreviewfile());
		assertNotNull(msg.getPreviewImage());
		assertEquals(64, msg.getImage().getWidth());
		assertEquals(record(session).getGlobalTransId(), msg.getFileTransId());
		assertEquals(true, msg.isRead());
		SciShareCb.shareCbProgress(session.getSessionId(), 1001, 3, 9);
		msg.update();
		assertEquals(3, msg.getFileCurSize());
		assertEquals(32, msg.getStatus());

		clear();
		offer(1301, "r.txt", 4, null);
		FileMessage received = incoming(0);
		assertEquals(false, received.isRead());
		assertEquals(8, received.getStatus());
		received.read();
		assertEquals(true, received.isRead());
		assertEquals(4, received.getFileTotalSize());

		assertEquals("/a/b.png", FileMessageExt.getFilePathFromBody("/a/b.png size:1024"));
		assertEquals(1024, FileMessageExt.getFileSizeFromBody("/a/b.png size:1024"));
		// getFileSizeFromBody gives -1 when the body has no size: suffix.
		assertEquals(-1, FileMessageExt.getFileSizeFromBody("/a/b.png"));
		assertEquals("b.png", FileMessageExt.getFileNameFromFilePath("/a/b.png"));
	}

	@Test
	public void engineBookkeepingQueries() throws Exception {
		// Transfer id 1001 and the global transfer id lead to the record, and an unknown id gives
		// -1; saveTransferId and saveGlobalTransId return true, and saveGlobalMsgId returns 1 and
		// writes the record and message alike.
		IFileTransferSession session = messaging.transferFile(ALICE, file("k.txt", "k"), 0, null, null);
		long recordId = session.getSessionId();
		String gid = record(session).getGlobalTransId();
		assertEquals(recordId, SciShareCb.shareCbQueryRecordId(1001));
		assertEquals(recordId, SciShareCb.shareCbQueryMsgId(gid));
		assertEquals(0, SciShareCb.shareCbQueryStatus(gid));
		assertEquals(true, SciShareCb.shareCbSaveTransferId(recordId, 2002));
		assertEquals(2002, record(session).getTransferId());
		assertEquals(true, SciShareCb.shareCbSaveGlobalTransId(recordId, "gt-new"));
		assertEquals(recordId, SciShareCb.shareCbQueryMsgId("gt-new"));
		assertEquals(1, SciShareCb.shareCbSaveGlobalMsgId(recordId, "gm-new"));
		assertEquals("gm-new", record(session).getGlobalMsgId());
		assertEquals("gm-new", table.getMessageByMessageId(session.getMessageID(), 1).getGlobalMsgId());
		assertEquals(-1, SciShareCb.shareCbQueryMsgId("gt-none"));
	}

	@Test
	public void fileStartedReachesTheFileTransferListeners() {
		final List<Long> started = new ArrayList<Long>();
		FileTransferListener listener = new FileTransferListener() {
			public void handleFileStarted(long messageId) {
				started.add(messageId);
			}
		};
		messaging.registerFileTransferListener(listener);
		// shareCbStarted returns 0; after removal the listener is not called, so only 42 is
		// recorded.
		assertEquals(0, SciShareCb.shareCbStarted(42));
		messaging.removeFileTransferListener(listener);
		SciShareCb.shareCbStarted(43);
		assertEquals(Arrays.asList(42L), started);
	}

	/* ---------------------------------------------------------------- the rules the jobs rest on */

	@Test
	public void shareTypeCodesOfSendsAndIncomingKinds() throws Exception {
		// Each index and its service string map to the same share type: image 0, ptt 2, vcard 1,
		// file 1, video 6, im 7, other 1.
		FileTransferManager ftm = ManagerFactory.createFileTransferManager();
		int[] byFileType = {0, 2, 1, 1, 6, 7, 1};
		String[] services = {"rcs.image", "rcs.ptt", "rcs.vcard", "rcs.file", "rcs.video", "rcs.im", "rcs.other"};
		for (int i = 0; i < services.length; i++) {
			assertEquals(byFileType[i], ftm.getSciShareTypeBySaShareType(i));
			assertEquals(byFileType[i], ftm.getSciShareTypeBySaShareTypeString(services[i]));
		}
		// group files by kind: service type, group message type, duration
		SciShareCb.shareCbGrpPttIncoming(1401, "gid-k", "sip:k@conf.example.net", "K", "Bob", "+8613800000002",
				"v.amr", 4, 6, "gm-1401", null, "gt-1401", 0, null, 0, 0, null, null, null, null);
		SciShareCb.shareCbGrpVideoIncoming(1402, "gid-k", "sip:k@conf.example.net", "K", "Bob", "+8613800000002",
				"m.mp4", 4, 9, "gm-1402", null, "gt-1402", 0, null, null, 0, 0, null, null, null, null);
		SciShareCb.shareCbGrpFileIncoming(1403, "gid-k", "sip:k@conf.example.net", "K", "Bob", "+8613800000002",
				"c.VCF", 4, "gm-1403", null, "gt-1403", 0, null, null, 0, 0, null, null, null, null);
		SciShareCb.shareCbGrpImageIncoming(1404, "gid-k", "sip:k@conf.example.net", "K", "Bob", "+8613800000002",
				"i.png", 4, "gm-1404", null, "gt-1404", 0, null, null, 0, 0, null, null, null, null);
		// Each string is file type, duration and group message type: ptt keeps 6, video 9, an
		// upper-case .VCF is still a vcard, and images have duration 0.
		String[] expected = {"rcs.ptt 6 6", "rcs.video 9 7", "rcs.vcard 0 8", "rcs.image 0 5"};
		for (int i = 0; i < expected.length; i++) {
			FileTransferEntry entry = table.getFileTransferEntryByTransferId(1401 + i);
			assertEquals(expected[i], entry.getFiletype() + " " + entry.getDuration() + " "
					+ table.getMessageByMessageId(entry.getMessageID(), 2).getType());
		}
		// with an SDK version other than the main one, an image named as a file is kept as an image
		ShadowSciCfg.setSdkVersion(1);
		// With SDK version 1 a PNG sent as a file is typed rcs.image but keeps share type 1, and
		// an incoming .jpg is typed rcs.image.
		assertEquals("rcs.image", record(messaging.transferFile(ALICE, image("q.png"), 0, null, null)).getFiletype());
		assertEquals(1, ShadowSciShare.last("sendFile")[8]);
		offer(1405, "r.jpg", 4, null);
		assertEquals("rcs.image", table.getFileTransferEntryByTransferId(1405).getFiletype());
	}

	@Test
	public void receivedFilesLandInTheirFoldersUnderSafeNames() throws Exception {
		String root = SysApi.DEFAULT_FILE_STORED_LOCATION;
		// Each kind lands in its own folder. Slashes, colons and asterisks in names become dashes,
		// a name of .. becomes -, and an existing dup.txt gives dup(1).txt. Request i matches
		// transfer 1501 + i because each offer makes exactly one accept.
		ShadowSciIm.setShareAutoAccept(true);
		SciShareCb.shareCbImageIncoming(1501, ALICE, "Alice", "p.png", 4, "gm-1501", null, "gt-1501", null, null, 0, 0,
				null, null, true, 0);
		SciShareCb.shareCbPttIncoming(1502, ALICE, "Alice", "v.amr", 4, 5, "gm-1502", null, "gt-1502", null, 0, 0,
				null, null, true, 0);
		SciShareCb.shareCbVcardIncoming(1503, ALICE, "Alice", "c.vcf", 4, "gm-1503", null, "gt-1503", null, null, 0, 0,
				null, null, true, 0);
		SciShareCb.shareCbVideoIncoming(1504, ALICE, "Alice", "m.mp4", 4, "gm-1504", null, "gt-1504", 2, null, null, 0,
				0, null, null, true, 0);
		offer(1505, "../a:b*.txt", 4, null);
		offer(1506, "..", 4, null);
		SciShareCb.shareCbLocationIncoming(1507, ALICE, "Alice", "l.xml", 4, "gm-1507", null, "gt-1507", null, null, 0,
				0, null, null, true, 0);
		new File(root + "/receivedFile/dup.txt").createNewFile();
		offer(1508, "dup.txt", 4, null);
		String[] expected = {"/receivedImage/p.png", "/receivedPtt/v.amr", "/receivedVcard/c.vcf",
				"/receivedVideo/m.mp4", "/receivedFile/..-a-b-.txt", "/receivedFile/-", "/receivedFile/l.xml",
				"/receivedFile/dup(1).txt"};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(root + expected[i], ShadowSciShare.requests.get(i)[3]);
			assertEquals(root + expected[i], table.getFileTransferEntryByTransferId(1501 + i).getFileName());
		}
		assertTrue(new File(root + "/receivedVideo").isDirectory());
	}

	@Test
	public void offersLargerThanTheFreeSpaceAreRefused() {
		// 4096 * 1000 + 1 is one byte over the free space, so the one-to-one and group offers get
		// no record, while exactly 4,096,000 fits; with storage removed even one byte is refused,
		// and only 1601, 1602 and 1604 get requests.
		offer(1601, "big.iso", 4096 * 1000 + 1, null);
		SciShareCb.shareCbGrpFileIncoming(1602, "gid-s", "sip:s@conf.example.net", "S", "Bob", "+8613800000002",
				"big.iso", 4096 * 1000 + 1, "gm-1602", null, "gt-1602", 0, null, null, 0, 0, null, null, null, null);
		offer(1603, "fits.iso", 4096 * 1000, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		offer(1604, "small.txt", 1, null);
		assertEquals(Arrays.asList(1601L, 1602L, 1604L), Arrays.asList(ShadowSciShare.requests.get(0)[1],
				ShadowSciShare.requests.get(1)[1], ShadowSciShare.requests.get(2)[1]));
		assertEquals(-1, table.queryFileTransferRecordId(1601));
		assertEquals(-1, table.queryFileTransferRecordId(1602));
		assertTrue(table.queryFileTransferRecordId(1603) > 0);
		assertEquals(-1, table.queryFileTransferRecordId(1604));
	}

	@Test
	public void repeatedOffersAndLateEvents() throws Exception {
		offer(1701, "a.txt", 4, null);
		long recordId = table.queryFileTransferRecordId(1701);
		// the same transfer offered again while it waits: the old record takes the new transfer id
		SciShareCb.shareCbFileIncoming(1711, ALICE, "Alice", "a.txt", 4, "gm-1701", null, "gt-1701", null, null, 0, 0,
				null, null, true, null, 0);
		// The same global ids offered while the first offer waits move the record to transfer 1711
		// with no reject.
		assertEquals(1711, table.getFileTransferEntryByRecordId(recordId).getTransferId());
		assertEquals(null, ShadowSciShare.last("reject"));
		messaging.acceptFileTransferSession(recordId);
		receive(recordId, 1711, "abcd");
		awaitSeen(6);
		// once complete, a late failure or chunk changes nothing, and a new offer of it is refused
		SciShareCb.shareCbFailed(recordId, 1711);
		SciShareCb.shareCbProgress(recordId, 1711, 1, 4);
		// Once complete, a late failure and chunk leave status 3, and a new offer of the same
		// transfer is rejected.
		assertEquals(3, table.getFileTransferEntryByRecordId(recordId).getStatus());
		SciShareCb.shareCbFileIncoming(1721, ALICE, "Alice", "a.txt", 4, "gm-1701", null, "gt-1701", null, null, 0, 0,
				null, null, true, null, 0);
		assertEquals(1721L, ShadowSciShare.last("reject")[1]);

		// the peer rejects, the network cancels, terminates: each ends the transfer with its status
		clear();
		// With auto-resend off: rejected ends at 5, canceled at 4, terminated at 6; the rejected
		// one broadcasts only a status, the others a status and a failed-option.
		long[] ends = new long[3];
		for (int i = 0; i < 3; i++) {
			ends[i] = messaging.transferFile(ALICE, file("e" + i + ".txt", "e"), 0, null, null).getSessionId();
		}
		messaging.setSupAutoResend(false);
		SciShareCb.shareCbRejected(ends[0], 1001);
		SciShareCb.shareCbCanceled(ends[1], 1002);
		SciShareCb.shareCbTerminated(ends[2], 1003);
		messaging.setSupAutoResend(true);
		int[] statuses = {5, 4, 6};
		for (int i = 0; i < 3; i++) {
			assertEquals(statuses[i], table.getFileTransferEntryByRecordId(ends[i]).getStatus());
		}
		assertEquals(Arrays.asList("STATUS_CHANGED 64", "STATUS_CHANGED 64", "MESSAGE_FAILED_OPTION " + ALICE,
				"STATUS_CHANGED 64", "MESSAGE_FAILED_OPTION " + ALICE), seen());
	}

	@Test
	public void acceptingOfflineOrPastTheValidityFails() throws Exception {
		offer(1801, "a.txt", 4, null);
		long recordId = table.queryFileTransferRecordId(1801);
		clear();
		// Accepting with no network sets the record to 7 locally and sends no accept, broadcasting
		// 64 and a failed-option.
		network(false);
		messaging.acceptFileTransferSession(recordId);
		assertEquals(7, table.getFileTransferEntryByRecordId(recordId).getStatus());
		assertEquals(Arrays.asList("STATUS_CHANGED 64", "MESSAGE_FAILED_OPTION +8613800000001"), seen());
		assertEquals(null, ShadowSciShare.last("accept"));
		network(true);

		// a file sent by HTTP is downloaded while valid, fails past its validity, is rejected locally
		long now = System.currentTimeMillis() / 1000;
		// Validity is in seconds since the epoch: now + 3600 is valid and downloads by its URL
		// with type 1 at argument 9, now - 10 fails at 7, and rejecting an HTTP offer sets 5 with
		// no reject request.
		httpOffer(1802, now + 3600);
		httpOffer(1803, now - 10);
		httpOffer(1804, now + 3600);
		clear();
		messaging.acceptFileTransferSession(table.queryFileTransferRecordId(1802));
		assertEquals(Arrays.asList("https://ft.example.net/1802", 1),
				Arrays.asList(table.getFileTransferEntryByTransferId(1001).getFileDownloadUrl(),
						ShadowSciShare.last("downloadFile")[9]));
		recordId = table.queryFileTransferRecordId(1803);
		messaging.acceptFileTransferSession(recordId);
		assertEquals(7, table.getFileTransferEntryByRecordId(recordId).getStatus());
		recordId = table.queryFileTransferRecordId(1804);
		table.getFileMessageByRecordId(recordId).reject();
		assertEquals(5, table.getFileTransferEntryByRecordId(recordId).getStatus());
		assertEquals(null, ShadowSciShare.last("reject"));
		assertEquals(Arrays.asList("STATUS_CHANGED 32", "STATUS_CHANGED 32", "STATUS_CHANGED 64",
				"MESSAGE_FAILED_OPTION +8613800000001", "STATUS_CHANGED 64"), seen());
	}

	@Test
	public void eventsWithAStaleRecordIdFindTheTransferByItsId() {
		offer(1901, "s.txt", 4, null);
		long recordId = table.queryFileTransferRecordId(1901);
		clear();
		// Callbacks with a wrong record id still update the record found by transfer 1901: status
		// 1, then 2 with progress 1.
		SciShareCb.shareCbAccepted(recordId + 100, 1901);
		assertEquals(1, table.getFileTransferEntryByRecordId(recordId).getStatus());
		SciShareCb.shareCbProgress(recordId + 100, 1901, 1, 4);
		assertEquals(2, table.getFileTransferEntryByRecordId(recordId).getStatus());
		assertEquals(1, table.getFileTransferEntryByRecordId(recordId).getProgress());
		assertEquals(Arrays.asList("STATUS_CHANGED 32", "PROGRESS_CHANGED 32"), seen());
	}

	@Test
	public void aRowMadeOnArrivalIsNotAddedAgainOnCompletion() throws Exception {
		long thread = table.getOrCreateThreadId(ALICE);
		// Image accepted by the user: the row is made at arrival, and completion adds neither a
		// second row nor a second INCOMING.
		messaging.setImageShareAutoAccept(false);
		SciShareCb.shareCbImageIncoming(2001, ALICE, "Alice", "p.png", 4, "gm-2001", null, "gt-2001", null, null, 0,
				0, null, null, true, 0);
		accept(incoming(0));
		receive(table.queryFileTransferRecordId(2001), 2001, "data");
		awaitSeen(6);
		assertEquals(1, rows(thread));
		assertEquals(1, incomings());

		clear();
		// An auto-accepted HTTP offer behaves the same, two rows in all with one INCOMING.
		ShadowSciIm.setShareAutoAccept(true);
		httpOffer(2002, System.currentTimeMillis() / 1000 + 3600);
		long recordId = table.queryFileTransferRecordId(2002);
		accept(incoming(0));
		receive(recordId, table.getFileTransferEntryByRecordId(recordId).getTransferId(), "data");
		awaitSeen(6);
		assertEquals(2, rows(thread));
		assertEquals(1, incomings());
		assertEquals("[File] file:/" + SysApi.DEFAULT_FILE_STORED_LOCATION + "/receivedFile/h2002.txt",
				table.getMessageByMessageId(table.getFileTransferEntryByRecordId(recordId).getMessageID(), 1).getBody());

		// With add-after-completed off, a location file's body becomes the JSON saved for gt-2003
		// on completion, broadcast once as an incoming TextMessage at status 4.
		FileTransferManager.setbIsaddAfterCompleted(false);
		SciShareCb.shareCbLocationIncoming(2003, ALICE, "Alice", "l.xml", 4, "gm-2003", null, "gt-2003", null, null, 0,
				0, null, null, true, 0);
		recordId = table.queryFileTransferRecordId(2003);
		FileTransferEntry entry = table.getFileTransferEntryByRecordId(recordId);
		SciShare.saveRcsLocFile("Office", "1.5", "2.5", "3", entry.getFileName(), "gt-2003");
		clear();
		deliver(recordId, 2003, 100);
		assertEquals(Arrays.asList("INCOMING 4"), awaitSeen(1));
		assertEquals(3, rows(thread));
		assertEquals(Conversation.getTextLocationJson("Office", "1.5", "2.5", "3"),
				table.getMessageByMessageId(entry.getMessageID(), 1).getBody());
		assertTrue(broadcasts.get(0).getSerializableExtra("message") instanceof TextMessage);
	}

	@Test
	public void theAutoAcceptPreferenceDecidesForOtherSdkVersions() {
		// On SDK version 1 the autoaccept preference decides (2101 accepted, 2102 not, despite
		// share auto-accept); back on version 0 share auto-accept decides, so 2103 is accepted.
		SharedPreferences settings = app.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
		ShadowSciCfg.setSdkVersion(1);
		settings.edit().putBoolean("autoaccept", true).commit();
		offer(2101, "a.txt", 4, null);
		settings.edit().putBoolean("autoaccept", false).commit();
		ShadowSciIm.setShareAutoAccept(true);
		offer(2102, "b.txt", 4, null);
		ShadowSciCfg.setSdkVersion(0);
		offer(2103, "c.txt", 4, null);
		assertEquals(2, ShadowSciShare.requests.size());
		assertEquals(2101L, ShadowSciShare.requests.get(0)[1]);
		assertEquals(2103L, ShadowSciShare.requests.get(1)[1]);
	}
}
