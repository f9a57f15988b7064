/*
 * Connects app code to the SciGroup group layer. Static request methods check their arguments and
 * pass them to SciGroup. One callback object, registered in init, receives results and
 * notifications as buffer handles, reads their fields, updates the per-user PubGroupTable and
 * PubGroupMappingTable cache where the event changes local state, and then sends a
 * LocalBroadcastManager intent built from the public action and extra constants declared here.
 * init must run first, because it stores the context every broadcast uses and opens the database
 * named after the last user name. It also registers a login receiver that reopens that database
 * and arms a one-time upload of the cached group list in getGroupList.
 */
package com.huawei.rcs.pubgroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.sci.SciGroup;
import com.huawei.sci.SciGroupCb;
import com.huawei.sci.SciSys;
import com.huawei.sci.SciXBuffer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PubGroupApi {

    /**
     * Actions ending in _RSP are sent when a requested operation finishes. getEventName maps
     * command ids to all of them except the search one, which only sciGroupCbSearchGrpRsp sends.
     * The create one is sent directly by procCreatGroupEvent.
     */
    public static final String EVENT_PUBGROUP_CREATE_GROUP_RSP = "EVENT_PUBGROUP_CREATE_GROUP_RSP";

    public static final String EVENT_PUBGROUP_JOIN_GROUP_RSP = "EVENT_PUBGROUP_JOIN_GROUP_RSP";

    public static final String EVENT_PUBGROUP_INVITE_MEMBER_RSP = "EVENT_PUBGROUP_INVITE_MEMBER_RSP";

    public static final String EVENT_PUBGROUP_MODIFY_GROUP_BULLETIN_RSP = "EVENT_PUBGROUP_MODIFY_GROUP_BULLETIN_RSP";

    public static final String EVENT_PUBGROUP_MODIFY_GROUP_DESCRIPTION_RSP = "EVENT_PUBGROUP_MODIFY_GROUP_DESCRIPTION_RSP";

    public static final String EVENT_PUBGROUP_MODIFY_GROUP_NAME_RSP = "EVENT_PUBGROUP_MODIFY_GROUP_NAME_RSP";

    public static final String EVENT_PUBGROUP_MODIFY_GROUP_PERMIT_RSP = "EVENT_PUBGROUP_MODIFY_GROUP_PERMIT_RSP";

    public static final String EVENT_PUBGROUP_ACCEPT_INVITATION_RSP = "EVENT_PUBGROUP_ACCEPT_INVITATION_RSP";

    public static final String EVENT_PUBGROUP_ACCEPT_JOIN_REQ_RSP = "EVENT_PUBGROUP_ACCEPT_JOIN_REQ_RSP";

    public static final String EVENT_PUBGROUP_REJECT_JOIN_REQ_RSP = "EVENT_PUBGROUP_REJECT_JOIN_REQ_RSP";

    public static final String EVENT_PUBGROUP_REJECT_INVITATION_RSP = "EVENT_PUBGROUP_REJECT_INVITATION_RSP";

    public static final String EVENT_PUBGROUP_DISMISS_GROUP_RSP = "EVENT_PUBGROUP_DISMISS_GROUP_RSP";

    public static final String EVENT_PUBGROUP_DELETE_MEMBER_RSP = "EVENT_PUBGROUP_DELETE_MEMBER_RSP";

    public static final String EVENT_PUBGROUP_TRANSFER_OWNER_RSP = "EVENT_PUBGROUP_TRANSFER_OWNER_RSP";

    public static final String EVENT_PUBGROUP_EXIT_GROUP_RSP = "EVENT_PUBGROUP_EXIT_GROUP_RSP";

    public static final String EVENT_PUBGROUP_SEARCH_GROUP_RSP = "EVENT_PUBGROUP_SEARCH_GROUP_RSP";

    public static final String EVENT_PUBGROUP_MODIFY_MY_DISPLAY_NAME_RSP = "EVENT_PUBGROUP_MODIFY_MY_DISPLAY_NAME_RSP";

    /**
     * Actions from here to EVENT_PUBGROUP_SELF_DELETED are sent by the dedicated callback methods
     * rather than through getEventName, and each carries its own set of extras.
     */
    public static final String EVENT_PUBGROUP_MEMBER_STATE_CHANGED = "EVENT_PUBGROUP_MEMBER_STATE_CHANGED";

    public static final String EVENT_PUBGROUP_MEMBER_LEAVE = "EVENT_PUBGROUP_MEMBER_LEAVE";

    public static final String EVENT_PUBGROUP_MEMBER_ENTER = "EVENT_PUBGROUP_MEMBER_ENTER";

    public static final String EVENT_PUBGROUP_JOIN_INCOMING = "EVENT_PUBGROUP_JOIN_INCOMING";

    public static final String EVENT_PUBGROUP_JOIN_RESULT = "EVENT_PUBGROUP_JOIN_RESULT";

    public static final String EVENT_PUBGROUP_INVITE_RESULT = "EVENT_PUBGROUP_INVITE_RESULT";

    public static final String EVENT_PUBGROUP_INVITE_INCOMING = "EVENT_PUBGROUP_INVITE_INCOMING";

    public static final String EVENT_PUBGROUP_GROUP_DISMISSED = "EVENT_PUBGROUP_GROUP_DISMISSED";

    public static final String EVENT_PUBGROUP_OWNER_TRANSFERED = "EVENT_PUBGROUP_OWNER_TRANSFERED";

    public static final String EVENT_PUBGROUP_GROUP_INFO_CHANGED = "EVENT_PUBGROUP_GROUP_INFO_CHANGED";

    public static final String EVENT_PUBGROUP_DISPLAY_NAME_CHANGE = "EVENT_PUBGROUP_DISPLAY_NAME_CHANGE";

    /**
     * The action string differs from the constant's name. Receivers get this broadcast only by
     * filtering on the constant itself, not on a string spelled like the constant's name.
     */
    public static final String EVENT_PUBGROUP_SELF_DELETED = "EVENT_PUBGROUP_MEMBER_DELETED";

    /**
     * Keys for intent extras; which keys a broadcast carries depends on the callback that sends
     * it. For example, EVENT_PUBGROUP_INVITE_RESULT carries group id, group name, member uri and
     * opinion, while EVENT_PUBGROUP_SEARCH_GROUP_RSP carries result code, cookie and, only on
     * success, the group list.
     */
    public static final String PARAM_PUBGROUP_GROUP_ID = "PARAM_PUBGROUP_GROUP_ID";

    public static final String PARAM_PUBGROUP_GROUP_NAME = "PARAM_PUBGROUP_GROUP_NAME";

    /**
     * The cookie a caller passed with a request comes back under this key, read as a long from the
     * response buffer, so receivers can match a response to its request.
     */
    public static final String PARAM_PUBGROUP_COOKIE = "PARAM_PUBGROUP_COOKIE";

    public static final String PARAM_PUBGROUP_GROUP_URL = "PARAM_PUBGROUP_GROUP_URL";

    public static final String PARAM_PUBGROUP_DETAIL_INFO = "PARAM_PUBGROUP_DETAIL_INFO";

    public static final String PARAM_PUBGROUP_OWNER_URI = "PARAM_PUBGROUP_OWNER_URI";

    /**
     * Every broadcast with this extra stores the code as a long, because the callbacks read it
     * with XBufGetFiledLongX; receivers should read it as a long before comparing it with the int
     * PUBGROUP_RESULT_* values.
     */
    public static final String PARAM_PUBGROUP_RESULT_CODE = "PARAM_PUBGROUP_RESULT_CODE";

    public static final String PARAM_PUBGROUP_GROUP_STATE = "PARAM_PUBGROUP_GROUP_STATE";

    /**
     * Holds a Serializable ArrayList of PubGroup built by sciGroupCbSearchGrpRsp, present only
     * when the search result code was 0.
     */
    public static final String PARAM_PUBGROUP_GROUP_INFO_LIST = "PARAM_PUBGROUP_GROUP_INFO_LIST";

    public static final String PARAM_PUBGROUP_OPINION = "PARAM_PUBGROUP_OPINION";

    public static final String PARAM_PUBGROUP_MEMBER_DISPLAY_NAME = "PARAM_PUBGROUP_MEMBER_DISPLAY_NAME";

    /**
     * The int comes from the member state field of the notification; when that field is missing it
     * reads as 0.
     */
    public static final String PARAM_PUBGROUP_MEMBER_STATE = "PARAM_PUBGROUP_MEMBER_STATE";

    public static final String PARAM_PUBGROUP_MEMBER_URI = "PARAM_PUBGROUP_MEMBER_URI";

    /**
     * Log tag for every LogApi call in this class.
     */
    private static final String PUBGROUP_LOG = "SA_PUBGROUP";

    /**
     * Field id under which dismiss puts the group id into its extra buffer; it is defined here
     * rather than taken from SciGroupCb.
     */
    private static final int EN_SCI_CGS_PARAM_GROUP_URI = 1;

    /**
     * Set by init and used for every LocalBroadcastManager call in the callbacks; it stays null
     * until init has run.
     */
    private static Context mContext = null;

    /**
     * Major configuration keys for setConfig and getConfig. Only
     * PUBGROUP_CFG_MAJOR_SUPPORT_PRIVATE_GROUP gets extra handling in this class; every key is
     * forwarded to SciGroup.
     */
    public static final int PUBGROUP_CFG_MAJOR_SERVER_IP = 0;

    public static final int PUBGROUP_CFG_MAJOR_SERVER_PORT = 1;

    public static final int PUBGROUP_CFG_MAJOR_URI = 2;

    public static final int PUBGROUP_CFG_MAJOR_HTTP_TYPE = 3;

    public static final int PUBGROUP_CFG_MAJOR_ALL = 4;

    public static final int PUBGROUP_CFG_MAJOR_SUPPORT_PRIVATE_GROUP = 5;

    /**
     * Both equal Integer.MAX_VALUE.
     */
    public static final int PUBGROUP_CFG_MAJOR_BUTT = 0x7FFFFFFF;

    public static final int PUBGROUP_CFG_MINOR_BUTT = 0x7FFFFFFF;

    /**
     * The searchType values searchGroup accepts; any other value returns 1 before SciGroup is
     * called.
     */
    public static final int PUBGROUP_SEARCH_KEY_BY_NAME = 0;

    public static final int PUBGROUP_SEARCH_KEY_BY_ID = 1;

    /**
     * Permit types passed to create. Query and search responses read the same kind of value from
     * EN_GROUP_NTY_PARA_NEED_PERMIT and store it with setPermitType.
     */
    public static final int PUBGROUP_PERMIT_TYPE_ADMIN_PERMIT = 0;

    public static final int PUBGROUP_PERMIT_TYPE_APPROVE = 1;

    public static final int PUBGROUP_PERMIT_TYPE_FORBIDDEN = 2;

    /**
     * sciGroupCbInviteMemberRsp treats only AGREE as acceptance. A missing opinion field reads as
     * 0, which equals PUBGROUP_OPINION_NOT_FOUND and takes the not-agree branch.
     */
    public static final int PUBGROUP_OPINION_AGREE = 1;

    public static final int PUBGROUP_OPINION_NO_AGREE = 2;

    public static final int PUBGROUP_OPINION_NOT_FOUND = 0;

    /**
     * Values sent in PARAM_PUBGROUP_MEMBER_STATE by sciGroupCbMemberStateChanged.
     */
    public static final int PUBGROUP_MEMBER_STATE_ONLINE = 0;

    public static final int PUBGROUP_MEMBER_STATE_BUSY = 1;

    public static final int PUBGROUP_MEMBER_STATE_AWAY = 2;

    public static final int PUBGROUP_MEMBER_STATE_CALLING = 3;

    public static final int PUBGROUP_MEMBER_STATE_OFFLINE = 4;

    /**
     * Codes compared with the value read from EN_GROUP_BASE_NTY_PARA_RSTCODE. Only 0 counts as
     * success. procCommonOperateEvent skips its table changes for any other value but still
     * broadcasts, and sciGroupCbQueryGrpRsp returns 1 without a broadcast.
     */
    public static final int PUBGROUP_RESULT_CODE_ERR_NO=0;

    public static final int PUBGROUP_RESULT_ERR_CONN_FAIL = 1;

    public static final int PUBGROUP_RESULT_ERR_CONN_TIMEOUT = 2;

    public static final int PUBGROUP_RESULT_ERR_SERV_DISCED = 3;

    public static final int PUBGROUP_RESULT_ERR_SEND_FAIL = 4;

    public static final int PUBGROUP_RESULT_ERR_WAIT_RSP_TIMEOUT = 5;

    public static final int PUBGROUP_RESULT_ERR_IN_REQING = 6;

    public static final int PUBGROUP_RESULT_ERR_AUTH_FAILED = 7;

    public static final int PUBGROUP_RESULT_ERR_SERV_ERR = 8;

    public static final int PUBGROUP_RESULT_ERR_CREATE_GRP_EXCEED_MAX_NUM = 9;

    public static final int PUBGROUP_RESULT_ERR_ADD_GRP_MEMBER_EXCEED_MAX_NUM = 10;

    public static final int PUBGROUP_RESULT_ERR_NO_PERMISSION_TO_MODIFY_GRP_ATTR = 11;

    public static final int PUBGROUP_RESULT_ERR_MODIFY_NOT_EXIST_GRP_ATTR = 12;

    public static final int PUBGROUP_RESULT_ERR_INVITED_USER_IS_NOT_SAME_CORP = 13;

    public static final int PUBGROUP_RESULT_ERR_JOIN_GRP_MEMBER_EXCEED_MAX = 14;

    public static final int PUBGROUP_RESULT_ERR_NOT_GRP_MEMBER_TO_QUIT_GRP = 15;

    public static final int PUBGROUP_RESULT_ERR_DELETE_NOT_EXIST_GRP_MEMBER = 16;

    public static final int PUBGROUP_RESULT_ERR_DELETE_NOT_EXIST_GRP = 17;

    public static final int PUBGROUP_RESULT_ERR_INVITE_USER_EXCEED_MAX_NUM = 18;

    public static final int PUBGROUP_RESULT_ERR_MEMBER_APPLIED_OR_INVITED_NOT_EXIST = 19;

    public static final int PUBGROUP_RESULT_ERR_FORBIDDEN_TO_TANSFER_OWNER_TO_SELF = 20;

    public static final int PUBGROUP_RESULT_ERR_USER_NOT_EXIST = 21;

    public static final int PUBGROUP_RESULT_ERR_INVALID_PARAMETER = 22;

    public static final int PUBGROUP_RESULT_ERR_CREATOR_NOT_EXIST = 23;

    public static final int PUBGROUP_RESULT_ERR_GRP_ATTR_NOT_ALLOWED_TO_MODIFY = 24;

    public static final int PUBGROUP_RESULT_ERR_MODIFY_NOT_EXIST_GRP = 25;

    public static final int PUBGROUP_RESULT_ERR_NO_PERMISSION_TO_DELETE_GRP = 26;

    public static final int PUBGROUP_RESULT_ERR_NO_PERMISSION_TO_QUERY_GRP = 27;

    public static final int PUBGROUP_RESULT_ERR_FORBIDDEN_TO_TANSFER_OWNER_TO_INACTIVE_MEMBER = 28;

    public static final int PUBGROUP_RESULT_ERR_GRP_MEMBER_ALREADY_EXIST = 29;

    public static final int PUBGROUP_RESULT_ERR_GRP_OWNER_NOT_ALLOWED_QUIT_GRP = 30;

    public static final int PUBGROUP_RESULT_ERR_INVITER_IS_NOT_OWNER = 31;

    public static final int PUBGROUP_RESULT_ERR_NO_PERMISSION_TO_APPLY_JOIN_GRP = 32;

    public static final int PUBGROUP_RESULT_ERR_USR_IS_ACTIVE_MEMBER = 33;

    public static final int PUBGROUP_RESULT_ERR_USR_IS_NOT_EXIST_WHEN_ACCEPT_APPLICATION = 34;

    public static final int PUBGROUP_RESULT_ERR_OWNER_NOT_ALLOWED_TO_DELETE_SELF = 35;

    public static final int PUBGROUP_RESULT_ERR_QUERY_NOT_EXIST_GRP = 36;

    /**
     * Like every non-zero code, 37 and 38 skip the local table updates in procCommonOperateEvent,
     * because only 0 is checked there.
     */
    public static final int PUBGROUP_RESULT_ERR_JOIN_GRP_SUCCESS = 37;

    public static final int PUBGROUP_RESULT_ERR_JOIN_GRP_WAIT_ADMIN_AGREE = 38;

    public static final int PUBGROUP_RESULT_ERR_OTHERS = 39;

    /**
     * Group state read from EN_GROUP_BASE_NTY_PARA_GRP_STATE in a query response. ADD and UPDATE
     * both upsert the group and its listed members, and DELETE removes both. A missing field reads
     * as 0 and is handled as ADD.
     */
    public static final int PUBGROUP_GROUP_STATE_ADD = 0;

    public static final int PUBGROUP_GROUP_STATE_UPDATE = 1;

    public static final int PUBGROUP_GROUP_STATE_DELETE = 2;

    /**
     * ACTIVE is the status given to a member who agreed to an invitation and to the owner attached
     * to each search result.
     */
    public static final int PUBGROUP_MEMBER_STATUS_ACTIVE = 0;

    public static final int PUBGROUP_MEMBER_STATUS_PENDING = 1;

    /**
     * Gate for the one-time upload in getGroupList. It starts true, so nothing is sent until the
     * login receiver clears it. getGroupList sets it back to true after sending, which limits the
     * upload to one per login event.
     */
    private static boolean isGetGroupListFromServer = true;

    /**
     * Reacts to the login status action registered in init. On the status value it checks for, it
     * points both table singletons at a database for the last user name and arms the group list
     * upload.
     */
    private static BroadcastReceiver LoginStatusChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback when the intent has no new_status extra, so such an intent
            // matches nothing and is ignored.
            int status = intent.getIntExtra("new_status", -1);

            // Only status 1 switches the database; every other value leaves storage and the upload
            // flag untouched.
            if (status == 1) {
                String user_name = LoginApi.getLastUserName();
                // The file name is built exactly as in init: the last user name plus a suffix,
                // passed through SciSys.encryptData, then ".db". Storage therefore follows
                // whichever user logged in last.
                String encrypt_user_name = user_name + "_PubGroupDatabase";
                encrypt_user_name = SciSys.encryptData(encrypt_user_name);
                encrypt_user_name += ".db";

                // The helper is reset with cleanInstance before getInstance is asked for one with
                // the new name. The table singletons created in init are kept and only repointed
                // with setHelper, so code already holding them keeps working.
                PubGroupDatabaseHelper.cleanInstance();
                PubGroupDatabaseHelper helper = PubGroupDatabaseHelper.getInstance(context,
                        encrypt_user_name);
                PubGroupTable.getInstance().setHelper(helper);
                PubGroupMappingTable.getInstance().setHelper(helper);

                // Arms getGroupList to send the cached group list to SciGroup on its next call.
                isGetGroupListFromServer = false;
            }
        }

    };

    /**
     * Must run before any other method here. It saves the context every broadcast uses, registers
     * the callback object, and creates the two table singletons that requests and callbacks reach
     * through getInstance.
     */
    public static void init(Context context) {
        mContext = context;

        // The callback is registered before SciGroup.initial, so it is in place for events that
        // may follow initialization.
        SciGroupCb.setGroupCallBack(sciGroupCallBack);

        String user_name = LoginApi.getLastUserName();
        String encrypt_user_name = user_name + "_PubGroupDatabase";
        encrypt_user_name = SciSys.encryptData(encrypt_user_name);
        encrypt_user_name += ".db";
        PubGroupDatabaseHelper helper = PubGroupDatabaseHelper.getInstance(context,
                encrypt_user_name);
        // createInstance is used here. The login receiver later calls setHelper on these same
        // instances instead of creating new ones.
        PubGroupTable.createInstance(helper);
        PubGroupMappingTable.createInstance(helper);

        // Registered on the local broadcast bus only, so only broadcasts sent through
        // LocalBroadcastManager in this process reach it.
        LocalBroadcastManager.getInstance(context).registerReceiver(LoginStatusChangedReceiver,
                new IntentFilter("com.huawei.rcs.login.STATUS_CHANGED"));

		// A non-zero result is only logged. init still returns normally, and the context, tables
		// and receiver stay set up.
		int result = SciGroup.initial();
        if(result != 0) {
			LogApi.e(PUBGROUP_LOG, "SciGroup.initial failed");
        }
    }

    /**
     * Lets other classes in the package reach the context saved by init; it returns null before
     * init.
     */
    protected static Context getContext() {
        return mContext;
    }

    /**
     * Only calls SciGroup.destroy. The login receiver, callback registration and table singletons
     * set up by init are left in place.
     */
    public static void destroy() {
       SciGroup.destroy();
    }

    /**
     * Always returns 0, whatever SciGroup.setCfgValue does with the value.
     */
    public static int setConfig(int majorType, int minorType, String configValue) {
        LogApi.i(PUBGROUP_LOG, "setConfig majorType:" + majorType
                + " minorType:" + minorType
                + " configValue" + configValue);

        // For the private group key, any non-null value other than "0" sets
        // PubGroupDatabaseHelper.isSupportHaige. For example "1" sets it, while "0" or null leave
        // it as it was. This method never clears it.
        if (PubGroupApi.PUBGROUP_CFG_MAJOR_SUPPORT_PRIVATE_GROUP == majorType) {
            if (configValue != null
                    && !("0".equals(configValue))) {
                PubGroupDatabaseHelper.isSupportHaige = true;
            }
        }

        // The value is forwarded for every key, including the private group key handled above.
        SciGroup.setCfgValue(majorType, minorType, configValue);
        return 0;
    }

    /**
     * Reads straight from SciGroup; no local state is involved.
     */
    public static String getConfig(int majorType, int minorType) {
        LogApi.i(PUBGROUP_LOG, "getConfig majorType:" + majorType
                + " minorType:" + minorType);
         return SciGroup.getCfgValue(majorType, minorType);
    }

    /**
     * Returns 1 without calling SciGroup when name is null; description and bulletin are passed as
     * given, null included. The cookie returns in the EVENT_PUBGROUP_CREATE_GROUP_RSP broadcast,
     * and the new group is not written to the local table by this path.
     */
    public static int create(String name, String description, String bulletin, int permitType,
            long cookie) {
        LogApi.i(PUBGROUP_LOG, "create name:" + name + " description:" + description
                + " bulletin" + bulletin
                + " permitType:" + permitType);

        int retCode = 0;

        if (name == null) {
            LogApi.e(PUBGROUP_LOG, "create name is null.");
            retCode = 1;
        } else {
            retCode = SciGroup.createGroup(name, description, bulletin, permitType, cookie);
        }

        return retCode;
    }

    /**
     * Reads only the local table and never asks the server. It returns null when the group is not
     * cached, and in that case logs nothing beyond the request line.
     */
    public static PubGroup queryGroupInfo(String groupId) {
        LogApi.i(PUBGROUP_LOG, "queryGroupInfo : groupId:" + groupId);

        // The group id here is the uri-style id used as the table key, the same value the
        // callbacks store from EN_GROUP_NTY_PARA_GROUP_URI.
        PubGroup pubGroup = PubGroupTable.getInstance().getPubGroupInfo(groupId);

        if (pubGroup != null) {
            LogApi.i(PUBGROUP_LOG, "---------group begin----------------------");
            LogApi.i(PUBGROUP_LOG, "groupId:" + pubGroup.getGroupId());
            LogApi.i(PUBGROUP_LOG, "number:" + pubGroup.getNumber());
            LogApi.i(PUBGROUP_LOG, "name:" + pubGroup.getName());
            LogApi.i(PUBGROUP_LOG, "eTag:" + pubGroup.geteTag());
            LogApi.i(PUBGROUP_LOG, "Description:" + pubGroup.getDescription());
            LogApi.i(PUBGROUP_LOG, "Bulletin:" + pubGroup.getBulletin());
            LogApi.i(PUBGROUP_LOG, "---------group end-------------------");
        }

        return pubGroup;
    }

    /**
     * Returns summaries of every cached group. On the first call after a login it also sends the
     * cached list to SciGroup.getGroupList. It returns null both when the buffer cannot be created
     * and when the cache is empty, so callers must handle null rather than an empty list.
     */
    public static List<PubGroupSummary> getGroupList() {

        int zBufId = SciXBuffer.XBufCreate("getGroupList");
        List<PubGroup> groupList = null;
        List<PubGroupSummary> groupSummaryList = null;
        // A handle of 0 means creation failed. The method then returns before reading the table or
        // touching the upload flag, so a pending upload stays armed for the next call.
        if (0 == zBufId) {
            LogApi.e(PUBGROUP_LOG, "getGroupList : zBufId is null!");
            return groupSummaryList;
        }

        // The buffer is filled and the summaries are built in one pass over this same list.
        groupList = PubGroupTable.getInstance().getPubGroupList();
        LogApi.i(PUBGROUP_LOG, "getGroupList : group count:" + groupList.size());
        // The summary list is created only when at least one group is cached; with zero groups the
        // loop does not run and null is returned.
        if (groupList.size() > 0) {
            groupSummaryList = new ArrayList<PubGroupSummary>();
        }

        for (int i = 0; i < groupList.size(); i++) {
            // local groups handed to the server: id, url, name, eTag, number
            SciXBuffer.XBufAddStr(zBufId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, groupList.get(i).getGroupId());
            SciXBuffer.XBufAddStr(zBufId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URL, groupList.get(i).getGroupUrl());
            SciXBuffer.XBufAddStr(zBufId, SciGroupCb.EN_GROUP_NTY_PARA_DISPLAY_NAME,
                    groupList.get(i).getName());
            SciXBuffer.XBufAddStr(zBufId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_ETAG,
                    groupList.get(i).geteTag());
            SciXBuffer.XBufAddStr(zBufId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_ID,
                    groupList.get(i).getNumber());
            LogApi.i(PUBGROUP_LOG, "---------getGroupList group index:" + i
                    + "----------------------");
            LogApi.i(PUBGROUP_LOG, "groupId:" + groupList.get(i).getGroupId());
            LogApi.i(PUBGROUP_LOG, "number:" + groupList.get(i).getNumber());
            LogApi.i(PUBGROUP_LOG, "name:" + groupList.get(i).getName());
            LogApi.i(PUBGROUP_LOG, "eTag:" + groupList.get(i).geteTag());
            LogApi.i(PUBGROUP_LOG, "Description:" + groupList.get(i).getDescription());
            LogApi.i(PUBGROUP_LOG, "Bulletin:" + groupList.get(i).getBulletin());
            LogApi.i(PUBGROUP_LOG, "groupUrl:" + groupList.get(i).getGroupUrl());
            LogApi.i(PUBGROUP_LOG, "---------getGroupList group index:" + i
                    + " end-------------------");

            // A summary copies five fields: id, name, number, description and bulletin. The url,
            // eTag, creator and members are not carried over.
            PubGroupSummary pubGroupSummary = new PubGroupSummary();
            pubGroupSummary.setGroupId(groupList.get(i).getGroupId());
            pubGroupSummary.setName(groupList.get(i).getName());
            pubGroupSummary.setNumber(groupList.get(i).getNumber());
            pubGroupSummary.setDescription(groupList.get(i).getDescription());
            pubGroupSummary.setBulletin(groupList.get(i).getBulletin());
            groupSummaryList.add(pubGroupSummary);
        }

        // The count is added after all group entries. The buffer is sent only on the first call
        // after a login, and deleted on every call.
        if (!isGetGroupListFromServer) {
            // For example, with three cached groups the buffer holds three sets of the five string
            // fields added in the loop, followed by a group count of 3.
            SciXBuffer.XBufAddInt(zBufId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_NUM,
                    groupList.size());

            // The cookie passed is 0 and the return value is not checked; the flag is set to true
            // whatever SciGroup returns.
            SciGroup.getGroupList(0L, zBufId);
            isGetGroupListFromServer = true;
        }
        SciXBuffer.XBufDelete(zBufId);

        return groupSummaryList;
    }

    /**
     * The search type is also passed in translated form as the fifth argument: BY_NAME sends 0 and
     * BY_ID sends 1. For example, searchGroup(1, 20, PUBGROUP_SEARCH_KEY_BY_ID, "123", c) calls
     * searchGrp(1, 20, 1, "123", 1, c). Results come back in sciGroupCbSearchGrpRsp together with
     * the same cookie.
     */
    public static int searchGroup(int startPage, int pageSize, int searchType, String value,
            long cookie) {
        int retCode = 0;

        LogApi.i(PUBGROUP_LOG, "searchGroup startPage:" + startPage
                + "pageSize" + pageSize
                + " searchType:" + searchType
                + " value:" + value);

        switch (searchType) {
            case PUBGROUP_SEARCH_KEY_BY_NAME:
                retCode = SciGroup.searchGrp(startPage, pageSize, searchType, value, 0, cookie);
                break;
            case PUBGROUP_SEARCH_KEY_BY_ID:
                retCode = SciGroup.searchGrp(startPage, pageSize, searchType, value, 1, cookie);
                break;
            // An unknown type is logged and returns 1 without any request.
            default:
                LogApi.e(PUBGROUP_LOG, "searchGroup invalid searchType:" + searchType);
                retCode = 1;
        }

        return retCode;
    }

    /**
     * This variant passes null as the group url. The two-argument overload passes a url and
     * rejects a null one. It returns 1 only for a null groupId; otherwise it returns SciGroup's
     * value. The cookie is always 0, so the ACCEPT_INVITATION_RSP broadcast carries whatever
     * cookie the response holds.
     */
    public static int acceptInvitation(String groupId) {
        LogApi.i(PUBGROUP_LOG, "acceptInvitation groupId:" + groupId);

        int retCode = 0;

        if (groupId == null) {
            LogApi.e(PUBGROUP_LOG, "acceptInvitation groupId is null.");
            retCode = 1;
        } else {
            // The arguments reach SciGroup in the order url, group id, cookie.
            retCode = SciGroup.acceptAdminInvite(null, groupId, 0L);
        }

        return retCode;
    }

    /**
     * Mirror of the one-argument acceptInvitation, with the url likewise passed as null and only
     * groupId checked.
     */
    public static int rejectInvitation(String groupId) {
        LogApi.i(PUBGROUP_LOG, "rejectInvitation groupId:" + groupId);

        int retCode = 0;

        if (groupId == null) {
            LogApi.e(PUBGROUP_LOG, "rejectInvitation groupId is null.");
            retCode = 1;
        } else {
            retCode = SciGroup.rejectAdminInvite(null, groupId, 0L);
        }

        return retCode;
    }

    /**
     * The first parameter is the applicant's uri, while SciGroup receives the group id before the
     * uri. Both must be non-null, with groupId checked first; the group url is passed as null.
     */
    public static int acceptJoinReq(String uri, String groupId) {
        LogApi.i(PUBGROUP_LOG, "acceptJoinReq groupId:" + groupId + " uri" + uri);

        int retCode = 0;

        // The first null found decides the result of 1; later arguments are not checked.
        if (groupId == null) {
            LogApi.e(PUBGROUP_LOG, "acceptJoinReq groupId is null.");
            retCode = 1;
        } else if (uri == null) {
            LogApi.e(PUBGROUP_LOG, "acceptJoinReq uri is null.");
            retCode = 1;
        } else {
            retCode = SciGroup.acceptJoinRequest(null, groupId, uri, 0L);
        }

        return retCode;
    }

    /**
     * Mirror of the two-argument acceptJoinReq, with the same argument order and checks.
     */
    public static int rejectJoinReq(String uri, String groupId) {
        LogApi.i(PUBGROUP_LOG, "rejectJoinReq groupId:" + groupId + " uri" + uri);

        int retCode = 0;

        if (groupId == null) {
            LogApi.e(PUBGROUP_LOG, "rejectJoinReq groupId is null.");
            retCode = 1;
        } else if (uri == null) {
            LogApi.e(PUBGROUP_LOG, "rejectJoinReq uri is null.");
            retCode = 1;
        } else {
            retCode = SciGroup.rejectJoinRequest(null, groupId, uri, 0L);
        }

        return retCode;
    }

    /**
     * The url can be taken from the PARAM_PUBGROUP_GROUP_URL extra of
     * EVENT_PUBGROUP_INVITE_INCOMING, which sciGroupCbGrpInvitationIncoming fills. It returns 1
     * when either argument is null, checking groupId first.
     */
    public static int acceptInvitation(String groupId, String groupUrl) {
        LogApi.i(PUBGROUP_LOG, "acceptInvitation groupId:" + groupId
                + " groupUrl:" + groupUrl);

        int retCode = 0;

        if (groupId == null) {
            LogApi.e(PUBGROUP_LOG, "acceptInvitation groupId is null.");
            retCode = 1;
        } else if (groupUrl == null) {
            LogApi.e(PUBGROUP_LOG, "acceptInvitation groupUrl is null.");
            retCode = 1;
        } else {
            // Unlike the one-argument variant, the url is forwarded here instead of null.
            retCode = SciGroup.acceptAdminInvite(groupUrl, groupId, 0L);
        }

        return retCode;
    }

    /**
     * Mirror of the two-argument acceptInvitation, with the same null checks and the url
     * forwarded.
     */
    public static int rejectInvitation(String groupId, String groupUrl) {
        LogApi.i(PUBGROUP_LOG, "rejectInvitation groupId:" + groupId
                + " groupUrl:" + groupUrl);
        int retCode = 0;

        if (groupId == null) {
            LogApi.e(PUBGROUP_LOG, "rejectInvitation groupId is null.");
            retCode = 1;
        } else if (groupUrl == null) {
            LogApi.e(PUBGROUP_LOG, "rejectInvitation groupUrl is null.");
            retCode = 1;
        } else {
            retCode = SciGroup.rejectAdminInvite(groupUrl, groupId, 0L);
        }

        return retCode;
    }

    /**
     * The url can come from the PARAM_PUBGROUP_GROUP_URL extra of EVENT_PUBGROUP_JOIN_INCOMING.
     * Null checks run in the order groupId, uri, groupUrl, and the first one that fails returns 1.
     */
    public static int acceptJoinReq(String uri, String groupId, String groupUrl) {
        LogApi.i(PUBGROUP_LOG, "acceptJoinReq groupId:" + groupId + " uri" + uri
                + " groupUrl:" + groupUrl);

        int retCode = 0;

        if (groupId == null) {
            LogApi.e(PUBGROUP_LOG, "acceptJoinReq groupId is null.");
            retCode = 1;
        } else if (uri == null) {
            LogApi.e(PUBGROUP_LOG, "acceptJoinReq uri is null.");
            retCode = 1;
        } else if (groupUrl == null) {
            LogApi.e(PUBGROUP_LOG, "acceptJoinReq groupUrl is null.");
            retCode = 1;
        } else {
            retCode = SciGroup.acceptJoinRequest(groupUrl, groupId, uri, 0L);
        }

        return retCode;
    }

    /**
     * Mirror of the three-argument acceptJoinReq, with the same checks in the same order.
     */
    public static int rejectJoinReq(String uri, String groupId, String groupUrl) {
        LogApi.i(PUBGROUP_LOG, "rejectJoinReq groupId:" + groupId + " uri" + uri
                + " groupUrl:" + groupUrl);

        int retCode = 0;

        if (groupId == null) {
            LogApi.e(PUBGROUP_LOG, "rejectJoinReq groupId is null.");
            retCode = 1;
        } else if (uri == null) {
            LogApi.e(PUBGROUP_LOG, "rejectJoinReq uri is null.");
            retCode = 1;
        } else if (groupUrl == null) {
            LogApi.e(PUBGROUP_LOG, "rejectJoinReq groupUrl is null.");
            retCode = 1;
        } else {
            retCode = SciGroup.rejectJoinRequest(groupUrl, groupId, uri, 0L);
        }

        return retCode;
    }

    /**
     * Only a group in the local table can be dismissed: the url is looked up by group id, and a
     * missing url returns 1 without a request. The local rows are removed later, when a
     * DISMISS_GROUP response with result 0 reaches procCommonOperateEvent.
     */
    public static int dismiss(String groupId) {
        LogApi.i(PUBGROUP_LOG, "dismiss");
        int retCode = 0;
        if (groupId == null) {
            LogApi.e(PUBGROUP_LOG, "dismiss groupId is null.");
            retCode = 1;
        } else {
            // The url is never supplied by the caller; it depends on a query response having
            // stored the group earlier.
            String groupUrl = PubGroupTable.getInstance().getGroupUrlByGroupUri(groupId);
            if (groupUrl == null) {
                LogApi.e(PUBGROUP_LOG, "dismiss groupUrl is null.");
                retCode = 1;
            } else {
                // The group id goes into an extra buffer under EN_SCI_CGS_PARAM_GROUP_URI and is
                // sent alongside the url argument.
                int zBufId = SciXBuffer.XBufCreate("dismiss");
                if (0 != zBufId) {
                    SciXBuffer.XBufAddStr(zBufId, EN_SCI_CGS_PARAM_GROUP_URI, groupId);
                }

                LogApi.i(PUBGROUP_LOG, "dismiss groupUrl:" + groupUrl);
                retCode = SciGroup.dismissGrp(groupUrl, zBufId, 0L);
            }
        }

        return retCode;
    }

    /**
     * The single callback object registered with SciGroupCb in init. Each method receives an event
     * buffer handle and returns 1 immediately when the handle is 0. Single values are read at
     * index 0, and each method ends with a local broadcast through mContext. The returned value
     * reports whether the handle was usable, except where a method notes otherwise.
     */
    private static SciGroupCb.GroupCallBack sciGroupCallBack = new SciGroupCb.GroupCallBack() {

        // Called when any request finishes. It reads the command id and sends create responses to
        // procCreatGroupEvent and all others to procCommonOperateEvent, with a flag telling
        // whether the broadcast carries the member uri. retCode starts at 1, so an unknown command
        // id is logged and returns 1 with no broadcast.
        @Override
        public int sciGroupCbCommonOptRsp(int evntId) {

            int retCode = 1;

            if (evntId == 0) {
                LogApi.e(PUBGROUP_LOG, "PubGroupApi sciGroupCbCommonOptRsp evntId is null");
                return 1;
            }

            // groupId and memberUri are read here only for the log line; the handlers read them
            // again from the same buffer.
            String groupId = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, 0, null);
            String memberUri = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_URI,
                    0,
                    null);
            LogApi.i(PUBGROUP_LOG, "PubGroupApi sciGroupCbCommonOptRsp groupId:" + groupId
                    + " memberUri:" + memberUri);
            // A missing command field reads as 0 and is dispatched like any other value.
            int eventType = SciXBuffer.XBufGetFiledIntX(evntId, SciGroupCb.EN_GROUP_BASE_NTY_PARA_CMDID, 0, 0);

            // command type of the finished operation, see getEventName
            switch (eventType) {
                case SciGroup.EN_GROUP_CMD_CREATE_GROUP:
                    retCode = procCreatGroupEvent(evntId);
                    break;
                // Commands on the group as a whole; their broadcast has no member uri extra.
                case SciGroup.EN_GROUP_CMD_MODIFY_GROUP_NAME:
                case SciGroup.EN_GROUP_CMD_MODIFY_GROUP_DESCRIPTION:
                case SciGroup.EN_GROUP_CMD_MODIFY_GROUP_BULLETIN:
                case SciGroup.EN_GROUP_CMD_MODIFY_GROUP_PERMIT:
                case SciGroup.EN_GROUP_CMD_DISMISS_GROUP:
                case SciGroup.EN_GROUP_CMD_TRANSFER_OWNER:
                case SciGroup.EN_GROUP_CMD_ACCEPT_INVITATION:
                case SciGroup.EN_GROUP_CMD_REJECT_INVITATION:
                case SciGroup.EN_GROUP_CMD_JOIN_GROUP:
                case SciGroup.EN_GROUP_CMD_EXIT_GROUP:
                    retCode = procCommonOperateEvent(evntId, false);
                    break;
                // Commands aimed at one member; their broadcast also carries
                // PARAM_PUBGROUP_MEMBER_URI.
                case SciGroup.EN_GROUP_CMD_INVITE_MEMBER:
                case SciGroup.EN_GROUP_CMD_ACCEPT_JOIN:
                case SciGroup.EN_GROUP_CMD_REJECT_JOIN:
                case SciGroup.EN_GROUP_CMD_DELETE_MEMBER:
                case SciGroup.EN_GROUP_CMD_MODIFY_MY_DISPLAY_NAME:
                    retCode = procCommonOperateEvent(evntId, true);
                    break;
                default:
                    LogApi.e(PUBGROUP_LOG, "PubGroupApi sciGroupCbCommonOptRsp unknow event type!");
            }

            return retCode;
        }

        // Forwards an incoming invitation as EVENT_PUBGROUP_INVITE_INCOMING without writing to any
        // table. The url and group id it carries are the arguments the two-argument
        // acceptInvitation and rejectInvitation expect.
        @Override
        public int sciGroupCbGrpInvitationIncoming(int evntId) {
            int retCode = 0;
            if (evntId == 0) {
                LogApi.e(PUBGROUP_LOG,
                        "PubGroupApi sciGroupCbGrpInvitationIncoming evntId is null");
                return 1;
            }

            String groupUrl = SciXBuffer
                    .XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URL, 0, null);
            String groupId = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, 0, null);
            String groupName = SciXBuffer
                    .XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_DISPLAY_NAME, 0, null);
            String detailInfo = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_NTY_PARA_DETAIL_INFO, 0, null);
            String groupOwner = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_NTY_PARA_OWNER, 0, null);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sciGroupCbGrpInvitationIncoming groupUrl:"
                    + groupUrl + " groupId:" + groupId + " groupName:" + groupName
                    + " detailInfo:" + detailInfo + " groupOwner:" + groupOwner);

            // Missing fields read as null and are put as null extras rather than left out.
            Intent intent = new Intent(EVENT_PUBGROUP_INVITE_INCOMING);
            intent.putExtra(PARAM_PUBGROUP_GROUP_URL, groupUrl);
            intent.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
            intent.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
            intent.putExtra(PARAM_PUBGROUP_DETAIL_INFO, detailInfo);
            intent.putExtra(PARAM_PUBGROUP_OWNER_URI, groupOwner);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sent sciGroupCbGrpInvitationIncoming");

            return retCode;
        }

        // Handles the invitee's answer to an invitation: the member table is updated first, then
        // EVENT_PUBGROUP_INVITE_RESULT is broadcast with the opinion, so receivers see the table
        // already changed.
        @Override
        public int sciGroupCbInviteMemberRsp(int evntId) {

            int retCode = 0;

            if (evntId == 0) {
                LogApi.e(PUBGROUP_LOG, "PubGroupApi sciGroupCbInviteMemberRsp evntId is null");
                return 1;
            }

            String groupId = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, 0, null);
            String groupName = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_DISPLAY_NAME, 0,
                    null);
            String memberUri = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_URI,
                    0,
                    null);
            // A missing opinion reads as 0 (PUBGROUP_OPINION_NOT_FOUND) and takes the not-agree
            // branch below.
            int opinion = SciXBuffer.XBufGetFiledIntX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_USER_OPTION, 0, 0);

            // On agree the member is stored as active and not owner. An existing row for this
            // group and uri is updated, otherwise a row is inserted, so repeated agree events
            // reuse the same row.
            if (PUBGROUP_OPINION_AGREE == opinion) {
                MemberInfo memberInfo = new MemberInfo();
                memberInfo.setUri(memberUri);
                memberInfo.setStatus(PUBGROUP_MEMBER_STATUS_ACTIVE);
                memberInfo.setIsOwner(false);
                boolean isExistMember = PubGroupMappingTable.getInstance().isMemberExist(groupId,
                        memberUri);
                if (true == isExistMember) {
                    LogApi.i(PUBGROUP_LOG,
                            "PubGroupApi sciGroupCbInviteMemberRsp Agree exist update member");
                    PubGroupMappingTable.getInstance().updateMmember(groupId, memberInfo);
                } else {
                    LogApi.i(PUBGROUP_LOG,
                            "PubGroupApi sciGroupCbInviteMemberRsp Agree no exist insert member");
                    PubGroupMappingTable.getInstance().insertMmember(groupId, memberInfo);
                }
            } else {
                // Any other opinion deletes a cached row for this member if one exists; otherwise
                // nothing is changed.
                boolean isExistMember = PubGroupMappingTable.getInstance().isMemberExist(groupId,
                        memberUri);
                if (true == isExistMember) {
                    LogApi.i(PUBGROUP_LOG,
                            "PubGroupApi sciGroupCbInviteMemberRsp reject update member");
                    PubGroupMappingTable.getInstance().deleteMmember(groupId, memberUri);
                }
            }

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sciGroupCbInviteMemberRsp groupId:"
                    + groupId + " groupName:" + groupName + " memberUri:" + memberUri
                    + " opinion:" + opinion);

            Intent intent = new Intent(EVENT_PUBGROUP_INVITE_RESULT);
            intent.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
            intent.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
            intent.putExtra(PARAM_PUBGROUP_MEMBER_URI, memberUri);
            intent.putExtra(PARAM_PUBGROUP_OPINION, opinion);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sent sciGroupCbInviteMemberRsp");

            return retCode;
        }

        // Answer to this user's own join request. It is only broadcast with the group id, name and
        // opinion; nothing is stored, and a missing opinion reads as 0.
        @Override
        public int sciGroupCbJoinGrpRsp(int evntId) {

            int retCode = 0;

            if (evntId == 0) {
                LogApi.e(PUBGROUP_LOG, "PubGroupApi sciGroupCbJoinGrpRsp evntId is null");
                return 1;
            }

            String groupId = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, 0, null);
            String groupName = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_DISPLAY_NAME, 0,
                    null);
            int opinion = SciXBuffer.XBufGetFiledIntX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_USER_OPTION, 0, 0);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sciGroupCbJoinGrpRsp groupName:" + groupName
                    + " groupId:" + groupId + " opinion:" + opinion);

            Intent intent = new Intent(EVENT_PUBGROUP_JOIN_RESULT);
            intent.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
            intent.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
            intent.putExtra(PARAM_PUBGROUP_OPINION, opinion);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sent sciGroupCbJoinGrpRsp");

            return retCode;
        }

        // Upserts the entering member with the status and owner flag from the buffer before
        // broadcasting EVENT_PUBGROUP_MEMBER_ENTER. retCode starts at 1 only so the zero-handle
        // case returns it, and it is set to 0 once past that check.
        @Override
        public int sciGroupCbMemberEntered(int evntId) {
            int retCode = 1;

            if (evntId == 0) {
                LogApi.e(PUBGROUP_LOG, "PubGroupApi sciGroupCbMemberEntered evntId is null");
                return retCode;
            }

            retCode = 0;
            String groupId = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, 0, null);
            String groupName = SciXBuffer
                    .XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_DISPLAY_NAME, 0, null);
            String memberUri = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_URI,
                    0, null);
            // This reads the STATUS field, the same one query responses store, not the STATE field
            // that sciGroupCbMemberStateChanged broadcasts. Missing values read as 0 and false.
            int memberState = SciXBuffer.XBufGetFiledIntX(evntId, SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_STATUS, 0, 0);
            boolean isOwner = SciXBuffer.XBufGetFiledBoolX(evntId, SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_ISOWNER,
                    0, false);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sciGroupCbMemberEntered groupId:"
                    + groupId + " memberUri:" + memberUri
                    + " groupName:" + groupName);

            // The record is rebuilt from the event alone, so a display name stored earlier is not
            // set on it before the update.
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.setUri(memberUri);
            memberInfo.setStatus(memberState);
            memberInfo.setIsOwner(isOwner);
            boolean isExistMember = PubGroupMappingTable.getInstance().isMemberExist(groupId,
                    memberUri);
            if (true == isExistMember) {
                LogApi.i(PUBGROUP_LOG, "PubGroupApi sciGroupCbMemberEntered update member");
                PubGroupMappingTable.getInstance().updateMmember(groupId, memberInfo);
            } else {
                LogApi.i(PUBGROUP_LOG, "PubGroupApi sciGroupCbMemberEntered insert member");
                PubGroupMappingTable.getInstance().insertMmember(groupId, memberInfo);
            }

            // The broadcast omits status and owner flag; receivers that need them read the mapping
            // table, which is already written.
            Intent intent = new Intent(EVENT_PUBGROUP_MEMBER_ENTER);
            intent.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
            intent.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
            intent.putExtra(PARAM_PUBGROUP_MEMBER_URI, memberUri);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sent sciGroupCbMemberEntered");

            return retCode;
        }

        // A join request for a group: it is only broadcast, with the applicant uri and group url
        // that the three-argument acceptJoinReq and rejectJoinReq take.
        @Override
        public int sciGroupCbJoinGrpRequestIncoming(int evntId) {
            int retCode = 0;

            if (evntId == 0) {
                LogApi.e(PUBGROUP_LOG, "PubGroupApi sciGroupCbJoinGrpRequestIncoming evntId"
                        + " is null");
                return 1;
            }

            // The url is read at index 0 like every other field here, because a request event
            // describes one group.
            String groupUrl = SciXBuffer
                    .XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URL, 0, null);
            String groupId = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, 0, null);
            String groupName = SciXBuffer
                    .XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_DISPLAY_NAME, 0, null);
            String memberUri = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_URI, 0, null);
            String detailInfo = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_NTY_PARA_DETAIL_INFO, 0, null);

            LogApi.i(PUBGROUP_LOG, "groupUrl:" + groupUrl
                    + " groupId:" + groupId
                    + " memberUri:" + memberUri
                    + " groupName:" + groupName
                    + " detailInfo" + detailInfo);

            Intent intent = new Intent(EVENT_PUBGROUP_JOIN_INCOMING);
            intent.putExtra(PARAM_PUBGROUP_GROUP_URL, groupUrl);
            intent.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
            intent.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
            intent.putExtra(PARAM_PUBGROUP_MEMBER_URI, memberUri);
            intent.putExtra(PARAM_PUBGROUP_DETAIL_INFO, detailInfo);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sent sciGroupCbJoinGrpRequestIncoming");

            return retCode;
        }

        // Deletes this member's row for the group without checking that it exists, then broadcasts
        // EVENT_PUBGROUP_MEMBER_LEAVE; the group row is untouched.
        @Override
        public int sciGroupCbMemberLeft(int evntId) {
            int retCode = 0;

            if (evntId == 0) {
                LogApi.e(PUBGROUP_LOG, "PubGroupApi sciGroupCbMemberLeft evntId is null");
                return 1;
            }

            String groupId = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, 0, null);
            String groupName = SciXBuffer
                    .XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_DISPLAY_NAME, 0, null);
            String memberUri = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_URI, 0, null);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sciGroupCbMemberLeft groupUri:"
                    + groupId + " memberUri:" + memberUri
                    + " groupName:" + groupName);

            PubGroupMappingTable.getInstance().deleteMmember(groupId, memberUri);

            Intent intent = new Intent(EVENT_PUBGROUP_MEMBER_LEAVE);
            intent.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
            intent.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
            intent.putExtra(PARAM_PUBGROUP_MEMBER_URI, memberUri);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sent sciGroupCbMemberLeft");

            return retCode;
        }

        // The member state is only broadcast and never written to the mapping table. Cached
        // MemberInfo status keeps the value last set by a query response, an entry event or an
        // accepted invitation.
        @Override
        public int sciGroupCbMemberStateChanged(int evntId) {
            int retCode = 0;

            if (evntId == 0) {
                LogApi.e(PUBGROUP_LOG, "PubGroupApi sciGroupCbMemberStateChanged evntId is null");
                return 1;
            }

            String groupId = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, 0, null);
            String memberUri = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_URI, 0, null);
            // State defaults to 0, which equals PUBGROUP_MEMBER_STATE_ONLINE, when the field is
            // missing.
            int state = SciXBuffer.XBufGetFiledIntX(evntId, SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_STATE,
                    0, 0);

            LogApi.i(PUBGROUP_LOG, "memberUri:" + memberUri + " groupId:" + groupId + " state:"
                    + state);

            Intent intent = new Intent(EVENT_PUBGROUP_MEMBER_STATE_CHANGED);
            intent.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
            intent.putExtra(PARAM_PUBGROUP_MEMBER_URI, memberUri);
            intent.putExtra(PARAM_PUBGROUP_MEMBER_STATE, state);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sent sciGroupCbMemberStateChanged");

            return retCode;
        }

        // A member's display name changed: the cached MemberInfo for the group uri and member uri
        // gets the new name and is written back, then the change is broadcast. The
        // PARAM_PUBGROUP_GROUP_ID extra carries the group uri, not the EN_GROUP_NTY_PARA_GROUP_ID
        // value.
        @Override
        public int sciGroupCbMbNameChangeRsp(int evntId) {
            int retCode = 0;

            if (evntId == 0) {
                LogApi.e(PUBGROUP_LOG, "PubGroupApi sciGroupCbMbNameChangeRsp evntId is null");
                return 1;
            }

            String groupUri = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, 0,
                    null);
            String groupName = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_NTY_PARA_DISPLAY_NAME, 0, null);
            String groupUrl = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URL, 0, null);
            // groupId from the GROUP_ID field and groupUrl are only logged; the tables and the
            // broadcast use groupUri.
            String groupId = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_NTY_PARA_GROUP_ID, 0, null);
            String memberUri = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_URI, 0, null);
            String memberName = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_NAME, 0, null);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sciGroupCbMbNameChangeRsp groupUri"
                    + groupUri + " groupName:" + groupName + " groupUrl:" + groupUrl
                    + " groupId:" + groupId + " memberUri:" + memberUri
                    + " memberName:" + memberName);

            // The stored record is fetched whole and only its display name is changed before it is
            // written back, so its other fields keep their cached values.
            MemberInfo memberInfo = PubGroupMappingTable.getInstance().getMemberInfoByGroupUriAndContactUri(
                    groupUri, memberUri);
            memberInfo.setMyDisplayName(memberName);
            PubGroupMappingTable.getInstance().updateMmember(groupUri, memberInfo);

            Intent intent = new Intent(EVENT_PUBGROUP_DISPLAY_NAME_CHANGE);
            intent.putExtra(PARAM_PUBGROUP_GROUP_ID, groupUri);
            intent.putExtra(PARAM_PUBGROUP_MEMBER_URI, memberUri);
            intent.putExtra(PARAM_PUBGROUP_MEMBER_DISPLAY_NAME, memberName);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sent sciGroupCbMbNameChangeRsp");

            return retCode;
        }

        // Full group detail from a query. On a non-zero result it logs and returns 1 with no
        // broadcast. Otherwise the state decides the table change: ADD or UPDATE upserts the group
        // and each listed member, DELETE drops the group and all its members, and any other value
        // changes nothing. EVENT_PUBGROUP_GROUP_INFO_CHANGED is sent in every one of these cases.
        @Override
        public int sciGroupCbQueryGrpRsp(int evntId) {
            int retCode = 0;

            if (evntId == 0) {
                LogApi.e(PUBGROUP_LOG, "PubGroupApi sciGroupCbQueryGrpRsp evntId is null");
                return 1;
            }

            // A missing result field defaults to 0 and counts as success.
            long resultCode = SciXBuffer.XBufGetFiledLongX(evntId,
                    SciGroupCb.EN_GROUP_BASE_NTY_PARA_RSTCODE, 0, PUBGROUP_RESULT_CODE_ERR_NO);
            LogApi.i(PUBGROUP_LOG, "PubGroupApi sciGroupCbQueryGrpRsp resultCode:" + resultCode);

            if (PUBGROUP_RESULT_CODE_ERR_NO != resultCode) {
                LogApi.e(PUBGROUP_LOG, "PubGroupApi sciGroupCbQueryGrpRsp query group failed, "
                        + "failed code is: " + resultCode);
                return 1;
            }

            String groupName = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_DISPLAY_NAME, 0,
                    null);
            String groupId = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, 0, null);
            String groupUrl = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URL, 0,
                    null);
            String groupNum = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_ID, 0,
                    null);
            String creator = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_CREATOR, 0,
                    null);
            String description = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_NTY_PARA_DESCRIPTION, 0, null);
            String creattime = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_CREATE_TIME, 0,
                    null);
            String bulletin = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_NTY_PARA_BULLETIN, 0, null);
            String eTag = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_NTY_PARA_GROUP_ETAG, 0, null);
            // Missing permit and state fields both read as 0; a missing state is handled as
            // PUBGROUP_GROUP_STATE_ADD.
            int permit = SciXBuffer.XBufGetFiledIntX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_NEED_PERMIT,
                    0, 0);
            int state = SciXBuffer.XBufGetFiledIntX(evntId, SciGroupCb.EN_GROUP_BASE_NTY_PARA_GRP_STATE,
                    0, 0);

            LogApi.i(PUBGROUP_LOG,
                    "--------------------sciGroupCbQueryGrpRsp " +
                            "group info----------------------------------------");
            LogApi.i(PUBGROUP_LOG, "groupName:" + groupName);
            LogApi.i(PUBGROUP_LOG, "groupNumber:" + groupNum);
            LogApi.i(PUBGROUP_LOG, "groupUrl:" + groupUrl);
            LogApi.i(PUBGROUP_LOG, "groupId:" + groupId);
            LogApi.i(PUBGROUP_LOG, "description:" + description);
            LogApi.i(PUBGROUP_LOG, "creator:" + creator);
            LogApi.i(PUBGROUP_LOG, "creatTime:" + creattime);
            LogApi.i(PUBGROUP_LOG, "bulletin:" + bulletin);
            LogApi.i(PUBGROUP_LOG, "eTag:" + eTag);
            LogApi.i(PUBGROUP_LOG, "permit:" + permit);
            LogApi.i(PUBGROUP_LOG, "state:" + state);
            LogApi.i(PUBGROUP_LOG,
                    "--------------------sciGroupCbQueryGrpRsp group info end----------" +
                            "------------------------------");

            // Members missing from this response are not removed; only the listed ones are
            // inserted or updated.
            if (PUBGROUP_GROUP_STATE_ADD == state
                    || PUBGROUP_GROUP_STATE_UPDATE == state) {
                PubGroup pubGroup = new PubGroup();
                pubGroup.setName(groupName);
                pubGroup.setNumber(groupNum);
                pubGroup.setGroupId(groupId);
                pubGroup.setCreator(creator);
                pubGroup.setDescription(description);
                pubGroup.setCreateTime(creattime);
                pubGroup.setBulletin(bulletin);
                pubGroup.setPermitType(permit);
                pubGroup.seteTag(eTag);
                pubGroup.setGroupUrl(groupUrl);

                // Upsert keyed by group id. In this class, new group rows are inserted only here;
                // the url is passed separately as well as set on the PubGroup.
                boolean isExistGroup = PubGroupTable.getInstance().isGroupExist(groupId);
                if (true == isExistGroup) {
                    LogApi.i(PUBGROUP_LOG, "sciGroupCbQueryGrpRsp update pubGroup");
                    PubGroupTable.getInstance().updateGroupInfo(pubGroup, groupUrl);
                } else {
                    LogApi.i(PUBGROUP_LOG, "sciGroupCbQueryGrpRsp insert pubGroup");
                    PubGroupTable.getInstance().insertPubGroupInfo(pubGroup, groupUrl);
                }

                // A missing member count reads as 0, which leaves the member rows as they were.
                int memberCount = SciXBuffer.XBufGetFiledIntX(evntId,
                        SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_NUM, 0, 0);
                LogApi.i(PUBGROUP_LOG, "sciGroupCbQueryGrpRsp memberCount" + memberCount);

                // Member fields repeat in the buffer, and index i picks the i-th member. For
                // example, memberCount 3 reads indexes 0, 1 and 2 of the uri, owner, status and
                // name fields.
                for (int i = 0; i < memberCount; i++) {
                    String memberUri = SciXBuffer.XBufGetFiledStrX(evntId,
                            SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_URI, i, null);
                    boolean isOwner = SciXBuffer.XBufGetFiledBoolX(evntId,
                            SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_ISOWNER, i, false);
                    int status = SciXBuffer.XBufGetFiledIntX(evntId,
                            SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_STATUS, i, 0);
                    String memberDisplayName = SciXBuffer.XBufGetFiledStrX(evntId,
                            SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_NAME, i, null);

                    LogApi.i(PUBGROUP_LOG, "memberUri:" + memberUri + " isOwner:" + isOwner
                            + " status:" + status);
                    // Each member gets a fresh MemberInfo; without support enabled, the display
                    // name stays unset on it.
                    MemberInfo memberInfo = new MemberInfo();
                    memberInfo.setUri(memberUri);
                    memberInfo.setIsOwner(isOwner);
                    memberInfo.setStatus(status);
                    // The display name is kept only when private group support was enabled through
                    // setConfig. Each member has its own, read at its index.
                    if (PubGroupDatabaseHelper.isSupportHaige) {
                        memberInfo.setMyDisplayName(memberDisplayName);
                    }
                    // Upsert per member within this group, keyed by group id and member uri.
                    boolean isExistMember = PubGroupMappingTable.getInstance().isMemberExist(
                            groupId, memberUri);
                    if (true == isExistMember) {
                        LogApi.i(PUBGROUP_LOG, "sciGroupCbQueryGrpRsp update memberInfo");
                        PubGroupMappingTable.getInstance().updateMmember(groupId, memberInfo);
                    } else {
                        LogApi.i(PUBGROUP_LOG, "sciGroupCbQueryGrpRsp insert memberInfo");
                        PubGroupMappingTable.getInstance().insertMmember(groupId, memberInfo);
                    }
                }

            } else if (PUBGROUP_GROUP_STATE_DELETE == state) {
                // Deletion removes the group row first and then every member row under the same
                // group id.
                LogApi.i(PUBGROUP_LOG, "sciGroupCbQueryGrpRsp EN_GROUP_STATE_DELETE");
                PubGroupTable.getInstance().deleteGroup(groupId);
                PubGroupMappingTable.getInstance().deleteAllMmemberByGroupUri(groupId);
            }

            // The broadcast carries the state, so receivers can tell an add or update from a
            // delete without reading the tables.
            Intent intent = new Intent(EVENT_PUBGROUP_GROUP_INFO_CHANGED);
            intent.putExtra(PARAM_PUBGROUP_GROUP_STATE, state);
            intent.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
            intent.putExtra(PARAM_PUBGROUP_GROUP_URL, groupUrl);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sent sciGroupCbQueryGrpFinish");

            return retCode;
        }

        // Builds PubGroup objects only for the broadcast; search results are never written to the
        // tables.
        @Override
        public int sciGroupCbSearchGrpRsp(int evntId) {
            int retCode = 0;
            if (evntId == 0) {
                LogApi.e(PUBGROUP_LOG, "PubGroupApi sciGroupCbSearchGrpRsp evntId is null");
                return 1;
            }

            // A missing result field defaults to 0 and counts as success.
            long resultCode = SciXBuffer.XBufGetFiledLongX(evntId,
                    SciGroupCb.EN_GROUP_BASE_NTY_PARA_RSTCODE, 0, 0L);
            // groupCount drives the loop, and each group's fields sit at index i, as in the member
            // loop of query responses. A missing count reads as 0 and gives an empty list.
            int groupCount = SciXBuffer.XBufGetFiledIntX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_NUM,
                    0, 0);
            // The cookie given to searchGroup comes back here, so receivers can match pages of
            // results to their requests.
            long cookie = SciXBuffer.XBufGetFiledLongX(evntId, SciGroupCb.EN_GROUP_BASE_NTY_PARA_COOKIE, 0, 0L);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sciGroupCbSearchGrpRsp resultCode:"
                    + resultCode + " groupCount:" + groupCount);

            List<PubGroup> retGroupList = null;

            // The list is created only on success, so its presence in the broadcast signals a
            // successful search even when it is empty.
            if (PUBGROUP_RESULT_CODE_ERR_NO== resultCode) {
                retGroupList = new ArrayList<PubGroup>();
                for (int i = 0; i < groupCount; i++) {
                    String groupName = SciXBuffer.XBufGetFiledStrX(evntId,
                            SciGroupCb.EN_GROUP_NTY_PARA_DISPLAY_NAME, i, null);
                    String groupNumber = SciXBuffer.XBufGetFiledStrX(evntId,
                            SciGroupCb.EN_GROUP_NTY_PARA_GROUP_ID, i, null);
                    String groupId = SciXBuffer.XBufGetFiledStrX(evntId,
                            SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, i, null);
                    String groupUrl = SciXBuffer.XBufGetFiledStrX(evntId,
                            SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URL, i, null);
                    String creator = SciXBuffer.XBufGetFiledStrX(evntId,
                            SciGroupCb.EN_GROUP_NTY_PARA_CREATOR, i, null);
                    String ownerUri = SciXBuffer.XBufGetFiledStrX(evntId,
                            SciGroupCb.EN_GROUP_NTY_PARA_OWNER, i, null);
                    String description = SciXBuffer.XBufGetFiledStrX(evntId,
                            SciGroupCb.EN_GROUP_NTY_PARA_DESCRIPTION, i, null);
                    int needPermit = SciXBuffer.XBufGetFiledIntX(evntId,
                            SciGroupCb.EN_GROUP_NTY_PARA_NEED_PERMIT, i, 0);

                    LogApi.i(PUBGROUP_LOG, "pubGroup index:" + i + " groupName:" + groupName
                            + " groupId:" + groupId + " groupNumber:" + groupNumber
                            + " creator:" + creator + " groupUrl:" + groupUrl
                            + " description:" + description + " needPermit:" + needPermit);

                    PubGroup pubGroup = new PubGroup();
                    pubGroup.setName(groupName);
                    // Search results get a composite id of group uri, '&' and group url. For
                    // example, uri "g1" and url "u1" give "g1&u1", so this id differs from the
                    // group ids used as table keys.
                    pubGroup.setGroupId(groupId + "&" + groupUrl);
                    pubGroup.setGroupUrl(groupUrl);
                    pubGroup.setNumber(groupNumber);
                    pubGroup.setCreator(creator);
                    pubGroup.setDescription(description);
                    pubGroup.setPermitType(needPermit);

                    // The only member attached is the owner, marked owner and active; no other
                    // members are read from the search response.
                    MemberInfo ownerMemberInfo = new MemberInfo();

                    ownerMemberInfo.setUri(ownerUri);
                    ownerMemberInfo.setIsOwner(true);
                    ownerMemberInfo.setStatus(PUBGROUP_MEMBER_STATUS_ACTIVE);
                    // The member list may be null on a new PubGroup, so a list is created before
                    // the owner is added.
                    if (null == pubGroup.getMemberList()) {
                        pubGroup.setMemberList(new ArrayList<MemberInfo>());
                    }

                    pubGroup.getMemberList().add(ownerMemberInfo);

                    retGroupList.add(pubGroup);
                }
            }

              // Sent for success and failure alike, always with the result code and cookie.
              Intent intent = new Intent(EVENT_PUBGROUP_SEARCH_GROUP_RSP);
              intent.putExtra(PARAM_PUBGROUP_RESULT_CODE, resultCode);
              intent.putExtra(PARAM_PUBGROUP_COOKIE, cookie);
              // Only a non-null list is added, so on failure the extra is absent rather than null.
              if (null != retGroupList) {
                  intent.putExtra(PARAM_PUBGROUP_GROUP_INFO_LIST, (Serializable) retGroupList);
              }
              LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sent sciGroupCbSearchGrpRsp");

            return retCode;
        }

        // This user was removed from a group: the group row and all its member rows are deleted,
        // then EVENT_PUBGROUP_SELF_DELETED is sent with the group uri as PARAM_PUBGROUP_GROUP_ID.
        @Override
        public int sciGroupCbSelfDeleted(int evntId) {
            int retCode = 0;

            if (evntId == 0) {
                LogApi.e(PUBGROUP_LOG, "PubGroupApi sciGroupCbSelfDeleted evntId is null");
                return 1;
            }

            String groupUri = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, 0,
                    null);
            String groupName = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_NTY_PARA_DISPLAY_NAME, 0, null);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sciGroupCbSelfDeleted groupUri"
                    + groupUri + " groupName:" + groupName);

            // Both deletes run without checking that the group is cached.
            PubGroupTable.getInstance().deleteGroup(groupUri);
            PubGroupMappingTable.getInstance().deleteAllMmemberByGroupUri(groupUri);

            Intent intent = new Intent(EVENT_PUBGROUP_SELF_DELETED);
            intent.putExtra(PARAM_PUBGROUP_GROUP_ID, groupUri);
            intent.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sent sciGroupCbSelfDeleted");

            return retCode;
        }

        // Broadcast only. Unlike a successful TRANSFER_OWNER response in procCommonOperateEvent,
        // it does not call updateAdministrator, so cached owner data is left as it is.
        @Override
        public int sciGroupCbOwnerTransfered(int evntId) {
            int retCode = 0;

            if (evntId == 0) {
                LogApi.e(PUBGROUP_LOG, "PubGroupApi sciGroupCbOwnerTransfered evntId is null");
                return 1;
            }

            String groupId = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, 0,
                    null);
            String ownerUri = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_NTY_PARA_OWNER, 0, null);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sciGroupCbOwnerTransfered groupId:"
                    + groupId + " ownerUri:" + ownerUri);

            Intent intent = new Intent(EVENT_PUBGROUP_OWNER_TRANSFERED);
            intent.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
            intent.putExtra(PARAM_PUBGROUP_OWNER_URI, ownerUri);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sent sciGroupCbOwnerTransfered");
            return retCode;
        }

        // Same local cleanup as a successful DISMISS_GROUP response, but it runs for any non-zero
        // handle, with no result code to check.
        @Override
        public int sciGroupCbGrpDismissed(int evntId) {
            int retCode = 0;

            if (evntId == 0) {
                LogApi.e(PUBGROUP_LOG, "PubGroupApi sciGroupCbGrpDismissed evntId is null");
                return 1;
            }

            String groupId = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, 0, null);
            String groupName = SciXBuffer.XBufGetFiledStrX(evntId,
                    SciGroupCb.EN_GROUP_NTY_PARA_DISPLAY_NAME, 0, null);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sciGroupCbGrpDismissed groupId:"
                    + groupId + " groupName" + groupName);

            // The intent is built first, but it is only sent after the two deletes below.
            Intent intent = new Intent(EVENT_PUBGROUP_GROUP_DISMISSED);
            intent.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
            intent.putExtra(PARAM_PUBGROUP_GROUP_NAME, groupName);
            // The group row and its member rows are removed before the broadcast, so receivers
            // already see them gone.
            PubGroupTable.getInstance().deleteGroup(groupId);
            PubGroupMappingTable.getInstance().deleteAllMmemberByGroupUri(groupId);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            LogApi.i(PUBGROUP_LOG, "PubGroupApi sent sciGroupCbGrpDismissed");
            return retCode;
        }

    };

    /**
     * Create response: only broadcast, nothing cached. Receivers get the new group's url, the
     * result code and the cookie, and a missing result field reads as 0 (success). It always
     * returns 0.
     */
    private static int procCreatGroupEvent(int evntId) {
        int retCode = 0;

        long resultCode = SciXBuffer.XBufGetFiledLongX(evntId,
                SciGroupCb.EN_GROUP_BASE_NTY_PARA_RSTCODE, 0, PUBGROUP_RESULT_CODE_ERR_NO);
        long cookie = SciXBuffer.XBufGetFiledLongX(evntId, SciGroupCb.EN_GROUP_BASE_NTY_PARA_COOKIE, 0, 0L);
        String groupUrl = SciXBuffer.XBufGetFiledStrX(evntId,
                SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URL, 0, null);

        LogApi.i(PUBGROUP_LOG, "procCreatGroupEvent resultCode:" + resultCode + " groupUrl:"
                + groupUrl);

        // No group id extra is sent here, unlike the other operation responses; the url is the
        // only handle on the new group.
        Intent intent = new Intent(EVENT_PUBGROUP_CREATE_GROUP_RSP);
        intent.putExtra(PARAM_PUBGROUP_GROUP_URL, groupUrl);
        intent.putExtra(PARAM_PUBGROUP_RESULT_CODE, resultCode);
        intent.putExtra(PARAM_PUBGROUP_COOKIE, cookie);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        LogApi.i(PUBGROUP_LOG, "PubGroupApi sent creat group rsp");

        return retCode;
    }

    /**
     * Applies a finished operation to the cache when its result is 0, then always broadcasts under
     * the action from getEventName. isWithMemberUri adds the member uri extra for member-targeted
     * commands. JOIN_GROUP, ACCEPT_INVITATION, REJECT_INVITATION, INVITE_MEMBER, ACCEPT_JOIN and
     * REJECT_JOIN change no table here and are only broadcast.
     */
    private static int procCommonOperateEvent(int evntId, boolean isWithMemberUri) {
        int retCode = 0;

        String evtName = null;
        // The command id is read again from the same field the dispatcher switched on, so both
        // agree.
        int eventType = SciXBuffer.XBufGetFiledIntX(evntId, SciGroupCb.EN_GROUP_BASE_NTY_PARA_CMDID, 0, 0);
        long resultCode = SciXBuffer.XBufGetFiledLongX(evntId,
                SciGroupCb.EN_GROUP_BASE_NTY_PARA_RSTCODE, 0, PUBGROUP_RESULT_CODE_ERR_NO);
        String groupId = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_GROUP_URI, 0,
                null);
        String memberUri = SciXBuffer.XBufGetFiledStrX(evntId,
                SciGroupCb.EN_GROUP_MEMBER_NTY_PARA_URI, 0, null);
        // It stays "" unless a successful MODIFY_MY_DISPLAY_NAME fills it; "" keeps the userUri
        // extra from being added at the end.
        String userUri = "";
        // Read for every command; the end of the method decides whether it goes into the
        // broadcast.
        String memberDisplayName = SciXBuffer.XBufGetFiledStrX(evntId,
                SciGroupCb.EN_GROUP_NTY_PARA_USER_NAME, 0, null);
        Long cookie = SciXBuffer.XBufGetFiledLongX(evntId, SciGroupCb.EN_GROUP_BASE_NTY_PARA_COOKIE,
                0, 0L);

        LogApi.i(PUBGROUP_LOG, "procCommonOperateEvent resultCode:" + resultCode + " groupId:"
                + groupId);

        switch (eventType) {
            case SciGroup.EN_GROUP_CMD_MODIFY_GROUP_NAME:
                // Each modify case takes the new value from the response buffer, so the cache
                // holds what the response reports.
                if (PUBGROUP_RESULT_CODE_ERR_NO== resultCode) {
                    LogApi.i(PUBGROUP_LOG, "EN_GROUP_CMD_MODIFY_GROUP_NAME");
                    String groupName =
                            SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_DISPLAY_NAME, 0, null);
                    PubGroupTable.getInstance().updateGroupName(groupId, groupName);
                }
                break;
            case SciGroup.EN_GROUP_CMD_MODIFY_GROUP_DESCRIPTION:
                if (PUBGROUP_RESULT_CODE_ERR_NO== resultCode) {
                    LogApi.i(PUBGROUP_LOG, "EN_GROUP_CMD_MODIFY_GROUP_DESCRIPTION");
                    String description =
                            SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_DESCRIPTION, 0,
                                    null);
                    PubGroupTable.getInstance().updateDescription(groupId, description);
                }
                break;
            case SciGroup.EN_GROUP_CMD_MODIFY_GROUP_BULLETIN:
                if (PUBGROUP_RESULT_CODE_ERR_NO== resultCode) {
                    LogApi.i(PUBGROUP_LOG, "EN_GROUP_CMD_MODIFY_GROUP_BULLETIN");
                    String bulletin =
                            SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_BULLETIN, 0,
                                    null);
                    PubGroupTable.getInstance().updateBulletin(groupId, bulletin);
                }
                break;
            case SciGroup.EN_GROUP_CMD_MODIFY_GROUP_PERMIT:
                if (PUBGROUP_RESULT_CODE_ERR_NO== resultCode) {
                    LogApi.i(PUBGROUP_LOG, "EN_CGS_CMD_MODIFY_GROUP_PERMIT");
                    int grpPermit =
                            SciXBuffer.XBufGetFiledIntX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_NEED_PERMIT, 0, 0);
                    PubGroupTable.getInstance().updatePermitType(groupId, grpPermit);
                }
                break;
            // Same cleanup as sciGroupCbGrpDismissed: the group row first, then all its member
            // rows.
            case SciGroup.EN_GROUP_CMD_DISMISS_GROUP:
                if (PUBGROUP_RESULT_CODE_ERR_NO== resultCode) {
                    LogApi.i(PUBGROUP_LOG, "EN_GROUP_CMD_DISMISS_GROUP");
                    PubGroupTable.getInstance().deleteGroup(groupId);
                    PubGroupMappingTable.getInstance().deleteAllMmemberByGroupUri(groupId);
                }
                break;
            // The new owner's uri comes from the member uri field of the response.
            case SciGroup.EN_GROUP_CMD_TRANSFER_OWNER:
                if (PUBGROUP_RESULT_CODE_ERR_NO== resultCode) {
                    LogApi.i(PUBGROUP_LOG, "EN_GROUP_CMD_TRANSFER_OWNER");
                    PubGroupTable.getInstance().updateAdministrator(groupId, memberUri);
                }
                break;
            // Removes only this member's row; the group row and other members stay.
            case SciGroup.EN_GROUP_CMD_DELETE_MEMBER:
                if (PUBGROUP_RESULT_CODE_ERR_NO== resultCode) {
                    LogApi.i(PUBGROUP_LOG, "EN_GROUP_CMD_DELETE_MEMBER");
                    PubGroupMappingTable.getInstance().deleteMmember(groupId, memberUri);
                }
                break;
            // Leaving a group removes it locally in the same way as dismissing it.
            case SciGroup.EN_GROUP_CMD_EXIT_GROUP:
                if (PUBGROUP_RESULT_CODE_ERR_NO== resultCode) {
                    LogApi.i(PUBGROUP_LOG, "EN_GROUP_CMD_EXIT_GROUP");
                    PubGroupTable.getInstance().deleteGroup(groupId);
                    PubGroupMappingTable.getInstance().deleteAllMmemberByGroupUri(groupId);
                }
                break;
            case SciGroup.EN_GROUP_CMD_MODIFY_MY_DISPLAY_NAME:
                if (PUBGROUP_RESULT_CODE_ERR_NO== resultCode) {
                    LogApi.i(PUBGROUP_LOG, "EN_GROUP_CMD_MODIFY_MY_DISPLAY_NAME");
                    // The row updated belongs to the uri in EN_GROUP_NTY_PARA_USER_URI, and the
                    // new name is the USER_NAME field read at the top of the method.
                    userUri = SciXBuffer.XBufGetFiledStrX(evntId, SciGroupCb.EN_GROUP_NTY_PARA_USER_URI,
                            0, null);
                    MemberInfo memberInfo = PubGroupMappingTable.getInstance()
                            .getMemberInfoByGroupUriAndContactUri(groupId, userUri);
                    memberInfo.setMyDisplayName(memberDisplayName);
                    PubGroupMappingTable.getInstance().updateMmember(groupId, memberInfo);
                }
                break;
            default:
                break;
        }

        // Every command the dispatcher routes here has a mapping in getEventName, so on that path
        // the action is never null.
        evtName = getEventName(eventType);
        Intent intent = new Intent(evtName);
        intent.putExtra(PARAM_PUBGROUP_GROUP_ID, groupId);
        intent.putExtra(PARAM_PUBGROUP_RESULT_CODE, resultCode);
        intent.putExtra(PARAM_PUBGROUP_COOKIE, cookie);
        // True for the member-targeted commands, including MODIFY_MY_DISPLAY_NAME.
        if (true == isWithMemberUri) {
            intent.putExtra(PARAM_PUBGROUP_MEMBER_URI, memberUri);
            LogApi.i(PUBGROUP_LOG, "procCommonOperateEvent memberUri:" + memberUri);
        }
        // The name is added when it is non-null and not a single space; an empty string still
        // passes this test.
        if (memberDisplayName != null && !(" ".equals(memberDisplayName))) {
            intent.putExtra(PARAM_PUBGROUP_MEMBER_DISPLAY_NAME, memberDisplayName);
            LogApi.i(PUBGROUP_LOG, "procCommonOperateEvent memberDisplayName:" + memberDisplayName);
        }
        // For MODIFY_MY_DISPLAY_NAME, which also sets isWithMemberUri, this put replaces the
        // member uri extra with the user uri, because both use the PARAM_PUBGROUP_MEMBER_URI key.
        if (!"".equals(userUri)) {
            intent.putExtra(PARAM_PUBGROUP_MEMBER_URI, userUri);
            LogApi.i(PUBGROUP_LOG, "procCommonOperateEvent userUri:" + userUri);
        }
        // Sent after any table change above, so receivers see the updated cache.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        LogApi.i(PUBGROUP_LOG, "PubGroupApi sent " + evtName + " broadcast");

        return retCode;
    }

    // maps the command type of a finished operation to the broadcast action
    private static String getEventName(int eventTypes) {
        // Stays null for an unknown command, which is logged. The CREATE_GROUP mapping exists
        // here, although create responses take the procCreatGroupEvent path instead.
        String evtName = null;

        LogApi.i(PUBGROUP_LOG, "getEventName cmdType:" + eventTypes);

        switch (eventTypes) {
            case SciGroup.EN_GROUP_CMD_CREATE_GROUP:
                evtName = EVENT_PUBGROUP_CREATE_GROUP_RSP;
                break;
            case SciGroup.EN_GROUP_CMD_INVITE_MEMBER:
                evtName = EVENT_PUBGROUP_INVITE_MEMBER_RSP;
                break;
            case SciGroup.EN_GROUP_CMD_MODIFY_GROUP_NAME:
                evtName = EVENT_PUBGROUP_MODIFY_GROUP_NAME_RSP;
                break;
            case SciGroup.EN_GROUP_CMD_MODIFY_GROUP_DESCRIPTION:
                evtName = EVENT_PUBGROUP_MODIFY_GROUP_DESCRIPTION_RSP;
                break;
            case SciGroup.EN_GROUP_CMD_MODIFY_GROUP_BULLETIN:
                evtName = EVENT_PUBGROUP_MODIFY_GROUP_BULLETIN_RSP;
                break;
            case SciGroup.EN_GROUP_CMD_MODIFY_GROUP_PERMIT:
                evtName = EVENT_PUBGROUP_MODIFY_GROUP_PERMIT_RSP;
                break;
            case SciGroup.EN_GROUP_CMD_ACCEPT_INVITATION:
                evtName = EVENT_PUBGROUP_ACCEPT_INVITATION_RSP;
                break;
            case SciGroup.EN_GROUP_CMD_ACCEPT_JOIN:
                evtName = EVENT_PUBGROUP_ACCEPT_JOIN_REQ_RSP;
                break;
            case SciGroup.EN_GROUP_CMD_REJECT_INVITATION:
                evtName = EVENT_PUBGROUP_REJECT_INVITATION_RSP;
                break;
            case SciGroup.EN_GROUP_CMD_REJECT_JOIN:
                evtName = EVENT_PUBGROUP_REJECT_JOIN_REQ_RSP;
                break;
            case SciGroup.EN_GROUP_CMD_DISMISS_GROUP:
                evtName = EVENT_PUBGROUP_DISMISS_GROUP_RSP;
                break;
            case SciGroup.EN_GROUP_CMD_TRANSFER_OWNER:
                evtName = EVENT_PUBGROUP_TRANSFER_OWNER_RSP;
                break;
            case SciGroup.EN_GROUP_CMD_DELETE_MEMBER:
                evtName = EVENT_PUBGROUP_DELETE_MEMBER_RSP;
                break;
            case SciGroup.EN_GROUP_CMD_EXIT_GROUP:
                evtName = EVENT_PUBGROUP_EXIT_GROUP_RSP;
                break;
            case SciGroup.EN_GROUP_CMD_JOIN_GROUP:
                evtName = EVENT_PUBGROUP_JOIN_GROUP_RSP;
                break;
            case SciGroup.EN_GROUP_CMD_MODIFY_MY_DISPLAY_NAME:
                evtName = EVENT_PUBGROUP_MODIFY_MY_DISPLAY_NAME_RSP;
                break;
            default:
                LogApi.e(PUBGROUP_LOG, "getEventName unknow cmdType:" + eventTypes);
        }

        return evtName;
    }

    /**
     * Only groupId is required; a null display name is logged at info level and still sent. The
     * group url is looked up in the local table by group id. The result arrives as a
     * MODIFY_MY_DISPLAY_NAME response in procCommonOperateEvent, which updates the cached name on
     * success.
     */
    public static int modifyMyDisplayName(String groupId, String pcDispName, long dwCookie) {
        LogApi.i(PUBGROUP_LOG, "modifyMyDisplayName groupId:" + groupId
                + " pcDispName:" + pcDispName);

        int retCode = 0;

        if (groupId == null) {
            LogApi.e(PUBGROUP_LOG, "groupId is null");
            retCode = 1;
        } else {
            if (pcDispName == null) {
                LogApi.i(PUBGROUP_LOG, "pcDispName is null");
            }

            String groupUrl = PubGroupTable.getInstance().getGroupUrlByGroupUri(groupId);
            // The caller's cookie is passed through and returns in the PARAM_PUBGROUP_COOKIE extra
            // of the response broadcast.
            retCode = SciGroup.modifyMyDisplayName(groupUrl, groupId, pcDispName, dwCookie);
        }

        return retCode;
    }
}
