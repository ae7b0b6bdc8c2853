/*
 * Collects shared package names, build flags and sentinel values as compile-time constants.
 */
package com.elrozo.virtual;

public final class VirtualConstants {

    public static final String authorityPrefix = "com.tencent.mmn.addon.arm32.authority32_prefix";

    public static final String packageName = "com.elrozo.virtual";

    @Deprecated
    public static final String deprecatedPackageName = "com.elrozo.virtual";

    public static final String emptyValue = "";

    public static final String emptyText = "";

    public static final String mmPackageName = "com.tencent.mmn";

    /**
     * Built by appending a suffix to mmPackageName, so changing that constant changes this one
     * too.
     */
    public static final String addonPackageName = mmPackageName + ".addon.arm32";

    /**
     * 是否为debug模式
     */
    public static final boolean debugEnabled = false;

    /**
     * Same label as VersionInfo.versionName; both must be edited together.
     */
    public static final String versionName = "V3.2.0";

    public static final String buildType = "release";

    public static final int invalidId = -1;
}
