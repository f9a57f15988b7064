/*
 * Routes group events to one registered listener and defines the integer parameter keys used with
 * those events. Each static groupCb* method takes an event id and passes it to the matching
 * GroupCallBack method, returning that method's result. When no listener is set, the method logs
 * at error level and returns 1 instead. setGroupCallBack must be called first, or every event is
 * dropped. The constants form two key ranges, one above 100 and one above 200, so no two ranges
 * share a value.
 */
package com.huawei.sci;

public class SciGroupCb {
	/**
	 * Single listener shared by all the dispatch methods; it stays null until setGroupCallBack is
	 * called, and while null every dispatcher returns 1.
	 */
	static GroupCallBack groupCallBack;
    /**
     * Tag for every log line in this class; the log level (debug or error) shows whether an event
     * reached a listener or was dropped.
     */
    private static String SCI_GROUP_LOG = "SCI_GROUP";
    
	/**
	 * One method per group event kind, each receiving only the event id; the int an implementation
	 * returns is handed back unchanged by the matching dispatcher.
	 */
	public interface GroupCallBack {
		public int sciGroupCbSearchGrpRsp(int evntId);
		public int sciGroupCbGrpInvitationIncoming(int evntId);
		public int sciGroupCbInviteMemberRsp(int evntId);
		public int sciGroupCbJoinGrpRequestIncoming(int evntId);
		public int sciGroupCbJoinGrpRsp(int evntId);
		public int sciGroupCbQueryGrpRsp(int evntId);
		public int sciGroupCbCommonOptRsp(int evntId);
		public int sciGroupCbMemberStateChanged(int evntId);
		public int sciGroupCbMemberEntered(int evntId);
		public int sciGroupCbMemberLeft(int evntId);
		public int sciGroupCbSelfDeleted(int evntId);
		public int sciGroupCbGrpDismissed(int evntId);
		public int sciGroupCbOwnerTransfered(int evntId);
		public int sciGroupCbMbNameChangeRsp(int evntId);
	}
	
	/**
	 * Each call replaces the previous listener, so only the most recent one receives events;
	 * passing null switches every dispatcher back to its return-1 path.
	 */
	public static void setGroupCallBack(GroupCallBack cb){
		groupCallBack = cb;
	}
	
	/**
	 * All dispatchers follow this shape: log at debug and delegate when a listener is set,
	 * otherwise log at error and return 1 without using the event id.
	 */
	public static int groupCbSearchGrpRsp(int evntId){
		if(groupCallBack != null){
		    SciLog.d(SCI_GROUP_LOG, "groupCbSearchGrpRsp");
			return groupCallBack.sciGroupCbSearchGrpRsp(evntId);
		}else{
		    SciLog.e(SCI_GROUP_LOG, "groupCbSearchGrpRsp");
			return 1;
		}
	}
	
	public static int groupCbGrpInvitationIncoming(int evntId){
		if(groupCallBack != null){
		    SciLog.d(SCI_GROUP_LOG, "groupCbGrpInvitationIncoming");
			return groupCallBack.sciGroupCbGrpInvitationIncoming(evntId);
		}else{
		    SciLog.e(SCI_GROUP_LOG, "groupCbGrpInvitationIncoming");
			return 1;
		}
	}
	
	/**
	 * Forwards to sciGroupCbInviteMemberRsp; the dispatcher's name has an extra Grp that the
	 * interface method does not.
	 */
	public static int groupCbGrpInviteMemberRsp(int evntId){
		if(groupCallBack != null){
		    SciLog.d(SCI_GROUP_LOG, "groupCbGrpInviteMemberRsp");
			return groupCallBack.sciGroupCbInviteMemberRsp(evntId);
		}else{
		    SciLog.e(SCI_GROUP_LOG, "groupCbGrpInviteMemberRsp");
			return 1;
		}
	}
	
	public static int groupCbJoinGrpRequestIncoming(int evntId){
		if(groupCallBack != null){
		    SciLog.d(SCI_GROUP_LOG, "groupCbJoinGrpRequestIncoming");
			return groupCallBack.sciGroupCbJoinGrpRequestIncoming(evntId);
		}else{
		    SciLog.e(SCI_GROUP_LOG, "groupCbJoinGrpRequestIncoming");
			return 1;
		}
	}
	
