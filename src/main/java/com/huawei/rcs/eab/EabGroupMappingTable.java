/*
 * Records which contacts belong to which groups as (GroupName, ContactUri) rows, linking groups by
 * name. createInstance must run before getInstance, which otherwise returns null. The insert,
 * delete, update and query wrappers open the helper's writable database on each call. The named
 * operations build GroupName and ContactUri selections on top of those wrappers. The list and
 * membership queries catch and log exceptions, returning an empty list or false instead of
 * throwing.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EabGroupMappingTable {

	protected static final String TAG = "EAB_EabGroupMappingTable";
	protected static final String EAB_GROUP_MAPPING_TABLE = "EabGroupMappingTable";
	protected static final String EAB_SQL_DROP_GROUP_MAPPING_TABLE = "DROP TABLE IF EXISTS "
			+ EAB_GROUP_MAPPING_TABLE;

	/**
	 * Matches the mapping table created in EabDatabaseHelper.onCreate, so a column change must be
	 * made in both places.
	 */
	protected static final String EAB_SQL_CREATE_GROUP_MAPPING_TABLE =
		"CREATE TABLE " + EAB_GROUP_MAPPING_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		"GroupName TEXT, " +
		"ContactUri TEXT); ";
	private static EabGroupMappingTable instance = null;

	/**
	 * Static, so setHelper replaces the database for every caller of the single instance.
	 */
	private static EabDatabaseHelper helper = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance. Later calls keep the
	 * first helper and ignore their argument.
	 */
	protected static synchronized void createInstance(EabDatabaseHelper helper) {
		if (instance == null) {
			instance = new EabGroupMappingTable(helper);
		}
	}

	protected static EabGroupMappingTable getInstance() {

		return instance;
	}

	private EabGroupMappingTable(EabDatabaseHelper helper) {
		EabGroupMappingTable.helper = helper;
	}

	protected void setHelper(EabDatabaseHelper helper) {
		EabGroupMappingTable.helper = helper;

	}

	protected void insert(ContentValues content) {

		// getWritableDatabase may create or upgrade the database on first use, which runs
		// EabDatabaseHelper.onCreate or onUpgrade.
		SQLiteDatabase database = helper.getWritableDatabase();
		database.insert(EAB_GROUP_MAPPING_TABLE, null, content);
	}

	protected void delete(String selection, String[] selectionArgs) {

		SQLiteDatabase database = helper.getWritableDatabase();
		database.delete(EAB_GROUP_MAPPING_TABLE, selection, selectionArgs);
	}

	protected void update(ContentValues content, String selection,
			String[] selectionArgs) {

		SQLiteDatabase database = helper.getWritableDatabase();
		database.update(EAB_GROUP_MAPPING_TABLE, content, selection, selectionArgs);
	}

	protected Cursor query(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Reads also go through the writable database, so a query can trigger the same creation or
		// upgrade.
		SQLiteDatabase database = helper.getWritableDatabase();
		String groupBy = null;
		String having = null;
		return database.query(EAB_GROUP_MAPPING_TABLE, projection, selection, selectionArgs,
				groupBy, having, sortOrder);
	}

	protected Cursor rawQuery(String sql) {

		return helper.getWritableDatabase().rawQuery(sql, null);
	}

	protected void deleteAll() {

		SQLiteDatabase database = helper.getWritableDatabase();
		database.delete(EAB_GROUP_MAPPING_TABLE, null, null);
	}

	/**
	 * Updates every row of the named group. The return value is always 0, whatever number of rows
	 * changed.
	 */
	protected int updateMappingInfo(String groupName, ContentValues content) {

		String selection = "GroupName" + "=?";
		String[] selectionArgs = { groupName };
		update(content, selection, selectionArgs);
		return 0;

	}

	/**
	 * Renames the group in every membership row. For example, updateGroupName("Work", "Team")
	 * turns rows (Work, a) and (Work, b) into (Team, a) and (Team, b).
	 */
	protected int updateGroupName(String orginalName, String newName) {
		ContentValues content = null;
		content = new ContentValues();
		String groupName = "GroupName";
		content.put(groupName, newName);

		String selection = groupName + "=?";
		String[] selectionArgs = { orginalName };
		update(content, selection, selectionArgs);
		return 0;
	}

	protected int deleteGroup(String groupName) {

		String selection = "GroupName" + "=?";
		String[] selectionArgs = { groupName };
		delete(selection, selectionArgs);

		return 0;

	}

	/**
	 * No duplicate check is made, so adding the same pair twice stores two rows. deleteContact
	 * with that pair later removes both.
	 */
	protected int addContact(String groupName, String contactUri) {
		ContentValues content = null;
		content = new ContentValues();
		content.put("GroupName", groupName);
		content.put("ContactUri", contactUri);
		insert(content);
		return 0;
	}

	protected int deleteContact(String groupName, String contactUri) {

		String selection = "GroupName" + "=? AND " + "ContactUri" + "=?";
		String[] selectionArgs = { groupName, contactUri };
		delete(selection, selectionArgs);
		return 0;
	}

	protected List<String> getContactUriList(String groupName) {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		
		String groupNameColumn = "GroupName";
		String[] projection = { "_id", groupNameColumn, "ContactUri" };
		String selection = groupNameColumn + "=?";
		String[] selectionArgs = { groupName };
		try{
			cursor = query(projection, selection, selectionArgs, null);
			if (cursor != null) {
				// The result of moveToFirst is not checked. isAfterLast is true for an empty
				// cursor, so the loop is skipped and an empty list comes back.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Index 2 is ContactUri in the projection above, so reordering the projection
					// changes this index.
					String contactUri = cursor.getString(2);
					list.add(contactUri);
					cursor.moveToNext();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			LogApi.e(TAG,"getContactUriList get Exception"+e.getMessage());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	protected List<String> getGroupNameList(String contactUri) {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		String groupName = "GroupName";
		String[] projection = { "_id", groupName };
		String selection = "ContactUri" + "=?";
		String[] selectionArgs = { contactUri };
		try{
			cursor = query(projection, selection, selectionArgs, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Index 1 is GroupName here. Duplicate mapping rows yield duplicate names in
					// the list.
					String group = cursor.getString(1);
					list.add(group);
					cursor.moveToNext();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			LogApi.e(TAG,"getGroupNameList get Exception"+e.getMessage());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

/**
 * This function is to check if a contact is stranger or not
 */
protected boolean isStranger(String contactUri) {
		
		// getGroupNameByContactUri returns an empty list rather than null, including after a query
		// exception. A contact with no mapping row, or a failed query, is therefore reported as a
		// stranger.
		List<String> groupList = getGroupNameByContactUri(contactUri);
		boolean isStranger = ((groupList == null) || (groupList.size() == 0)) ? true
				: false;
		return isStranger;
	}
	
	/**
	 * Runs the same query as getGroupNameList and returns the group names linked to the URI.
	 */
	private List<String> getGroupNameByContactUri(String contactUri) {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		String groupName = "GroupName";
		String[] projection = { "_id", groupName };
		String selection = "ContactUri" + "=?";
		String[] selectionArgs = { contactUri };
		try{
			cursor = query(projection, selection, selectionArgs, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String group = cursor.getString(1);
					list.add(group);
					cursor.moveToNext();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			LogApi.e(TAG,"getGroupNameByContactUri get Exception"+e.getMessage());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	protected boolean isContactInGroup(String groupName, String contactUri) {

		boolean isExist = false;
		String groupNameColumn = "GroupName";
		String[] projection = { "_id", groupNameColumn, "ContactUri" };

		String selection = groupNameColumn + "=? AND " + "ContactUri" + "=?";
		String[] selectionArgs = { groupName, contactUri };

		Cursor cursor = null;
		try{
			cursor = query(projection, selection, selectionArgs, null);
			// Any matching row counts, and duplicate rows still give true. Returns false if the
			// query throws.
			if (cursor != null && cursor.getCount() > 0) {
				isExist = true;
			}
		} catch (Exception e){
			e.printStackTrace();
			LogApi.e(TAG,"isContactInGroup get Exception"+e.getMessage());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return isExist;
	}

    /**
     * Looks only at groups listed by EabGroupTable, running one query per group and stopping at
     * the first match. A mapping row whose GroupName is missing from EabGroupTable is not found.
     */
    protected boolean isContactInAnyGroup(String contactUri){
        
    	boolean isExist = false;
    	String contactGroup = null;
        List<String> groupNameList = EabGroupTable.getInstance().getGroupNameList();       
        
        Iterator<String> iter = groupNameList.iterator();
        while (iter.hasNext()) {
        	contactGroup = iter.next();
        	if (isContactInGroup(contactGroup,contactUri)){
        		isExist = true;
        		break;
        	}
        }
        return isExist;
    }
	
	
}
