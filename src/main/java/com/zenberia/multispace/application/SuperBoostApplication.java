/*
 * Sets up each process of the app as it starts. attachBaseContext stores the singleton and hands
 * the context to AppContextHolder, ProcessChecker and VaManager; ProcessChecker must get it there
 * because every later branch asks it which process is running. Virtual processes then stop:
 * attachBaseContext returns early and onCreate only initializes VirtualCore. Other processes
 * register the crash handler and wake SuperBoostService unless they are the daemon. Only the main
 * process prefetches apps, configures the logger, records install and update events, and starts
 * ads.
 */
package com.zenberia.multispace.application;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.zenberia.framework.utils.AppContextHolder;
import com.zenberia.framework.utils.AppUtil;
import com.zenberia.framework.utils.ThreadUtils;
import com.zenberia.framework.utils.diagnostics.LogFileProvider;
import com.zenberia.framework.utils.diagnostics.LogFilters;
import com.zenberia.framework.utils.diagnostics.LogFormatter;
import com.zenberia.framework.utils.diagnostics.Logger;
import com.zenberia.multispace.AppBuildConfig;
import com.zenberia.multispace.adconfig.AdConfigManager;
import com.zenberia.multispace.ads.AdMgr;
import com.zenberia.multispace.config.AppListManager;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.receiver.InstallReceiver;
import com.zenberia.multispace.service.SuperBoostService;
import com.zenberia.multispace.util.ProcessChecker;
import com.zenberia.multispace.util.crash.CrashHandler;
import com.zenberia.multispace.util.pref.SharedPrefs;
import com.zenberia.multispace.util.statistics.FirebaseReporter;
import com.zenberia.multispace.util.statistics.StatisticsManager;
import com.zenberia.multispace.va.VaManager;
import com.elrozo.virtual.client.core.VirtualCore;

public class SuperBoostApplication extends Application {

    /**
     * Assigned in attachBaseContext, so getContext and getInstance return null before that call.
     */
    private static SuperBoostApplication sInstance;

    private void startBoostTasks(){
        if (ProcessChecker.isMainProcess()) {
            // Both app-list calls run in order on one background runnable, off the thread that is
            // starting the application.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    AppListManager.getInstance().prefetchApps();
                    AppListManager.getInstance().refreshRemoteApps();
                }
            });
        }
    }

    private void handleInstallAndUpdate() {
        if (!ProcessChecker.isMainProcess()) {
            return;
        }

        // The flag defaults to false, so the block below runs on a launch with no stored flag and
        // then writes true, which keeps it from running again.
        boolean newInstall = SharedPrefs.getBoolean("sp_app_new_install", false, "sp_app_file");
        if (!newInstall) {
            FirebaseReporter.getInstance().logNewInstall();
            StatisticsManager.getInstance().sendStatistics("app_env", "app_new_install", true);
            StatisticsManager.getInstance().sendStatisticsWithParam("app_info", "app_new_install_referrer", AppUtil.getInstallerPackageName(), false);


            StatisticsManager.getInstance().sendStatisticsWithParam("app_info", "app_new_install_pkgname", AppUtil.getPackageName(), false);
            StatisticsManager.getInstance().sendStatisticsWithParam("app_info", "app_new_install_signature", AppUtil.getSignatureSha1(), false);

            SharedPrefs.putBoolean("sp_app_new_install", true, "sp_app_file");
            // Storing the current VERSION_CODE here makes the update check below read an equal
            // value on a fresh install. For example, installing code 6 stores 6, 6 < 6 is false,
            // and no update is logged.
            SharedPrefs.putInt("sp_app_update", AppBuildConfig.VERSION_CODE, "sp_app_file");
            SharedPrefs.putLong("sp_app_install_time", System.currentTimeMillis(), "sp_app_file");
            InstallReceiver.register();
        }

        // stored update marker below 4 runs the update path once
        int lastUpdateVC = SharedPrefs.getInt("sp_app_update", 0, "sp_app_file");
        // Runs once per version step. For example, with 5 stored and VERSION_CODE 6 it logs the
        // update and stores 6, so the next launch skips it.
        if (lastUpdateVC < AppBuildConfig.VERSION_CODE) {
            FirebaseReporter.getInstance().logAppUpdate();
            StatisticsManager.getInstance().sendStatistics("app_env", "app_update", true);
            SharedPrefs.putInt("sp_app_update", AppBuildConfig.VERSION_CODE, "sp_app_file");
            SharedPrefs.putLong("sp_app_last_update_time", System.currentTimeMillis(), "sp_app_file");
            // Clears the stored last HTTP request time each time a new version code is seen.
            AppPrefs.setLastHttpReqTime(0L);
        }
    }

    private void initAds() {
        if (ProcessChecker.isMainProcess()) {
            AdMgr.getInstance().initProviders(this);
            AdConfigManager.logServiceAlive().logNewInstall();
        }
    }

    public static Context getContext() {
        return sInstance;
    }

    public static SuperBoostApplication getInstance() {
        return sInstance;
    }

    private void initLogger() {
        if (!ProcessChecker.isMainProcess()) {
            return;
        }

        // Logging stays disabled and both file and console output are switched off below; the
        // filter would pass only ERROR-level messages.
        Logger.setEnabled(false);
        Logger.setTag("multispace");
        Logger.setWriter(new LogFileProvider.RotatingLogFile());
        Logger.init();
        Logger.setFormatter(new LogFormatter.TabLogFormatter());
        Logger.LogLevel level = Logger.LogLevel.ERROR;
        Logger.setFilter(new LogFilters.LogLevelFilter(level));
        Logger.setFileOutput(false);
        Logger.setConsoleOutput(false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex.install must come right after super.attachBaseContext, before classes from
        // secondary dex files are loaded.
        MultiDex.install(this);

        // This runs before initLogger has configured the logger.
        Logger.info("SuperBoostApplication", "attachBaseContext start");
        long start = System.currentTimeMillis();
        sInstance = this;
        AppContextHolder.setContext(this);
        // Must precede the isVirtualProcess check below, which depends on this context.
        ProcessChecker.setContext(base);

        VaManager.getInstance().attachContext(base);

        // Virtual processes skip the boost tasks and the end-of-attach log.
        if(ProcessChecker.isVirtualProcess()) {
            return;
        }

        startBoostTasks();
        Logger.info("SuperBoostApplication", "attachBaseContext end " + (System.currentTimeMillis() - start));
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // attachBaseContext has already given the context to VaManager, so in a virtual process
        // only VirtualCore needs to be initialized here.
        if (ProcessChecker.isVirtualProcess()) {
            VirtualCore.get().initialize();
            return;
        }

        Logger.info("SuperBoostApplication", "onCreate start");
        long start = System.currentTimeMillis();
        VaManager.getInstance().init();
        CrashHandler.getInstance().register();

        // Every process except the daemon wakes the service, passing its own process name.
        if (!ProcessChecker.isDaemonProcess()) {
            SuperBoostService.wake(this, ProcessChecker.getProcessName());
        }

        // initLogger, handleInstallAndUpdate and initAds each return at once outside the main
        // process.
        initLogger();
        handleInstallAndUpdate();
        initAds();

        Logger.info("SuperBoostApplication", "onCreate end " + (System.currentTimeMillis() - start));
    }
}
