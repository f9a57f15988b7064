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
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciShare;
import com.huawei.sci.SciShareCb;
import com.huawei.stubs.ShadowSciCfg;
import com.huawei.stubs.ShadowSciShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.AppState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
					+ (m == null ? i.getStringExtra("com.huawei.rcs.MESSAGE_FAILED_PEERURI") : m.getStatus()));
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
}
