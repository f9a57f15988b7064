package org.libsdl.app;

import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.message.ChatManager;
import com.huawei.rcs.message.ManagerFactory;
import com.huawei.rcs.message.Messaging;
import com.huawei.rcs.message.ResendManager;
import com.huawei.rcs.message.provider.RcsProviderHelper;
import com.huawei.stubs.ShadowSciCfg;
import com.huawei.stubs.ShadowSciIm;
import com.huawei.stubs.ShadowSciPartp;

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
		// chat: listeners, resend queues and the stack's stand-ins
		empty(ChatManager.class, "mChatManagerListeners", "contactUriMap");
		empty(Messaging.class, "mGcSessions");
		empty(ResendManager.class, "mSendMessageMap", "mGroupWaitCreateMap", "removeGlobalIdLst",
				"mGroupAutoReCreate", "mGroupCreatedTimesMap", "mGroupAddMemberList");
		Field timeout = ResendManager.class.getDeclaredField("mMaxSendTimeOut");
		timeout.setAccessible(true);
		timeout.set(null, 180000);
		ResendManager.setSupAutoResend(true);
		ShadowSciCfg.reset();
		ShadowSciIm.reset();
		ShadowSciIm.resetChat();
		ShadowSciPartp.reset();
	}

	private static void empty(Class<?> owner, String... names) throws Exception {
		for (String name : names) {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			Object value = field.get(null);
			if (value instanceof Map) {
				((Map<?, ?>) value).clear();
			} else {
				((Collection<?>) value).clear();
			}
		}
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
