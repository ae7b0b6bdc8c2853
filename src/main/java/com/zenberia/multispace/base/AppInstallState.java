/*
 * Defines preference keys for install, update and report state kept in the "sp_app_file"
 * preference file. It reads the stored install and update timestamps to tell whether the app is
 * freshly installed or has been updated. Each read defaults to 0 when the key is absent.
 */
package com.zenberia.multispace.base;

import com.zenberia.multispace.util.pref.SharedPrefs;

import java.util.concurrent.TimeUnit;

public class AppInstallState {
    /**
     * Shared prefix of the three cache-report keys below, giving for example
     * "sp_cache_report_prefix_app_open".
     */
    public static final String PREF_CACHE_REPORT_PREFIX = "sp_cache_report_prefix_";
    public static final String PREF_CACHE_REPORT_APP_OPEN = PREF_CACHE_REPORT_PREFIX + "app_open";
    public static final String PREF_CACHE_REPORT_APP_NEW_INSTALL = PREF_CACHE_REPORT_PREFIX + "app_new_install";
    public static final String PREF_CACHE_REPORT_APP_UPDATE = PREF_CACHE_REPORT_PREFIX + "app_update";

    public static final String PREF_APP_FILE = "sp_app_file";
    public static final String PREF_FROM_SHORTCUT = "from_shortcut";
    public static final String PREF_REPORT_DAILY_NOTIFY_SUCC_TIMESTAMP = "sp_report_daily_notify_succ_timestamp";
    public static final String PREF_REPORT_DAILY_NOTIFY_FAILED_TIMESTAMP = "sp_report_daily_notify_failed_timestamp";

    public static final String PREF_APP_INSTALL_TIME = "sp_app_install_time";
    public static final String PREF_APP_LAST_UPDATE_TIME = "sp_app_last_update_time";

    public static final String PREF_APP_NEW_INSTALL = "sp_app_new_install";
    public static final String PREF_APP_UPDATE = "sp_app_update";

    /**
     * With no stored install time the default 0 makes the difference far larger than 24 hours, so
     * this returns false. An install stored 2 hours ago returns true.
     */
    public static boolean isInstalledWithinOneDay() {
        long now = System.currentTimeMillis();
        long installTime = SharedPrefs.getLong(PREF_APP_INSTALL_TIME, 0, PREF_APP_FILE);
        return now - installTime < TimeUnit.HOURS.toMillis(24);
    }

    /**
     * True once any positive last-update timestamp has been stored.
     */
    public static boolean hasUpdated() {
        return SharedPrefs.getLong(PREF_APP_LAST_UPDATE_TIME, 0, PREF_APP_FILE) > 0;
    }

    public static long getInstallTime() {
        return SharedPrefs.getLong(PREF_APP_INSTALL_TIME, 0, PREF_APP_FILE);
    }
}
