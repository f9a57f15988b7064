/*
 * One contact phone row. It is immutable apart from the search match and the hasPhoneNum flag.
 * ContactsManager builds it and hands back the same object while the row is unchanged, so those
 * two mutable fields outlive a single search and have to be reset by whoever sets them.
 */
package com.huawei.rcs.contact;

/**
 * One phone number of the system contacts (a phone row), with its short and full letters for
 * searching and the match of the latest search.
 */
public class BO_Phone
{
    private long id;
    
    private long contact_id;
    
    private String number;
    
    private String displayname;
    
    private String sortkey;
    
    private long photoId;
    
    private String shortLetter;
    
    private String fullLetter;
    
    /**
     * False on creation, because the constructor never sets it; only setHasPhoneNum changes it.
     */
    private boolean hasPhoneNum;
    
    /**
     * Null until a search stores a match; clearSearchMatchInfo sets it back to null before the
     * next search.
     */
    private SearchMatchInfo searchMatchInfo;
    
    /**
     * serverId and type are taken as the phone row gives them; nothing reads them. The short and
     * full letters are parsed from the sort key only when there is a number.
     */
    public BO_Phone(long id, long contact_id, long serverId, String number, String displayname, int type,
            String sortkey, long photoId)
    {
        this.id = id;
        this.contact_id = contact_id;
        this.number = number;
        this.displayname = displayname;
        this.sortkey = sortkey;
        this.photoId = photoId;
        // A row with a null or empty number keeps null short and full letters, so callers must not
        // assume getShortLetter or getFullLetter return non-null.
        if (number != null && !"".equals(number))
        {
            this.shortLetter = SortkeyUtils.parseShortLetter(sortkey, displayname);
            this.fullLetter = SortkeyUtils.parseFullLetter(sortkey, displayname);
        }
    }
    
    public long getId()
    {
        return id;
    }
    
    public long getContact_id()
    {
        return contact_id;
    }
    
    public String getNumber()
    {
        return number;
    }
    
    public String getDisplayname()
    {
        return displayname;
    }
    
    public String getSortkey()
    {
        return sortkey;
    }
    
    public long getPhotoId()
    {
        return photoId;
    }
    
    public String getShortLetter()
    {
        return shortLetter;
    }
    
    public String getFullLetter()
    {
        return fullLetter;
    }
    
    public boolean getHasPhoneNum()
    {
        return hasPhoneNum;
    }
    
    public void setHasPhoneNum(boolean hasPhoneNum)
    {
        this.hasPhoneNum = hasPhoneNum;
    }
    
    public SearchMatchInfo getSearchMatchInfo()
    {
        return searchMatchInfo;
    }
    
    public void setSearchMatchInfo(SearchMatchInfo searchMatchInfo)
    {
        this.searchMatchInfo = searchMatchInfo;
    }
    
    /**
     * Clears the match of a previous search; because the object is reused across reads, a stale
     * highlight would otherwise show again.
     */
    public void clearSearchMatchInfo()
    {
        this.searchMatchInfo = null;
    }
}
