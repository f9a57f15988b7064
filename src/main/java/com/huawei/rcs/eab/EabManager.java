/*
 * Holds process-wide in-memory address-book state: one map from contact URI to query state, one
 * map from group name to member count, and a provisioning flag. createInstance builds the
 * singleton and seeds the member counts from EabGroupTable names and EabGroupMappingTable contact
 * lists, so both of those singletons must already exist. Contact lookups read EabContactTable
 * first, fall back to EabStrangerTable and attach groups through the mapping table. They also
 * start a query through SciAdapter and SciEab when EabUtils reports the stored timestamp as stale.
 * Except for modifyMyInfo, the int-returning methods return 0 regardless of outcome.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;
import android.content.Context;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciEab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EabManager 
{
	public static final String TAG = "EAB_EabManager";
	
	/**
	 * Query-state values stored in QueryStateTable.
	 */
	protected static final int Unquery = 0;
	protected static final int Querying = 1;
	protected static final int Queried = 2; 

	private static EabManager instance = null; 
	/**
	 * Created by initTable or getQueryInstance, whichever runs first; cleanTable empties it but
	 * keeps the object.
	 */
	private static HashMap<String, Integer> QueryStateTable = null;	//Key: contact URI, Value: QueryState
	private static HashMap<String, Integer> GroupMemberCountTable = null; //Key: group name, Value: MemberCount

	/**
	 * Set to true only by setEabManagerPara; nothing shown resets it to false.
	 */
	protected static boolean isSupportPrvEAB = false;
	
	/**
	 * initTable runs on every call, even when the instance already exists, so calling this again
	 * re-seeds the counts from the database.
	 */
	protected synchronized static void createInstance(Context context)
	{
		if(null == instance) 
		{
			instance = new EabManager(context);
		} 
		initTable();
	}
	
	/**
	 * The instance is assigned before this runs, so EabManager.getInstance() inside the loop is
	 * non-null. A group whose contact list comes back null keeps any count it already had.
	 */
	private static void initTable()
	{
		if (null == QueryStateTable)
		{
			QueryStateTable = new HashMap<String, Integer>();
		}
		
		if (null == GroupMemberCountTable)
		{
			GroupMemberCountTable = new HashMap<String, Integer>();
		}
		
		List<String> group_name_list = EabGroupTable.getInstance().getGroupNameList();
		if (null != group_name_list)
		{
			for (String group_name : group_name_list)
			{
				List<String> contact_list = EabGroupMappingTable.getInstance().getContactUriList(group_name); 
				if (null != contact_list)
				{
					int member_count = contact_list.size();
					EabManager.getInstance().setGroupMemberCount(group_name, member_count);
				}
			}
		}
	}
	
	protected static EabManager getInstance() 
	{
		return instance;
	}
	
	/**
	 * The context is not stored.
	 */
	private EabManager(Context context) 
	{	
		return;
	}
	
	protected synchronized static HashMap<String, Integer>  getQueryInstance()
	{
		if (null == QueryStateTable)
		{
			QueryStateTable = new HashMap<String, Integer>();
		}
		return QueryStateTable;
	}
	
	protected synchronized static HashMap<String, Integer> getGroupInstance()
	{
		if (null == GroupMemberCountTable)
		{
			GroupMemberCountTable = new HashMap<String, Integer>();
		}
		return GroupMemberCountTable;
	}
	
	/**
	 * Every query and modify request therefore carries cookie 0.
	 */
	protected synchronized static long getCookie()
	{
		return 0;
	}
	
	/**
	 * Returns null for a null name, and also for a name that has no URI in EabGroupTable.
	 */
	protected static EabGroup getEabGroup(final String groupName)
	{
		EabGroup group = null;
		
		if (null == groupName)
		{
			LogApi.e(TAG, "getEabGroup groupName is null");
			return group;
		}
		
		group = new EabGroup();
		group.setGroupName(groupName);
		String group_uri = EabGroupTable.getInstance().getGroupUri(groupName);
		if (null == group_uri)
		{	
			LogApi.e(TAG, "getEabGroup groupName does not exist");
			group = null;
			return group;
		}
		group.setGroupUri(group_uri);
		return group;
	}
	
	/**
	 * The group list may hold null entries when a mapped name has no row in EabGroupTable. The
	 * returned object is what is stored locally now; the result of queryContactInfo is not used
	 * here.
	 */
	protected EabContact getContactInfo(final String contactUri)
	{
		EabContact contact_info = null;
		List<EabGroup> group_list = null;
		
		contact_info = EabContactTable.getInstance().getContactInfo(contactUri);
		List<String> group_name_list = EabGroupMappingTable.getInstance().getGroupNameList(contactUri);
		if (null != group_name_list)
		{
			group_list = new ArrayList<EabGroup>();
			for (String group_name : group_name_list)
			{
				EabGroup group = EabManager.getEabGroup(group_name);
				group_list.add(group);
			}
		}
		
		if (null == contact_info)
		{
			contact_info =  EabStrangerTable.getInstance().getContactInfo(contactUri);
			if (null != contact_info)
			{
				contact_info.setGroupList(group_list);
			}
		}
		else
		{
			contact_info.setGroupList(group_list);
		}
		
		//always perform query action to sci
		queryContactInfo(contactUri);
		return contact_info;
	}
	
	protected EabContactSummary getContactSummaryInfo(final String contactUri)
	{
		EabContactSummary contact_info = null;
		contact_info = EabContactTable.getInstance().getContactSummary(contactUri);
		if (null == contact_info)
		{
			contact_info =  EabStrangerTable.getInstance().getContactSummary(contactUri);
		}
		return contact_info;
	}
	
	/**
	 * Etag and timestamp each fall back to the stranger table separately, so a contact row with an
	 * etag but an empty timestamp is judged by the stranger timestamp. A null URI does nothing and
	 * still returns 0.
	 */
	protected int queryContactInfo(final String contactUri)
	{
		if (contactUri != null)
		{
			String etag = EabContactTable.getInstance().getEtag(contactUri);
			if (null == etag || 0 == etag.length())
			{
				etag = EabStrangerTable.getInstance().getEtag(contactUri);
			}
			
			String old_time_stamp = EabContactTable.getInstance().getTimeStamp(contactUri);
			if (null == old_time_stamp || 0 == old_time_stamp.length())
			{
				old_time_stamp = EabStrangerTable.getInstance().getTimeStamp(contactUri);
			}
			
			String new_time_stamp = EabUtils.getCurrentSysTime();	
			
			if (EabUtils.isNeedFresh(old_time_stamp,new_time_stamp))
			{
				long cookie = EabManager.getCookie();
				int zBufId = SciAdapter.querySingleEabSetBuffer(contactUri, etag);				
				SciEab.queryEab(cookie, zBufId, 1);
			}
		}
		return 0;
	}
	
	protected int updateGroupName(String groupName,String newGroupName)
	{
		return EabGroupTable.getInstance().updateGroupName(groupName, newGroupName);
	}
	
	protected int updateGroupMapping(String groupName,ContentValues content)
	{
		return EabGroupMappingTable.getInstance().updateMappingInfo(groupName,content);
	}
	
	/**
	 * Overwrites any earlier state for the URI; a null URI is accepted as a HashMap key.
	 */
	protected static int setQueryState(final String contactUri,final int QueryState)
	{
		EabManager.getQueryInstance().put(contactUri,QueryState);
		return 0;
	}
	
	// unknown contacts are reported as already queried
	protected static int getQueryState(final String contactUri)
	{
		int ret = EabManager.Queried;
		Object obj = EabManager.getQueryInstance().get(contactUri);
		if(obj != null)
		{
			ret = (Integer) obj;
		}
		return ret;
	}

	/**
	 * A name missing from the map counts as 0, so the first call stores 1; a stored 3 becomes 4.
	 * Both log branches are at error level, and the map is never null after getGroupInstance.
	 */
	protected static int addGroupMemberCount(String groupName)
	{
		int member_count = 0;
		GroupMemberCountTable = EabManager.getGroupInstance();
		if (null != GroupMemberCountTable)
		{
			LogApi.e(TAG, "GroupMemberCountTable groupName is already exists ");
		}
		else
		{
			LogApi.e(TAG, "GroupMemberCountTable groupName does not exists");
		}
	
		Object obj = GroupMemberCountTable.get(groupName);
		if(obj != null)
		{
			member_count = (Integer) obj;
		}
		member_count = member_count + 1;
		GroupMemberCountTable.put(groupName,member_count);
		return 0;
	}
	
	/**
	 * A name missing from the map starts at 0, so it ends up stored as -1; a stored 4 becomes 3.
	 */
	protected int deleteGroupMemberCount(String groupName)
	{
		int member_count = 0;
		GroupMemberCountTable = EabManager.getGroupInstance();
		if (null != GroupMemberCountTable)
		{
			LogApi.e(TAG, "GroupMemberCountTable groupName is already exists ");
		}
		else
		{
			LogApi.e(TAG, "GroupMemberCountTable groupName does not exists");
		}
		
		Object obj = GroupMemberCountTable.get(groupName);
		if(obj != null)
		{
			member_count = (Integer) obj;
		}
		member_count = member_count - 1;
		GroupMemberCountTable.put(groupName,member_count);		
		return 0;
	}
	
	/**
	 * Unknown names give 0.
	 */
	protected int getGroupMemberCount(String groupName)
	{
		int member_count = 0;
		GroupMemberCountTable = EabManager.getGroupInstance();
		Object obj = GroupMemberCountTable.get(groupName);
		if(obj != null)
		{
			member_count = (Integer) obj;
		}
		return member_count;
	}
	
	/**
	 * Replaces the cached count without touching the MemberCount column in EabGroupTable.
	 */
	protected int setGroupMemberCount(String groupName,final int memberCount)
	{
		EabManager.getGroupInstance().put(groupName,memberCount);
		return 0;
	}
	
	/**
	 * The counts stay empty until createInstance runs initTable again; isSupportPrvEAB is not
	 * touched.
	 */
	protected int cleanTable()
	{
		if (null != QueryStateTable)
		{
			QueryStateTable.clear();
		}
		if (null != GroupMemberCountTable)
		{
			GroupMemberCountTable.clear();
		}
		return 0;
	}
	
	/**
	 * Only majorType 2 is handled, and minorType is ignored. Any value other than "1" leaves the
	 * flag unchanged rather than clearing it.
	 */
	protected static void setEabManagerPara(int majorType, int minorType,String value)
	{		
		if (value == null)
		{
			return;
		}
		
		switch(majorType)
		{
			case 2:
				{	
					//value "1" enables provisioned EAB
					if(value.equals("1"))				
					{
						isSupportPrvEAB = true;
					}
					break;
				}
			default:
			{
				break;
			}
		}		
	}
	
	// whether provisioned EAB is supported
	protected static boolean getIsSuptPrvEab()
	{
		return isSupportPrvEAB;
	}
	
	/**
	 * Returns 1 for a null argument and otherwise the SciEab result. The etag is read from
	 * EabContactTable only, with no stranger fallback, and it overwrites any etag already on
	 * myInfo.
	 */
	protected int modifyMyInfo(EabContact myInfo)
	{
		int result;
		
		if (myInfo == null)
		{
			LogApi.e(TAG, "modifyMyInfo myInfo is null");
			result = 1;
			return result;			
		}
		
		String contactUri = myInfo.getUri();
		String etag = EabContactTable.getInstance().getEtag(contactUri);
		myInfo.setEtag(etag);
		
		int zBufId = SciAdapter.getInstance().getContactBufId(myInfo);
		result = SciEab.modifyEab(0L, zBufId);
		return result;
	}
	
	/**
	 * Copies the listed profile fields one by one; the etag and group list are not carried over.
	 */
	protected EabMyInfo transferContatcToMyInfo(EabContact contact)
	{
		EabMyInfo myInfo = null;
		
		if (contact == null)
		{
			LogApi.e(TAG, "transferContatcToMyInfo contact is null");
			return myInfo;
		}
		
		myInfo = new EabMyInfo();
		myInfo.setUri(contact.getUri());
		myInfo.setName(contact.getName());
		myInfo.setGender(contact.getGender());
		myInfo.setTitle(contact.getTitle());
		myInfo.setFax(contact.getFax());
		myInfo.setEmail(contact.getEmail());
		myInfo.setPocNum(contact.getPocNum());
		myInfo.setMsgNum(contact.getMsgNum());
		myInfo.setAutoTel(contact.getAutoTel());
		myInfo.setOfficeTel(contact.getOfficeTel());
		myInfo.setHomeTel(contact.getHomeTel());
		myInfo.setMobilePhone(contact.getMobilePhone());
		myInfo.setSecondHomeTel(contact.getSecondHomeTel());
		myInfo.setSecondOfficeTel(contact.getSecondOfficeTel());
		myInfo.setSecondMobileTel(contact.getSecondMobileTel());
		myInfo.setHomeAddress(contact.getHomeAddress());
		myInfo.setOfficeAddress(contact.getOfficeAddress());
		myInfo.setOtherAddress(contact.getOtherAddress());
		myInfo.setAge(contact.getAge());
		myInfo.setBirthday(contact.getBirthday());
		myInfo.setInterest(contact.getInterest());
		myInfo.setCountry(contact.getCountry());
		myInfo.setZone(contact.getZone());
		myInfo.setCity(contact.getCity());
		return myInfo;
	}
}
