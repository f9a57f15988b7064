package com.huawei.rcs.system;

import com.huawei.rcs.tls.DefaultTlsHelper;

/**
 * System services of the SDK.
 */
public class SysApi {
	private static DefaultTlsHelper mTlsHelper;

	/**
	 * Hands the stack the helper through which it sets up its TLS connections.
	 */
	public static void loadTls(DefaultTlsHelper tlsHelper) {
		mTlsHelper = tlsHelper;
	}
}
