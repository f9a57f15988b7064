/*
 * Stand-in for the SDK's call module (com.huawei.rcs.call), which fronts a SIP registrar, the
 * remote party and the media engine. It keeps no media: it plays the signalling that the app
 * reads, through LocalBroadcastManager, as the real module does.
 */
package com.huawei.rcs.call;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class CallApi {
	public static final String EVENT_CALL_INVITATION = "com.huawei.rcs.call.INVITATION";
	public static final String EVENT_CALL_STATUS_CHANGED = "com.huawei.rcs.call.STATUS_CHANGED";
	public static final String EVENT_CALL_TRANSFER_TERMED = "com.huawei.rcs.call.EVENT_CALL_TRANSFER_TERMED";
	public static final String PARAM_CALL_SESSION = "call_session";
	public static final String PARAM_NEW_STATUS = "new_status";
	public static final String PARAM_TRANSFER_RESULT = "transfer_result";

	/** How long the remote party of an outgoing call rings before it answers. */
	public static final long ANSWER_DELAY_MS = 2000;

	private static Context mContext;
	private static Handler mHandler;

	public static void init(Context context) {
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static int setConfig(int majorType, int minorType, String configValue) {
		Log.i("CallApi", "setConfig " + majorType + "/" + minorType + "=" + configValue);
		return 0;
	}

	/**
	 * Starts a call: it rings at once (status 1) and the remote party answers (status 3) after
	 * ANSWER_DELAY_MS, unless the call ended before.
	 */
	public static CallSession initiateAudioCall(String number) {
		final CallSession session = new CallSession(number);
		session.setStatus(CallSession.STATUS_OUTGOING);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (session.getStatus() == CallSession.STATUS_OUTGOING) {
					session.setStatus(CallSession.STATUS_CONNECTED);
				}
			}
		}, ANSWER_DELAY_MS);
		return session;
	}

	/**
	 * The network's side: a call from caller comes in, as INVITATION.
	 */
	public static CallSession incomingCall(String caller) {
		CallSession session = new CallSession(caller);
		session.status = CallSession.STATUS_INCOMING;
		send(new Intent(EVENT_CALL_INVITATION).putExtra(PARAM_CALL_SESSION, session));
		return session;
	}

	static void send(Intent intent) {
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
}
