/*
 * Turns a contact id into a BuddyInfo. It scans every phone row from ContactsManager for that
 * contact and looks each number up in the CapabilityApi map. Nothing is kept besides the lazily
 * built singleton and one shared not-RCS answer, so each call queries the contacts provider again.
 */
package com.huawei.rcs.contact;

import com.huawei.rcs.system.SysApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The RCS data of a contact, read from the capability cache (CapabilityApi) by its numbers.
 */
public class CapqUtil
{
    private static CapqUtil mInstance;
    
    /**
     * One object shared by every not-RCS answer: relation EN_CAPQ_PRES_NORMAL, an empty note and
     * an immutable empty list, so callers must not add to its domains.
     */
    private static final BuddyInfo INVALID_BUDDY_INFO = new BuddyInfo(false, Presence.EN_CAPQ_PRES_NORMAL, "",
            Collections.<String>emptyList());
    
    public static synchronized CapqUtil getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CapqUtil();
        }
        return mInstance;
    }
    
    /**
     * A contact is an RCS user when the cache holds one of its numbers (spaces and dashes left
     * out, as Presence does). Relation and note come from the first such number; the domains are
     * the RCS URIs of all of them.
     */
    public BuddyInfo getBuddyInfo(long contactId)
    {
        HashMap<String, PresAllInfo> presMap = CapabilityApi.getInstance(ContactApi.getContext()).getPres();
        PresAllInfo first = null;
        List<String> domains = new ArrayList<String>();
        // This is a full scan per call, so the cost grows with the whole phone book, not with the
        // contact's own numbers.
        for (BO_Phone phone : ContactsManager.getInstance().getAllPhones())
        {
            if (phone.getContact_id() == contactId)
            {
                // Example: a row with number "12 34-56" is looked up under the only URI of
                // "123456".
                PresAllInfo pres = presMap.get(SysApi.PhoneUtils.getOnlyUri(phone.getNumber().replaceAll("[ -]", "")));
                if (pres != null)
                {
                    // Keeps the first hit in sort-key order; later hits add only their sip_number
                    // to domains.
                    first = first == null ? pres : first;
                    domains.add(pres.sip_number);
                }
            }
        }
        if (first == null)
        {
            return INVALID_BUDDY_INFO;
        }
        // Unlike the shared answer, domains here is a fresh list built by this call.
        return new BuddyInfo(true, first.iFriendRelation, first.strSelfNote, domains);
    }
    
    /**
     * The RCS data of a contact without a number: not an RCS user.
     */
    public BuddyInfo getInvalidBuddyInfo()
    {
        return INVALID_BUDDY_INFO;
    }
    
    /**
     * A read-only result whose fields are set once by the package-private constructor.
     */
    public static class BuddyInfo
    {
        private boolean rcsUser;
        
        private int status;
        
        private String note;
        
        private List<String> domains;
        
        BuddyInfo(boolean rcsUser, int status, String note, List<String> domains)
        {
            this.rcsUser = rcsUser;
            this.status = status;
            this.note = note;
            this.domains = domains;
        }
        
        public boolean isRcsUser()
        {
            return rcsUser;
        }
        
        /** The friend relation, Presence.EN_CAPQ_PRES_*. */
        public int getStatus()
        {
            return status;
        }
        
        public String getNote()
        {
            return note;
        }
        
        public List<String> getDomains()
        {
            return domains;
        }
    }
}
