/*
 * Declares the native calls behind the buffer model: create and delete, an add for each value
 * type, a read for each type taking field, index and default, and the walk over a list buffer's
 * members.
 */
package com.huawei.sci;

/**
 * Native typed record store through which Java and the stack exchange structured data.
 * <br>
 * A buffer is an int handle (0 = none) to a record whose fields are lists of values: each add
 * appends to its field, and a read takes the value at an index or the default when the buffer,
 * field or index is absent. A field may hold another buffer's handle; a list buffer holds its
 * members' handles in field 0, handed out one by one by XBufGetNextUlong.
 */
public class SciXBuffer {
	/**
	 * Returns the new handle, which every other call takes as bufId.
	 */
	public native static int XBufCreate(String name);

	public native static int XBufDelete(int bufId);

	public native static int XBufAddStr(int bufId, int fieldId, String value);

	public native static int XBufAddInt(int bufId, int fieldId, int value);

	public native static int XBufAddLong(int bufId, int fieldId, long value);

	public native static String XBufGetFiledStrX(int bufId, int fieldId, int index, String dflt);

	public native static int XBufGetFiledIntX(int bufId, int fieldId, int index, int dflt);

	public native static long XBufGetFiledLongX(int bufId, int fieldId, int index, long dflt);

	public native static boolean XBufGetFiledBoolX(int bufId, int fieldId, int index, boolean dflt);

	/**
	 * Returns each member handle as a long, while the other calls take handles as int.
	 */
	public native static long XBufGetNextUlong(int listBufId);
}
