/*
 * Wraps one number or URI. Every change goes straight into the shared CapabilityApi entry for its
 * only URI, which is created if absent. Both operations only set the relation in the cache and
 * always return 0; nothing in this class sends a request.
 */
package com.huawei.rcs.contact;

import android.content.Context;

import com.huawei.rcs.system.SysApi;

/**
 * A number or URI as a (presence) buddy. Adding or removing it marks its relation in the
 * capability cache as waiting (EN_CAPQ_PRES_PENDING) or being deleted (EN_CAPQ_PRES_DELING),
 * until the network's presence notice gives the outcome.
 */
public class Phone
{
    private String uri;
    
    Phone(String uri)
    {
        this.uri = uri;
    }
    
    /** 发起加好友 */
    public int addBuddy(Context context)
    {
        return setFriendRelation(context, Presence.EN_CAPQ_PRES_PENDING);
    }
    
    /** 删除好友 */
    public int rmvBuddy(Context context)
    {
        return setFriendRelation(context, Presence.EN_CAPQ_PRES_DELING);
    }
    
    private int setFriendRelation(Context context, int relation)
    {
        // Overwrites whatever relation the entry had, including one set by an earlier presence
        // notice.
        CapabilityApi.getInstance(context).getPresAllInfo(SysApi.PhoneUtils.getOnlyUri(uri)).iFriendRelation = relation;
        return 0;
    }
}
