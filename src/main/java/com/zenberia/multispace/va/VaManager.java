/*
 * Wraps the virtual-app engine for the host app: it starts and initializes `VirtualCore`, records
 * crashes, installs and updates packages, and launches apps inside the virtual space.
 * `attachContext` hands the shared `VappConfig` to `VirtualCore.startup`, and `init` calls
 * `initialize`. Both return early in processes that `ProcessChecker` excludes. Install and launch
 * work runs on a background thread through `ThreadUtils`, and results go to an `InstallCallback`
 * on the UI thread. `needsUpdate` decides whether a package must be reinstalled by comparing the
 * engine's record with the device's real package.
 */
package com.zenberia.multispace.va;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenberia.framework.utils.ThreadUtils;
import com.zenberia.multispace.application.SuperBoostApplication;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.ui.AppUninstallReceiver;
import com.zenberia.multispace.util.ProcessChecker;
import com.zenberia.multispace.util.crash.CrashHandler;
import com.zenberia.multispace.util.statistics.StatisticsManager;
import com.elrozo.virtual.client.ipc.VPackageManager;
import com.elrozo.virtual.client.VClientImpl;
import com.elrozo.virtual.client.env.VirtualRuntime;
import com.elrozo.virtual.client.core.CrashCallback;
import com.elrozo.virtual.client.ipc.VActivityManager;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.core.SettingConfig;
import com.elrozo.virtual.helper.utils.VLog;
import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.server.pm.PackageSetting;

import java.util.Arrays;
import java.util.List;

/**
 * Virtual App Manager
 * 1. Handle installation of virtual apps
 * 2. Launch virtual apps
 */
public class VaManager {

    /**
     * Packages that get special handling when launched.
     */
    public static final List<String> restrictedPackages = Arrays.asList(
            "com.whatsapp",
            "com.instagram.android"
    );

    /**
     * Volatile is needed for the double-checked locking in `getInstance`, so another thread never
     * sees a partly built object.
     */
    private static volatile VaManager instance;

    /**
     * Private, so `getInstance` is the only way to get an object.
     */
    private VaManager() {
    }

