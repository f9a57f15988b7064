package net.evnevio.app.call;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
