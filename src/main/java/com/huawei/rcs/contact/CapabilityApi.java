/*
 * Keeps a process-wide map from each buddy's only URI to its PresAllInfo and updates it from
 * native callbacks. getInstance builds the single instance lazily, and building it registers the
 * callback pair, so registration happens once per process and only after the first getInstance
 * call (ContactApi.init makes that call). Both callbacks and Phone go through getPresAllInfo,
 * which creates the entry on first sight, so a URI met by any route gets an entry that later
 * notices fill in.
 */
package com.huawei.rcs.contact;

import android.content.Context;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciCapqCb;

import java.util.HashMap;

/**
 * The capability cache: one PresAllInfo per buddy, keyed by the buddy's only URI
 * (SysApi.PhoneUtils.getOnlyUri). When first created it registers for the native side's presence
 * notices and presence-store records (SciCapqCb), which update the buddy's entry.
 */
public class CapabilityApi
{
    private static final String TAG = "Contact_CapabilityApi";
    
    private static CapabilityApi mInstance;
    
    private HashMap<String, PresAllInfo> mPres = new HashMap<String, PresAllInfo>();
    
    private CapabilityApi()
    {
        SciCapqCb.setCapqCallBack(new SciCapqCb.CapqCallBack()
        {
            @Override
            public int sciCapqCbBuddyPresNty(SciCapqCb.BUDDY_PRES_NTY_INFO presInfo)
            {
                // A null notice is refused with 1; otherwise the native side gets 0 once the entry
                // has been handed the notice.
                if (presInfo == null)
                {
                    LogApi.e(TAG, "sciCapqCbBuddyPresNty presInfo is null.");
                    return 1;
                }
                // The URI is normalised before the lookup, so the notice lands on the same entry
                // that readers find with the same normalisation.
                String onlyUri = SysApi.PhoneUtils.getOnlyUri(presInfo.pcBuddyURI);
                getPresAllInfo(onlyUri).updataPresByNty(onlyUri, presInfo);
                return 0;
            }
            
            @Override
            public int sciCapqCbBuddyPresDb(SciCapqCb.BUDDY_PRES_DB_INFO dbPresInfo)
            {
                if (dbPresInfo == null)
                {
                    LogApi.e(TAG, "sciCapqCbBuddyPresDb dbPresInfo is null.");
                    return 1;
                }
                String onlyUri = SysApi.PhoneUtils.getOnlyUri(dbPresInfo.pcBuddyURI);
                getPresAllInfo(onlyUri).updataPresByDb(onlyUri, dbPresInfo);
                return 0;
            }
        });
    }
    
    /**
     * One cache serves the process; the Context is not needed to build it.
     */
    public static synchronized CapabilityApi getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new CapabilityApi();
        }
        return mInstance;
    }
    
    /**
     * Returns the live map, not a copy, so entries the callbacks add later show up in it. Callers
     * read it outside the lock that getPresAllInfo takes.
     */
    public HashMap<String, PresAllInfo> getPres()
    {
        return mPres;
    }
    
    /**
     * The entry of an only URI, added empty when the URI has none yet.
     */
    synchronized PresAllInfo getPresAllInfo(String onlyUri)
    {
        PresAllInfo presAllInfo = mPres.get(onlyUri);
        if (presAllInfo == null)
        {
            presAllInfo = new PresAllInfo();
            // only_number records the key, so the entry knows which URI it is filed under.
            presAllInfo.only_number = onlyUri;
            mPres.put(onlyUri, presAllInfo);
        }
        return presAllInfo;
    }
}
