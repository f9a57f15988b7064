/*
 * Stand-in for the native IM engine behind SciIm: its id generators give unique ids, and its
 * share settings answer what was set (setShareAutoAccept; off until set). A file-ext request to
 * the peer is recorded and answered with the success code.
 */
package com.huawei.stubs;

import com.huawei.sci.SciIm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Implements(SciIm.class)
public class ShadowSciIm {
	static boolean shareAutoAccept;

	@Implementation
	protected static String imGenerateGlobalGrpId() {
		return UUID.randomUUID().toString();
	}

	@Implementation
	protected static String imGenerateGlobalMsgId() {
		return UUID.randomUUID().toString();
	}

	@Implementation
	protected static String imGenerateGlobalMsgIdExt() {
		return UUID.randomUUID().toString();
	}

	@Implementation
	protected static boolean imShareIsAutoAccept() {
		return shareAutoAccept;
	}

	@Resetter
	public static void reset() {
		shareAutoAccept = false;
	}

	/* file transfer: the share setting as the user or the DM server sets it, the file-ext requests */
	public static final List<Object[]> fileExtRequests = new ArrayList<Object[]>();

	public static void setShareAutoAccept(boolean autoAccept) {
		shareAutoAccept = autoAccept;
	}

	/** A file-ext request to the peer (op 0 request, 1 accept, 2 reject, 3 cancel): recorded, answered ok. */
	@Implementation
	protected static int imSendFileMsgExt(String myUserName, String peerUri, long cookie, String filePath,
			String fileId, String globalMsgId, int op, long totalSize) {
		fileExtRequests.add(new Object[] {peerUri, filePath, fileId, globalMsgId, op, totalSize});
		return 0;
	}

	/** No configuration value is provisioned here: null. */
	@Implementation
	protected static String getCfgValue(int paraName, int index) {
		return null;
	}
}
