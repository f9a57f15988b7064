/*
 * Stand-in for the native side of SciSys: the CPU probe reads the JVM's architecture.
 */
package com.huawei.stubs;

import com.huawei.sci.SciSys;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SciSys.class)
public class ShadowSciSys {
	@Implementation
	protected static boolean isSupportNEON() {
		return System.getProperty("os.arch").startsWith("aarch64");
	}
}
