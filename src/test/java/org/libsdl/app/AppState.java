package org.libsdl.app;

import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.contact.CapabilityApi;
import com.huawei.stubs.ShadowGlobalFunc;
import com.huawei.stubs.ShadowSciXBuffer;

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
		CapabilityApi.getInstance(null).getPres().clear();
		ShadowGlobalFunc.reset();
		ShadowSciXBuffer.reset();
	}
}
