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
}
