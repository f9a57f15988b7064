/*
 * Stand-in for the native side of SciGroup, the stack's client of the public group server. Each
 * request is recorded (and printed) and answered with the success code 0; the configuration values
 * are kept. The getGroupList buffer is read at once, as Java deletes it right after the call; the
 * dismiss buffer is read and freed, as the native side consumes it. The server's answers and pushes
 * come through deliver, which hands an event to a SciGroupCb entry point as the native side does.
 */
package com.huawei.stubs;

import com.huawei.sci.SciGroup;
import com.huawei.sci.SciXBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntUnaryOperator;

@Implements(SciGroup.class)
public class ShadowSciGroup {
	/** Each request as "name(arg, ...)", in the order sent. */
	public static final List<String> requests = new ArrayList<String>();

	private static final Map<String, String> config = new HashMap<String, String>();

	/**
	 * Delivers one event as the native side does: builds an XBuffer from field id and value pairs
	 * (a field given again takes the next index; a Boolean is stored as 1 or 0), calls the
	 * SciGroupCb entry point with it, then frees it. Returns what the handler returned.
	 */
	public static int deliver(IntUnaryOperator entryPoint, Object... fields) {
		int bufId = SciXBuffer.XBufCreate("groupEvent");
		for (int i = 0; i < fields.length; i += 2) {
			int fieldId = (Integer) fields[i];
			Object value = fields[i + 1];
			if (value instanceof Boolean) {
				SciXBuffer.XBufAddInt(bufId, fieldId, (Boolean) value ? 1 : 0);
			} else if (value instanceof Number) {
				SciXBuffer.XBufAddLong(bufId, fieldId, ((Number) value).longValue());
			} else {
				SciXBuffer.XBufAddStr(bufId, fieldId, (String) value);
			}
		}
		try {
			return entryPoint.applyAsInt(bufId);
		} finally {
			SciXBuffer.XBufDelete(bufId);
		}
	}

	private static int request(String name, Object... args) {
		String line = name + Arrays.deepToString(args).replaceFirst("^\\[(.*)\\]$", "($1)");
		requests.add(line);
		System.out.println("SciGroup " + line);
		return 0;
	}

	/** The values of a request buffer's fields, read in full. */
	private static String read(int bufId, int... fieldIds) {
		StringBuilder text = new StringBuilder("{");
		for (int fieldId : fieldIds) {
			List<String> values = new ArrayList<String>();
			for (String v; (v = SciXBuffer.XBufGetFiledStrX(bufId, fieldId, values.size(), null)) != null; ) {
				values.add(v);
			}
			text.append(text.length() > 1 ? ", " : "").append(fieldId).append('=').append(values);
		}
		return text.append('}').toString();
	}

	@Implementation
	protected static int init() {
		return 0;
	}

	@Implementation
	protected static int destroy() {
		return request("destroy");
	}

	@Implementation
	protected static int getGroupList(long handle, int bufId) {
		return request("getGroupList", handle, read(bufId, 201, 205, 202, 206, 203, 204));
	}

	@Implementation
	protected static int createGroup(String subject, String desc, String extinfo, int mode, long handle) {
		return request("createGroup", subject, desc, extinfo, mode, handle);
	}

	@Implementation
	protected static int dismissGrp(String groupNO, int bufId, long handle) {
		String groupUri = read(bufId, 1);
		SciXBuffer.XBufDelete(bufId);
		return request("dismissGrp", groupNO, groupUri, handle);
	}

	@Implementation
	protected static int searchGrp(int mode, int type, int idx, String keyword, int adminseq, long handle) {
		return request("searchGrp", mode, type, idx, keyword, adminseq, handle);
	}

	@Implementation
	protected static int acceptAdminInvite(String groupNO, String inviterName, long handle) {
		return request("acceptAdminInvite", groupNO, inviterName, handle);
	}

	@Implementation
	protected static int rejectAdminInvite(String groupNO, String inviterName, long handle) {
		return request("rejectAdminInvite", groupNO, inviterName, handle);
	}

	@Implementation
	protected static int acceptJoinRequest(String groupNO, String name, String userid, long handle) {
		return request("acceptJoinRequest", groupNO, name, userid, handle);
	}

	@Implementation
	protected static int rejectJoinRequest(String groupNO, String name, String userid, long handle) {
		return request("rejectJoinRequest", groupNO, name, userid, handle);
	}

	@Implementation
	protected static int modifyMyDisplayName(String groupNO, String name, String userid, long handle) {
		return request("modifyMyDisplayName", groupNO, name, userid, handle);
	}

	@Implementation
	protected static int setCfgValue(int paraName, int mode, String paraValue) {
		config.put(paraName + "/" + mode, paraValue);
		return 0;
	}

	@Implementation
	protected static String getCfgValue(int paraName, int mode) {
		return config.get(paraName + "/" + mode);
	}

	public static void reset() {
		requests.clear();
		config.clear();
	}
}
