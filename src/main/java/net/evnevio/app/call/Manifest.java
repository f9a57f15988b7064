/*
 * Exposes one permission name as a string constant, nested under permission.
 */
package net.evnevio.app.call;

public final class Manifest {
    public static final class permission {
        public static final String WRITE_DATABASE = "com.huawei.android.permission.WRITE_DATABASE";
    }
}
