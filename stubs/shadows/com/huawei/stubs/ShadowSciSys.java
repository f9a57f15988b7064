/*
 * Stand-in for the native side of SciSys: the CPU probe reads the JVM's architecture; encryptData
 * gives the SHA-256 digest of its input in hex, the same for the same input and fit for a file name.
 */
package com.huawei.stubs;

import com.huawei.sci.SciSys;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Implements(SciSys.class)
public class ShadowSciSys {
	@Implementation
	protected static boolean isSupportNEON() {
		return System.getProperty("os.arch").startsWith("aarch64");
	}

	@Implementation
	protected static String encryptData(String plain) throws NoSuchAlgorithmException {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
