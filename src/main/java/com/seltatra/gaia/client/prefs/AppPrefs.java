/*
 * Stores two host settings as ints in the private gaia_app_prefs file, reached through one shared
 * instance. Each call looks the preferences up again from ClientProcess's context, so that context
 * must be ready before any get or set.
 */
package com.seltatra.gaia.client.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltatra.gaia.client.ClientProcess;

/**
 * The host's settings that the engine applies to its guests.
 */
public class AppPrefs {
    private static final AppPrefs INSTANCE = new AppPrefs();

    public static AppPrefs getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ClientProcess.getInstance().getContext()
                .getSharedPreferences("gaia_app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * How guests' notifications show; 0 until one is chosen.
     */
    public int getNotificationMode() {
        return prefs().getInt("notification_mode", 0);
    }

    public void setNotificationMode(int mode) {
        // apply writes to disk in the background, but SharedPreferences updates its memory copy at
        // once, so a get right after this sees the new value.
        prefs().edit().putInt("notification_mode", mode).apply();
    }

    /**
     * 1 hides the app from the recent apps screen, 0 shows it.
     */
    public int getHideRecentMode() {
        return prefs().getInt("hide_recent_mode", 0);
    }

    public void setHideRecentMode(int mode) {
        // No range check is made, so any int is stored as given.
        prefs().edit().putInt("hide_recent_mode", mode).apply();
    }
}
