package org.libsdl.app;

import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.message.ChatManager;
import com.huawei.rcs.message.FileTransferManager;
import com.huawei.rcs.message.ManagerFactory;
import com.huawei.rcs.message.Messaging;
import com.huawei.rcs.message.ResendManager;
import com.huawei.rcs.message.provider.RcsProviderHelper;
import com.huawei.stubs.ShadowSciCfg;
import com.huawei.stubs.ShadowSciIm;
import com.huawei.stubs.ShadowSciPartp;
import com.huawei.stubs.ShadowSciShare;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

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
		// messaging: the next app starts it anew, over a new database helper
		RcsProviderHelper.clearInstance();
		clear(Messaging.class, "instance");
		clear(ResendManager.class, "mContext");
		for (String manager : new String[] {"mChatManager", "mFileTransferManager", "mResendManager"}) {
			clear(ManagerFactory.class, manager);
		}
		// file transfer: the listeners, sessions and resend entries kept for the process, the stand-ins
		((Collection<?>) get(FileTransferManager.class, "mFtmListeners")).clear();
		((Collection<?>) get(ChatManager.class, "mChatManagerListeners")).clear();
		((Collection<?>) get(Messaging.class, "mFileTransferListener")).clear();
		((Map<?, ?>) get(Messaging.class, "mFtSessions")).clear();
		ResendManager.getSendMessageMap().clear();
		FileTransferManager.setbIsaddAfterCompleted(true);
		ShadowSciShare.reset();
		ShadowSciPartp.reset();
		ShadowSciIm.reset();
		ShadowSciIm.fileExtRequests.clear();
		ShadowSciCfg.reset();
		ShadowSciCfg.setSdkVersion(0);
	}

	private static Object get(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
