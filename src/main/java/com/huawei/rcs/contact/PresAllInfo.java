/*
 * Holds one contact's presence and profile data as public fields, filled either from a live
 * presence notification or from a stored database record, and turned into a BO_Pres for callers.
 * Both update methods copy equally named values out of differently shaped callback structures and
 * both reset iUserType to 0. Only the database path also restores the auto-discovery flag and the
 * two icon etags. transferToPres carries over just the relationship, device type, group and text
 * fields.
 */
package com.huawei.rcs.contact;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciCapqCb;

import java.io.Serializable;
import java.util.HashMap;

//所有联系人的rcs信息
public class PresAllInfo implements Serializable 
{	
	private static final long serialVersionUID = 1L;	
	
	private final static String TAG = "Contact_PresAllInfo";

	
	/**
	 * Free-form per-contact data map; none of the methods here read or write it.
	 */
	public HashMap<String, Object> UserDataMap = new HashMap<String, Object>();
	
	public int iAutoDiscoveryFlag = 0;//是否执行过autodiscovery流程
	public  boolean bReadFlag = false;
	public String strIconEtag = "";
	public String strIconMD5 = "";
	public String strHDIconEtag = "";
	public String only_number = "";
	public String sip_number = "";
	public String strGrpName = "rcs";
	public String strIconPath = "";
	public String strHDIconPath = "";
	public String strNickName = "";
	public String strNoteName = "";
	public String strHomepage = "";
	public String strSocialNetwork = "";
	public String strSelfNote = "";
	public int iFriendRelation = 0;
	public int iDeviceType = 0;
	public long iUserType = 0;//UserType
	
	
	/**
	 * 
	 * updataPresByNty 通过回调更新rcs信息
	 * 
	 * @param pcOnlyUrl
	 * @param presInfo
	 */
	public void updataPresByNty(String pcOnlyUrl, SciCapqCb.BUDDY_PRES_NTY_INFO presInfo)
	{
		// A null notification returns early, so every field keeps its earlier value.
		if (presInfo == null)
    	{
    		LogApi.d(TAG, "updataPresByNty buddyInfo is null.");
    		return ;
    	}
		
    	// Each field is assigned outright, so a null string in the notification replaces the ""
    	// default with null.
    	this.only_number = pcOnlyUrl;
    	this.sip_number = presInfo.pcBuddyURI;
    	this.iFriendRelation = presInfo.iFriendRelation;
    	this.iDeviceType = presInfo.iDeviceType;
    	this.strGrpName = presInfo.pcGrpName;
    	this.strIconPath = presInfo.pcIconPath;
    	
    	// The etag fields and iAutoDiscoveryFlag are not touched here, so they keep whatever an
    	// earlier updataPresByDb stored.
    	this.strIconMD5 = presInfo.pcMD5;
    	
    	this.strHDIconPath = presInfo.pcHDIconPath;

    	this.strNickName = presInfo.pcNickName;
    	this.strNoteName = presInfo.pcLocalNickName;
    	this.strHomepage = presInfo.pcHomePage;
    	this.strSocialNetwork = presInfo.pcSocialNetwork;
    	this.strSelfNote = presInfo.pcSelfNote;
    	
    	this.iUserType = 0; 
	
	}
	
	/**
	 * updataPresByDb 通过数据库更新rcs信息
	 * @param pcOnlyUrl
	 * @param dbPresInfo
	 */
	public void updataPresByDb(String pcOnlyUrl, SciCapqCb.BUDDY_PRES_DB_INFO dbPresInfo)
	{
		if (dbPresInfo == null)
		{
			LogApi.d(TAG, "updataPresByDb buddyInfo is null.");
			return ;
		}
		
    	this.only_number = pcOnlyUrl;
		this.sip_number = dbPresInfo.pcBuddyURI;    
		// Only this path restores iAutoDiscoveryFlag, the normal icon etag and the HD icon etag.
		this.iAutoDiscoveryFlag = dbPresInfo.iAutoDiscoveryFlag;
		this.iFriendRelation = dbPresInfo.iFriendRelation;  
		this.iDeviceType = dbPresInfo.iDeviceType;          
		this.strGrpName = dbPresInfo.pcGrpName;
		this.strIconPath = dbPresInfo.pcIconPath;             
		this.strIconEtag = dbPresInfo.pcEtag;
		this.strIconMD5 = dbPresInfo.pcMD5; 
		this.strHDIconPath = dbPresInfo.pcHDIconPath;
		this.strHDIconEtag = dbPresInfo.pcHDEtag; 
		this.strNickName = dbPresInfo.pcNickName;
		this.strNoteName = dbPresInfo.pcLocalNickName;
		this.strHomepage = dbPresInfo.pcHomePage;
		this.strSocialNetwork = dbPresInfo.pcSocialNetwork;
		this.strSelfNote = dbPresInfo.pcSelfNote;
		this.iUserType = 0; 
	}
	
	public static BO_Pres transferToPres(PresAllInfo presAllInfo)
	{
		// A null argument gives null; otherwise a fresh BO_Pres is built, and icon paths, MD5,
		// etags, numbers and iUserType are not copied into it.
		BO_Pres pres = null;
		if (presAllInfo == null)
		{
			pres = null;
		}
		else
		{
			pres = new BO_Pres();
			pres.setFriendRelation(presAllInfo.iFriendRelation);
			pres.setDeviceType(presAllInfo.iDeviceType);
			pres.setGrpName(presAllInfo.strGrpName);
			
			pres.setNickName(presAllInfo.strNickName);
			pres.setNoteName(presAllInfo.strNoteName);
			pres.setHomepage(presAllInfo.strHomepage);
			
			pres.setSocialNetwork(presAllInfo.strSocialNetwork);
			pres.setSelfNote(presAllInfo.strSelfNote);

		}
		
		return pres;
	}
	
	
}
