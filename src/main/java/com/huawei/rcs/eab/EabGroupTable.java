/*
 * Wraps one SQLite table of groups (URI, name, member count) behind a process-wide singleton that
 * reaches the database through a static helper. The primitive insert, delete, update, query and
 * rawQuery methods each open the writable database on every call. The group-level methods build
 * selections on the GroupName or GroupUri column and go through those primitives. createInstance
 * must run before getInstance returns anything but null. The read methods catch any exception, log
 * it, close the cursor in finally and return whatever they had built so far.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

public class EabGroupTable 
{
	/////////////////////////////////////////////////////////////////////////////
	//Eab Group database layer 
	/////////////////////////////////////////////////////////////////////////////
	//Table name  
	protected static final String EAB_GROUP_TABLE = "EabGroupTable";

	protected static final String TAG = "EAB_EabGroupTable";
	
	//Create table sql
	protected static final String EAB_SQL_CREATE_GROUP_TABLE = "CREATE TABLE " + 
												  EAB_GROUP_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
												  "GroupUri TEXT, " + 
												  "GroupName TEXT, " + 
												  "MemberCount INTEGER); ";
	
	//Drop table sql
	protected static final String EAB_SQL_DROP_GROUP_TABLE = "DROP TABLE IF EXISTS " + EAB_GROUP_TABLE ;
	
	
	private static EabGroupTable instance = null;
	/**
	 * Static, so the constructor and setHelper both replace the helper seen by every later
	 * database call.
	 */
	private static EabDatabaseHelper helper = null;
	
	
	/**
	 * A second call keeps the existing instance and ignores its argument; setHelper is the way to
	 * swap helpers afterwards.
	 */
	protected synchronized static void createInstance(EabDatabaseHelper helpers) 
	{
		if(null == instance) 
		{
			instance = new EabGroupTable(helpers);
		} 
	}
	
	/**
	 * Returns null until createInstance has run.
	 */
	protected static EabGroupTable getInstance() 
	{
		return instance;
	}	
	
	private EabGroupTable(EabDatabaseHelper helpers) 
	{
		helper = helpers;
	}
	
	protected void setHelper(EabDatabaseHelper helpers) 
	{
		helper = helpers;
	}	
	
	/**
	 * The row id returned by SQLiteDatabase.insert is dropped, so callers cannot tell whether the
	 * insert succeeded.
	 */
	protected void insert(ContentValues content) 
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert(EAB_GROUP_TABLE, null,  content);
	}

	protected void delete(String selection, String[] selectionArgs) 
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(EAB_GROUP_TABLE, selection, selectionArgs);
	}

	protected void update(ContentValues content, String selection, String[] selectionArgs) 
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update(EAB_GROUP_TABLE, content,  selection, selectionArgs);
	}	
	
	/**
	 * Reads also go through the writable database; grouping and having are not used.
	 */
	protected Cursor query(String[] projection, String selection, String[] selectionArgs,String sortOrder) 
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.query(EAB_GROUP_TABLE, projection, selection, selectionArgs, null, null,sortOrder);
	}
	
	/**
	 * No bind arguments are passed, so the SQL must be complete as given.
	 */
	protected Cursor rawQuery(String sql) 
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.rawQuery(sql, null);
	}
	
	/**
	 * A null where clause makes SQLite delete every row of the table.
	 */
	protected void deleteAll()
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(EAB_GROUP_TABLE, null, null);
	}

	/**
	 * Member counts come from EabManager's in-memory map, not from the MemberCount column, so
	 * EabManager must be created first. Column indexes 1 and 2 follow the order of the SELECT
	 * list.
	 */
	protected List<EabGroup> getGroupList()
	{
		List<EabGroup> group_list = null;
		EabGroup group = null;
		String sql = "SELECT _id,GroupUri,GroupName FROM " + EAB_GROUP_TABLE;	
		Cursor cursor = null;
		try
		{
			cursor = rawQuery(sql);
			if (null == cursor)
			{
				return group_list;
			}		
			
			// From here on an empty table yields an empty list, not null; null is returned only
			// when rawQuery gives no cursor.
			group_list = new ArrayList<EabGroup>();
			
			// On an empty result moveToFirst fails and isAfterLast is already true, so the body
			// never runs.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
			{
				group = new EabGroup();
				String group_name = cursor.getString(2);
				group.setGroupUri(cursor.getString(1));
				group.setGroupName(group_name);
				group.setMemberCount(EabManager.getInstance().getGroupMemberCount(group_name));
				group_list.add(group);
			}		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			LogApi.e(TAG, "getGroupList get Exception" + e.getMessage());
		}
		finally
		{
			if (cursor != null) 
			{
				cursor.close();
			}
		}
		return group_list;
	}

	/**
	 * Returns null when no row has that name or when the query throws.
	 */
	protected String getGroupUri(String groupName)
	{
		String group_uri = null;
		String[] projection = new String[] {"_id","GroupUri" };
		String selection = "GroupName=?";
		String[] selectionArgs = new String[] { groupName };		
		
		Cursor cursor = null;
		try
		{
			cursor = query(projection, selection, selectionArgs,null);
			if (null != cursor)
			{
				// only the first matching row is used
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) 
				{
					// Index 1 is GroupUri, the second projection column.
					group_uri = cursor.getString(1);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			LogApi.e(TAG, "getGroupUri get Exception" + e.getMessage());
		}
		finally
		{
			if (cursor != null) 
			{
				cursor.close();
			}
		}
		return group_uri;
	}

	/**
	 * Mirror of getGroupUri with the key and result columns swapped; returns null when nothing
	 * matches.
	 */
	protected String getGroupName(String groupUri)
	{
		String group_name = null;
		String[] projection = new String[] {"_id","GroupName" };
		String selection = "GroupUri=?";
		String[] selectionArgs = new String[] { groupUri };		
		
		Cursor cursor = null;
		try
		{
			cursor = query(projection, selection, selectionArgs,null);
			if(cursor != null)
			{
				// only the first matching row is used
				cursor.moveToFirst();
				if (!cursor.isAfterLast())
				{
					group_name  = cursor.getString(1);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			LogApi.e(TAG, "getGroupName get Exception" + e.getMessage());
		}
		finally
		{
			if (cursor != null) 
			{
				cursor.close();
			}
		}
		return group_name;
	}
	
	/**
	 * Renames every row carrying the old name and returns 0 whether or not any row matched.
	 */
	protected int updateGroupName(String groupName,String newGroupName)
	{
		ContentValues content = new ContentValues();
		content.put("GroupName",newGroupName);
		String selection = "GroupName=?";
		String[] selectionArgs = new String[] { groupName };
		update(content,selection,selectionArgs);
		return 0;
	}
	
	/**
	 * MemberCount is left unset, and a row is inserted even when the name already exists;
	 * isGroupExist is the check for that.
	 */
	protected int addNewGroup(String groupName,String groupUri)
	{
		ContentValues content = new ContentValues();
		content.put("GroupName",groupName);
		content.put("GroupUri", groupUri);
		insert(content);
		return 0;
	}

	/**
	 * Removes every row with that name; the return value is 0 in all cases.
	 */
	protected int deleteGroup(String groupName)
	{
		String selection = "GroupName=?";
		String[] selectionArgs = new String[] { groupName };	
		delete(selection,selectionArgs);
		return 0;
	}
	
	/**
	 * EabManager.initTable uses this list to seed its member-count map.
	 */
	protected List<String> getGroupNameList()
	{
		List<String> list = null;
		
		Cursor cursor = null;
		try
		{
			String sql = "SELECT _id,GroupName FROM " + EAB_GROUP_TABLE;
			cursor = rawQuery(sql);
			if (null == cursor)
			{
				return list;
			}	
		
			list = new ArrayList<String>();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) 
			{
				String group_name = cursor.getString(1);
				list.add(group_name);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogApi.e(TAG, "getGroupNameList get Exception" + e.getMessage());
		}
		finally
		{
			if (cursor != null) 
			{
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Writes the MemberCount column, which getGroupList does not read back.
	 */
	protected int updateGroupMemberCount(String groupName,int memberCount)
	{
		ContentValues content = new ContentValues();
		content.put("MemberCount",memberCount);
		String selection = "GroupName=?";
		String[] selectionArgs = new String[] { groupName };
		update(content,selection,selectionArgs);
		return 0;
	}
	
	/**
	 * Relies on the row count alone, so duplicate names also give true; an exception leaves the
	 * result false.
	 */
	protected boolean isGroupExist(String groupName)
	{
		boolean isExist = false;
		String[] projection = new String[] {"_id", "GroupUri" };
		String selection = "GroupName=?";
		String[] selectionArgs = new String[] { groupName };	
		
		Cursor cursor = null;
		try
		{
			cursor = query(projection, selection, selectionArgs,null);
			if (null != cursor)
			{
				int group_count = cursor.getCount();
				if (group_count > 0)
				{
					isExist = true;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			LogApi.e(TAG, "isGroupExist get Exception" + e.getMessage());
		}
		finally
		{
			if (cursor != null) 
			{
				cursor.close();
			}
		}
		return isExist;
	}
}
