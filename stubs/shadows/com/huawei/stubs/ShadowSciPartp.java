/*
 * Stand-in for the native participant lists behind SciPartp: lists kept for real in the process.
 * A list holds its entries in order; an entry added here is connected (status 0) with the
 * participant role (1).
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
	private static final Map<Long, List<String[]>> lists = new HashMap<Long, List<String[]>>();
	private static long lastId;

	public static void reset() {
		lists.clear();
	}

	@Implementation
	protected static long lstCreate() {
		lists.put(++lastId, new ArrayList<String[]>());
		return lastId;
	}

	@Implementation
	protected static long lstCreateWithType(int listType) {
		return lstCreate();
	}

	@Implementation
	protected static int lstAddPartp(long lstId, String name, String uri) {
		List<String[]> list = lists.get(lstId);
		if (list == null) {
			return 1;
		}
		list.add(new String[] {name, uri, "0", "1"});
		return 0;
	}

	@Implementation
	protected static int lstDelete(long lstId) {
		return lists.remove(lstId) == null ? 1 : 0;
	}

	@Implementation
	protected static int lstGetSize(long lstId) {
		List<String[]> list = lists.get(lstId);
		return list == null ? 0 : list.size();
	}

	@Implementation
	protected static long lstGetPartp(long lstId, int index, String[] out) {
		String[] partp = lists.get(lstId).get(index);
		System.arraycopy(partp, 0, out, 0, partp.length);
		return index + 1;
	}
}
