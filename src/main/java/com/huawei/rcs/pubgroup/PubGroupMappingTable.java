/*
 * Stores the members of each group as rows keyed by group id and member uri. The single instance
 * reaches the database through a static helper that both the constructor and setHelper set, so a
 * switch made with setHelper reaches every later call. The table has no unique key, so
 * insertMmember on a pair that is already stored adds a second row; isMemberExist tells whether
 * such a row exists.
 */
package com.huawei.rcs.pubgroup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Data access for the group member table, one row per group id (GroupUri) and member uri
 * (ContactUri). Shared like PubGroupTable, over the same static-helper pattern.
 */
public class PubGroupMappingTable {

    protected static final String PUBGROUP_GROUP_MAPPING_TABLE = "PubGroupMappingTable";

    protected static final String PUBGROUP_SQL_CREATE_GROUP_MAPPING_TABLE = "CREATE TABLE "
            + PUBGROUP_GROUP_MAPPING_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "GroupUri TEXT, "
            + "ContactUri TEXT, "
            + "Status INTEGER, "
            + "IsOwner INTEGER, "
            + "MyDisplayName TEXT); ";

    /**
     * Binds the group id first and the member uri second.
     */
    private static final String SELECTION_MEMBER = "GroupUri=? AND ContactUri=?";

    private static PubGroupMappingTable instance = null;

    /**
     * Static and shared. setHelper replaces it for every caller.
     */
    private static PubGroupDatabaseHelper helper = null;

    /**
     * Only the first call builds the instance; later calls ignore their helper, so setHelper is
     * the way to point at another database.
     */
    protected static synchronized void createInstance(PubGroupDatabaseHelper helper) {
        if (instance == null) {
            instance = new PubGroupMappingTable(helper);
        }
    }

    /**
     * Returns null until createInstance has run.
     */
    protected static PubGroupMappingTable getInstance() {
        return instance;
    }

    private PubGroupMappingTable(PubGroupDatabaseHelper helper) {
        // Writes the static field, so building the instance also sets the helper for every later
        // call.
        PubGroupMappingTable.helper = helper;
    }

    protected void setHelper(PubGroupDatabaseHelper helper) {
        PubGroupMappingTable.helper = helper;
    }

    protected boolean isMemberExist(String groupId, String memberUri) {
        return getMemberInfoByGroupUriAndContactUri(groupId, memberUri) != null;
    }

    protected void insertMmember(String groupId, MemberInfo memberInfo) {
        ContentValues content = toContentValues(memberInfo);
        content.put("GroupUri", groupId);
        // The key columns are added only here on insert; toContentValues leaves them out, so
        // updateMmember cannot rewrite them.
        content.put("ContactUri", memberInfo.getUri());
        helper.getWritableDatabase().insert(PUBGROUP_GROUP_MAPPING_TABLE, null, content);
    }

    /**
     * Writes status, owner flag and display name of the row of (groupId, member uri), the display
     * name included when it is null.
     */
    protected void updateMmember(String groupId, MemberInfo memberInfo) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Every row matching the pair is updated, duplicates included.
        db.update(PUBGROUP_GROUP_MAPPING_TABLE, toContentValues(memberInfo), SELECTION_MEMBER,
                new String[] { groupId, memberInfo.getUri() });
    }

    protected void deleteMmember(String groupId, String memberUri) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(PUBGROUP_GROUP_MAPPING_TABLE, SELECTION_MEMBER,
                new String[] { groupId, memberUri });
    }

    protected void deleteAllMmemberByGroupUri(String groupId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every member of the group in one statement; the group's row in PubGroupTable
        // stays in place.
        db.delete(PUBGROUP_GROUP_MAPPING_TABLE, "GroupUri=?", new String[] { groupId });
    }

    /**
     * The stored member, or null when the group has no such member.
     */
    protected MemberInfo getMemberInfoByGroupUriAndContactUri(String groupUri, String contactUri) {
        MemberInfo memberInfo = null;
        Cursor cursor = helper.getWritableDatabase().query(PUBGROUP_GROUP_MAPPING_TABLE,
                new String[] { "ContactUri", "Status", "IsOwner", "MyDisplayName" },
                SELECTION_MEMBER, new String[] { groupUri, contactUri }, null, null, null);
        try {
            // Only the first matching row is read; indices 0 to 3 follow the order of the
            // projection.
            if (cursor.moveToFirst()) {
                memberInfo = new MemberInfo();
                memberInfo.setUri(cursor.getString(0));
                memberInfo.setStatus(cursor.getInt(1));
                memberInfo.setIsOwner(cursor.getInt(2) != 0);
                memberInfo.setMyDisplayName(cursor.getString(3));
            }
        } finally {
            // Closed in finally, so the cursor is released even when a read throws.
            cursor.close();
        }
        return memberInfo;
    }

    private static ContentValues toContentValues(MemberInfo memberInfo) {
        ContentValues content = new ContentValues();
        content.put("Status", memberInfo.getStatus());
        content.put("IsOwner", memberInfo.getIsOwner() ? 1 : 0);
        content.put("MyDisplayName", memberInfo.getMyDisplayName());
        return content;
    }
}
