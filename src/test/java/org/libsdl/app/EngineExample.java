/*
 * Each step calls a GlobalFunc entry point as the engine would, prints its result code and then
 * moves the main looper's clock on by the call stub's answer delay, so delayed work such as the
 * outgoing call's answer runs before the next step.
 */
package org.libsdl.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.rcs.call.CallApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app and plays the C++ engine's part in a user's order: login, a call, hold, unhold,
 * DTMF, hang-up, logout. The notices the app sends back are printed as "Invoke ...".
 * Input: -Dexample.user, -Dexample.password, -Dexample.number.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
	private static void step(String call, int result) {
		System.out.println(call + " -> " + result);
		// idleFor also runs every task that falls due in that window, not only those already
		// queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CallApi.ANSWER_DELAY_MS));
	}

	@Test
	public void run() {
		// Builds and starts SDLActivity, as a launch of the app would, before any engine call.
		Robolectric.buildActivity(SDLActivity.class).setup();
		String user = System.getProperty("example.user", "alice");
		String number = System.getProperty("example.number", "10086");

		step("C2J_CAAS_UserLogin " + user, GlobalFunc.C2J_CAAS_UserLogin(user, System.getProperty("example.password", "secret")));
		step("C2J_CAAS_CallAudio " + number, GlobalFunc.C2J_CAAS_CallAudio(number));
		step("C2J_CAAS_CallHold", GlobalFunc.C2J_CAAS_CallHold());
		step("C2J_CAAS_CallUnHold", GlobalFunc.C2J_CAAS_CallUnHold());
		step("C2J_CAAS_CallSendDtmf 1", GlobalFunc.C2J_CAAS_CallSendDtmf("1"));
		step("C2J_CAAS_CallTerm", GlobalFunc.C2J_CAAS_CallTerm());
		step("C2J_CAAS_UserLogout", GlobalFunc.C2J_CAAS_UserLogout());
	}
}
