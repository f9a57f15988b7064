/*
 * Relays presence records from native code to a single listener kept in a static field.
 * setCapqCallBack fills that slot. Each static entry point checks the slot: if it is set, the
 * entry point logs a debug trace under the SCI_CAPQ tag and returns whatever the listener returns;
 * if it is empty, it logs an error trace with the same text and returns 1. Nothing is queued, so a
 * listener must be set before presence arrives, or the records delivered earlier are lost.
 */
package com.huawei.sci;

/**
 * Static entry points through which the native capability and presence module (CAPQ) delivers a
 * buddy's presence: a notice from the network, or a record of its presence store. Each is passed
 * to the registered CapqCallBack; with none set it is logged as an error and 1 is returned.
 */
public class SciCapqCb {
	static CapqCallBack capqCallBack;
	private static String SCI_CAPQ_LOG = "SCI_CAPQ";

	/** A buddy's presence as the network notifies it. */
	public static class BUDDY_PRES_NTY_INFO {
		public String pcBuddyURI;
		public String pcGrpName;
		public String pcIconPath;
		public String pcMD5;
		public String pcHDIconPath;
		public String pcNickName;
		public String pcLocalNickName;
		public String pcHomePage;
		public String pcSocialNetwork;
		public String pcSelfNote;
		public int iFriendRelation;
		public int iDeviceType;
	}

	/** A buddy's presence as the presence store keeps it, with the icons' etags. */
	public static class BUDDY_PRES_DB_INFO extends BUDDY_PRES_NTY_INFO {
		public String pcEtag;
		public String pcHDEtag;
		public int iAutoDiscoveryFlag;
	}

	public interface CapqCallBack {
		public int sciCapqCbBuddyPresNty(BUDDY_PRES_NTY_INFO presInfo);
		public int sciCapqCbBuddyPresDb(BUDDY_PRES_DB_INFO dbPresInfo);
	}

	/** Replaces any earlier listener. */
	public static void setCapqCallBack(CapqCallBack cb) {
		// Passing null empties the slot, after which both entry points log an error and answer 1.
		capqCallBack = cb;
	}

	public static int capqCbBuddyPresNty(BUDDY_PRES_NTY_INFO presInfo) {
		if (capqCallBack != null) {
			SciLog.d(SCI_CAPQ_LOG, "capqCbBuddyPresNty");
			return capqCallBack.sciCapqCbBuddyPresNty(presInfo);
		} else {
			SciLog.e(SCI_CAPQ_LOG, "capqCbBuddyPresNty");
			return 1;
		}
	}

	public static int capqCbBuddyPresDb(BUDDY_PRES_DB_INFO dbPresInfo) {
		if (capqCallBack != null) {
			SciLog.d(SCI_CAPQ_LOG, "capqCbBuddyPresDb");
			return capqCallBack.sciCapqCbBuddyPresDb(dbPresInfo);
		} else {
			SciLog.e(SCI_CAPQ_LOG, "capqCbBuddyPresDb");
			return 1;
		}
	}
}