	public static int groupCbJoinGrpRsp(int evntId){
		if(groupCallBack != null){
		    // The log text here is groupCbJoinGroupRsp, not the method name groupCbJoinGrpRsp, so
		    // searches of the log must use this spelling.
		    SciLog.d(SCI_GROUP_LOG, "groupCbJoinGroupRsp");
			return groupCallBack.sciGroupCbJoinGrpRsp(evntId);
		}else{
		    SciLog.e(SCI_GROUP_LOG, "groupCbJoinGroupRsp");
			return 1;
		}
	}
	
	public static int groupCbQueryGrpRsp(int evntId){
		if(groupCallBack != null){
		    SciLog.d(SCI_GROUP_LOG, "groupCbQueryGrpRsp");
			return groupCallBack.sciGroupCbQueryGrpRsp(evntId);
		}else{
		    SciLog.e(SCI_GROUP_LOG, "groupCbQueryGrpRsp");
			return 1;
		}
	}
	
	public static int groupCbCommonOptRsp(int evntId){
		if(groupCallBack != null){
		    SciLog.d(SCI_GROUP_LOG, "groupCbCommonOptRsp");
			return groupCallBack.sciGroupCbCommonOptRsp(evntId);
		}else{
		    SciLog.e(SCI_GROUP_LOG, "groupCbCommonOptRsp");
			return 1;
		}
	}
	
	public static int groupCbMemberStateChanged(int evntId){
		if(groupCallBack != null){
		    SciLog.d(SCI_GROUP_LOG, "groupCbMemberStateChanged");
			return groupCallBack.sciGroupCbMemberStateChanged(evntId);
		}else{
		    SciLog.e(SCI_GROUP_LOG, "groupCbMemberStateChanged");
			return 1;
		}
	}
	
	public static int groupCbMemberEntered(int evntId){
		if(groupCallBack != null){
		    SciLog.d(SCI_GROUP_LOG, "groupCbMemberEntered");
			return groupCallBack.sciGroupCbMemberEntered(evntId);
		}else{
		    SciLog.e(SCI_GROUP_LOG, "groupCbMemberEntered");
			return 1;
		}
	}
	
	public static int groupCbMemberLeft(int evntId){
		if(groupCallBack != null){
		    SciLog.d(SCI_GROUP_LOG, "groupCbMemberLeft");
			return groupCallBack.sciGroupCbMemberLeft(evntId);
		}else{
		    SciLog.e(SCI_GROUP_LOG, "groupCbMemberLeft");
			return 1;
		}
	}
	
	public static int groupCbSelfDeleted(int evntId){
		if(groupCallBack != null){
		    SciLog.d(SCI_GROUP_LOG, "groupCbSelfDeleted");
			return groupCallBack.sciGroupCbSelfDeleted(evntId);
		}else{
		    SciLog.e(SCI_GROUP_LOG, "groupCbSelfDeleted");
			return 1;
		}
	}
	
	public static int groupCbGrpDismissed(int evntId){
		if(groupCallBack != null){
		    SciLog.d(SCI_GROUP_LOG, "groupCbGrpDismissed");
			return groupCallBack.sciGroupCbGrpDismissed(evntId);
		}else{
		    SciLog.e(SCI_GROUP_LOG, "groupCbGrpDismissed");
			return 1;
		}
	}
	
	public static int groupCbOwnerTransfered(int evntId){
		if(groupCallBack != null){
		    SciLog.d(SCI_GROUP_LOG, "groupCbOwnerTransfered");
			return groupCallBack.sciGroupCbOwnerTransfered(evntId);
		}else{
		    SciLog.e(SCI_GROUP_LOG, "groupCbOwnerTransfered");
			return 1;
		}
	}
	
