/*
 * Provides the refresh test for stored timestamps and the current time as epoch-millisecond text,
 * the form that test parses.
 */
package com.huawei.rcs.eab;

import android.util.Log;

public class EabUtils {
    
    public final static String TAG = "EAB_EabUtils";
    
    /**
     * True when either stamp is null, or when new minus old is more than one hour (if
     * getIsSuptPrvEab) or one day. For example, old 0 and new 3600001 give true only in hour mode.
     * Non-numeric text makes Long.valueOf throw.
     */
    public static boolean isNeedFresh(String dwStrOldStamp,String dwStrNewStamp){
        boolean isNeedFresh = false;
        if (null == dwStrOldStamp || null == dwStrNewStamp){
            isNeedFresh = true;
        }else{
            long dwOldStamp = Long.valueOf(dwStrOldStamp);
            long dwNewStamp = Long.valueOf(dwStrNewStamp);
            if (EabManager.getIsSuptPrvEab()){
                // one hour
                if (dwNewStamp - dwOldStamp > 3600000L){
                    isNeedFresh = true;
                }
            }else{
                // one day
                if (dwNewStamp - dwOldStamp > 86400000L){
                    isNeedFresh = true;
                }
            }

            Log.i(TAG, "isNeedFresh : " + isNeedFresh);
        }
        return isNeedFresh;
    }
    
    public static String getCurrentSysTime() {
        long time_stamp = System.currentTimeMillis();
        return String.valueOf(time_stamp);
    }
}
