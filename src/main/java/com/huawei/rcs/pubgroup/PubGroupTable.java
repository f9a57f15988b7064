/*
 * Maps PubGroup objects to rows of the group table and back. Reads go through query, which returns
 * rows in _id order, so the oldest row wins when getPubGroupInfo meets duplicate ids. Writes go
 * through insert, update or updateColumn. Every call opens the database from the static helper at
 * the moment it runs, so a setHelper between calls moves all later calls to the new file.
 */
package com.huawei.rcs.pubgroup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the group table, one row per group keyed by its group id (GroupUri). One
 * instance is shared through createInstance/getInstance, and every call opens the database
 * through the static helper.
 */
public class PubGroupTable {

    protected static final String PUBGROUP_GROUP_TABLE = "PubGroupTable";

    /**
     * No column is unique, so inserting a group id that is already stored adds a second row;
     * isGroupExist tells whether one exists. Administrator is written only by updateAdministrator,
     * and query does not read it back.
     */
    protected static final String PUBGROUP_SQL_CREATE_GROUP_TABLE = "CREATE TABLE "
            + PUBGROUP_GROUP_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "GroupUri TEXT, "
            + "GroupUrl TEXT, "
            + "GroupNumber TEXT, "
            + "Name TEXT, "
            + "ETag TEXT, "
            + "Description TEXT, "
            + "Bulletin TEXT, "
            + "Creator TEXT, "
            + "CreateTime TEXT, "
            + "PermitType INTEGER, "
            + "Administrator TEXT); ";

    private static final String SELECTION_GROUP = "GroupUri=?";

    private static PubGroupTable instance = null;

    /**
     * Static, so setHelper on the single instance replaces the helper of every later call.
     */
    private static PubGroupDatabaseHelper helper = null;

    /**
     * Only the first call builds the instance. Later calls ignore their helper; setHelper
     * switches databases.
     */
    protected static synchronized void createInstance(PubGroupDatabaseHelper helpers) {
        // Synchronized, so two threads making the first call cannot build two instances;
        // getInstance reads the field without the lock.
        if (null == instance) {
            instance = new PubGroupTable(helpers);
        }
    }

    /**
     * Returns null until createInstance has run.
     */
    protected static PubGroupTable getInstance() {
        return instance;
    }

    private PubGroupTable(PubGroupDatabaseHelper helpers) {
        // Writes the static field, so the helper given to the first createInstance serves every
        // later call until setHelper replaces it.
        helper = helpers;
    }

    protected void setHelper(PubGroupDatabaseHelper helpers) {
        helper = helpers;
    }

    /**
     * The stored group, or null when no row has this id. The member list is not filled.
     */
    protected PubGroup getPubGroupInfo(String groupId) {
        List<PubGroup> groups = query(SELECTION_GROUP, new String[] { groupId });
        // When one id has duplicate rows, the oldest by _id is returned.
        return groups.isEmpty() ? null : groups.get(0);
    }

    /**
     * Every stored group; an empty list when there is none.
     */
    protected List<PubGroup> getPubGroupList() {
        // Ordered by _id, which follows insertion order for an AUTOINCREMENT key.
        return query(null, null);
    }

    /**
     * The group url, or null when the group is not stored.
     */
    protected String getGroupUrlByGroupUri(String groupId) {
        PubGroup pubGroup = getPubGroupInfo(groupId);
        // Reads the whole row to get one column, so a missing group and a stored null url both
        // give null.
        return pubGroup == null ? null : pubGroup.getGroupUrl();
    }

    protected boolean isGroupExist(String groupId) {
        return getPubGroupInfo(groupId) != null;
    }

    protected void insertPubGroupInfo(PubGroup pubGroup, String groupUrl) {
        // The stored url is the argument, not pubGroup.getGroupUrl(), and the member list is not
        // stored here.
        ContentValues content = toContentValues(pubGroup, groupUrl);
        // GroupUri is added only on insert, so updateGroupInfo keeps the key unchanged.
        content.put("GroupUri", pubGroup.getGroupId());
        helper.getWritableDatabase().insert(PUBGROUP_GROUP_TABLE, null, content);
    }

