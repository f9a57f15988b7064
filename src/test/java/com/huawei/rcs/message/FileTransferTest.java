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
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;
import com.huawei.rcs.system.SysApi;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The file transfer jobs of Messaging and FileTransferManager, the network's part played through SciShareCb. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
	private static final String ALICE = "sip:+8613800000001@ims.example.net";
	static final String STATUS = "com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED";
	static final String INCOMING = "com.huawei.rcs.message.EVENT_MESSAGE_INCOMING";
	static final String PROGRESS = "com.huawei.rcs.message.EVENT_MESSAGE_PROGRESS_CHANGED";
	static final String FAILED = "com.huawei.rcs.MESSAGE_FAILED_OPTION";

	private final Application app = RuntimeEnvironment.getApplication();
	private final Messaging messaging = Messaging.getInstance();
	private final MessageTable table = MessageTable.getInstance();
	private final List<Intent> broadcasts = new ArrayList<Intent>();

	@Before
	public void setUp() {
		UserInfo user = new UserInfo();
		user.username = "+8613800000000";
		LoginApi.login(user, new LoginCfg());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
		shadowOf(Looper.getMainLooper()).idle();
		broadcasts.clear();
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
		shadowOf(Looper.getMainLooper()).idle();
		List<String> list = new ArrayList<String>();
		for (Intent i : broadcasts) {
			Message m = (Message) i.getSerializableExtra("message");
			list.add(i.getAction().substring(i.getAction().lastIndexOf('.') + 1).replace("EVENT_MESSAGE_", "") + " "
					+ (m == null ? i.getStringExtra("com.huawei.rcs.MESSAGE_FAILED_PEERURI") : m.status));
		}
		return list;
	}

	/** Waits for the completion workers, which post to the main thread. */
	private List<String> awaitSeen(int count) throws Exception {
		for (int i = 0; i < 200 && seen().size() < count; i++) {
			Thread.sleep(10);
		}
		return seen();
	}

	private String image(String name) throws Exception {
		File file = new File(app.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private FileTransferEntry record(IFileTransferSession session) throws Exception {
		return table.getFileTransferEntryByRecordId(session.getSessionId());
	}

	/** The network's answers to a send: accepted, progress, the last chunk, completed. */
	private void deliver(long recordId, long transferId, int size) {
		SciShareCb.shareCbAccepted(recordId, transferId);
		SciShareCb.shareCbProgress(recordId, transferId, size / 2, size);
		SciShareCb.shareCbProgress(recordId, transferId, size - 1, size);
		SciShareCb.shareCbCompleted(recordId, transferId);
	}

	@Test
	public void sendOneToOneGenericFile() throws Exception {
		String path = file("notes.txt", "hello");
		IFileTransferSession session = messaging.transferFile(ALICE, path, 0, null, null);
		FileTransferEntry entry = record(session);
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

		SciShareCb.shareCbSaveGlobalMsgId(entry.getRecordId(), "gm-1");
		deliver(entry.getRecordId(), entry.getTransferId(), 5);
		assertEquals(Arrays.asList("STATUS_CHANGED 32", "PROGRESS_CHANGED 32", "PROGRESS_CHANGED 128",
				"STATUS_CHANGED 16"), awaitSeen(4));
		Message msg = table.getMessageByMessageId(session.getMessageID(), 1);
		assertEquals("[File] file:/" + path, msg.getBody());
		assertEquals(16, msg.getStatus());
		assertEquals("gm-1", msg.getGlobalMsgId());
		assertEquals(3, record(session).getStatus());
	}

	@Test
	public void sendOneToOneImageVideoVoiceAndVcard() throws Exception {
		String photo = image("photo.png");
		FileTransferEntry entry = record(messaging.transferImageFile(ALICE, photo, 0, null, null));
		assertEquals("rcs.image", entry.getFiletype());
		assertEquals(photo + "_preview.jpg", entry.getCompressPath());
		assertTrue(new File(entry.getCompressPath()).length() > 0);
		Object[] send = ShadowSciShare.last("sendFile");
		assertEquals(entry.getCompressPath(), send[6]);
		assertEquals(0, send[8]);

		String clip = file("clip.mp4", "video");
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "125400");
		ShadowMediaMetadataRetriever.addFrame(clip, 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		entry = record(messaging.transferVideoFile(ALICE, clip, 0, null, null));
		assertEquals("rcs.video", entry.getFiletype());
		assertEquals(125, entry.getDuration());
		assertEquals(clip + "_preview.jpg", entry.getCompressPath());
		assertEquals(6, ShadowSciShare.last("sendFile")[8]);
		assertEquals(125, ShadowSciShare.last("sendFile")[4]);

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
		assertEquals(-1, messaging.transferVcardFile(ALICE, file("bob.txt", "no card"), 0, null).getSessionId());
	}

	@Test
	public void sendLocationAsFileOneToOneAndMass() throws Exception {
		String json = "{\"body\":\"Home\",\"longitude\":\"116.3\",\"latitude\":\"39.9\",\"accuracy\":\"10\"}";
		IFileTransferSession session = messaging.transferLocationFile(ALICE, json, 0, null);
		FileTransferEntry entry = record(session);
		assertEquals("rcs.im", entry.getFiletype());
		assertTrue(entry.getFileName().startsWith(SysApi.DEFAULT_FILE_STORED_LOCATION + "/sentLocation/"));
		assertEquals(7, ShadowSciShare.last("sendFile")[8]);
		assertEquals(json, table.getMessageByMessageId(session.getMessageID(), 1).getBody());
		String[][] read = {{null}, {null}, {null}, {null}};
		SciShare.readRcsLocFile(read[0], read[1], read[2], read[3], entry.getFileName());
		assertEquals("Home 116.3 39.9 10", read[0][0] + " " + read[1][0] + " " + read[2][0] + " " + read[3][0]);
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
		assertEquals("sip:msg.psi.cmccims3.com", send[1]);
		assertEquals(Arrays.asList("+8613800000002", "+8613800000003", "sip:msg.psi.cmccims3.com"), send[3]);
		assertEquals(7, send[9]);
		assertEquals(json, table.getMessageByMessageId(session.getMessageID(), 3).getBody());
	}

	private long massThread() {
		long id = table.addChatMassEntry(0, 1000, "conv-mass", "cont", null);
		table.resetMassThreadId(id, id);
		return id;
	}

	@Test
	public void sendToMany() throws Exception {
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

	private String group(String name) {
		long id = table.addOutgoingChatGroupEntry(0, name, "subject", 1000, "conv-" + name, "cont", null);
		table.resetGroupThreadId(id, id);
		table.saveGroupGlobalGroupId(id, "gid-" + name, "sip:" + name + "@conf.example.net");
		table.addGroupChatMember(id, null, "sip:+8613800000002@ims.example.net", 1, 1);
		return name;
	}

	@Test
	public void sendToGroupWaitingForItsSessionThenDirectly() throws Exception {
		long thread = table.getChatGroupEntryByGroupName(group("team")).getThreadId();
		String path = file("plan.txt", "plan");
		IFileTransferSession waiting = messaging.transferGroupFile("team", path, 0, null);
		FileTransferEntry entry = record(waiting);
		assertEquals(2, entry.getChatType());
		assertEquals(0, entry.getStatus());
		assertEquals(null, ShadowSciShare.last("sendGrpFile"));
		assertEquals("[File]", table.getMessageByMessageId(waiting.getMessageID(), 2).getBody());
		// the group's session comes up: the waiting file goes out
		SciImGroupCbImpl.getInstance().onGroupChatCreated(7, thread, "gid-team", "sip:team@conf.example.net",
				"conv-team", "cont", null);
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
		broadcasts.clear();
		messaging.leaveGroup("team");
		assertEquals(1001L, ShadowSciShare.last("cancel")[1]);
		assertEquals(4, record(waiting).getStatus());
		assertEquals(64, table.getMessageByMessageId(waiting.getMessageID(), 2).getStatus());
		assertEquals(Arrays.asList("STATUS_CHANGED 64", "MESSAGE_FAILED_OPTION "), seen());
	}

	/** An offer of a one-to-one file from Alice, as the network delivers it. */
	private void offer(long transferId, String name, int size, String preview) {
		SciShareCb.shareCbFileIncoming(transferId, ALICE, "Alice", name, size, "gm-" + transferId,
				"2024-01-31T08:00:00Z", "gt-" + transferId, preview, null, 0, 0, "cont-" + transferId, null, true,
				null, 0);
	}

	/** The network writes the file where the accept put it, then reports the transfer done. */
	private String receive(long recordId, long transferId, String text) throws Exception {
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

	private FileMessage incoming(int index) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = broadcasts.get(index);
		assertEquals(INCOMING, intent.getAction());
		assertEquals(false, intent.getBooleanExtra("autoaccept", true));
		return (FileMessage) intent.getSerializableExtra("message");
	}

	@Test
	public void receiveOneToOneFileAutoAcceptedAndNot() throws Exception {
		long thread = table.getOrCreateThreadId(ALICE);
		ShadowSciIm.setShareAutoAccept(true);
		offer(501, "a.pdf", 4, null);
		long recordId = table.queryFileTransferRecordId(501);
		String path = SysApi.DEFAULT_FILE_STORED_LOCATION + "/receivedFile/a.pdf";
		assertEquals(Arrays.asList("accept", 501L, recordId, path), Arrays.asList(ShadowSciShare.last("accept")));
		FileTransferEntry entry = table.getFileTransferEntryByRecordId(recordId);
		assertEquals(1, entry.getType());
		assertEquals(1, entry.getStatus());
		assertEquals(-1, entry.getMessageID());
		assertEquals(SciShare.getSipInstance(501) == null, false);
		assertEquals(0, rows(thread));
		assertEquals(0, seen().size());
		receive(recordId, 501, "data");
		assertEquals(Arrays.asList("STATUS_CHANGED 32", "PROGRESS_CHANGED 32", "PROGRESS_CHANGED 128",
				"STATUS_CHANGED 4", "INCOMING 4"), awaitSeen(5));
		FileMessage msg = incoming(4);
		assertEquals(path, msg.getFileName());
		assertEquals("[File] file:/" + path, table.getMessageByMessageId(msg.getKeyId(), 1).getBody());
		assertEquals("gm-501", msg.getGlobalMsgId());
		assertEquals(SciShare.getSipInstance(501), MessageTable.queryInstaneId(msg.getKeyId()));
		assertEquals("data", new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8"));

		broadcasts.clear();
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
		assertEquals(Arrays.asList("STATUS_CHANGED 32", "INCOMING 32"), seen());
		receive(recordId, 701, "road");
		awaitSeen(6);
		assertEquals(4, table.getMessageByMessageId(entry.getMessageID(), 2).getStatus());
		assertEquals(3, table.getFileTransferEntryByRecordId(recordId).getStatus());
	}
}
