/*
 * Stand-in for the native configuration of the stack behind SciCfg: the device management
 * parameters are kept as set (setDmParam, as the DM server would provision them); unset ones are
 * null. The SDK version is kept as set (setSdkVersion; 0 until then). The user part of a URI
 * and the comparison of two URIs are computed as the SDK's own MessageUtil and PhoneUtils do.
 */
package com.huawei.stubs;

import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.sci.SciCfg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(SciCfg.class)
public class ShadowSciCfg {
	private static final Map<String, String> dmParams = new HashMap<String, String>();
	private static int sdkVersion;

	public static void setDmParam(String dmPath, String value) {
		dmParams.put(dmPath, value);
	}

	@Implementation
	protected static String getDmParam(String dmPath) {
		return dmParams.get(dmPath);
	}

	@Implementation
	protected static String getUriUserPart(String uri) {
		return MessageUtil.getUriUserPart(uri);
	}

	@Implementation
	protected static boolean compareUri(String uri1, String uri2) {
		return SysApi.PhoneUtils.compareUri(uri1, uri2);
	}

	public static void setSdkVersion(int version) {
		sdkVersion = version;
	}

	@Implementation
	protected static int getSdkVersion() {
		return sdkVersion;
	}

	public static void reset() {
		dmParams.clear();
		sdkVersion = 0;
	}
}
