/*
 * Stand-in for the stack's native XBuffer store behind SciXBuffer: a real, thread-safe store of
 * records in this process. Reads convert between the numeric, boolean and text forms of a value,
 * as one producer-side type per field serves every reader.
 */
package com.huawei.stubs;

import com.huawei.sci.SciXBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(SciXBuffer.class)
public class ShadowSciXBuffer {
	private static class Record {
		final String name;
		final Map<Integer, List<Object>> fields = new HashMap<Integer, List<Object>>();
		int cursor;

		Record(String name) {
			this.name = name;
		}
	}

	private static final Map<Integer, Record> records = new HashMap<Integer, Record>();
	private static int nextId = 1;

	@Implementation
	protected static synchronized int XBufCreate(String name) {
		records.put(nextId, new Record(name));
		return nextId++;
	}

	@Implementation
	protected static synchronized int XBufDelete(int bufId) {
		return records.remove(bufId) == null ? 1 : 0;
	}

	@Implementation
	protected static int XBufAddStr(int bufId, int fieldId, String value) {
		return add(bufId, fieldId, value);
	}

	@Implementation
	protected static int XBufAddInt(int bufId, int fieldId, int value) {
		return add(bufId, fieldId, value);
	}

	@Implementation
	protected static int XBufAddLong(int bufId, int fieldId, long value) {
		return add(bufId, fieldId, value);
	}

	@Implementation
	protected static String XBufGetFiledStrX(int bufId, int fieldId, int index, String dflt) {
		Object value = get(bufId, fieldId, index);
		return value == null ? dflt : value.toString();
	}

	@Implementation
	protected static int XBufGetFiledIntX(int bufId, int fieldId, int index, int dflt) {
		return (int) XBufGetFiledLongX(bufId, fieldId, index, dflt);
	}

	@Implementation
	protected static long XBufGetFiledLongX(int bufId, int fieldId, int index, long dflt) {
		Object value = get(bufId, fieldId, index);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}
		try {
			return value == null ? dflt : Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	@Implementation
	protected static boolean XBufGetFiledBoolX(int bufId, int fieldId, int index, boolean dflt) {
		Object value = get(bufId, fieldId, index);
		if (value == null) {
			return dflt;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue() != 0;
		}
		return "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
	}

	/** The next member of a list buffer (field 0), in the order they were added; 0 past the end. */
	@Implementation
	protected static synchronized long XBufGetNextUlong(int listBufId) {
		Record record = records.get(listBufId);
		List<Object> members = record == null ? null : record.fields.get(0);
		if (members == null || record.cursor >= members.size()) {
			return 0;
		}
		return ((Number) members.get(record.cursor++)).longValue();
	}

	/** How many buffers are alive, to see that the callers free what they own. */
	public static synchronized int liveCount() {
		return records.size();
	}

	public static synchronized void reset() {
		records.clear();
		nextId = 1;
	}

	private static synchronized int add(int bufId, int fieldId, Object value) {
		Record record = records.get(bufId);
		if (record == null) {
			return 1;
		}
		List<Object> values = record.fields.get(fieldId);
		if (values == null) {
			values = new ArrayList<Object>();
			record.fields.put(fieldId, values);
		}
		values.add(value);
		return 0;
	}

	private static synchronized Object get(int bufId, int fieldId, int index) {
		Record record = records.get(bufId);
		List<Object> values = record == null ? null : record.fields.get(fieldId);
		return values == null || index < 0 || index >= values.size() ? null : values.get(index);
	}
}
