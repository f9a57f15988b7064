/*
 * Declares static native methods only, with no Java state. Every call goes straight into the
 * native library, so that library must already be loaded and bound when any of these methods runs.
 */
package com.huawei.sci;

/**
 * Native configuration of the stack: device management parameters, the SDK version and the URI
 * helpers.
 */
public class SciCfg {
    /** The user part of a SIP or tel URI, empty or null when it has none. */
    public native static String getUriUserPart(String uri);

    /** True when both URIs name the same user. */
    public native static boolean compareUri(String uri1, String uri2);

    /** The device management value at dmPath, null or empty when unset. */
    public native static String getDmParam(String dmPath);

    public native static int getSdkVersion();
}
