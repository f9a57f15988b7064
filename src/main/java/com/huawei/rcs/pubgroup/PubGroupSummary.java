/*
 * Plain holder of five strings, all null until set: the listing-sized part of a group, without
 * PubGroup's ETag, url, creator, creation time, permit type or members. Unlike PubGroup, it is not
 * Serializable.
 */
package com.huawei.rcs.pubgroup;

/**
 * One entry of PubGroupApi.getGroupList: the group's id, name, number, description and bulletin.
 */
public class PubGroupSummary {

    private String groupId;
    private String name;
    private String number;
    private String description;
    private String bulletin;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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
}
