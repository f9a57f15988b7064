package org.libsdl.app;

import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.pubgroup.PubGroupApi;
import com.huawei.rcs.pubgroup.PubGroupDatabaseHelper;
import com.huawei.rcs.pubgroup.PubGroupMappingTable;
import com.huawei.rcs.pubgroup.PubGroupTable;

import java.lang.reflect.Field;

/** Clears the static state that Robolectric keeps from one test to the next. */
public class AppState {
	public static void reset() throws Exception {
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		GlobalFunc.callSession = null;
		GlobalFunc.is_hold = 0;
		GlobalFunc.is_outting = false;
		GlobalFunc.screen_width = 0;
		GlobalFunc.screen_height = 0;
		SDLActivity.mSingleton = null;
		PubGroupDatabaseHelper.cleanInstance();
		set(PubGroupTable.class, "instance", null);
		set(PubGroupMappingTable.class, "instance", null);
		set(PubGroupDatabaseHelper.class, "isSupportHaige", false);
		set(PubGroupApi.class, "isGetGroupListFromServer", true);
	}

	private static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
