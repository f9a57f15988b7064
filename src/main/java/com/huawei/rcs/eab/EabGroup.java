/*
 * Represents one contact group with its URI, name and member count. It forwards rename and
 * membership requests to SciEab, using the cookie from EabManager. Each request method returns 1
 * when it rejects the input against the local tables and 0 once the request has been sent. None of
 * them changes the object's fields or the local tables. getContentValues maps the three fields
 * onto the GroupUri, GroupName and MemberCount columns.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;

import com.huawei.rcs.contact.ContactApi;
import com.huawei.rcs.contact.Phone;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.sci.SciEab;

import java.io.Serializable;

public class EabGroup implements Serializable {

    private static final long serialVersionUID = 1L;
    protected static final int CONTACT_TYPE_EAB = 0;
	public static final String TAG = "EAB_EabGroup";

	
    private String groupUri;
    private String groupName;
    private int memberCount;
    
    /**
     * Returns 1 for a null name or a name EabGroupTable already holds. Otherwise it only sends the
     * rename, and groupName keeps its old value.
     */
    public int modifyGroupName(String newGroupName){
    	
    	if(newGroupName == null){
    		return 1;
    	}
        
        if(EabGroupTable.getInstance().isGroupExist(newGroupName)){
        	return 1;
        }
        
        long cookie = EabManager.getCookie();
        SciEab.modContactGroup(cookie,groupUri,newGroupName);
        return 0;
    }
    
    public int addContact(String contactUri){
		String userName = null;
		
		if(contactUri == null){
			return 1;
		}    	
		
		userName = LoginApi.getCurUserName();
		if(userName == null)
		{
			return 1;
		}
		
		// This is a substring test: any URI that contains the current user name is refused, not
		// only the user's own URI.
		if (contactUri.contains(userName))
			return 1;
		
		// Membership in any group, not just this one, makes the call return 1, so a contact can be
		// added to at most one group this way.
		if (EabGroupMappingTable.getInstance().isContactInAnyGroup(contactUri)){
			LogApi.e(TAG,"addContact contactUri is already exist");
			return 1;
		}
						
		// addBuddy runs before the SciEab request, so the buddy is added even though membership is
		// only requested afterwards.
		Phone phone = ContactApi.getPhone(contactUri);
		phone.addBuddy(EabApi.getContext());
		long cookie = EabManager.getCookie();
		SciEab.contactGroupAddMember(cookie,groupUri,contactUri,CONTACT_TYPE_EAB);

    	return 0;
    }
    
    public int deleteContact(String contactUri){
		if(contactUri == null){
			return 1;
		}

		// Unlike addContact, this checks membership in this group only, by name.
		if (!EabGroupMappingTable.getInstance().isContactInGroup(groupName, contactUri)){
			LogApi.e(TAG,"addContact contactUri does not exist");
			return 1;
		}
		
		Phone phone = ContactApi.getPhone(contactUri);
		phone.rmvBuddy(EabApi.getContext());
		long cookie = EabManager.getCookie();

		SciEab.contactGroupDelMember(cookie,groupUri,contactUri,CONTACT_TYPE_EAB);
		return 0;
    }

	/**
	 * Returns null for a null group. Otherwise the keys match the EabGroupTable columns created in
	 * EabDatabaseHelper.onCreate.
	 */
	protected static ContentValues getContentValues(EabGroup group) {
		ContentValues content = null;
		if (group == null) {
			LogApi.d(TAG, "getContentValues group is null.");
			return null;
		}
		content = new ContentValues();
		content.put("GroupUri", group.getGroupUri());
		content.put("GroupName", group.getGroupName());
		content.put("MemberCount", group.getMemberCount());
		return content;
	}
    
    protected void setGroupUri(String groupUri){
    	this.groupUri = groupUri;
    }
    
    public String getGroupUri(){
    	return groupUri;
    }
    
    protected void setGroupName(String groupName){
    	this.groupName = groupName;
    }
    
    public String getGroupName(){
    	return groupName;
    }
    
    protected void setMemberCount(int count){
    	this.memberCount = count;
    }
    
    public int getMemberCount(){
    	return memberCount;
    }
}
