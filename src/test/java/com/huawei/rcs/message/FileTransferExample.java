/*
 * Runs a complete send and receive as a Robolectric test that prints instead of asserting. It
 * mounts storage with 1,000,000 free blocks, goes online and registers a receiver that prints each
 * status, incoming and progress broadcast. It then sends a file and plays the network's answers
 * through network(). Next it offers a file through shareCbFileIncoming, accepts it, writes the
 * bytes where the accept pointed and plays the same answers. The printed record and message
 * statuses show where each transfer ended.
 */
package com.huawei.rcs.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.sci.SciShareCb;
import com.huawei.stubs.ShadowSciShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Starts the app (and with it messaging), logs in, sends a file to the peer and receives one from
 * it, the network's part played through SciShareCb's entry points, and prints the records, the
 * broadcasts and where the received file lands. Input: -Dexample.peer, -Dexample.file (the file to
 * send; a short text when not given), -Dexample.incoming (the name of the file the peer sends) and
 * -Dexample.text (its content).
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferExample {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void run() throws Exception {
		// Each input has a default, so the run works with no system properties set.
		String peer = System.getProperty("example.peer", "sip:+8613800000001@ims.example.net");
		String path = System.getProperty("example.file");
		String incoming = System.getProperty("example.incoming", "photo-notes.txt");
		String text = System.getProperty("example.text", "notes from the trip");
		// Without example.file, a five-byte hello.txt in the app's files directory is sent.
		if (path == null) {
			path = new File(app.getFilesDir(), "hello.txt").getPath();
			Files.write(new File(path).toPath(), "hello".getBytes("UTF-8"));
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Plenty of free space is registered so the incoming offer fits.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
		FileTransferTest.goOnline();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every filtered action is expected to carry a Message extra; its status is read
				// as a field.
				Message msg = (Message) intent.getSerializableExtra("message");
				System.out.println("  broadcast " + intent.getAction().replace("com.huawei.rcs.message.", "")
						+ " message " + msg.getKeyId() + " status " + msg.status);
			}
		}, filter());
		Messaging messaging = Messaging.getInstance();
		MessageTable table = MessageTable.getInstance();

		// The session id is the record id the SciShareCb callbacks take.
		IFileTransferSession session = messaging.transferFile(peer, path, 0, null, null);
		long recordId = session.getSessionId();
		System.out.println("send " + path + " to " + peer + ": record " + recordId + ", engine request "
				+ Arrays.toString(ShadowSciShare.last("sendFile")));
		// The transfer id comes from the stored record, and the size is the file's length cast to
		// int.
		network(recordId, table.getFileTransferEntryByRecordId(recordId).getTransferId(), (int) new File(path).length());
		print(table, recordId);

		// Transfer id 501 is used next to find the record this offer created.
		SciShareCb.shareCbFileIncoming(501, peer, "Peer", incoming, text.length(), "gm-501", null, "gt-501", null,
				null, 0, 0, null, null, true, null, 0);
		recordId = table.queryFileTransferRecordId(501);
		System.out.println("receive " + incoming + " from " + peer + ": record " + recordId + ", offered");
		// Idling before the accept delivers the incoming broadcast; idling after it lets the
		// accept, which runs on the main looper, store the target file name read next.
		shadowOf(Looper.getMainLooper()).idle();
		table.getFileMessageByRecordId(recordId).accept();
		shadowOf(Looper.getMainLooper()).idle();
		String target = table.getFileTransferEntryByRecordId(recordId).getFileName();
		System.out.println("accept: engine request " + Arrays.toString(ShadowSciShare.last("accept")));
		// The example writes the received bytes itself at the path the accept chose, before the
		// transfer is reported done.
		try (FileOutputStream out = new FileOutputStream(target)) {
			out.write(text.getBytes("UTF-8"));
		}
		network(recordId, 501, text.length());
		print(table, recordId);
		System.out.println("received file " + target + ": " + new String(Files.readAllBytes(new File(target).toPath()),
				"UTF-8"));
	}

	private static IntentFilter filter() {
		IntentFilter filter = new IntentFilter();
		for (String event : new String[] {"STATUS_CHANGED", "INCOMING", "PROGRESS_CHANGED"}) {
			filter.addAction("com.huawei.rcs.message.EVENT_MESSAGE_" + event);
		}
		return filter;
	}

	/** The network accepts the transfer, carries it in two chunks and completes it. */
	private static void network(long recordId, long transferId, int size) throws Exception {
		// Progress is reported at half and at size - 1 (2 and 4 for a 5-byte file), then
		// completion; twenty rounds of a 50 ms sleep and an idle give the completion workers,
		// which post to the main thread, about a second to finish.
		SciShareCb.shareCbAccepted(recordId, transferId);
		SciShareCb.shareCbProgress(recordId, transferId, size / 2, size);
		SciShareCb.shareCbProgress(recordId, transferId, size - 1, size);
		SciShareCb.shareCbCompleted(recordId, transferId);
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void print(MessageTable table, long recordId) {
		FileTransferEntry entry = table.getFileTransferEntryByRecordId(recordId);
		// The message is read with chatType 1, so print fits one-to-one transfers only.
		Message msg = table.getMessageByMessageId(entry.getMessageID(), 1);
		System.out.println("record " + recordId + " status " + entry.getStatus() + ", message " + msg.getKeyId()
				+ " status " + msg.getStatus() + ": " + msg.getBody());
	}
}
