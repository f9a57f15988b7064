/*
 * Stand-in for the native configuration of the stack behind SciCfg: the device management
 * parameters are kept as set (setDmParam, as the DM server would provision them); unset ones are
 * null. The SDK version is kept as set (0, the main version, until setSdkVersion); the user part
 * of a URI is computed.
 */
package com.huawei.stubs;

import com.huawei.rcs.utils.MessageUtil;
import com.huawei.sci.SciCfg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(SciCfg.class)
public class ShadowSciCfg {
	private static final Map<String, String> dmParams = new HashMap<String, String>();

	public static void setDmParam(String dmPath, String value) {
		dmParams.put(dmPath, value);
	}

	@Implementation
	protected static String getDmParam(String dmPath) {
		return dmParams.get(dmPath);
	}

	@Resetter
	public static void reset() {
		dmParams.clear();
	}

	/* file transfer: the SDK version (0 the main version, as set) and the user part of a URI */
	private static int sdkVersion;

	public static void setSdkVersion(int version) {
		sdkVersion = version;
	}

	@Implementation
	protected static int getSdkVersion() {
		return sdkVersion;
	}

	@Implementation
	protected static String getUriUserPart(String uri) {
		return MessageUtil.getUriUserPart(uri);
	}
}
