/*
 * Binds the group service: command codes 0 to 18, group state codes 0 to 4, a loader that brings
 * up the native library, and native calls to create, modify, query, search and dismiss groups and
 * to manage their members. initial has to run first, because it loads the sci_group library that
 * the native methods depend on. After that, each request call takes a long handle that is passed
 * to the native side.
 */
package com.huawei.sci;

public class SciGroup {
	
	// 群组操作码
	public static final int EN_GROUP_CMD_LIST_GROUP = 0;
	public static final int EN_GROUP_CMD_CREATE_GROUP = 1;
	public static final int EN_GROUP_CMD_MODIFY_GROUP_NAME = 2;
	public static final int EN_GROUP_CMD_MODIFY_GROUP_DESCRIPTION = 3;
	public static final int EN_GROUP_CMD_MODIFY_GROUP_BULLETIN = 4;
	public static final int EN_GROUP_CMD_MODIFY_GROUP_PERMIT = 5;
	public static final int EN_GROUP_CMD_QUERY_GROUP = 6;
	public static final int EN_GROUP_CMD_DISMISS_GROUP = 7;
	public static final int EN_GROUP_CMD_SEARCH_GROUP = 8;
	public static final int EN_GROUP_CMD_TRANSFER_OWNER = 9;
	
	
	
	/**
	 * Membership command codes start at 10. Together with codes 0 to 9 above, they form the single
	 * unbroken range 0 to 18.
	 */
	public static final int EN_GROUP_CMD_INVITE_MEMBER = 10;
	public static final int EN_GROUP_CMD_ACCEPT_INVITATION = 11;
	public static final int EN_GROUP_CMD_REJECT_INVITATION = 12;
	public static final int EN_GROUP_CMD_JOIN_GROUP = 13;
	public static final int EN_GROUP_CMD_ACCEPT_JOIN = 14;
	public static final int EN_GROUP_CMD_REJECT_JOIN = 15;
	public static final int EN_GROUP_CMD_DELETE_MEMBER = 16;
	public static final int EN_GROUP_CMD_EXIT_GROUP = 17;
	public static final int EN_GROUP_CMD_MODIFY_MY_DISPLAY_NAME = 18;
	
	
	// 群组状态
	public static final int EN_GROUP_STATE_ADD = 0;
	/**
	 * State codes run from 0 to 4 and are a separate set from the command codes, so the same
	 * number can mean different things in the two sets.
	 */
	public static final int EN_GROUP_STATE_UPDATE = 1;
	public static final int EN_GROUP_STATE_DELETE = 2;
	public static final int EN_GROUP_STATE_QUERY = 3;
	public static final int EN_GROUP_STATE_NO_UPDATE = 4;
	
    /**
     * The order of steps matters: SciSys.loadLib must load sci_group before init runs, because the
     * JVM can only link a native method once its library is loaded and otherwise throws
     * UnsatisfiedLinkError. The method returns init's result without checking it.
     */
    public static int initial() 
    {    	
    	SciSys.loadLib("sci_group"); 
    	SciLog.i("Scigroup:", "scigroupinit");
    	return init(); 
    }
	/**
	 * Because init is private, callers outside the class can only reach it through initial, which
	 * loads the library first.
	 */
	private native static int init();
	public native static int destroy();
	public native static int getGroupList(long handle, int bufId);	
	public native static int createGroup(String subject, String desc, String extinfo, int mode, long handle);	
	public native static int modifyGrpName(String groupNO, String groupName, String name,  long handle);	
	public native static int modifyGrpDescription(String groupNO, String desc, String name, long handle);	
	public native static int modifyGrpBulletin(String groupNO, String bulletin, String name, long handle);	
	public native static int modifyGrpPermit(String groupNO, String disdenyinfo, int mode,  long handle);	
	public native static int queryGroupInfo(String groupNO, long handle);	
	/**
	 * Unlike most of the calls here, dismissGrp takes a bufId as well as the handle.
	 */
	public native static int dismissGrp(String groupNO, int bufId, long handle);	
	public native static int searchGrp(int mode, int type, int idx, String keyword, int adminseq, long handle);	
	public native static int transferOwner(String groupNO, String oldOwnerName, String newOwnerName, long handle);	
	public native static int addMember(String groupNO, String name, String displayname, String inviteinfo, String userid, long handle);	
	public native static int acceptAdminInvite(String groupNO, String inviterName, long handle);	
	public native static int rejectAdminInvite(String groupNO, String inviterName, long handle);	
	public native static int join(String groupNO, String memberurl, String memberid, long handle);	
	public native static int acceptJoinRequest(String groupNO, String name, String userid, long handle);	
	public native static int rejectJoinRequest(String groupNO, String name, String userid, long handle);	
	public native static int modifyMyDisplayName(String groupNO, String name, String userid, long handle);	
	public native static int deleteMember(String groupNO, String name, String userid, long handle);	
    public native static int exit(String groupNO, String username, long handle);	
	/**
	 * These config accessors are keyed by a parameter name and a mode. The value is written and
	 * read back as a String.
	 */
	public native static int setCfgValue(int paraName, int mode, String paraValue);	
	public native static String getCfgValue(int paraName, int mode); 
	
}
