/*
 * Stand-in for the SDK's audio engine (HME audio), a media engine with no code here: it only
 * keeps the Context that the engine is set up with.
 */
package com.huawei.rcs.hme;

import android.content.Context;

public class HmeAudio {
	private static Context mContext;

	public static void setup(Context context) {
		mContext = context;
	}
}
