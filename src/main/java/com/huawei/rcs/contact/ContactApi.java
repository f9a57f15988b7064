/*
 * Keeps the application Context in a static field for the package. Before init runs, getContext
 * returns null and ContactsManager then reads no phones.
 */
package com.huawei.rcs.contact;

import android.content.Context;

/**
 * Entry of the contact module: the application Context it reads the system contacts with, and
 * the phones through which numbers become buddies.
 */
public class ContactApi
{
    private static Context mContext;
    
    /**
     * Hands the module the application Context and starts its capability cache, which then takes
     * the native side's presence notices.
     */
    public static void init(Context context)
    {
        mContext = context;
        CapabilityApi.getInstance(context);
    }
    
    static Context getContext()
    {
        return mContext;
    }
    
    public static Phone getPhone(String contactUri)
    {
        return new Phone(contactUri);
    }
}
