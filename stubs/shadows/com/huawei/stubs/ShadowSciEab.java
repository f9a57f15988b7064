/*
 * Stand-in for the stack's EAB module behind SciEab, which talks to the enterprise address book
 * server. Each request is recorded and answered with the success code 0; its buffer stays with the
 * stack until the answer hands it back (field 43, which the EAB's callback then frees). Group ids
 * are unique, configuration values are kept. Answers and notices come as the stack delivers them:
 * a run builds the XBuffer (buffer, list, queryAnswer) and calls SciEabCb's entry point with it.
 */
package com.huawei.stubs;

import com.huawei.sci.SciEab;
import com.huawei.sci.SciXBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@Implements(SciEab.class)
public class ShadowSciEab {
	/** A request as the stack received it: the native's name and its arguments. */
	public static class Request {
		public final String method;
		public final Object[] args;

		Request(String method, Object... args) {
			this.method = method;
			this.args = args;
		}

		@Override
		public String toString() {
			return method + Arrays.toString(args);
		}
	}

	private static final List<Request> requests = new ArrayList<Request>();
	private static final Map<String, String> config = new HashMap<String, String>();

	@Implementation
	protected static int eabInit() {
		return 0;
	}

	@Implementation
	protected static int queryEab(long handle, int queryType, int queryId) {
		return record(new Request("queryEab", handle, queryType, queryId));
	}

	@Implementation
	protected static int queryGroupEab(long handle, int flag, int groupId, String groupUri, int groupVisiableOnly) {
		return record(new Request("queryGroupEab", handle, flag, groupId, groupUri, groupVisiableOnly));
	}

	@Implementation
	protected static int modifyEab(long handle, int modifyType) {
		return record(new Request("modifyEab", handle, modifyType));
	}

	@Implementation
	protected static int modContactGroup(long handle, String modUri, String modData) {
		return record(new Request("modContactGroup", handle, modUri, modData));
	}

	@Implementation
	protected static int contactGroupAddMember(long handle, String modUri, String addDatas, int cmdId) {
		return record(new Request("contactGroupAddMember", handle, modUri, addDatas, cmdId));
	}

	@Implementation
	protected static int contactGroupDelMember(long handle, String modUri, String addDatas, int cmdId) {
		return record(new Request("contactGroupDelMember", handle, modUri, addDatas, cmdId));
	}

	@Implementation
	protected static String getRandomGroupId() {
		return UUID.randomUUID().toString();
	}

	@Implementation
	protected static synchronized int setConfigValue(int paraName, int paraIndex, String paraValue) {
		config.put(paraName + "/" + paraIndex, paraValue);
		return 0;
	}

	@Implementation
	protected static synchronized String getConfigValue(int paraName, int index) {
		return config.get(paraName + "/" + index);
	}

	/** Every request received so far, in order. */
	public static synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	/**
	 * The requests of that name received so far, in order, once there are count of them: the EAB
	 * sends some from a thread of its own, so this waits up to five seconds.
	 */
	public static synchronized List<Request> requests(String method, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		List<Request> found = new ArrayList<Request>();
		while (true) {
			found.clear();
			for (Request request : requests) {
				if (request.method.equals(method)) {
					found.add(request);
				}
			}
			long left = end - System.currentTimeMillis();
			if (found.size() >= count || left <= 0) {
				return found;
			}
			ShadowSciEab.class.wait(left);
		}
	}

	/** The URIs a query asks for: field 6 of each Contact in its QueryEab or BatchQueryEab buffer. */
	public static List<String> uris(Request query) {
		List<String> uris = new ArrayList<String>();
		int list = (Integer) query.args[1];
		for (int i = 0; SciXBuffer.XBufGetFiledLongX(list, 0, i, 0) != 0; i++) {
			uris.add(SciXBuffer.XBufGetFiledStrX((int) SciXBuffer.XBufGetFiledLongX(list, 0, i, 0), 6, 0, null));
		}
		return uris;
	}

	/**
	 * A buffer of the given fields, as the stack builds its answers: field id, value, id, value...; a
	 * String (or null) is added as text, a number (another buffer's id too) as a number.
	 */
	public static int buffer(Object... fields) {
		int buf = SciXBuffer.XBufCreate("Nty");
		for (int i = 0; i < fields.length; i += 2) {
			int field = (Integer) fields[i];
			if (fields[i + 1] instanceof Number) {
				SciXBuffer.XBufAddLong(buf, field, ((Number) fields[i + 1]).longValue());
			} else {
				SciXBuffer.XBufAddStr(buf, field, (String) fields[i + 1]);
			}
		}
		return buf;
	}

	/** A list buffer of the given members (field 0). */
	public static int list(int... members) {
		int list = SciXBuffer.XBufCreate("List");
		for (int member : members) {
			SciXBuffer.XBufAddLong(list, 0, member);
		}
		return list;
	}

	/**
	 * The answer to a queryEab or queryGroupEab: the query's own buffer handed back (43, its size in
	 * 66), the given cards (list 30, count 35) and, for a group's query, the group's name (27).
	 */
	public static int queryAnswer(Request query, int... cards) {
		int answer = buffer(43, query.args[1], 66, uris(query).size(), 35, cards.length, 30, list(cards));
		if ("queryGroupEab".equals(query.method)) {
			SciXBuffer.XBufAddStr(answer, 27, (String) query.args[3]);
		}
		return answer;
	}

	public static synchronized void reset() {
		requests.clear();
		config.clear();
	}

	private static synchronized int record(Request request) {
		requests.add(request);
		ShadowSciEab.class.notifyAll();
		return 0;
	}
}
