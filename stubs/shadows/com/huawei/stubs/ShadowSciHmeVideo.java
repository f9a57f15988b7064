/*
 * Stand-in for the native video engine behind SciHmeVideo: setup succeeds.
 */
package com.huawei.stubs;

import com.huawei.sci.SciHmeVideo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SciHmeVideo.class)
public class ShadowSciHmeVideo {
	@Implementation
	protected static int setup() {
		return 0;
	}
}
