/*
 * Relays the IM engine's missed-call notice to one ChatFeatureEventListener held in a shared
 * instance that is created on first use. The setter must run before notices arrive, or they are
 * answered with 1 and lost.
 */
package com.huawei.rcs.message;

import com.huawei.sci.SciImCb;

/**
 * Hands the IM engine's notices to the chat feature listener (ChatManager). Returns 1 for an event
 * while no listener is set.
 */
public class SciImNoticeCbImpl implements SciImCb.NoticeCallback {
    private static SciImNoticeCbImpl sInstance;

    private ChatFeatureEventListener mListener;

    public static synchronized SciImNoticeCbImpl getInstance() {
        if (sInstance == null) {
            sInstance = new SciImNoticeCbImpl();
        }
        return sInstance;
    }

    /** null clears it. */
    public void setChatFeatureEventListener(ChatFeatureEventListener listener) {
        mListener = listener;
    }

    /**
     * All six values are passed on unchanged; 0 only means the listener was called.
     */
    @Override
    public int onReceiveMissCall(int iReason, String pcOrig, String pcDest, String pcCaller, String pcCallee,
            long ulTimeSec) {
        if (mListener == null) {
            return 1;
        }
        mListener.onReceiveMissCall(iReason, pcOrig, pcDest, pcCaller, pcCallee, ulTimeSec);
        return 0;
    }
}
