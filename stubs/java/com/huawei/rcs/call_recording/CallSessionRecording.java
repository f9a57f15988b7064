/*
 * Stand-in for the SDK's call-recording module, which has the media engine record a call. It
 * keeps each call's recording state and answers as the engine does: 0 when the step is taken,
 * 1 when the recording is not in a state that allows it. It writes no audio.
 */
package com.huawei.rcs.call_recording;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CallSessionRecording {
	private static final int RECORDING = 1;
	private static final int PAUSED = 2;

	private static final Map<Long, Integer> states = new HashMap<Long, Integer>();

	public static int startVideoRecording(long sessionId, String filePath) {
		Log.i("CallSessionRecording", "start " + sessionId + " to " + filePath);
		return step(sessionId, null, RECORDING);
	}

	public static int pauseAudioRecording(long sessionId) {
		return step(sessionId, RECORDING, PAUSED);
	}

	public static int resumeAudioRecording(long sessionId) {
		return step(sessionId, PAUSED, RECORDING);
	}

	public static int stopAudioRecording(long sessionId) {
		return states.remove(sessionId) == null ? 1 : 0;
	}

	private static int step(long sessionId, Integer from, Integer to) {
		if (!Objects.equals(states.get(sessionId), from)) {
			return 1;
		}
		states.put(sessionId, to);
		return 0;
	}
}
