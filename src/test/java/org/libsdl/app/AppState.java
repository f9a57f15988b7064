/*
 * Puts the static state of the app, its RCS modules and the native-stack shadows back to where a
 * fresh process would have it, so a Robolectric test that builds a new application sees no
 * singleton, listener or session from the one before. Most fields are private, so set and empty
 * reach them by reflection on their names; a renamed field surfaces as NoSuchFieldException from
 * reset. Singletons are set to null so their next getInstance builds them anew, while collections
 * that other code may hold are emptied in place.
 */
package org.libsdl.app;

import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.contact.CapabilityApi;
import com.huawei.rcs.contact.ContactsManager;
import com.huawei.rcs.eab.EabContactTable;
import com.huawei.rcs.eab.EabDatabaseHelper;
import com.huawei.rcs.eab.EabGroupMappingTable;
import com.huawei.rcs.eab.EabGroupTable;
import com.huawei.rcs.eab.EabManager;
import com.huawei.rcs.eab.EabStrangerTable;
import com.huawei.rcs.eab.SciAdapter;
import com.huawei.rcs.message.ChatManager;
import com.huawei.rcs.message.FileTransferManager;
import com.huawei.rcs.message.ManagerFactory;
import com.huawei.rcs.message.Messaging;
import com.huawei.rcs.message.ResendManager;
import com.huawei.rcs.message.provider.RcsProviderHelper;
import com.huawei.rcs.pubgroup.PubGroupApi;
import com.huawei.rcs.pubgroup.PubGroupDatabaseHelper;
import com.huawei.rcs.pubgroup.PubGroupMappingTable;
import com.huawei.rcs.pubgroup.PubGroupTable;
import com.huawei.stubs.ShadowGlobalFunc;
import com.huawei.stubs.ShadowSciCfg;
import com.huawei.stubs.ShadowSciEab;
import com.huawei.stubs.ShadowSciGroup;
import com.huawei.stubs.ShadowSciIm;
import com.huawei.stubs.ShadowSciPartp;
import com.huawei.stubs.ShadowSciShare;
import com.huawei.stubs.ShadowSciXBuffer;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/** Clears the static state that Robolectric keeps from one test to the next. */
public class AppState {
	public static void reset() throws Exception {
		// LocalBroadcastManager caches one instance holding the first application and its
		// receivers; nulling mInstance makes getInstance build a new one for the next test's
		// application.
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		GlobalFunc.callSession = null;
		GlobalFunc.is_hold = 0;
		GlobalFunc.is_outting = false;
		GlobalFunc.screen_width = 0;
		GlobalFunc.screen_height = 0;
		SDLActivity.mSingleton = null;
		// Empties what getPres returns while keeping the CapabilityApi instance itself.
		CapabilityApi.getInstance(null).getPres().clear();
		set(ContactsManager.class, "mInstance", null);
		ShadowGlobalFunc.reset();
		ShadowSciXBuffer.reset();
		ShadowSciEab.reset();
		resetEab();
		ShadowSciGroup.reset();
		PubGroupDatabaseHelper.cleanInstance();
		set(PubGroupTable.class, "instance", null);
		set(PubGroupMappingTable.class, "instance", null);
		set(PubGroupDatabaseHelper.class, "isSupportHaige", false);
		set(PubGroupApi.class, "isGetGroupListFromServer", true);
		// messaging: the next app starts it anew, over a new database helper
		RcsProviderHelper.clearInstance();
		set(Messaging.class, "instance", null);
		set(ResendManager.class, "mContext", null);
		for (String manager : new String[] {"mChatManager", "mFileTransferManager", "mResendManager"}) {
			set(ManagerFactory.class, manager, null);
		}
		// chat and file transfer: listeners, sessions, resend queues and the stack's stand-ins
		empty(ChatManager.class, "mChatManagerListeners", "contactUriMap");
		// These are cleared, not replaced, so references to them held elsewhere see them empty
		// too.
		empty(Messaging.class, "mGcSessions", "mFileTransferListener", "mFtSessions");
		empty(FileTransferManager.class, "mFtmListeners");
		set(FileTransferManager.class, "DEFAULT_VIDEO_IMAGE_PATH", null);
		set(Messaging.class, "bSecretarty", true);
		set(Messaging.class, "mIComposingStatusEventListeners", new RemoteCallbackList<IInterface>());
		FileTransferManager.setbIsaddAfterCompleted(true);
		empty(ResendManager.class, "mSendMessageMap", "mGroupWaitCreateMap", "removeGlobalIdLst",
				"mGroupAutoReCreate", "mGroupCreatedTimesMap", "mGroupAddMemberList");
		set(ResendManager.class, "mMaxSendTimeOut", 180000);
		ResendManager.setSupAutoResend(true);
		ShadowSciCfg.reset();
		ShadowSciIm.reset();
		ShadowSciPartp.reset();
		ShadowSciShare.reset();
	}

	/**
	 * Each named field must be static and hold a Map or a Collection; null fails with
	 * NullPointerException and any other type with ClassCastException.
	 */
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

	/** The EAB's singletons and in-memory tables, so that the next app's EabApi.init starts afresh. */
	private static void resetEab() throws Exception {
		// A helper left from an earlier app is closed before being dropped; when none was made
		// there is nothing to close.
		Field helper = EabDatabaseHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		if (helper.get(null) != null) {
			((EabDatabaseHelper) helper.get(null)).close();
		}
		// Every class listed needs a static field named instance.
		for (Class<?> part : new Class<?>[] {EabDatabaseHelper.class, EabContactTable.class, EabStrangerTable.class,
				EabGroupTable.class, EabGroupMappingTable.class, EabManager.class, SciAdapter.class}) {
			set(part, "instance", null);
		}
		set(EabManager.class, "QueryStateTable", null);
		set(EabManager.class, "GroupMemberCountTable", null);
		set(EabManager.class, "isSupportPrvEAB", false);
	}

	/**
	 * The field must be static, since set passes null as the target object, and not final, since
	 * Field.set refuses a static final field even after setAccessible.
	 */
	private static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
