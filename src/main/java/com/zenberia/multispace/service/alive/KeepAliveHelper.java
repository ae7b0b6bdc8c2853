/*
 * Static helpers that keep SuperBoostService restartable. One registers an account with automatic
 * periodic sync on the package's ".daemon.provider" authority. The others schedule JobScheduler
 * jobs targeting ReliveService, each of which wakes SuperBoostService. The class also holds the
 * extra keys, the prefix and the restart delay that SuperBoostService uses to build and read wake
 * intents. authority and accountType are computed from application singletons during class
 * initialization, so the class must not load before SuperBoostApplication is ready.
 */
package com.zenberia.multispace.service.alive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenberia.multispace.R;
import com.zenberia.multispace.application.SuperBoostApplication;

public class KeepAliveHelper {

    public static final String logTag = "ReliveServiceHelper";
    private static final String accountName = "Sample Clone App";

    /**
     * 8 h is 28,800,000 ms, within int range. JobInfo takes milliseconds, while addPeriodicSync
     * takes the seconds value below (28,800).
     */
    private static final int syncPeriodMs = 8 * 3600 * 1000;
    private static final int syncPeriodSeconds = 8 * 3600;

    /**
     * 60,000 ms. Used both as the JobScheduler minimum latency and as the pre-Lollipop alarm
     * offset.
     */
    public static final int restartDelayMs = 60 * 1000;

    public static final String wakeMsgKey = "wake_msg";
    public static final String wakeStatisKey = "wake_statis";
    public static final String wakedByPrefix = "waked_by_";


    private static final String authority = SuperBoostApplication.getContext().getPackageName() + ".daemon.provider";
    private static final String accountType = SuperBoostApplication.getInstance().getResources().getString(R.string.account_sync_type);

    // Registers an account with periodic sync on the daemon provider
    public static void registerSyncAccount(Context context) {
        Account syncAccount = new Account(accountName, accountType);
        AccountManager acctMgr = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        try {
            // An account whose name matches case-insensitively within accountType counts as
            // present. Otherwise one is added with an empty password and no user data. The sync
            // settings are applied either way.
            if (acctMgr != null && !hasAccount(acctMgr, accountName)) {
                acctMgr.addAccountExplicitly(syncAccount, "", null);
            }
            ContentResolver.setSyncAutomatically(syncAccount, authority, true);
            // A periodic sync with the same account, authority and extras updates the existing
            // period, so repeated calls do not stack syncs.
            ContentResolver.addPeriodicSync(syncAccount, authority, new Bundle(), syncPeriodSeconds);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static boolean hasAccount(AccountManager accountMgr, String acctName) {
        // A null manager or empty name reports false, which lets the caller try to add the
        // account.
        if (accountMgr == null || TextUtils.isEmpty(acctName)) {
            return false;
        }
        try {
            Account[] foundAccounts = accountMgr.getAccountsByType(accountType);
            if (foundAccounts == null) {
                return false;
            }
            for (Account candidate : foundAccounts) {
                if (candidate != null && acctName.equalsIgnoreCase(candidate.name)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        // Lookup exceptions are swallowed and also report false.
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void scheduleAllJobs(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // jobRestart is left out here and is only scheduled from SuperBoostService.onDestroy.
        scheduleJob(ReliveService.jobPeriodic, context);
        scheduleJob(ReliveService.jobCharging, context);
        scheduleJob(ReliveService.jobIdle, context);
        scheduleJob(ReliveService.jobNetwork, context);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(int jobId, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        JobInfo.Builder jobBuilder = new JobInfo.Builder(jobId,
                new ComponentName(context.getPackageName(), ReliveService.class.getName()));

        // jobPeriodic repeats every 8 h. charging, idle and network each run once, after at least
        // 8 h and when their condition holds. jobRestart runs once after at least 60 s.
        switch (jobId) {
            case ReliveService.jobPeriodic:
                jobBuilder.setPeriodic(syncPeriodMs);
                break;
            case ReliveService.jobCharging:
                jobBuilder.setMinimumLatency(syncPeriodMs);
                jobBuilder.setRequiresCharging(true);
                break;
            case ReliveService.jobIdle:
                jobBuilder.setMinimumLatency(syncPeriodMs);
                jobBuilder.setRequiresDeviceIdle(true);
                break;
            case ReliveService.jobNetwork:
                jobBuilder.setMinimumLatency(syncPeriodMs);
                jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
                break;
            case ReliveService.jobRestart:
                jobBuilder.setMinimumLatency(KeepAliveHelper.restartDelayMs);
                break;
        }

        //persisted needs RECEIVE_BOOT_COMPLETED permission
        jobBuilder.setPersisted(true);

        // Scheduling an id that is already pending replaces that job, so repeated onCreate calls
        // keep one job per id.
        scheduler.schedule(jobBuilder.build());
    }


    public static void setAliveEnabled(boolean enabled, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            // Failures here, such as a SecurityException, are ignored so job scheduling still
            // proceeds.
            setReliveComponentEnabled(context, enabled);
        } catch (Throwable t) {

        }
        if (enabled) {
            try {
                scheduleAllJobs(context);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            // cancelAll removes every job of this app, the pending jobRestart included.
            JobScheduler scheduler = null;
            try {
                scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                scheduler.cancelAll();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private static void setReliveComponentEnabled(Context context, boolean enable) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), ReliveService.class.getName());
        if (pm != null) {
            int flag = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            // DONT_KILL_APP changes the component state without stopping the running process.
            pm.setComponentEnabledSetting(componentName, flag, PackageManager.DONT_KILL_APP);
        }
    }

}