	public static int groupCbMbNameChangeRsp(int evntId){
		if(groupCallBack != null){
		    SciLog.d(SCI_GROUP_LOG, "groupCbMbNameChangeRsp");
			return groupCallBack.sciGroupCbMbNameChangeRsp(evntId);
		}else{
		    SciLog.e(SCI_GROUP_LOG, "groupCbMbNameChangeRsp");
			return 1;
		}
	}
	
	
	//Base 参数
	public static final int EN_CGS_NTY_PARA_MAX = 100;
	/**
	 * Base keys are offsets from EN_CGS_NTY_PARA_MAX and run 100 to 105. Group and member keys are
	 * offsets from EN_CGS_BASE_NTY_PARA_MAX and run 201 to 233, so the two ranges never overlap.
	 */
	public static final int EN_CGS_BASE_NTY_PARA_MAX = 200;

	/**
	 * Cookie key equals EN_CGS_NTY_PARA_MAX itself, 100; the next five base keys follow as 101 to
	 * 105.
	 */
	public static final int EN_GROUP_BASE_NTY_PARA_COOKIE = EN_CGS_NTY_PARA_MAX;/*Cookie*/
	public static final int EN_GROUP_BASE_NTY_PARA_CMDID = EN_CGS_NTY_PARA_MAX + 1;/* CMD ID	命令ID*/
	public static final int EN_GROUP_BASE_NTY_PARA_RESULT = EN_CGS_NTY_PARA_MAX + 2;/* Result code是否请求成功*/
	public static final int EN_GROUP_BASE_NTY_PARA_RSTCODE = EN_CGS_NTY_PARA_MAX + 3;/* Result  type结果定义，如错误、OK等*/
	public static final int EN_GROUP_BASE_NTY_PARA_SUBCMD_TYPE = EN_CGS_NTY_PARA_MAX + 4;/* Sub Command Type响应消息的子命令码*/
	public static final int EN_GROUP_BASE_NTY_PARA_GRP_STATE = EN_CGS_NTY_PARA_MAX + 5;/* 群组的状态*/


    /**
     * Group keys, e.g. GROUP_NUM is 200 + 1 = 201 and GROUP_URL is 200 + 2 = 202.
     */
    public static final int EN_GROUP_NTY_PARA_GROUP_NUM 			= EN_CGS_BASE_NTY_PARA_MAX + 1;
    public static final int EN_GROUP_NTY_PARA_GROUP_URL 			= EN_CGS_BASE_NTY_PARA_MAX + 2;
    public static final int EN_GROUP_NTY_PARA_GROUP_ETAG 			= EN_CGS_BASE_NTY_PARA_MAX + 3;
    public static final int EN_GROUP_NTY_PARA_GROUP_ID 				= EN_CGS_BASE_NTY_PARA_MAX + 4;
    public static final int EN_GROUP_NTY_PARA_GROUP_URI 			= EN_CGS_BASE_NTY_PARA_MAX + 5;
    public static final int EN_GROUP_NTY_PARA_DISPLAY_NAME 			= EN_CGS_BASE_NTY_PARA_MAX + 6;
    public static final int EN_GROUP_NTY_PARA_CREATE_TIME 			= EN_CGS_BASE_NTY_PARA_MAX + 7;
    public static final int EN_GROUP_NTY_PARA_COMPANY_ID 			= EN_CGS_BASE_NTY_PARA_MAX + 8;
    public static final int EN_GROUP_NTY_PARA_DESCRIPTION 			= EN_CGS_BASE_NTY_PARA_MAX + 9;
    public static final int EN_GROUP_NTY_PARA_BULLETIN 				= EN_CGS_BASE_NTY_PARA_MAX + 10;
	public static final int EN_GROUP_NTY_PARA_OWNER 				= EN_CGS_BASE_NTY_PARA_MAX + 11;/*群主*/
	public static final int EN_GROUP_NTY_PARA_CREATOR 				= EN_CGS_BASE_NTY_PARA_MAX + 12;/*群建立者*/
	/**
	 * Offset 13 is skipped here because EN_GROUP_NTY_PARA_NEED_PERMIT below takes it, so
	 * DETAIL_INFO is 200 + 14 = 214.
	 */
	public static final int EN_GROUP_NTY_PARA_DETAIL_INFO 			= EN_CGS_BASE_NTY_PARA_MAX + 14;/*群信息*/
	public static final int EN_GROUP_NTY_PARA_USER_URI 				= EN_CGS_BASE_NTY_PARA_MAX + 15;/*用户id 用户 uri*/
	public static final int EN_GROUP_NTY_PARA_USER_NAME 			= EN_CGS_BASE_NTY_PARA_MAX + 16;/*用户名*/
	public static final int EN_GROUP_NTY_PARA_USER_OPTION 			= EN_CGS_BASE_NTY_PARA_MAX + 17;/*用户选择	群成员的选择状态*/
	/**
	 * End marker of the group range at 218; the member keys carry on from 219, so a new group key
	 * placed before this would collide with EN_GROUP_MEMBER_NTY_PARA_NUM.
	 */
	public static final int EN_GROUP_NTY_PARA_BUTT 					= EN_CGS_BASE_NTY_PARA_MAX + 18;
	
