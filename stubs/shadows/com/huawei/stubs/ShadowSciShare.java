/*
 * Stand-in for the native file share engine behind SciShare, which talks to the RCS server: each
 * request to the server (send, group send, mass send, file-ext send, accept, reject, cancel,
 * download) is recorded and answered with the success code, a new transfer id in the out-array.
 * The engine's own work is done for real: unique global transfer ids, previews supported, the
 * location file written and read back (an XML property file), a transfer's SIP instance and file
 * hash derived from its id. The transfer's events come as the network delivers them: the run
 * calls SciShareCb's entry points.
 */
package com.huawei.stubs;

import com.huawei.sci.SciShare;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

@Implements(SciShare.class)
public class ShadowSciShare {
	/** The requests sent to the server, in order: the request's name, then its arguments. */
	public static final List<Object[]> requests = new ArrayList<Object[]>();
	private static long lastTransferId = 1000;

	/** The last request of that name, null when there was none. */
	public static Object[] last(String name) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i)[0].equals(name)) {
				return requests.get(i);
			}
		}
		return null;
	}

	public static void reset() {
		requests.clear();
		lastTransferId = 1000;
	}

	private static int request(long[] shareIdOut, Object... call) {
		requests.add(call);
		if (shareIdOut != null) {
			shareIdOut[0] = ++lastTransferId;
		}
		return 0;
	}

	@Implementation
	protected static boolean isSupIcon() {
		return true;
	}

	@Implementation
	protected static int sendFile(String number, long recordId, String file, int duration, String globalTransId,
			long[] shareIdOut, String preview, boolean isResend, int shareType, String convId, String contId,
			String replyToContId, int serviceKind) {
		return request(shareIdOut, "sendFile", number, recordId, file, duration, globalTransId, preview, isResend,
				shareType, convId, contId, replyToContId, serviceKind);
	}

	@Implementation
	protected static int sendFileMXExt(String myUri, String peerUri, long recordId, String globalMsgId,
			String filePath, String convId, String contId, String replyToContId, String replyTo, String fileId,
			String globalTransId) {
		return request(null, "sendFileMXExt", peerUri, recordId, globalMsgId, filePath, globalTransId);
	}

	@Implementation
	protected static int accept(long transferId, long msgId, String fullFilename) {
		return request(null, "accept", transferId, msgId, fullFilename);
	}

	@Implementation
	protected static int reject(long transferId) {
		return request(null, "reject", transferId);
	}

	@Implementation
	protected static int cancel(long transferId) {
		return request(null, "cancel", transferId);
	}

	@Implementation
	protected static int sendGrpFile(long recordId, String globalGrpId, String chatUri, String subject,
			long partpLstId, String fileName, int timeLen, String globalTransId, long[] shareIdOut, String preview,
			boolean isResend, int shareType, String convId, String contId, String replyToContId) {
		return request(shareIdOut, "sendGrpFile", recordId, globalGrpId, chatUri, subject,
				ShadowSciPartp.uris(partpLstId), fileName, timeLen, globalTransId, preview, isResend, shareType, convId, contId, replyToContId);
	}

	@Implementation
	protected static int sendFileForMass(String asUri, long recordId, long partpLstId, String fileName,
			int timeLen, String globalTransId, long[] shareIdOut, String preview, boolean isResend, int shareType,
			String convId, String contId, String replyToContId) {
		return request(shareIdOut, "sendFileForMass", asUri, recordId, ShadowSciPartp.uris(partpLstId), fileName,
				timeLen, globalTransId, preview, isResend, shareType, convId, contId, replyToContId);
	}

	@Implementation
	protected static int downloadFile(String number, long recordId, String globalGrpId, String file, long fileSize,
			long timeLen, String globalTransId, long shareType, int transferType, long[] shareIdOut, String convId,
			String contId, String fileHash) {
		return request(shareIdOut, "downloadFile", number, recordId, globalGrpId, file, fileSize, timeLen,
				globalTransId, shareType, transferType, convId, contId, fileHash);
	}

	@Implementation
	protected static String genGlobalTransferId() {
		return UUID.randomUUID().toString();
	}

	@Implementation
	protected static int saveRcsLocFile(String body, String longitude, String latitude, String accuracy,
			String filePath, String globalTransId) {
		Properties location = new Properties();
		String[] keys = {"body", "longitude", "latitude", "accuracy", "id"};
		String[] values = {body, longitude, latitude, accuracy, globalTransId};
		for (int i = 0; i < keys.length; i++) {
			if (values[i] != null) {
				location.setProperty(keys[i], values[i]);
			}
		}
		try (OutputStream out = new FileOutputStream(filePath)) {
			location.storeToXML(out, "rcs location");
			return 0;
		} catch (IOException e) {
			return 1;
		}
	}

	@Implementation
	protected static int readRcsLocFile(String[] bodyOut, String[] longitudeOut, String[] latitudeOut,
			String[] accuracyOut, String filePath) {
		Properties location = new Properties();
		try (InputStream in = new FileInputStream(filePath)) {
			location.loadFromXML(in);
		} catch (IOException e) {
			return 1;
		}
		bodyOut[0] = location.getProperty("body");
		longitudeOut[0] = location.getProperty("longitude");
		latitudeOut[0] = location.getProperty("latitude");
		accuracyOut[0] = location.getProperty("accuracy");
		return 0;
	}

	/** The +sip.instance of the device the transfer comes from: a name-based UUID of the transfer. */
	@Implementation
	protected static String getSipInstance(long transferId) {
		return "<urn:uuid:" + UUID.nameUUIDFromBytes(("transfer " + transferId).getBytes(StandardCharsets.UTF_8))
				+ ">";
	}

	/** The hash the offer carries for the transfer's file: SHA-256 over the transfer, in hex. */
	@Implementation
	protected static String getFileHash(long transferId) {
		try {
			StringBuilder hex = new StringBuilder("sha-256 ");
			for (byte b : MessageDigest.getInstance("SHA-256").digest(
					("transfer " + transferId).getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
