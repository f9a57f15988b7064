/*
 * Plain mutable holder of a contact's presence fields, with one getter and one setter per field
 * and no checks. Ints default to 0 and strings to null until a setter runs. A reader therefore
 * cannot tell an unset relation or device type from one set to 0, but it can tell an unset string
 * from an empty one.
 */
package com.huawei.rcs.contact;

/**
 * A contact's presence as PresAllInfo.transferToPres hands it out.
 */
public class BO_Pres
{
    /**
     * Stored as given, with no range check; the meaning of the values is left to whoever sets
     * them.
     */
    private int friendRelation;
    
    private int deviceType;
    
    private String grpName;
    
    private String nickName;
    
    private String noteName;
    
    private String homepage;
    
    private String socialNetwork;
    
    private String selfNote;
    
    public int getFriendRelation()
    {
        return friendRelation;
    }
    
    public void setFriendRelation(int friendRelation)
    {
        this.friendRelation = friendRelation;
    }
    
    public int getDeviceType()
    {
        return deviceType;
    }
    
    public void setDeviceType(int deviceType)
    {
        this.deviceType = deviceType;
    }
    
    public String getGrpName()
    {
        return grpName;
    }
    
    public void setGrpName(String grpName)
    {
        this.grpName = grpName;
    }
    
    public String getNickName()
    {
        return nickName;
    }
    
    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }
    
    public String getNoteName()
    {
        return noteName;
    }
    
    public void setNoteName(String noteName)
    {
        this.noteName = noteName;
    }
    
    public String getHomepage()
    {
        return homepage;
    }
    
    public void setHomepage(String homepage)
    {
        this.homepage = homepage;
    }
    
    public String getSocialNetwork()
    {
        return socialNetwork;
    }
    
    public void setSocialNetwork(String socialNetwork)
    {
        this.socialNetwork = socialNetwork;
    }
    
    public String getSelfNote()
    {
        return selfNote;
    }
    
    public void setSelfNote(String selfNote)
    {
        this.selfNote = selfNote;
    }
}
