/*
 * Each setup call replaces the stored Context and runs the native setup again; nothing here guards
 * against repeated calls.
 */
package com.huawei.rcs.hme;

import android.content.Context;

import com.huawei.sci.SciHmeVideo;

/**
 * Video engine of the SDK, over the native binding SciHmeVideo.
 */
public class HmeVideo {
	private static Context mContext;

	/**
	 * Keeps the Context, which the native side cannot take, and sets the video engine up. The
	 * first call loads the video libraries (SciHmeVideo's static initialiser).
	 */
	public static void setup(Context context) {
		mContext = context;
		SciHmeVideo.setup();
	}
}
