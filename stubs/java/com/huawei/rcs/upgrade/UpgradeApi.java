/*
 * Stand-in for the SDK's upgrade module, which asks a server for new versions: it only keeps the
 * Context it is started with.
 */
package com.huawei.rcs.upgrade;

import android.content.Context;

public class UpgradeApi {
	private static Context mContext;

	public static void init(Context context) {
		mContext = context;
	}
}
