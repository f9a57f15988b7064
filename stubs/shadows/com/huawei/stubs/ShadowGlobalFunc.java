/*
 * Stand-in for the app's C++ engine, the native side of GlobalFunc: it logs each J2CLog line and
 * records and prints each notice that the app sends it through Invoke.
 */
package com.huawei.stubs;

import android.util.Log;

import org.libsdl.app.GlobalFunc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(GlobalFunc.class)
public class ShadowGlobalFunc {
	/** Each notice as "method json", in the order sent. */
	public static final List<String> invoked = new ArrayList<String>();

	@Implementation
	protected static void J2CLog(String log) {
		Log.d("J2CLog", log);
	}

	@Implementation
	protected static void Invoke(String methodName, String json) {
		invoked.add(methodName + " " + json);
		System.out.println("Invoke " + methodName + " " + json);
	}

	@Implementation
	protected static boolean IsCannotAccept() {
		return false;
	}

	public static void reset() {
		invoked.clear();
	}
}
