/*
 * The contract between the guest home screen and its presenter. The presenter starts the loading,
 * imports the picked apps, and launches, fixes, removes or makes shortcuts for guests. It reports
 * back through the View methods, which hand over loaded tiles, single added, removed or updated
 * apps, import progress and load errors.
 */
package com.seltatra.hide.contract;

import com.seltatra.gaia.remote.AppProceedInfo;
import com.seltatra.hide.bean.AppInfo;
import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.bean.ImportableApp;
import com.seltatra.hide.bean.LauncherItem;

import java.util.List;

/**
 * The home screen of imported ("guest") apps: the view shows them, the presenter works them through
 * the gaia engine.
 */
public interface GuestContract {
    interface View {
        void onGuestsLoaded(List<LauncherItem> items);

        void onLoadError(Throwable e);

        void onAppAdded(AppInfo ai);

        void onAppRemoved(AppInfo ai);

        void onAppUpdated(AppInfo ai);

        void onGuestRemoved(LauncherItem guest);

        void onImportStarted();

        void onImportResult(AppProceedInfo appProceedInfo, String appName);

        void onImportFinished();

        void showLoading();

        void hideLoading();

        /**
         * The tiles of the package whose getType() is type.
         */
        List<LauncherItem> getGuests(String pkgName, int type);

        void showBottomAction(android.view.View view);

        void hideBottomAction(android.view.View view);

        void silentInstallGms();
    }

    interface Presenter {
        /**
         * Told the error code when launchGuest can't start the guest.
         */
        interface LaunchCallback {
            void onLaunchFailed(int error);
        }

        void start();

        void addApp(ImportableApp app);

        void launchGuest(AppInfoImportedGuest guest, LaunchCallback callback);

        void fixGuest(String pkgName);

        void removeGuest(LauncherItem guest);

        void createShortcut(LauncherItem guest);
    }
}
