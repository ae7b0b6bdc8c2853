/*
 * Holds a snapshot of a guest app: its apk, whether it has been launched before, its package state
 * and an error message. The fields never change after construction, though the ApkInfo object
 * itself has public fields that can change.
 */
package com.seltatra.gaia.remote;

import com.seltatra.gaia.server.pm.PackageG;

/**
 * What the engine tells its callers about one imported ("guest") app.
 */
public class GuestAppInfo {
    private final ApkInfo apkInfo;
    private final boolean launchedBefore;
    private final PackageG.StateCode stateCode;
    private final String errorMsg;

    public GuestAppInfo(ApkInfo apkInfo, boolean launchedBefore, PackageG.StateCode stateCode,
                        String errorMsg) {
        this.apkInfo = apkInfo;
        this.launchedBefore = launchedBefore;
        this.stateCode = stateCode;
        this.errorMsg = errorMsg;
    }

    public ApkInfo getApkInfo() {
        return apkInfo;
    }

    public boolean hasLaunchedBefore() {
        return launchedBefore;
    }

    /**
     * Callers test this with isRightState to learn whether the guest can run.
     */
    public PackageG.StateCode getStateCode() {
        return stateCode;
    }

    /**
     * Why the guest is not in the right state; null when it is.
     */
    public String getErrorMsg() {
        return errorMsg;
    }
}
