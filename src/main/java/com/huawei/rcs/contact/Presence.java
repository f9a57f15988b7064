/*
 * Keeps a contact's presence items in a map keyed by the TYPE_ constants and turns the stored
 * photo entry into a small bitmap. setPresToHashMap stores plain strings; setPresPhotoToHashMap
 * stores a number with its spaces and hyphens removed. getItemBitmap uses that stored number as
 * the key into CapabilityApi's PresAllInfo map and takes the icon path from the entry it finds.
 * getPhotoByPath then decodes the file from the application's private storage, downsampled toward
 * 90 by 90. The friend relation is held in its own field, not in the map.
 */
package com.huawei.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

public class Presence implements Serializable
{	
	private final static String TAG = "Contact_Presence";
		
	/**
	 * Only String values are put by the setters here, and both readers cast the stored value to
	 * String.
	 */
	private HashMap<Integer, Object> presMap = new HashMap<Integer, Object>();
	
	private static final long serialVersionUID = -296913672475189956L;
	
	/*存放只有一个的用户信息*/
	public static final int TYPE_NOTE = 0;
	public static final int TYPE_NICKNAME = 1;
	public static final int TYPE_HOMEPAGE = 2;
	public static final int TYPE_SNS_ACCESS_INFO = 3;
	
	public static final int TYPE_PHOTO = 5;
		
	public static final int TYPE_NOTENAME = 7;
	
	//自己定义的
	public static final int TYPE_STATUS = 4;//在线状态
	
	
	public static final int TYPE_ADD_BUDDY = 10; //发起加好友
	public static final int TYPE_RMV_BUDDY = 11;  //删除好友
	
	
	public static final int TYPE_GET_PRE_RULES = 18;
	public static final int TYPE_MOD_PRE_RULES = 19;
	public static final int TYPE_DEL_PRE_RULES = 20;

	/*
	 * @Description : Presence安全策略中链表参数URI标号
	 */
	
	public static final int PRESENCE_RULES_LST_URI = 0;
	
	/*
	 * @Description : Presence安全策略中链表参数权限标号
	 */
	
	public static final int PRESENCE_RULES_LST_ACT_PRIVILEDGE = 1;
	
	//好友状态
	public static final int EN_CAPQ_PRES_NORMAL = 0;
	public static final int EN_CAPQ_PRES_PENDING = 1;
	public static final int EN_CAPQ_PRES_ACTIVE = 2;
	public static final int EN_CAPQ_PRES_WAITING = 3;
	public static final int EN_CAPQ_PRES_DELING = 4;
	public static final int EN_CAPQ_PRES_BLOCK = 5;
	public static final int EN_CAPQ_PRES_BUFF = 255;
	
	
	/*
	 *@Description : Presence 缓存的好友关系
	 */
	private int iFriendRelation;
	
	/*
	 * @Description (Presence) 设置friendRelation
	 */
	protected void setFriendRelation(int newFriendRelation)
	{
		iFriendRelation = newFriendRelation;
	}
	
