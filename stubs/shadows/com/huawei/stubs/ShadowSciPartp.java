/*
 * Stand-in for the stack's native participant lists behind SciPartp: a real store of lists in
 * this process, each named by an id above 0. A participant has a name, a URI, a status (0 conned,
 * 1 disced, 2 deleted, 3 pending, 4 discing, 5 rejected) and a role (0 none, 1 participant,
 * 2 initiator), read back as decimal text. One added by the app (lstAddPartp) is pending, as a
 * participant; the lists the network reports are filled with add(), status and role given.
 */
package com.huawei.stubs;

import com.huawei.sci.SciPartp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(SciPartp.class)
public class ShadowSciPartp {
	private static class Partp {
		final long id;
		final String name;
		final String uri;
		final int status;
		final int role;

		Partp(long id, String name, String uri, int status, int role) {
			this.id = id;
			this.name = name;
			this.uri = uri;
			this.status = status;
			this.role = role;
		}
	}

	private static final Map<Long, List<Partp>> lists = new HashMap<Long, List<Partp>>();
	private static long nextListId = 1;
	private static long nextPartpId = 1;

	@Implementation
	protected static synchronized long lstCreate() {
		lists.put(nextListId, new ArrayList<Partp>());
		return nextListId++;
	}

	@Implementation
	protected static long lstCreateWithType(int listType) {
		return lstCreate();
	}

	@Implementation
	protected static int lstAddPartp(long lstId, String name, String uri) {
		return add(lstId, name, uri, 3, 1);
	}

	/** Adds a participant as the network reports it; 0, or 1 for an unknown list. */
	public static synchronized int add(long lstId, String name, String uri, int status, int role) {
		List<Partp> list = lists.get(lstId);
		if (list == null) {
			return 1;
		}
		list.add(new Partp(nextPartpId++, name, uri, status, role));
		return 0;
	}

	@Implementation
	protected static synchronized int lstDelete(long lstId) {
		return lists.remove(lstId) == null ? 1 : 0;
	}

	@Implementation
	protected static synchronized int lstGetSize(long lstId) {
		List<Partp> list = lists.get(lstId);
		return list == null ? 0 : list.size();
	}

	@Implementation
	protected static synchronized long lstGetPartp(long lstId, int index, String[] out) {
		List<Partp> list = lists.get(lstId);
		if (list == null || index < 0 || index >= list.size()) {
			return 0;
		}
		Partp partp = list.get(index);
		out[0] = partp.name;
		out[1] = partp.uri;
		out[2] = String.valueOf(partp.status);
		out[3] = String.valueOf(partp.role);
		return partp.id;
	}

	@Implementation
	protected static synchronized int lstRmvPartp(long lstId, long partpId) {
		List<Partp> list = lists.get(lstId);
		if (list != null) {
			for (Partp partp : list) {
				if (partp.id == partpId) {
					list.remove(partp);
					return 0;
				}
			}
		}
		return 1;
	}

	/** The URIs of a list, in order; empty for an unknown list. */
	public static synchronized List<String> uris(long lstId) {
		List<String> uris = new ArrayList<String>();
		if (lists.containsKey(lstId)) {
			for (Partp partp : lists.get(lstId)) {
				uris.add(partp.uri);
			}
		}
		return uris;
	}

	/** A copy of a list under a new id (the stack keeps a session's participants). */
	static synchronized long copy(long lstId) {
		long copy = lstCreate();
		if (lists.containsKey(lstId)) {
			lists.get(copy).addAll(lists.get(lstId));
		}
		return copy;
	}

	public static synchronized void reset() {
		lists.clear();
		nextListId = 1;
		nextPartpId = 1;
	}
}
