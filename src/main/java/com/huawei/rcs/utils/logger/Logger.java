/*
 * Wraps android.util.Log in a per-name object. getLogger builds a new Logger that holds the name
 * as its tag, and each level method writes straight to the matching Log call under that tag, with
 * no level filtering.
 */
package com.huawei.rcs.utils.logger;

import android.util.Log;

/**
 * Named logger of the messaging part, written to the Android log under its name.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    /** Debug output is always on. */
    public boolean isActivated() {
        return true;
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }

    public void info(String msg) {
        Log.i(tag, msg);
    }

    public void error(String msg) {
        Log.e(tag, msg);
    }

    public void error(String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
