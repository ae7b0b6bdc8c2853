/*
 * Runs a sticky background service that any component can wake with a named source. Each wake
 * intent carries a "waked_by_" message, a stats flag and a notification flag. onCreate turns on
 * the keep-alive jobs, the sync account and a screen/power receiver, uploads saved crash reports
 * off the main thread and notifies the daily reporter. onStartCommand may bind a foreground
 * notification and reports the first wake source it sees. onDestroy unregisters the receiver and
 * schedules a restart, through JobScheduler on API 21+ or an exact alarm on older devices.
 */
package com.zenberia.multispace.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenberia.framework.utils.ThreadUtils;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.report.DailyReporter;
import com.zenberia.multispace.service.alive.KeepAliveHelper;
import com.zenberia.multispace.service.alive.ReliveService;
import com.zenberia.multispace.service.alive.receiver.DaemonReceiver;
import com.zenberia.multispace.util.crash.CrashHandler;
import com.zenberia.multispace.util.statistics.StatisticsManager;
import com.zenberia.multispace.va.VaManager;
import com.elrozo.virtual.client.stub.HiddenForeNotification;

public class SuperBoostService extends Service {

    /**
     * Request code for the restart PendingIntent. Reusing it with the same intent and
     * FLAG_UPDATE_CURRENT yields one PendingIntent, so a later alarm replaces an earlier one
     * instead of adding another.
     */
    private static final int requestCode = 1000;
    private static final String keyShowNotification = "key_show_notification";

    // The wake source is reported only once per service instance
    private boolean statsRecorded = false;
    /** The screen receiver registered in onCreate; onDestroy unregisters it. */
    private DaemonReceiver screenReceiver;

    /**
     * Only uploads a previously saved crash report, on a background thread so onCreate is not held
     * up.
     */
    private void startDaemonAsync() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                CrashHandler.reportSavedCrash();
            }
        });
    }


    /**
     * Before splash init it falls back to wakeQuietly, a plain start with no notification.
     * Afterwards it starts a foreground service with the notification flag set, so onStartCommand
     * binds the foreground notification.
     */
    public static void wake(Context context, String wakedFrom) {
        if (!AppPrefs.isSplashInit()) {
            wakeQuietly(context, wakedFrom);
            return;
        }
        // Both paths reject an empty source, because wakeQuietly runs the same check.
        if (TextUtils.isEmpty(wakedFrom)) {
            throw new IllegalArgumentException("wakedFrom must not be empty");
        }
        Intent serviceIntent = buildWakeIntent(context, wakedFrom, true);
        ContextCompat.startForegroundService(context, serviceIntent);
    }


    @NonNull
    private static Intent buildWakeIntent(Context context, String wakedFrom, boolean showNotification) {
        Intent serviceIntent = new Intent(context, SuperBoostService.class);
        Bundle intentBundle = new Bundle();
        // For example, a wakedFrom of "jobSchedule_for_idle" is stored as
        // "waked_by_jobSchedule_for_idle".
        intentBundle.putString(KeepAliveHelper.wakeMsgKey, KeepAliveHelper.wakedByPrefix + wakedFrom);
        // Set on every wake. recordWakeSource reports only intents carrying this flag, so the
        // restart alarm's bare intent is not reported.
        intentBundle.putBoolean(KeepAliveHelper.wakeStatisKey, true);
        intentBundle.putBoolean(keyShowNotification, showNotification);
        serviceIntent.putExtras(intentBundle);
        return serviceIntent;
    }


    public SuperBoostService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerAliveReceivers();
        startDaemonAsync();
        DailyReporter.getInstance().onAppStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registerAliveReceivers; screenReceiver is set there
        // during onCreate.
        unregisterReceiver(screenReceiver);
        // Runs on every destroy, so the service is brought back about 60 s later.
        scheduleRevive();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotificationIfNeeded(intent);
        recordWakeSource(intent);
        // With START_STICKY the system recreates the service after a kill and may pass a null
        // intent. Both helpers above return early on null.
        return START_STICKY;
    }


    private void showNotificationIfNeeded(Intent intent) {
        if (intent == null) {
            return;
        }
        // The flag defaults to false, so wakeQuietly starts and the extra-less restart alarm never
        // bind the notification.
        boolean show = intent.getBooleanExtra(keyShowNotification, false);
        if (!show) {
            return;
        }
        HiddenForeNotification.bindForeground(this, VaManager.getInstance().getConfig());
    }

    public static void wakeQuietly(Context context, String wakedFrom) {
        if (TextUtils.isEmpty(wakedFrom)) {
            throw new IllegalArgumentException("wakedFrom must not be empty");
        }
        Intent serviceIntent = buildWakeIntent(context, wakedFrom, false);
        try {
            // On API 26+ a background startService can throw IllegalStateException. It is caught
            // and only printed.
            context.startService(serviceIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    // Schedules a restart of this service after it has been destroyed
    private void scheduleRevive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // ReliveService turns jobRestart into a wake named "jobSchedule_for_restart_service",
            // after restartDelayMs.
            KeepAliveHelper.scheduleJob(ReliveService.jobRestart, this);
        } else {
            AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr != null) {
                PendingIntent alarmPendingIntent = PendingIntent.getService(this, requestCode,
                        new Intent(this, SuperBoostService.class), PendingIntent.FLAG_UPDATE_CURRENT);
                // This is an absolute wall-clock trigger time, now plus 60,000 ms, as RTC_WAKEUP
                // requires, not a relative delay.
                long delay = System.currentTimeMillis() + KeepAliveHelper.restartDelayMs;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KitKat, plain set may be batched and deferred, so setExact is used to
                    // keep the 60 s target.
                    alarmMgr.setExact(AlarmManager.RTC_WAKEUP, delay, alarmPendingIntent);
                } else {
                    alarmMgr.set(AlarmManager.RTC_WAKEUP, delay, alarmPendingIntent);
                }
            }
        }
    }


    private void recordWakeSource(Intent recIntent) {
        // Only the first onStartCommand of an instance is considered. If that intent lacks the
        // stats flag, nothing is reported for the instance.
        if (statsRecorded) {
            return;
        }
        statsRecorded = true;
        if (recIntent != null && recIntent.getBooleanExtra(KeepAliveHelper.wakeStatisKey, false)) {
            String wakeMsg = recIntent.getStringExtra(KeepAliveHelper.wakeMsgKey);
            if (wakeMsg != null) {
                StatisticsManager.getInstance().sendStatistics(
                        "service_alive_record",
                        wakeMsg,
                        false
                );
            }
        }
    }


    private void registerAliveReceivers() {
        // Enables the ReliveService component and schedules its four conditional jobs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            KeepAliveHelper.setAliveEnabled(true, getApplicationContext());
        }
        // Re-applied on every create; an existing account is reused, not added twice.
        KeepAliveHelper.registerSyncAccount(getApplicationContext());
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // The extra actions are added only on API 26+; earlier versions listen for screen on/off
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            screenFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            screenFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            screenFilter.addAction("android.intent.action.BOOT_COMPLETED");
        }
        screenReceiver = new DaemonReceiver();
        registerReceiver(screenReceiver, screenFilter);
    }


}
