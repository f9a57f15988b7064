/*
 * Tests GlobalFunc's C2J entry points against the SDK stubs: each test calls an entry point,
 * checks its result code, idles the main looper so the stubs' local broadcasts are delivered, and
 * then compares the notices ShadowGlobalFunc recorded with the expected strings in order. A result
 * of 0 is the accepted case; the calls that need a call session give 1 while none exists. Static
 * state survives between Robolectric tests, so tearDown resets it through AppState.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.login.LoginApi;
import com.huawei.stubs.ShadowGlobalFunc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GlobalFuncTest {
	/**
	 * Each notice is recorded as its name, a space and its JSON body; these prefixes hold the name
	 * and the space.
	 */
	private static final String STATUS = "Global_HandleNTY_CAAS_CALL_STATUS_CHANGED_PHONE ";
	private static final String HOLD = "Global_HandleNTY_CAAS_CALL_HOLD_RESULT_PHONE ";
	private static final String LOGIN = "Global_HandleNTY_CAAS_USER_STATUS_CHANGED_PHONE ";

	@After
	public void tearDown() throws Exception {
		AppState.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Compares the whole list in order and then clears it; with no arguments it checks that
	 * nothing was recorded.
	 */
	private static void assertInvoked(String... notices) {
		assertEquals(Arrays.asList(notices), ShadowGlobalFunc.invoked);
		ShadowGlobalFunc.invoked.clear();
	}

	@Test
	public void appStartsFromTheManifestAndRegistersItsReceivers() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ALittleApplication);
		// The application asks for its service while starting, so the first started service is
		// that one.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.huawei.demo.service", service.getAction());
		assertEquals("net.evnevio.app.call", service.getPackage());

		CallApi.incomingCall("2002");
		idle();
		assertInvoked(STATUS + "{\"status\":4,\"number\":\"2002\"}");
	}

	@Test
	public void loginAndLogoutReachTheEngine() {
		assertEquals(0, GlobalFunc.C2J_CAAS_UserLogin("alice", "secret"));
		idle();
		assertInvoked(LOGIN + "{\"status\":1}");
		assertEquals("alice", LoginApi.getCurUserName());
		assertTrue(LoginApi.isImsConnected());

		assertEquals(0, GlobalFunc.C2J_CAAS_UserLogout());
		idle();
		assertInvoked(LOGIN + "{\"status\":0}");
		assertNull(LoginApi.getCurUserName());
		// Logout clears the current user name but keeps it as the last one.
		assertEquals("alice", LoginApi.getLastUserName());
	}

	@Test
	public void outgoingCallRingsThenIsAnswered() {
		assertEquals(0, GlobalFunc.C2J_CAAS_CallAudio("10086"));
		idle();
		assertInvoked(STATUS + "{\"status\":3,\"number\":\"10086\"}");
		// A second call while one is in progress is refused with 1 and, as the next assert shows,
		// adds no notice for 10010.
		assertEquals(1, GlobalFunc.C2J_CAAS_CallAudio("10010"));

		// Moves the clock on by the stub's answer delay so the answer posted by
		// CallApi.initiateAudioCall runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CallApi.ANSWER_DELAY_MS));
		assertInvoked(STATUS + "{\"status\":3,\"number\":\"10086\"}", STATUS + "{\"status\":5,\"number\":\"10086\"}");
	}

	@Test
	public void incomingCallIsAcceptedAndASecondOneIgnored() {
		CallApi.incomingCall("2002");
		idle();
		assertInvoked(STATUS + "{\"status\":4,\"number\":\"2002\"}");

		// A second incoming call while the first is still unanswered gives no notice.
		CallApi.incomingCall("3003");
		idle();
		assertInvoked();

		assertEquals(0, GlobalFunc.C2J_CAAS_CallAccept());
		idle();
		assertInvoked(STATUS + "{\"status\":5,\"number\":\"2002\"}");
	}

	@Test
	public void holdAndUnholdReportTheHoldResult() {
		assertEquals(1, GlobalFunc.C2J_CAAS_CallHold());
		assertEquals(1, GlobalFunc.C2J_CAAS_CallUnHold());

		CallApi.incomingCall("2002");
		idle();
		assertEquals(0, GlobalFunc.C2J_CAAS_CallAccept());
		idle();
		// Drops the notices from the incoming call and its accept so only the hold results are
		// compared.
		ShadowGlobalFunc.invoked.clear();

		assertEquals(0, GlobalFunc.C2J_CAAS_CallHold());
		idle();
		assertInvoked(HOLD + "{\"is_hold\":1}");
		assertEquals(0, GlobalFunc.C2J_CAAS_CallUnHold());
		idle();
		assertInvoked(HOLD + "{\"is_hold\":0}");
	}

	@Test
	public void hangUpDtmfAndTransfer() {
		assertEquals(1, GlobalFunc.C2J_CAAS_CallSendDtmf("1"));
		assertEquals(1, GlobalFunc.C2J_CAAS_CallUnattendedTransfer("4004"));
		assertEquals(1, GlobalFunc.C2J_CAAS_CallTerm());

		GlobalFunc.C2J_CAAS_CallAudio("10086");
		idle();
		ShadowGlobalFunc.invoked.clear();
		// Kept here because hang-up sets GlobalFunc.callSession back to null.
		CallSession session = GlobalFunc.callSession;

		assertEquals(0, GlobalFunc.C2J_CAAS_CallSendDtmf("12#"));
		// The digits reach the session as one string, in order.
		assertEquals("12#", session.getDtmf());
		assertEquals(0, GlobalFunc.C2J_CAAS_CallUnattendedTransfer("4004"));
		idle();
		assertInvoked("Global_HandleNTY_CAAS_CALL_TRANSFER_TERMED_PHONE {\"result\":0}");

		assertEquals(0, GlobalFunc.C2J_CAAS_CallTerm());
		idle();
		assertInvoked(STATUS + "{\"status\":0,\"number\":\"10086\"}");
		assertNull(GlobalFunc.callSession);
		assertEquals(false, GlobalFunc.is_outting);
	}

	@Test
	public void callRecordingStepsAnswerOnlyDuringACall() {
		assertEquals(1, GlobalFunc.C2J_CAAS_CallStartAudioRecording("/tmp/call.amr"));
		assertEquals(1, GlobalFunc.C2J_CAAS_CallPauseAudioRecording());
		assertEquals(1, GlobalFunc.C2J_CAAS_CallResumeAudioRecording());
		assertEquals(1, GlobalFunc.C2J_CAAS_CallStopAudioRecording());

		// No idle is needed here: CallAudio sets the session at once, so recording is accepted
		// straight after.
		GlobalFunc.C2J_CAAS_CallAudio("10086");
		assertEquals(0, GlobalFunc.C2J_CAAS_CallStartAudioRecording("/tmp/call.amr"));
		assertEquals(0, GlobalFunc.C2J_CAAS_CallPauseAudioRecording());
		assertEquals(0, GlobalFunc.C2J_CAAS_CallResumeAudioRecording());
		assertEquals(0, GlobalFunc.C2J_CAAS_CallStopAudioRecording());
	}

	@Test
	public void screenAppsAndWifiThroughTheActivity() {
		Robolectric.buildActivity(SDLActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();

		assertEquals(320, GlobalFunc.C2J_GetScreenWidth());
		assertEquals(470, GlobalFunc.C2J_GetScreenHeight());

		// The path is turned into a file URI and opened with ACTION_VIEW as a package archive.
		assertEquals(0, GlobalFunc.C2J_InstallAPK("/sdcard/update.apk"));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("file:///sdcard/update.apk"), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		assertEquals(0, GlobalFunc.C2J_RestartAPP());
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(SDLActivity.class.getName(), restart.getComponent().getClassName());
		// Masked so only these two flags are checked; others may be set as well.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
				restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));

		assertEquals(0, GlobalFunc.C2J_StartAPP("net.evnevio.app.call"));
		assertEquals(SDLActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// A package name with nothing behind it gives 1.
		assertEquals(1, GlobalFunc.C2J_StartAPP("no.such.app"));

		// Before a connected Wi-Fi NetworkInfo is set the answer is 0, and after it 1.
		assertEquals(0, GlobalFunc.C2J_IsWifiConnect());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, GlobalFunc.C2J_IsWifiConnect());
	}

	@Test
	public void queryContactsPagesThePhoneRows() {
		Robolectric.buildActivity(SDLActivity.class).setup();
		// Before a provider is registered under com.android.contacts the count query fails and the
		// error comes back as JSON.
		assertEquals("{\"error\":\"query total count error\"}", GlobalFunc.C2J_QueryContacts("bob", 1, 10));

		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		contacts.add(1, "Bob", "13800000001");
		contacts.add(2, "Alice", "13800000002");
		contacts.add(3, "Bobby", "13900000003");

		assertEquals("{\"error\":\"count_per_page<=0\"}", GlobalFunc.C2J_QueryContacts("bob", 1, 0));
		// "bob" matches Bob and Bobby by name, whatever the case, so total_count is 2; with one
		// per page, page 2 holds the second match, Bobby.
		assertEquals("{\"total_count\":2,\"count_per_page\":1,\"page_index\":2,\"list\":[{\"name\":\"Bobby\",\"number\":\"13900000003\"}]}",
				GlobalFunc.C2J_QueryContacts("bob", 2, 1));
		// Here the match is on the number, 138, and the list comes sorted by name, Alice before
		// Bob, not by id; page 0 is reported as page 1.
		assertEquals("{\"total_count\":2,\"count_per_page\":2,\"page_index\":1,\"list\":[{\"name\":\"Alice\",\"number\":\"13800000002\"},{\"name\":\"Bob\",\"number\":\"13800000001\"}]}",
				GlobalFunc.C2J_QueryContacts("138", 0, 2));
		// Page 9 lies past the only page and comes back as page 1.
		assertEquals("{\"total_count\":2,\"count_per_page\":2,\"page_index\":1,\"list\":[{\"name\":\"Alice\",\"number\":\"13800000002\"},{\"name\":\"Bob\",\"number\":\"13800000001\"}]}",
				GlobalFunc.C2J_QueryContacts("138", 9, 2));

		// The quote and backslash in the name come out escaped in the JSON.
		contacts.add(4, "Dan \"D\" \\", "13700000004");
		assertEquals("{\"total_count\":1,\"count_per_page\":1,\"page_index\":1,\"list\":[{\"name\":\"Dan \\\"D\\\" \\\\\",\"number\":\"13700000004\"}]}",
				GlobalFunc.C2J_QueryContacts("137", 1, 1));
	}
}
