/*
 * Checks the keep-alive and reporting jobs by delivering each trigger as Android would: a wake
 * intent built into SuperBoostService, JobScheduler jobs run through ReliveService.onStartJob,
 * screen and package broadcasts, a sync through the adapter's binder, and crashes thrown on a
 * thread. Helpers read back started-service intents, pending jobs, logged events and SharedPrefs
 * values. wakeSources drains the started-service queue and keeps each SuperBoostService wake_msg.
 * newProcess resets static state before each test, and one test calls it again mid-way to mimic a
 * later process start. network switches the active network, which decides whether reports and
 * crash uploads go out.
 */
package com.zenberia.multispace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.zenberia.framework.utils.DateUtils;
import com.zenberia.framework.utils.FileUtils;
import com.zenberia.multispace.ads.AdMgr;
import com.zenberia.multispace.base.AppEnvironment;
import com.zenberia.multispace.config.AppListManager;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.data.model.AppItemModel;
import com.zenberia.multispace.receiver.InstallReceiver;
import com.zenberia.multispace.report.DailyReporter;
import com.zenberia.multispace.service.SuperBoostService;
import com.zenberia.multispace.service.alive.AccountAuthenticatorService;
import com.zenberia.multispace.service.alive.MainProcessPullAliveService;
import com.zenberia.multispace.service.alive.ReliveService;
import com.zenberia.multispace.service.alive.SyncAdapterService;
import com.zenberia.multispace.ui.activity.SplashActivity;
import com.zenberia.multispace.util.crash.CrashHandler;
import com.zenberia.multispace.util.pref.SharedPrefs;
import com.zenberia.multispace.util.statistics.StatisticsManager;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

