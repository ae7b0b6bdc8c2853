package com.elrozo.virtual.client.IIll11IIII;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elrozo.virtual.client.core.VirtualCore;

/** Stand-in for the VirtualCore engine's package manager (not part of this project). */
public class Ill111I1Ill_2 {
    private static final Ill111I1Ill_2 instance = new Ill111I1Ill_2();

    public static Ill111I1Ill_2 II1lllI1ll() {
        return instance;
    }

    /** The clone's package as installed for userId: the device's package with the recorded version. */
    public PackageInfo Il1llll111(String pkg, int flags, int userId) {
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