    // Register a receiver listening for package install and removal broadcasts
    private void registerPackageReceiver() {
        // Package added and removed broadcasts carry package: URIs, so the filter matches them
        // only because of the data scheme added below.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        VirtualCore.get().getContext().registerReceiver(
                new AppUninstallReceiver(), filter);
    }

    /**
     * The first null check skips locking once the object exists. The second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static VaManager getInstance() {
        if (instance == null) {
            synchronized (VaManager.class) {
                if (instance == null) {
                    instance = new VaManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        if (ProcessChecker.isExcludedProcess()) {
            return;
        }
        VirtualCore vm = VirtualCore.get();
        // Runs in every process that is not excluded, but the crash callback below is installed
        // only in the engine's server process and in processes running a virtual app.
        vm.initialize();
        if (vm.isServerProcess() || vm.isVAppProcess()) {
            vm.setCrashCallback(new CrashCallback() {

                @Override
                public void handleException(Throwable error) {
                    // The server process hosts no guest app, so it records the fixed host package
                    // name and version instead of the current package.
                    if (vm.isServerProcess()) {
                        // The last argument is the runtime ABI, "64" or "32". The second argument
                        // is 10000 here and 20000 for uncaught exceptions.
                        CrashHandler.getInstance().recordCrash(error, 10000, "com.tencent.mmn",
                                "4", VirtualRuntime.is64bit() ? "64" : "32");
                    } else {
                        CrashHandler.getInstance().recordCrash(error, 10000, VClientImpl
                                .get().getCurrentPackage(), VClientImpl.get().getCurrentPackageVersion(),
                                VirtualRuntime.is64bit() ? "64" : "32");
                    }
                }

                @Override
                public void handleUncaughtException(Thread thread, Throwable error) {
                    CrashHandler.getInstance().recordCrash(error, 20000, VClientImpl
                            .get().getCurrentPackage(), VClientImpl.get().getCurrentPackageVersion(),
                            VirtualRuntime.is64bit() ? "64" : "32");

                    // For this one listed package the app is also killed through the engine with
                    // user -1 before the process exits.
                    if (VClientImpl.get() != null && "com.whatsapp".equals(VClientImpl
                            .get().getCurrentPackage())) {
                        VirtualCore.get().killApp("com.whatsapp", -1);

                    }

                    // Ends the process right after recording, so the thread's uncaught exception
                    // does not propagate any further.
                    System.exit(0);
                }
            });
        }

        // The package receiver is registered only in the main process, so each broadcast is
        // handled once rather than once per process.
        if (vm.isMainProcess()) {
            registerPackageReceiver();
        }
    }

    /**
     * Any `Throwable` from startup is printed and passed to `CrashHandler` with a null thread, so
     * it never reaches the caller.
     */
    public void attachContext(Context context) {
        if (ProcessChecker.isExcludedProcess()) {
            return;
        }

        try {
            if (config == null) {
                config = new VappConfig();
            }
            VirtualCore.get().startup(context, config);
        } catch (Throwable th) {
            th.printStackTrace();
            CrashHandler.getInstance().uncaughtException(null, th);
        }
    }

    /**
     * Shows a zero-based user id as one-based, e.g. title "Chat" with userId 0 gives "Chat - 1".
     */
    private String formatLabel(String title, int userId) {
        return String.format("%s - %d", title, userId + 1);
    }

    /**
     * Asks the engine to install the package for the given virtual user.
     */
    public void setPackageUser(String pkg, int userId) {
        VirtualCore.get().installPackageAsUser(pkg, userId);
    }

    private VappConfig config;
    /**
     * Returns the same lazily created `VappConfig` that `attachContext` passes to `startup`.
     */
    public SettingConfig getConfig() {
        if (config == null) {
            config = new VappConfig();
        }

        return config;
    }

    /**
     * Check if the app needs to be updated
     */
    public boolean needsUpdate(String pkg, int userId) {
        // A package missing from the engine counts as needing an update, so callers install it.
        if (!VirtualCore.get().isAppInstalled(pkg)) {
            return true;
        }
        PackageSetting ps = VirtualCore.get().getPackageSetting(pkg);
        // A recorded version of 0 is treated as needing reinstall.
        if (ps != null && ps.version == 0) {
            return true;
        }
        if (ps != null) {
            // Only for app modes 0 and 1: a package recorded as 32-bit needs reinstall when the
            // runtime is 64-bit.
            if (ps.appMode == 0
                    || 1 == ps.appMode) {
                if (!ps.is64bit && VirtualRuntime.is64bit()) {
                    return true;
                }
            }
        }

        PackageInfo packageInfo = null;
        // Reads the device's own install. If the package is not on the device there is nothing to
        // update from, so the result is false.
        try {
            packageInfo = SuperBoostApplication.getInstance().getPackageManager()
                    .getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        if (packageInfo == null) {
            VLog.i("VaManager", "system packageInfo is null " + pkg);
            return false;
        }

        // Compares against the first virtual user that has the package, e.g. device versionCode
        // 120 against virtual 118 gives true, and equal codes give false.
        int[] userIds = VirtualCore.get().getPackageInstalledUsers(pkg);
        if (userIds.length > 0) {
            PackageInfo vaPackageInfo = VPackageManager.get()
                    .getPackageInfo(pkg, 0, userIds[0]);
            if (vaPackageInfo == null) {
                VLog.i("VaManager", "va packageInfo is null " + pkg);
                return false;
            } else {
                return packageInfo.versionCode > vaPackageInfo.versionCode;
            }
        }

        // No virtual user has the package, so there is nothing to compare.
        return false;
    }

    /**
     * Returns false for every package and user.
     */
    public boolean isBlocked(String packageName, int userId) {
        return false;
    }

    public void installPackage(final String pkg, boolean is64bit, final InstallCallback callback) {
        // The two flag sets differ only by the value 4, chosen by `is64bit`.
        final int flags = is64bit ? 44 : 40;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The install blocks, which is why it runs off the UI thread. A null result counts
                // as failure below.
                final InstallResult result = VirtualCore.get().installPackage(pkg, flags);

                if (callback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && result.isSuccess) {
                                callback.onSuccess();
                            } else {
                                callback.onFailed();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Install application in the background
     */
    public void installPackageAsync(final String pkg, final InstallCallback callback) {
        // Same flow as `installPackage`, but it always passes `UPDATE_IF_EXISTS`.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final InstallResult result = VirtualCore.get().installPackage(pkg,
                        VirtualCore.UPDATE_IF_EXISTS);

                if (callback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && result.isSuccess) {
                                callback.onSuccess();
                            } else {
                                callback.onFailed();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Both methods here invoke these on the UI thread, once per request.
     */
    public interface InstallCallback {
        void onSuccess();

        void onFailed();
    }

    /**
     * True only when the package needs the 32-bit plugin and that plugin is not installed. A null
     * or empty name gives false.
     */
    public boolean is32BitOnly(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        return VirtualCore.get().needs32BitPlugin(pkg)
                && !VirtualCore.get().is32BitPluginInstalled();
    }

    /**
     * Launch virtual applications
     */
    public void launchApp(final String packageName, final int userId,
                          final InstallCallback callback) {
        // The installed check runs on the calling thread, and its failure is posted to the UI
        // thread.
        if (!VirtualCore.get().isAppInstalled(packageName)) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onFailed();
                }
            });
            return;
        }

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Callbacks from here on are posted to the UI thread, as the failure above is.
                if (VirtualCore.get().getLaunchIntent(packageName,
                        userId) == null) {
                    if (callback != null) {
                        ThreadUtils.runOnUiThread(callback::onFailed);
                    }
                    return;
                }
                // The last argument is false for `restrictedPackages` and true for every other
                // package.
                boolean success = VActivityManager.get()
                        .launchApp(userId, packageName, !restrictedPackages.contains
                                (packageName));

                // Launch statistics are split three ways: the 32-bit plugin path, a 64-bit runtime
                // or a 32-bit runtime.
                if (VirtualCore.get().needs32BitPlugin(packageName)) {
                    StatisticsManager.getInstance().sendStatisticsWithParam(
                            "32bit_plugin",
                            "32bit",
                            success ? "launch_success" : "launch_failure", false);
                    StatisticsManager.getInstance().sendStatisticsWithParam("launch_vapp", "launch_32bit_plugin", packageName, false);
                } else {
                    if (VirtualRuntime.is64bit()) {
                        StatisticsManager.getInstance().sendStatisticsWithParam("launch_vapp", "launch_64bit", packageName, false);
                    } else {
                        StatisticsManager.getInstance().sendStatisticsWithParam("launch_vapp", "launch_32bit", packageName, false);
                    }
                }
                if (callback != null) {
                    ThreadUtils.runOnUiThread(() -> {
                        if (success) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed();
                        }
                    });
                }
            }
        });
        // Counted as soon as the launch is scheduled, before its result is known, and skipped only
        // when the app is not installed.
        AppPrefs.incrementEnterAppCount();
    }

    /**
     * Uninstall apps
     */
    public void uninstallPackage(String pkg) {
        // Removes the package from the engine.
        VirtualCore.get().uninstallPackage(pkg);
    }
}
