/*
 * Reads back the fields the engine stores as extras of a wrapper intent under three fixed keys.
 * Any code that fills a wrapper must use the same keys.
 */
package com.seltatra.gaia.remote;

import android.content.Intent;

/**
 * What the engine puts in a guest's PendingIntent: the host's proxy component carries the guest's
 * own intent, the virtual user it was made for and whether a service is to run in the foreground.
 * The proxy unwraps it when the PendingIntent fires.
 */
public class PendingIntentData {
    /**
     * Changing a key makes every lookup on wrappers filled with the old key miss.
     */
    private static final String KEY_INTENT = "GaiaKey@_intent_";
    private static final String KEY_USER_ID = "GaiaKey@_vuser_id_";
    private static final String KEY_FOREGROUND = "GaiaKey@_foreground_";

    /**
     * The fields are public and can be changed after reading.
     */
    public Intent intent;
    public int userId;
    public boolean foreground;

    private PendingIntentData(Intent intent, int userId, boolean foreground) {
        this.intent = intent;
        this.userId = userId;
        this.foreground = foreground;
    }

    /**
     * Reads the engine's wrapper; intent is null if it holds none.
     */
    public PendingIntentData(Intent wrapper) {
        // Missing extras read as user 0 and foreground false, so a wrapper that lacks them cannot
        // be told apart from one made for user 0.
        this(wrapper.getParcelableExtra(KEY_INTENT), wrapper.getIntExtra(KEY_USER_ID, 0),
                wrapper.getBooleanExtra(KEY_FOREGROUND, false));
    }
}
