/*
 * Declares static native methods over participant lists held in native memory and addressed by the
 * long id that lstCreate or lstCreateWithType returns. Callers fill a list with lstAddPartp, walk
 * it from index 0 to lstGetSize minus one with lstGetPartp, and drop it with lstDelete.
 */
package com.huawei.sci;

/**
 * Native participant lists of the engine. A list is named by an id greater than 0.
 */
public class SciPartp {
    public native static long lstCreate();

    public native static long lstCreateWithType(int listType);

    public native static int lstAddPartp(long lstId, String name, String uri);

    public native static int lstDelete(long lstId);

    /** 0 or less for an empty or unknown list. */
    public native static int lstGetSize(long lstId);

    /**
     * Fills out[0] name, out[1] URI, out[2] status and out[3] role (decimal text) of the entry at
     * index, and returns its participant id.
     */
    public native static long lstGetPartp(long lstId, int index, String[] out);

    /**
     * partpId is the id that lstGetPartp returned for that entry.
     */
    public native static int lstRmvPartp(long lstId, long partpId);
}
