/*
 * Holds values and device checks that the engine's parts share; nothing here keeps state.
 */
package com.seltatra.gaia;

import android.Manifest;
import android.os.Build;

/**
 * Constants of the gaia engine that its callers read.
 */
public final class GaiaConstants {
    /**
     * The helper app that runs guests of the other ABI (32-bit guests on a 64-bit host).
     */
    public static final String HELPER_PKG = "com.tencent.mmn.helper32";

    /**
     * What the host asks for before it pins a guest's shortcut: the launcher's shortcut
     * permission (see PermissionCompat.createRequester).
     */
    public static final String INSTALL_SHORTCUT_PERMISSION = "com.android.launcher.permission.INSTALL_SHORTCUT";

    /**
     * Permissions a process only gets the use of once it starts again after they are granted.
     */
    public static final String[] sensitivePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private GaiaConstants() {
    }

    /**
     * The engine's log tag for a class.
     */
    public static String tagOf(Class<?> cls) {
        // For Foo.class this gives Gaia.Foo; a nested class contributes only its own simple name.
        return "Gaia." + cls.getSimpleName();
    }

    /**
     * Whether this process runs 32-bit code ("aarch64" and "x86_64" name 64-bit VMs).
     */
    public static boolean is32Bit() {
        // os.arch defaults to an empty string here, which never contains 64, so a missing property
        // reads as 32-bit.
        return !System.getProperty("os.arch", "").contains("64");
    }

    /**
     * Whether the phone can run 64-bit code at all.
     */
    public static boolean isSupport64() {
        // This asks about the device, not the process. A 32-bit process on a 64-bit device gets
        // true here and also true from is32Bit.
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }
}
