/*
 * Plain holder that PubGroupTable fills from one group row, or that callers fill before storing
 * it; all fields start null or 0. PubGroupTable stores every field except memberList, whose
 * members live in PubGroupMappingTable, so a group read back from the table carries a null member
 * list.
 */
package com.huawei.rcs.pubgroup;

import java.io.Serializable;
import java.util.List;

/**
 * A public group as stored locally or found by a search. The member list is null until one is
 * set; a search result carries its owner there.
 */
public class PubGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Key of the group row, stored as GroupUri and used by every PubGroupTable lookup.
     */
    private String groupId;
    private String number;
    private String name;
    private String eTag;
    private String description;
    private String bulletin;
    /**
     * PubGroupTable stores the url passed beside the group rather than this field, then sets this
     * field from GroupUrl on read.
     */
    private String groupUrl;
    private String creator;
    private String createTime;
    /**
     * Stored in the PermitType INTEGER column and read back with getInt.
     */
    private int permitType;
    /**
     * Shared, not copied: setMemberList keeps the caller's list, and getMemberList hands that same
     * list out.
     */
    private List<MemberInfo> memberList;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    public String getGroupUrl() {
        return groupUrl;
    }

    public void setGroupUrl(String groupUrl) {
        this.groupUrl = groupUrl;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getPermitType() {
        return permitType;
    }

    public void setPermitType(int permitType) {
        this.permitType = permitType;
    }

    public List<MemberInfo> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<MemberInfo> memberList) {
        this.memberList = memberList;
    }
}
