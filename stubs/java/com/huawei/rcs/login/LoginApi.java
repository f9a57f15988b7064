/*
 * Stand-in for the SDK's login module, which registers with the IMS core (a SIP registrar). The
 * registrar takes any account: login reports status 1, logout 0, through LocalBroadcastManager
 * as the real module does. The last user name is kept across restarts.
 */
package com.huawei.rcs.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class LoginApi {
	public static final String EVENT_LOGIN_STATUS_CHANGED = "com.huawei.rcs.login.STATUS_CHANGED";
	public static final String PARAM_NEW_STATUS = "new_status";
	public static final int STATUS_DISCONNECTED = 0;
	public static final int STATUS_CONNECTED = 1;

	private static final String PREFS = "rcs_login";
	private static final String KEY_LAST_USER = "last_user_name";

	private static Context mContext;
	private static String mCurUserName;
	private static int mStatus = STATUS_DISCONNECTED;

	public static void init(Context context) {
		mContext = context;
		mCurUserName = null;
		mStatus = STATUS_DISCONNECTED;
	}

	public static int login(UserInfo userInfo, LoginCfg loginCfg) {
		mCurUserName = userInfo.username;
		mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_LAST_USER, userInfo.username).commit();
		setStatus(STATUS_CONNECTED);
		return 0;
	}

	public static int logout() {
		mCurUserName = null;
		setStatus(STATUS_DISCONNECTED);
		return 0;
	}

	public static String getCurUserName() {
		return mCurUserName;
	}

	public static String getLastUserName() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST_USER, null);
	}

	public static boolean isImsConnected() {
		return mStatus == STATUS_CONNECTED;
	}

	private static void setStatus(int status) {
		mStatus = status;
		LocalBroadcastManager.getInstance(mContext)
				.sendBroadcast(new Intent(EVENT_LOGIN_STATUS_CHANGED).putExtra(PARAM_NEW_STATUS, status));
	}
}
