/*
 * Stand-in for the gaia engine's package manager service (README, "Stand-ins"). The engine's own
 * package records are not in this build: the stand-in engine (GaiaEngine) runs a guest as the
 * phone's copy of the app, so a guest's components are the ones the phone's package manager knows
 * in an imported package. Every virtual user sees the same guests.
 */
package com.seltatra.gaia.server.pm;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.seltatra.gaia.client.ClientProcess;
import com.seltatra.gaia.core.GaiaEngine;

public class GaiaPackageManagerService {
    private static final GaiaPackageManagerService INSTANCE = new GaiaPackageManagerService();

    public static GaiaPackageManagerService get() {
        return INSTANCE;
    }

    /**
     * The first service of an imported app that takes the intent, or null.
     */
    public ResolveInfo resolveService(Intent intent, String resolvedType, int flags, int userId) {
        for (ResolveInfo info : ClientProcess.getInstance().getPackageManager().queryIntentServices(intent, flags)) {
            if (GaiaEngine.getInstance().getAppInfo(info.serviceInfo.packageName) != null) {
                return info;
            }
        }
        return null;
    }
}