	/**
	 * Declared after BUTT but valued 213, filling the gap between CREATOR (212) and DETAIL_INFO
	 * (214), so it still sits inside the group range.
	 */
	public static final int EN_GROUP_NTY_PARA_NEED_PERMIT			= EN_CGS_BASE_NTY_PARA_MAX + 13;/*是否需要验证*/
			   
			   /****************************************************
			   *	参数名 EN_GROUP_MEMBER_NTY_PARA_XXX
			   ****************************************************/

   public static final int EN_GROUP_MEMBER_NTY_PARA_NUM = EN_CGS_BASE_NTY_PARA_MAX + 19;

   /**
    * Member keys carry on in steps of one from EN_GROUP_MEMBER_NTY_PARA_NUM (219), e.g. NAME is
    * 200 + 20 = 220 and URI is 221.
    */
   public static final int EN_GROUP_MEMBER_NTY_PARA_NAME = EN_CGS_BASE_NTY_PARA_MAX + 20;
   public static final int EN_GROUP_MEMBER_NTY_PARA_URI = EN_CGS_BASE_NTY_PARA_MAX + 21;
   public static final int EN_GROUP_MEMBER_NTY_PARA_NATIVE_NAME = EN_CGS_BASE_NTY_PARA_MAX + 22;
   public static final int EN_GROUP_MEMBER_NTY_PARA_NICK_NAME = EN_CGS_BASE_NTY_PARA_MAX + 23;
   public static final int EN_GROUP_MEMBER_NTY_PARA_DISPLAY_NAME = EN_CGS_BASE_NTY_PARA_MAX + 24;
   public static final int EN_GROUP_MEMBER_NTY_PARA_ACCOUNT = EN_CGS_BASE_NTY_PARA_MAX + 25;
   public static final int EN_GROUP_MEMBER_NTY_PARA_SERVICE_NUMBER = EN_CGS_BASE_NTY_PARA_MAX + 26;
   public static final int EN_GROUP_MEMBER_NTY_PARA_WORK_ID = EN_CGS_BASE_NTY_PARA_MAX + 27;
   public static final int EN_GROUP_MEMBER_NTY_PARA_GENDER = EN_CGS_BASE_NTY_PARA_MAX + 28;
   public static final int EN_GROUP_MEMBER_NTY_PARA_SINGATURE = EN_CGS_BASE_NTY_PARA_MAX + 29;
   public static final int EN_GROUP_MEMBER_NTY_PARA_STATUS = EN_CGS_BASE_NTY_PARA_MAX + 30;
   public static final int EN_GROUP_MEMBER_NTY_PARA_ISOWNER = EN_CGS_BASE_NTY_PARA_MAX + 31;
   public static final int EN_GROUP_MEMBER_NTY_PARA_STATE = EN_CGS_BASE_NTY_PARA_MAX + 32;
   /**
    * End marker of the member range at 233, one past STATE (232).
    */
   public static final int EN_GROUP_MEMBER_NTY_PARA_BUTT = EN_CGS_BASE_NTY_PARA_MAX + 33;

}
