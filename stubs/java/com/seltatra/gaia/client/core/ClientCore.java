/*
 * Stand-in for the gaia engine's client core (README, "Stand-ins"): what the host asks the engine
 * about this phone and about imported apps. The records live in GaiaEngine, the stand-in engine.
 */
package com.seltatra.gaia.client.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.ClientProcess;
import com.seltatra.gaia.core.GaiaEngine;
import com.seltatra.gaia.remote.GuestAppInfo;

import lib.core.commons.market.MarketUtils;

public class ClientCore {
    private static final ClientCore INSTANCE = new ClientCore();

    public static ClientCore getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return ClientProcess.getInstance().getContext();
    }

    /**
     * The stand-in runs wherever it can keep its records.
     */
    public boolean isCompatible() {
        java.io.File dir = GaiaEngine.getInstance().getRecordsFile().getParentFile();
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Whether the package is imported and in a state to run.
     */
    public boolean isInstalled(String pkgName) {
        GuestAppInfo info = GaiaEngine.getInstance().getAppInfo(pkgName);
        return info != null && info.getStateCode().isRightState();
    }

    public boolean isHelperInstalled() {
        try {
            getContext().getPackageManager().getPackageInfo(GaiaConstants.HELPER_PKG, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The helper app comes from the store.
     */
    public void installHelper(Activity activity) {
        MarketUtils.openMarket(activity, GaiaConstants.HELPER_PKG, true);
    }
}
