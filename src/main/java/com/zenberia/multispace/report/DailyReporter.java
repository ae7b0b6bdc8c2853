/*
 * Sends a daily "service_alive" statistic and resends reports that were left pending. onAppStart
 * starts a timer that, on each tick, checks whether the stored success timestamp falls on a
 * different calendar day from now; if it does, it sends the statistic with today's date and logs
 * it to FirebaseReporter. onAppStart then resends a daily report dated by a stored failure
 * timestamp, plus any app_env event whose cached flag is false. All state is read from SharedPrefs
 * under fixed keys.
 */
package com.zenberia.multispace.report;

import com.zenberia.framework.utils.DateUtils;
import com.zenberia.multispace.util.pref.SharedPrefs;
import com.zenberia.multispace.util.statistics.FirebaseReporter;
import com.zenberia.multispace.util.statistics.StatisticsManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时上报器
 */

public class DailyReporter {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile DailyReporter instance;

    private DailyReporter() {
    }

    public static DailyReporter getInstance() {
        if (instance == null) {
            synchronized (DailyReporter.class) {
                if (instance == null) {
                    instance = new DailyReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Both day-of-year and year are compared; for example, day 40 of one year and day 40 of the
     * next match on day but differ on year, so the result is true. A missing timestamp reads as 0,
     * which lies in a year long past, so the result is then true.
     */
    private boolean needsDailyReport() {
        long lastTimestamp = SharedPrefs.getLong("sp_report_daily_notify_succ_timestamp", 0);
        Calendar current = Calendar.getInstance();
        Calendar lastReportDate = Calendar.getInstance();
        lastReportDate.setTimeInMillis(lastTimestamp);
        int lastDayOfYear = lastReportDate.get(Calendar.DAY_OF_YEAR);
        return (current.get(Calendar.DAY_OF_YEAR) != lastDayOfYear
                || current.get(Calendar.YEAR) != lastReportDate.get(Calendar.YEAR));
    }

    public void scheduleAliveReport() {
        FirebaseReporter.getInstance().logServiceStart();
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, so the report is sent off the
                // caller's thread.
                if (needsDailyReport()) {
                    String date = DateUtils.format(new Date());
                    // The date is taken when the task runs, so each report carries the day it was
                    // actually sent.
                    StatisticsManager.getInstance().sendTypedStatistics("service_alive", "service", date, true);
                    FirebaseReporter.getInstance().logServiceAlive();
                }
            }
        };

        // Start in 5 seconds, repeat every 5 minute
        timer.schedule(task, 5 * 1000, 5 * 60 * 1000);
    }

    // 补报此前未完成的上报
    public void reportPendingEvents() {
        // The pending report is resent only while today's daily report is still outstanding.
        if (needsDailyReport()) {
            long timestamp = SharedPrefs.getLong("sp_report_daily_notify_failed_timestamp", 0);
            // A stored 0 means no failed attempt was recorded; otherwise the resent report carries
            // the failed attempt's date rather than today's.
            if (timestamp != 0) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(timestamp);
                String date = DateUtils.format(c.getTime());
                StatisticsManager.getInstance().sendTypedStatistics("service_alive", "service", date, true);
            }
        }

        // These flags default to true when absent, so an event is resent only when its flag has
        // been explicitly stored as false.
        if (!SharedPrefs.getBoolean("sp_cache_report_prefix_app_update", true)) {
            StatisticsManager.getInstance().sendStatistics("app_env", "app_update", true);
        }

        if (!SharedPrefs.getBoolean("sp_cache_report_prefix_app_new_install", true)) {
            StatisticsManager.getInstance().sendStatistics("app_env", "app_new_install", true);
        }

        if (!SharedPrefs.getBoolean("sp_cache_report_prefix_app_open", true)) {
            StatisticsManager.getInstance().sendStatistics("app_env", "app_open", true);
        }
    }

    /**
     * Logs the open to FirebaseReporter and also sends the app_open statistic directly.
     */
    public void reportAppOpen() {
        FirebaseReporter.getInstance().logMainOpen();
        StatisticsManager.getInstance().sendStatistics("app_env", "app_open", true);
    }

    public void onAppStart() {
        // The timer's first tick comes 5 s after this call, while reportPendingEvents below runs
        // right away on the calling thread.
        scheduleAliveReport();
        reportPendingEvents();
    }
}
