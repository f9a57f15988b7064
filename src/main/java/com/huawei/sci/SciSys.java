/*
 * Declares the stack's native CPU probe and string encryption, and loads its libraries one at a
 * time, so a missing library is reported through SciLog and does not stop the caller.
 */
package com.huawei.sci;

/**
 * Native libraries of the stack and the platform probes that go with them.
 */
public class SciSys {
	/**
	 * CPU feature probe: true when the processor has NEON, so the NEON builds of the media
	 * libraries can be loaded.
	 */
	public native static boolean isSupportNEON();

	/**
	 * The stack's encryption of a string. The same input always gives the same output, which
	 * PubGroupApi uses as a per-user database file name.
	 */
	public native static String encryptData(String plain);

	/**
	 * Loads one native library by its short name. A library that is not there is logged, so that
	 * the classes which load several libraries go on with the others.
	 */
	public static void loadLib(String libName)
	{
		try
		{
			System.loadLibrary(libName);
		}
		catch (UnsatisfiedLinkError e)
		{
			// Only UnsatisfiedLinkError is caught, so the library stays unloaded and later calls
			// into it fail at that point instead of here.
			SciLog.e("SciSys", "loadLib " + libName + " failed: " + e.getMessage());
		}
	}
}