	/*
	 * @Description (Presence)获取friendRelation
	 */
	public int getFriendRelation()
	{
		return iFriendRelation;	
	}

	
	/**
	 * 
	 * getItemString 根据整型，获取字符串
	 * 
	 * @param dwItemType
	 * @return 指定内容
	 */
	public String getItemString(int dwItemType)
	{
		return (String) presMap.get(dwItemType);
	}
	
 
    public Bitmap getItemBitmap(int dwItemType, Context context)
    {  	
    	// The stored value is the normalized number written by setPresPhotoToHashMap, not a path;
    	// null comes back when there is no entry, no matching PresAllInfo, or the decode fails.
    	String uri = (String) presMap.get(Integer.valueOf(dwItemType));
    	Bitmap photo = null;
    	
        if (uri != null)
        {
        	PresAllInfo presAllInfo = CapabilityApi.getInstance(context).getPres().get(uri);
        	
			if (presAllInfo != null)
			{
				photo = getPhotoByPath(context, presAllInfo.strIconPath);
			}
        }
        
        
        return photo;
    }
    
    
	private Bitmap getPhotoByPath(Context context, String photoPath)
    {
    	Bitmap bitmap = null;
    	
    	if (photoPath == null || photoPath.trim().equals(""))
    	{
    		return bitmap;
    	}
    	
    	String filename;
    	
    	// Only the last path segment is kept because openFileInput takes a bare name inside the
    	// application's private files directory; "/a/b/icon.png" becomes "icon.png".
    	if (photoPath.lastIndexOf("/") >= 0)
    	{
    		filename = photoPath.substring(photoPath.lastIndexOf("/") + 1);
    	}
    	else
    	{
    		filename = photoPath;
    	}

    	LogApi.d(TAG, "getPhotoByPath filename:" + filename);
    	
    	FileInputStream photoStream = null;
    	try
    	{
    		photoStream = context.openFileInput(filename);
    	}
    	catch (FileNotFoundException e1)
    	{
    		LogApi.e(TAG, "getPhotoByPath open file failed " + e1);
    		return bitmap;
    	}
    	
    	if (photoStream == null)
    	{
    		LogApi.d(TAG, "getPhotoByPath open input is null.");
    		return null;
    	}
    	
    	try
		{ 	
    		BitmapFactory.Options opt = new BitmapFactory.Options();  
  		    /* 设置只解析图片边沿属性不解析原始像素到Bitmap以优化内存占用 */  
    		opt.inJustDecodeBounds = true;  
    		BitmapFactory.decodeStream(photoStream, null, opt);
  		    /* 通过inSampleSize设定图片大小，缩小图片 */
    		
    		opt.inJustDecodeBounds = false;
    		opt.inSampleSize = SysApi.BitmapUtils.calculateInSampleSize(opt, 90, 90);    
    		// The bounds-only decode has consumed the stream, so the channel is rewound to 0 and
    		// the real decode rereads the same file through its descriptor.
    		photoStream.getChannel().position(0);
    		bitmap = BitmapFactory.decodeFileDescriptor(photoStream.getFD(), null, opt);
		}
		catch (java.lang.OutOfMemoryError e)
		{
			// Running out of memory while decoding is caught and logged, leaving bitmap null.
			LogApi.e(TAG, "getPhotoByPath caught excpetion " + e);
		}
		catch (IOException e1)
		{
			LogApi.e(TAG, "getPhotoByPath caught excpetion2 " + e1);
			
		}
    	finally
    	{
    		// Once the file has opened, the stream is closed on every path, including decode
    		// failures.
    		try
    		{  
    			photoStream.close();
    		}
    		catch (IOException e)
    		{
    			LogApi.e(TAG, "getPhotoByPath caught excpetion close file failed " + e);
    		}
    	}
		
		return bitmap;
    	
    }

	/**
	 * 
	 * setPresToHashMap set属性，整型，字符串
	 * 
	 * @param dwItemType 属性类型
	 * @param pcValue 字符串值
	 * @return int
	 */
	protected int setPresToHashMap(Integer dwItemType, String pcValue)
	{
		// Always returns 0; a second put for the same type replaces the earlier value.
		presMap.put(dwItemType, pcValue);
		return 0;
	}
	
 
	/**
	 * setPresPhotoToHashMap set，属性，整型，字符串，自动过滤-和空格
	 * @param iItemType
	 * @param dwValue
	 * @return int
	 */
	protected int setPresPhotoToHashMap(Integer iItemType,  
            String dwValue)
	{

		String pcOnlyUri;
		String pcOldUri;
		
    	// Spaces and hyphens are stripped before getOnlyUri, e.g. "123-456 78" becomes "12345678";
    	// a null dwValue throws NullPointerException at replaceAll.
    	pcOldUri = dwValue;
    	pcOldUri = pcOldUri.replaceAll(" ", "");
    	pcOldUri = pcOldUri.replaceAll("-", "");
    	pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(pcOldUri);
		
		presMap.put(iItemType, pcOnlyUri);
		
		return 0;
	}


}
