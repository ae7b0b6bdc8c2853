package com.google.firebase.remoteconfig;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig. No config server exists here: the
 * values "the server" holds are the ones a test or a run sets through its own call
 * {@code FirebaseRemoteConfig.setServerValues(map)} (none by default); set them back to none
 * after a test. fetch succeeds at once: it takes the server's values, unless the last fetch that
 * took them is younger than the minimum interval it is given (SystemClock time), when it answers
 * that fetch's values again. activate makes the fetched values current and results in
 * Boolean.TRUE when they differ from the current ones; getValue reads the current ones. Both
 * answer a task that has already succeeded.
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static Map<String, String> serverValues = Collections.emptyMap();
    private Map<String, String> lastFetched;
    private long lastFetchedAt;
    private Map<String, String> fetched;
    private Map<String, String> active = Collections.emptyMap();

    private FirebaseRemoteConfig() {
    }

    public static void setServerValues(Map<String, String> values) {
        synchronized (INSTANCE) {
            serverValues = new HashMap<>(values);
        }
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the server's values, or answers the last fetched ones while those are younger than
     * the interval.
     */
    public synchronized Task<Void> fetch(long minimumFetchIntervalSeconds) {
        long now = SystemClock.elapsedRealtime();
        if (lastFetched == null || minimumFetchIntervalSeconds <= 0
                || now - lastFetchedAt >= minimumFetchIntervalSeconds * 1000) {
            lastFetched = serverValues;
            lastFetchedAt = now;
        }
        fetched = lastFetched;
        // Firebase's fetch reaches the server and completes later; here the task has already
        // succeeded.
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values current; TRUE when that changed them. */
    public synchronized Task<Boolean> activate() {
        boolean changed = fetched != null && !fetched.equals(active);
        if (fetched != null) {
            active = fetched;
            fetched = null;
        }
        return Tasks.forResult(changed);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        return new FirebaseRemoteConfigValue(active.get(key));
    }
}
