package com.elrozo.virtual.client.ipc;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elrozo.virtual.client.core.VirtualCore;

/** Stand-in for the VirtualCore engine's package manager (not part of this project). */
public class VPackageManager {
    private static final VPackageManager instance = new VPackageManager();

    public static VPackageManager get() {
        return instance;
    }

    /** The clone's package as installed for userId: the device's package with the recorded version. */
    public PackageInfo getPackageInfo(String pkg, int flags, int userId) {
        // Apart from versionCode, every field comes from the app as installed on the device, not
        // from a copy kept for userId.
        VirtualCore core = VirtualCore.get();
        for (int id : core.getPackageInstalledUsers(pkg)) {
            if (id != userId) continue;
            try {
                PackageInfo info = core.getUnHookPackageManager().getPackageInfo(pkg, flags);
                info.versionCode = core.installedVersion(pkg);
                return info;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return null;
    }
}
