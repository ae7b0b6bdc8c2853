/*
 * Stand-in for the gaia engine's observer interface (README, "Stand-ins"): what GaiaEngine tells
 * about its imported apps. The stand-in calls it on the main thread.
 */
package com.seltatra.gaia.server.observer;

import com.seltatra.gaia.remote.AppProceedInfo;
import com.seltatra.gaia.remote.GuestAppInfo;

public interface Observer {
    void onAppAdded(GuestAppInfo info);

    void onAppReplaced(GuestAppInfo info);

    void onAppRemoved(String pkgName);

    void onAppStartProceed(AppProceedInfo info);

    void onAppFinishProceed(AppProceedInfo info);
}
