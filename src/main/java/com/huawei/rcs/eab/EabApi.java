/*
 * Builds the EAB layer in a fixed order in one call and keeps the Context for getContext. The
 * database helper comes first because the four tables are built on it, and the tables come before
 * EabManager. The stack's configuration is read only after the stack has started.
 */
package com.huawei.rcs.eab;

import android.content.Context;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciEab;

/**
 * Entry of the enterprise address book (EAB): the application Context it works in, and its start.
 */
public class EabApi
{
    public static final String TAG = "EAB_EabApi";

    /** 企业通讯录数据库 */
    private static final String EAB_DATABASE_NAME = "eab.db";

    /**
     * The stack's configuration item read at start and handed to EabManager under the same
     * number: "1" switches provisioned EAB on.
     */
    private static final int EAB_CONFIG_PRV_EAB = 2;

    private static Context mContext;

    /**
     * Starts the EAB layer: the database and its four tables, EabManager (which loads the member
     * counts from the tables), the adapter to the stack, the stack's callbacks, then the stack
     * itself, whose configuration EabManager then takes. Returns the stack's result, 0 on success.
     */
    public static int init(Context context)
    {
        // Set first, so getContext already returns this Context while the rest of init runs.
        mContext = context;
        EabDatabaseHelper helper = EabDatabaseHelper.getInstance(context, EAB_DATABASE_NAME);
        EabContactTable.createInstance(helper);
        EabStrangerTable.createInstance(helper);
        EabGroupTable.createInstance(helper);
        EabGroupMappingTable.createInstance(helper);
        EabManager.createInstance(context);
        SciAdapter.createInstance();
        SciEabCbImpl.init(context);
        int result = SciEab.eabInital();
        // A failed stack start is only logged. init still hands EabManager the configuration and
        // returns the stack's code to the caller.
        if (0 != result)
        {
            LogApi.e(TAG, "SciEab.eabInital failed");
        }
        // Read and handed on after eabInital whatever its result, so EabManager is configured even
        // when the stack start failed.
        EabManager.setEabManagerPara(EAB_CONFIG_PRV_EAB, 0, SciEab.getConfigValue(EAB_CONFIG_PRV_EAB, 0));
        return result;
    }

    public static Context getContext()
    {
        return mContext;
    }
}
