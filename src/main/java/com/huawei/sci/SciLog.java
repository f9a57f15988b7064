/*
 * Forwards every call straight to android.util.Log, with no filtering or buffering. The three
 * trace helpers all write at info level, so they differ only in name, and the QoE marker always
 * uses the fixed tag SCI_QOE.
 */
package com.huawei.sci;

import android.util.Log;

/**
 * Log of the native binding layer, written to the Android log.
 */
public class SciLog {
	public static void d(String tag, String msg){
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg){
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg){
		Log.e(tag, msg);
	}

	/** Trace of a call into the SDK's API. */
	public static void logApi(String tag, String msg){
		Log.i(tag, msg);
	}

	/** Trace of a notification the SDK sends out. */
	public static void logNty(String tag, String msg){
		Log.i(tag, msg);
	}

	/** Marker of a quality-of-experience point. */
	public static void logQoePrint(String marker){
		Log.i("SCI_QOE", marker);
	}
}
