/*
 * A mutable result row. The constructor fills the contact's id, name, photo and sort key, and
 * setters add the match and the RCS fields afterwards. Until they are set, rcsUser is false,
 * status is 0, and note, domains and the match are null, so a reader must allow for a summary
 * whose RCS part was never filled.
 */
package com.huawei.rcs.contact;

import java.util.List;

/**
 * A contact found by SearchHelper.searchContact: its name, photo and match, and the RCS data of
 * its numbers (CapqUtil.BuddyInfo).
 */
public class _ContactSummary
{
    private long id;
    
    private String displayName;
    
    private long photoId;
    
    private String sortkey;
    
    private SearchMatchInfo searchMatchInfo;
    
    private boolean rcsUser;
    
    private int status;
    
    private String note;
    
    private List<String> domains;
    
    public _ContactSummary(long id, String displayName, long photoId, String sortkey)
    {
        this.id = id;
        this.displayName = displayName;
        this.photoId = photoId;
        this.sortkey = sortkey;
    }
    
    public long getId()
    {
        return id;
    }
    
    public String getDisplayName()
    {
        return displayName;
    }
    
    public long getPhotoId()
    {
        return photoId;
    }
    
    public String getSortkey()
    {
        return sortkey;
    }
    
    public SearchMatchInfo getSearchMatchInfo()
    {
        return searchMatchInfo;
    }
    
    public void setSearchMatchInfo(SearchMatchInfo searchMatchInfo)
    {
        this.searchMatchInfo = searchMatchInfo;
    }
    
    public boolean isRcsUser()
    {
        return rcsUser;
    }
    
    public void setRcsUser(boolean rcsUser)
    {
        this.rcsUser = rcsUser;
    }
    
    /** The friend relation, Presence.EN_CAPQ_PRES_*. */
    public int getStatus()
    {
        return status;
    }
    
    public void setStatus(int status)
    {
        this.status = status;
    }
    
    public String getNote()
    {
        return note;
    }
    
    public void setNote(String note)
    {
        this.note = note;
    }
    
    /** The RCS URIs of the contact's numbers. */
    public List<String> getDomains()
    {
        return domains;
    }
    
    /**
     * Stores the given list itself, not a copy, so later changes to that list show through
     * getDomains.
     */
    public void setDomains(List<String> domains)
    {
        this.domains = domains;
    }
}
