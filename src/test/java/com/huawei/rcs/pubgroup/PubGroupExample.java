/*
 * Drives the public group API under Robolectric with no native stack behind it: the test itself
 * calls PubGroupApi, hands in the server's answers through ShadowSciGroup.deliver, and runs the
 * main looper so that queued work and local broadcasts reach the printing receiver. Login comes
 * before create, and both answers are delivered before the looper runs again; the list is read
 * only after that idle.
 */
package com.huawei.rcs.pubgroup;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;
import com.huawei.sci.SciGroupCb;
import com.huawei.stubs.ShadowSciGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app, which starts the public group part, then plays a caller and the group server in
 * turn: log in, create a group, answer the request as the server would (the create response, then
 * the new group's info with its owner), and list the groups. Prints each request to the server
 * ("SciGroup ..."), each group broadcast with its extras, and the list.
 * Input: -Dexample.user, -Dexample.group, -Dexample.description.
 */
@RunWith(RobolectricTestRunner.class)
public class PubGroupExample {
	@Test
	public void run() {
		Context app = RuntimeEnvironment.getApplication();
		String user = System.getProperty("example.user", "alice");
		String name = System.getProperty("example.group", "Team");
		String description = System.getProperty("example.description", "Our team");
		IntentFilter filter = new IntentFilter(PubGroupApi.EVENT_PUBGROUP_CREATE_GROUP_RSP);
		filter.addAction(PubGroupApi.EVENT_PUBGROUP_GROUP_INFO_CHANGED);
		// Registered before login so that any create or info broadcast sent later is printed;
		// LocalBroadcastManager hands broadcasts over on the main looper, so they appear only when
		// it is idled.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("Broadcast " + intent.getAction() + " " + intent.getExtras());
			}
		}, filter);

		UserInfo userInfo = new UserInfo();
		userInfo.username = user;
		LoginApi.login(userInfo, new LoginCfg());
		shadowOf(Looper.getMainLooper()).idle();
		// The same cookie goes into create and comes back in the first delivered answer below.
		long cookie = 1;
		System.out.println("create " + name + " -> "
				+ PubGroupApi.create(name, description, null, PubGroupApi.PUBGROUP_PERMIT_TYPE_APPROVE, cookie));

		// The server's answers, as the native side hands them in.
		String groupId = "sip:" + name.toLowerCase().replace(' ', '-') + "@pubgroup.example";
		String groupUrl = "https://pubgroup.example/groups/" + name.toLowerCase().replace(' ', '-');
		ShadowSciGroup.deliver(SciGroupCb::groupCbCommonOptRsp, 101, 1, 100, cookie, 202, groupUrl);
		ShadowSciGroup.deliver(SciGroupCb::groupCbQueryGrpRsp, 105, PubGroupApi.PUBGROUP_GROUP_STATE_ADD,
				205, groupId, 202, groupUrl, 206, name, 204, "1001", 203, "1", 209, description, 212, "sip:" + user,
				213, PubGroupApi.PUBGROUP_PERMIT_TYPE_APPROVE, 219, 1, 221, "sip:" + user, 231, true, 230, 0);
		shadowOf(Looper.getMainLooper()).idle();

		List<PubGroupSummary> groups = PubGroupApi.getGroupList();
		// getGroupList may give null, which is printed as none; the loop's condition checks for it
		// again.
		System.out.println("getGroupList -> " + (groups == null ? "none" : groups.size() + " group(s)"));
		for (int i = 0; groups != null && i < groups.size(); i++) {
			PubGroupSummary group = groups.get(i);
			System.out.println("  " + group.getGroupId() + " \"" + group.getName() + "\" " + group.getDescription());
		}
	}
}
