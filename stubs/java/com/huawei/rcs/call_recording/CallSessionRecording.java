/*
 * Stand-in for the SDK's call-recording module, which has the media engine record a call: each
 * step is logged and answered with the success code. It writes no audio.
 */
package com.huawei.rcs.call_recording;

import android.util.Log;

public class CallSessionRecording {
	private static final String TAG = "CallSessionRecording";

	public static int startAudioRecording(long sessionId, String filePath) {
		Log.i(TAG, "start " + sessionId + " to " + filePath);
		return 0;
	}

	public static int pauseAudioRecording(long sessionId) {
		Log.i(TAG, "pause " + sessionId);
		return 0;
	}

	public static int resumeAudioRecording(long sessionId) {
		Log.i(TAG, "resume " + sessionId);
		return 0;
	}

	public static int stopAudioRecording(long sessionId) {
		Log.i(TAG, "stop " + sessionId);
		return 0;
	}
}