    protected void updateGroupInfo(PubGroup pubGroup, String groupUrl) {
        // Rewrites every column that toContentValues fills, a null field included, and leaves
        // GroupUri and Administrator as they are.
        update(pubGroup.getGroupId(), toContentValues(pubGroup, groupUrl));
    }

    protected void deleteGroup(String groupId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only the group row is removed; deleteAllMmemberByGroupUri removes its members in
        // PubGroupMappingTable.
        db.delete(PUBGROUP_GROUP_TABLE, SELECTION_GROUP, new String[] { groupId });
    }

    protected void updateGroupName(String groupId, String name) {
        updateColumn(groupId, "Name", name);
    }

    protected void updateDescription(String groupId, String description) {
        updateColumn(groupId, "Description", description);
    }

    protected void updateBulletin(String groupId, String bulletin) {
        updateColumn(groupId, "Bulletin", bulletin);
    }

    /**
     * The column's INTEGER affinity stores the number as an integer.
     */
    protected void updatePermitType(String groupId, int permitType) {
        updateColumn(groupId, "PermitType", String.valueOf(permitType));
    }

    protected void updateAdministrator(String groupId, String ownerUri) {
        updateColumn(groupId, "Administrator", ownerUri);
    }

    private void updateColumn(String groupId, String column, String value) {
        ContentValues content = new ContentValues();
        content.put(column, value);
        // Goes through update, so a group id with no row changes nothing and raises no error.
        update(groupId, content);
    }

    private void update(String groupId, ContentValues content) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.update(PUBGROUP_GROUP_TABLE, content, SELECTION_GROUP, new String[] { groupId });
    }

    private static ContentValues toContentValues(PubGroup pubGroup, String groupUrl) {
        ContentValues content = new ContentValues();
        content.put("GroupUrl", groupUrl);
        content.put("GroupNumber", pubGroup.getNumber());
        content.put("Name", pubGroup.getName());
        content.put("ETag", pubGroup.geteTag());
        content.put("Description", pubGroup.getDescription());
        content.put("Bulletin", pubGroup.getBulletin());
        content.put("Creator", pubGroup.getCreator());
        content.put("CreateTime", pubGroup.getCreateTime());
        // A permit type of 0 is stored as 0 and cannot be told apart from one that was never set.
        content.put("PermitType", pubGroup.getPermitType());
        return content;
    }

    private List<PubGroup> query(String selection, String[] selectionArgs) {
        List<PubGroup> groups = new ArrayList<PubGroup>();
        // A null projection returns every column, which the getColumnIndex calls below rely on.
        Cursor cursor = helper.getWritableDatabase().query(PUBGROUP_GROUP_TABLE, null, selection,
                selectionArgs, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                PubGroup pubGroup = new PubGroup();
                pubGroup.setGroupId(cursor.getString(cursor.getColumnIndex("GroupUri")));
                pubGroup.setGroupUrl(cursor.getString(cursor.getColumnIndex("GroupUrl")));
                pubGroup.setNumber(cursor.getString(cursor.getColumnIndex("GroupNumber")));
                pubGroup.setName(cursor.getString(cursor.getColumnIndex("Name")));
                pubGroup.seteTag(cursor.getString(cursor.getColumnIndex("ETag")));
                pubGroup.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                pubGroup.setBulletin(cursor.getString(cursor.getColumnIndex("Bulletin")));
                pubGroup.setCreator(cursor.getString(cursor.getColumnIndex("Creator")));
                pubGroup.setCreateTime(cursor.getString(cursor.getColumnIndex("CreateTime")));
                pubGroup.setPermitType(cursor.getInt(cursor.getColumnIndex("PermitType")));
                groups.add(pubGroup);
            }
        } finally {
            // Closed in finally, so the cursor is released even when a read throws.
            cursor.close();
        }
        return groups;
    }
}
