/*
 * Holds one group-to-contact pair and turns it into the ContentValues of a table row. The fields
 * are set through protected setters and read only by getContentValues.
 */
package com.huawei.rcs.eab;

import android.content.ContentValues;

import com.huawei.rcs.log.LogApi;

/**
 * One row of EabGroupMappingTable: a contact URI in a group, named by the group's name.
 */
public class EabGroupMapping {

    public static final String TAG = "EAB_EabGroupMapping";

    private String groupName;

    private String contactUri;

    protected static ContentValues getContentValues(EabGroupMapping mapping) {
        // Returns null rather than an empty row, so a caller must check the result before
        // inserting it.
        if (mapping == null) {
            LogApi.d(TAG, "getContentValues mapping is null.");
            return null;
        }
        ContentValues content = new ContentValues();
        // Column names are GroupName and ContactUri; a field that was never set goes in as a null
        // value.
        content.put("GroupName", mapping.groupName);
        content.put("ContactUri", mapping.contactUri);
        return content;
    }

    protected void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    protected void setContactUri(String contactUri) {
        this.contactUri = contactUri;
    }
}
