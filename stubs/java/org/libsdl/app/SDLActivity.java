/*
 * Stand-in for SDL's host activity (libSDL's SDLActivity). The real one loads the C++ engine and
 * draws it; this one only gives GlobalFunc what it uses: the running activity and its Context.
 */
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class SDLActivity extends Activity {
	public static SDLActivity mSingleton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike SDL's, builds no SDLSurface and no content view.
		mSingleton = this;
	}

	public static Context getContext() {
		return mSingleton;
	}
}