/** The background jobs of multispace, each from the start Android gives it. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveJobsTest {

    /**
     * The sync account, SyncAdapterService's metadata and the manifest provider must all use this
     * same authority.
     */
    private static final String AUTHORITY = "com.tencent.mmn.daemon.provider";
    /**
     * The namespace android: attributes are read from in service metadata.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Application app = Phone.app();
    /**
     * Evaluated per test instance, after Robolectric has set up external storage; the crash tests
     * expect records at this path.
     */
    private final File crashReport = new File(Environment.getExternalStorageDirectory(), AppEnvironment.StoragePaths.CRASH_DIR + "/crash_report");

    /** Each test is a new process: the per-process throttle, ad SDK state and report queue start afresh. */
    @Before
    public void newProcess() {
        // setStaticField fails if a field by these names is gone, so renaming lastPullTime or
        // either instance field breaks every test here.
        ReflectionHelpers.setStaticField(MainProcessPullAliveService.class, "lastPullTime", 0L);
        ReflectionHelpers.setStaticField(AdMgr.class, "instance", null);
        ReflectionHelpers.setStaticField(StatisticsManager.class, "instance", null);
    }

    /** Wakes the service as the app does, then creates and starts it with the wake intent, as Android does. */
    private ServiceController<SuperBoostService> wake(String source) {
        SuperBoostService.wake(app, source);
        // wake only asks Android to start the service and Robolectric just records that intent, so
        // the service is built from the last recorded start and given onCreate, then
        // onStartCommand with flags 0 and startId 1.
        return Robolectric.buildService(SuperBoostService.class, lastStarted()).create().startCommand(0, 1);
    }

    private Intent lastStarted() {
        // With no service started, get(-1) throws IndexOutOfBoundsException; unlike
        // getNextStartedService this reads the list without consuming it.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        return started.get(started.size() - 1);
    }

    private Set<String> wakeSources() {
        Set<String> sources = new TreeSet<>();
        // getNextStartedService consumes the queue, so a later call sees only starts made since;
        // the set collapses repeated sources into one.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            // Starts of other services are dropped; TreeSet rejects null, so every
            // SuperBoostService start seen here must carry wake_msg.
            if (i.getComponent().getClassName().equals(SuperBoostService.class.getName())) sources.add(i.getStringExtra("wake_msg"));
        }
        return sources;
    }

    private JobScheduler jobs() {
        return app.getSystemService(JobScheduler.class);
    }

    /** type -1: no network. */
    private void network(int type) {
        // -1 makes getActiveNetworkInfo return null; any other value becomes a connected network
        // of that ConnectivityManager type, such as TYPE_WIFI for crash uploads.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Local midnight offset by whole days in the default time zone: startOfDay(-1) is yesterday at
     * 00:00:00.000, the granularity the daily report timestamps are expected at below.
     */
    private static long startOfDay(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, daysFromToday);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    @Test
    public void wakeStartsTheServiceInTheForegroundAndItArrangesItsReturn() {
        AppPrefs.markSplashInit();
        ServiceController<SuperBoostService> service = wake("com.tencent.mmn");
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification must use the app's own title, text and launcher icon
        // resources.
        assertEquals(app.getString(R.string.notify_title), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notify_desc), shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher, shown.getSmallIcon().getResId());
        // Starting also enables the ReliveService component, the service the jobs run in.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, ReliveService.class)));
        Set<Integer> ids = new TreeSet<>();
        for (JobInfo job : jobs().getAllPendingJobs()) ids.add(job.getId());
        // Four jobs are pending while the service runs; the restart job is checked only after
        // destroy.
        assertEquals(Set.of(1, 2, 3, 4), ids);
        // Exactly one service_alive_record event carries the wake source after waked_by_.
        assertEquals(1, Phone.logged("service_alive_record", "waked_by_com.tencent.mmn="));
        service.destroy();
        // Destroying the service schedules jobRestart with a minimum latency of 60 × 1000 = 60,000
        // ms, one minute.
        assertEquals(60 * 1000, jobs().getPendingJob(ReliveService.jobRestart).getMinLatencyMillis());
    }

    @Test
    public void jobsAndScreenEventsWakeTheServiceAndPullTheMainProcess() {
        AppPrefs.markSplashInit();
        // Waking and destroying leaves every job pending, the restart job included; clearing the
        // recorded starts afterwards means wakeSources sees only the wakes the jobs cause.
        wake("com.tencent.mmn").destroy();
        shadowOf(app).clearStartedServices();
        for (JobInfo job : jobs().getAllPendingJobs()) {
            // Each job gets a freshly created service, so one job's finished state cannot carry
            // into the next check.
            ReliveService relive = Robolectric.buildService(ReliveService.class).create().get();
            // JobParameters comes from its hidden constructor with only the job id set and
            // everything else null or false, so onStartJob can rely on nothing but the id.
            relive.onStartJob(new JobParameters(null, null, job.getId(), null, null, null, 0, false, false, false, null, null, null));
            // getIsJobFinished is true only if jobFinished was called, so each job must finish
            // within onStartJob.
            assertTrue(shadowOf(relive).getIsJobFinished());
        }
        assertEquals(Set.of("waked_by_jobSchedule_for_periodic", "waked_by_jobSchedule_for_charging", "waked_by_jobSchedule_for_idle",
                "waked_by_jobSchedule_for_network", "waked_by_jobSchedule_for_restart_service"), wakeSources());

        // the jobs' wakes bring the service back, as Android does, and with it its screen receiver
        Robolectric.buildService(SuperBoostService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The receiver registered by the created service gets SCREEN_ON only when the main looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The newest start must be the main-process pull; the same broadcast also queued a
        // SuperBoostService wake, read next.
        Intent pull = lastStarted();
        assertEquals(MainProcessPullAliveService.class.getName(), pull.getComponent().getClassName());
        assertEquals(Set.of("waked_by_android.intent.action.SCREEN_ON"), wakeSources());
        ServiceController<MainProcessPullAliveService> main = Robolectric.buildService(MainProcessPullAliveService.class, pull).create();
        // Creating the pull service alone starts the ad SDKs, which newProcess had reset.
        assertTrue(AdMgr.getInstance().isInitialized());
        main.startCommand(0, 1);
        // On its start command the service leaves the foreground state it entered.
        assertTrue(shadowOf(main.get()).isForegroundStopped());
    }

    @Test
    public void theMainProcessIsPulledAtMostOnceInTenSeconds() {
        // lastPullTime is 0 after newProcess, so this first call pulls and the immediate second
        // one is refused.
        MainProcessPullAliveService.pullIfIntervalPassed(app);
        MainProcessPullAliveService.pullIfIntervalPassed(app);
        ReflectionHelpers.setStaticField(MainProcessPullAliveService.class, "lastPullTime", System.currentTimeMillis() - 9_000);
        // 9,000 ms since the last pull is still inside the interval, so the count stays at 1.
        MainProcessPullAliveService.pullIfIntervalPassed(app);
        assertEquals(1, pulls());
        ReflectionHelpers.setStaticField(MainProcessPullAliveService.class, "lastPullTime", System.currentTimeMillis() - 10_000);
        // With lastPullTime 10,000 ms back (a few more by the time it is checked) the pull goes
        // through: 2.
        MainProcessPullAliveService.pullIfIntervalPassed(app);
        assertEquals(2, pulls());
        // Creating and destroying the pull service lets the very next call pull again at once,
        // making 3.
        Robolectric.buildService(MainProcessPullAliveService.class).create().destroy();
        MainProcessPullAliveService.pullIfIntervalPassed(app);
        assertEquals(3, pulls());
    }

    private long pulls() {
        // Counts every recorded start of the pull service; getAllStartedServices does not consume
        // the queue, so repeated counts agree.
        return shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(MainProcessPullAliveService.class.getName())).count();
    }

    @Test
    public void theSyncAccountIsSetUpForTheDaemonProviderAndASyncWakesTheService() throws Exception {
        // The sync account is set up as a side effect of a wake.
        wake("com.tencent.mmn");
        String type = app.getString(R.string.account_sync_type);
        Account[] accounts = AccountManager.get(app).getAccountsByType(type);
        assertEquals(1, accounts.length);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], AUTHORITY));
        // One periodic sync every 8 × 3600 = 28,800 seconds, eight hours; only the first periodic
        // sync is checked.
        assertEquals(8 * 3600, ContentResolver.getPeriodicSyncs(accounts[0], AUTHORITY).get(0).period);
        // Android pairs authenticator, adapter and provider through these values, so the provider
        // must resolve and both services' metadata must name the same account type and authority.
        assertNotNull(app.getPackageManager().resolveContentProvider(AUTHORITY, 0));
        assertEquals(type, metaData(AccountAuthenticatorService.class, AccountManager.AUTHENTICATOR_META_DATA_NAME, "accountType"));
        assertEquals(type, metaData(SyncAdapterService.class, "android.content.SyncAdapter", "accountType"));
        assertEquals(AUTHORITY, metaData(SyncAdapterService.class, "android.content.SyncAdapter", "contentAuthority"));
        assertNotNull(Robolectric.buildService(AccountAuthenticatorService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));

        // The binder from onBind is the adapter's ISyncAdapter; calling startSync on it mimics the
        // sync manager.
        IBinder adapter = Robolectric.buildService(SyncAdapterService.class).create().get().onBind(new Intent("android.content.SyncAdapter"));
        shadowOf(app).clearStartedServices();
        // Sync calls come from the system, so the calling uid is set to match.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(adapter).startSync(null, AUTHORITY, accounts[0], new Bundle());
        // The sync's effect does not show on the test thread at once, so the test waits for a
        // service start before reading it.
        Phone.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(Set.of("waked_by_sync_account"), wakeSources());
    }

    /**
     * Reads one android: attribute from the first element of a service's XML metadata: a resource
     * reference is resolved to its string, otherwise the literal text is returned.
     */
    private String metaData(Class<?> service, String name, String attribute) throws Exception {
        PackageManager pm = app.getPackageManager();
        XmlResourceParser xml = pm.getServiceInfo(new ComponentName(app, service), PackageManager.GET_META_DATA).loadXmlMetaData(pm, name);
        while (xml.getEventType() != XmlPullParser.START_TAG) xml.next();
        // The default 0 means the attribute is not a resource reference.
        int res = xml.getAttributeResourceValue(ANDROID_NS, attribute, 0);
        return res != 0 ? app.getString(res) : xml.getAttributeValue(ANDROID_NS, attribute);
    }

    @Test
    public void theSplashReportsTheAppOpenAndTheServiceTheDaysAliveReport() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash sends its app_open report in the background; the cached-report flag turning
        // true marks it sent, and only then is main_open counted.
        Phone.waitFor(() -> SharedPrefs.getBoolean("sp_cache_report_prefix_app_open", false));
        assertEquals(1, Phone.logged("main_open", ""));
        wake("com.tencent.mmn");
        Thread.sleep(5_000);  // the first check of the day's report
        // The day's alive report is stored with the start of today, not the time it was sent.
        Phone.waitFor(() -> SharedPrefs.getLong("sp_report_daily_notify_succ_timestamp", 0) != 0);
        assertEquals(startOfDay(0), SharedPrefs.getLong("sp_report_daily_notify_succ_timestamp", 0));
        // The service_alive event carries today's date as DateUtils formats it.
        assertTrue(Phone.logged("service_alive", "date=" + DateUtils.format(new Date())) > 0);
    }

    @Test
    public void aFailedAliveReportIsReplayedWithItsDayOnALaterStartAndNoneTwiceADay() throws Exception {
        network(-1);
        // With no network, sending yesterday's alive report fails.
        StatisticsManager.getInstance().sendTypedStatistics("service_alive", "service", DateUtils.format(new Date(startOfDay(-1))), true);
        Phone.waitFor(() -> SharedPrefs.getLong("sp_report_daily_notify_failed_timestamp", 0) != 0);
        // The failed timestamp holds the report's day, startOfDay(-1), not the time of the
        // attempt.
        assertEquals(startOfDay(-1), SharedPrefs.getLong("sp_report_daily_notify_failed_timestamp", 0));

        // Resetting the singletons makes the replay below run as in a later process start.
        newProcess();
        network(ConnectivityManager.TYPE_MOBILE);
        DailyReporter.getInstance().reportPendingEvents();
        // A successful replay clears the failed timestamp to 0 and records yesterday as the
        // success day.
        Phone.waitFor(() -> SharedPrefs.getLong("sp_report_daily_notify_failed_timestamp", 0) == 0);
        assertEquals(startOfDay(-1), SharedPrefs.getLong("sp_report_daily_notify_succ_timestamp", 0));

        SharedPrefs.put("sp_report_daily_notify_succ_timestamp", startOfDay(0));
        SharedPrefs.put("sp_report_daily_notify_failed_timestamp", startOfDay(-1));
        // With today already reported and yesterday marked failed, nothing is resent: 200 ms later
        // the failed timestamp is unchanged.
        DailyReporter.getInstance().reportPendingEvents();
        Thread.sleep(200);
        assertEquals(startOfDay(-1), SharedPrefs.getLong("sp_report_daily_notify_failed_timestamp", 0));
    }

    @Test
    public void failedRoundsWaitFiveMinutesLongerEachUntilOneSucceeds() throws Exception {
        SharedPrefs.put("sp_report_daily_notify_succ_timestamp", System.currentTimeMillis());  // no alive report due
        network(-1);
        // With no network this send fails and schedules a retry round on the main looper.
        StatisticsManager.getInstance().sendStatistics("app_env", "app_open", true);
        assertEquals(5, minutesToNextRound());
        // The flag reads false despite the default true, so the failed send stored false.
        assertFalse(SharedPrefs.getBoolean("sp_cache_report_prefix_app_open", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The 5-minute round fails too and the next wait is 10 minutes: each failed round waits 5
        // more.
        assertEquals(10, minutesToNextRound());
        network(ConnectivityManager.TYPE_MOBILE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // Success sets the cached flag, and the manager must have left its working state, so the
        // next send starts a round of its own.
        Phone.waitFor(() -> SharedPrefs.getBoolean("sp_cache_report_prefix_app_open", false)
                && !(boolean) ReflectionHelpers.getField(StatisticsManager.getInstance(), "isWorking"));

        network(-1);
        StatisticsManager.getInstance().sendStatistics("app_env", "app_update", true);
        // After a success the wait starts again at 5 minutes instead of going on to 15.
        assertEquals(5, minutesToNextRound());
    }

    /**
     * Waits until the main looper's next task is more than a minute away, then rounds that gap to
     * whole minutes; 300,000 ms left gives 5.
     */
    private static long minutesToNextRound() throws InterruptedException {
        Phone.waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() > 60_000);
        return Math.round((shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis()) / 60_000.0);
    }

    @Test
    public void crashesAreSavedOnlyWithTheStoragePermissionAndAServiceStartOnWifiReportsThem() throws Exception {
        // Without WRITE_EXTERNAL_STORAGE nothing is written, neither on external storage nor under
        // the app's files directory.
        CrashHandler.getInstance().recordCrash(new RuntimeException("unsaved"), 0, "p", "1", "64");
        assertFalse(crashReport.exists());
        assertFalse(new File(app.getFilesDir(), "crash/crash_report").exists());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] exit = {-1};
        // Allows every permission but records and refuses System.exit, so the app's
        // uncaught-exception path runs to its exit call without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                // Throwing stops the exit; the crashing thread then ends with this exception
                // instead.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            // join makes the uncaught-exception handling finish before the security manager is
            // removed.
            crashing.join();
        } finally {
            System.setSecurityManager(null);
        }
        // The crash path asks to exit with status 1.
        assertEquals(1, exit[0]);
        assertTrue(FileUtils.readText(crashReport).startsWith("4===multispace===java.lang.IllegalStateException: boom\n"));

        CrashHandler.getInstance().recordCrash(new RuntimeException("guest"), 10000, "com.example.chat", "3", "64");
        // A crash recorded for another package also carries that package name and the two values
        // passed after it.
        assertTrue(FileUtils.readText(crashReport).startsWith("10004===multispace===com.example.chat===3===64===java.lang.RuntimeException: guest\n"));

        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi a wake uploads the saved crash: the count becomes 1, crash_report is removed
        // and its text moves to crash_reported beside it.
        wake("com.tencent.mmn");
        Phone.waitFor(() -> SharedPrefs.getInt("report_crash_count", 0) == 1);
        assertFalse(crashReport.exists());
        assertTrue(FileUtils.readText(new File(crashReport.getParentFile(), "crash_reported")).contains("guest"));
    }

    @Test
    public void savedCrashesAreReportedOnceEachAndAtMostTenADay() {
        network(ConnectivityManager.TYPE_WIFI);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RuntimeException crash = null;
        // Eleven crashes, each followed by a report attempt; the daily cap lets ten go out, so the
        // eleventh stays in crash_report.
        for (int i = 1; i <= 11; i++) {
            crash = new RuntimeException("crash " + i);
            CrashHandler.getInstance().recordCrash(crash, 0, "p", "1", "64");
            CrashHandler.reportSavedCrash();
        }
        assertTrue(FileUtils.readText(crashReport).contains("crash 11"));
        assertEquals(10, SharedPrefs.getInt("report_crash_count", 0));

        // Moving the last report time to yesterday starts a new day: the waiting crash goes out
        // and the count restarts at 1.
        SharedPrefs.putLong("last_report_crash_time", startOfDay(-1));
        CrashHandler.reportSavedCrash();
        assertFalse(crashReport.exists());
        assertEquals(1, SharedPrefs.getInt("report_crash_count", 0));

        CrashHandler.getInstance().recordCrash(crash, 0, "p", "1", "64");  // the same crash again
        CrashHandler.reportSavedCrash();
        assertFalse(crashReport.exists());
        // A crash already reported is not sent again: the file is dropped and the count stays at
        // 1.
        assertEquals(1, SharedPrefs.getInt("report_crash_count", 0));
    }

    @Test
    public void packageAndReferrerBroadcastsReachTheReceiversTheAppRegistered() {
        Phone.install("com.example.chat", "Chat", 3);
        AppListManager.getInstance().loadAllApps();
        // Chat is installed and saved as a clone, so the list holds the clone and the add tile, 2
        // entries.
        AppListManager.getInstance().saveApp(new AppItemModel("com.example.chat", true, 0));
        Uri chat = Uri.parse("package:com.example.chat");
        // A REMOVED and ADDED pair with EXTRA_REPLACING is how Android announces an update.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, chat).putExtra(Intent.EXTRA_REPLACING, true));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, chat).putExtra(Intent.EXTRA_REPLACING, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AppListManager.getInstance().getAppList().size());  // updated, the clone stays
        // A REMOVED without EXTRA_REPLACING is an uninstall and drops the clone.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, chat));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppListManager.getInstance().getAppList().size());  // the add tile alone

        Intent referrer = new Intent(InstallReceiver.ACTION_INSTALL_REFERRER).putExtra("referrer", "utm_source=store");
        // The same referrer is broadcast twice, yet app_info is logged only once.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(referrer);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, Phone.logged("app_info", "utm_source=store"));
    }
}
