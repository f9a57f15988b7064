/*
 * Stand-in for the native IM engine behind SciIm: its id generators give unique ids, and its
 * share settings answer what was set (nothing is set: auto-accept is off).
 */
package com.huawei.stubs;

import com.huawei.sci.SciIm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.UUID;

@Implements(SciIm.class)
public class ShadowSciIm {
	static boolean shareAutoAccept;

	@Implementation
	protected static String imGenerateGlobalGrpId() {
		return UUID.randomUUID().toString();
	}

	@Implementation
	protected static String imGenerateGlobalMsgId() {
		return UUID.randomUUID().toString();
	}

	@Implementation
	protected static String imGenerateGlobalMsgIdExt() {
		return UUID.randomUUID().toString();
	}

	@Implementation
	protected static boolean imShareIsAutoAccept() {
		return shareAutoAccept;
	}

	@Resetter
	public static void reset() {
		shareAutoAccept = false;
	}
}
