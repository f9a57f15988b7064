/*
 * Thin static wrappers that pass the tag and message to android.util.Log unchanged.
 */
package com.huawei.rcs.log;

import android.util.Log;

/**
 * Log of the SDK, written to the Android log.
 */
public class LogApi {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String format, Object... args) {
		// The message is formatted even when debug output is off, and a pattern that does not fit
		// its arguments throws instead of logging.
		Log.d(tag, String.format(format, args));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
