package com.google.firebase.remoteconfig;

import IIIIIlI1IIIl1.IlIl1I111IIII.IlIl1I111IIII.IlIl1I111IIII.IIlllI1lI1ll1.l1ll1lIIl1I;

import android.os.SystemClock;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig. No config server exists here: the
 * values "the server" holds are the ones a test or a run sets through its own call
 * {@code FirebaseRemoteConfig.setServerValues(map)} (none by default); set them back to none
 * after a test. fetch succeeds at once: it takes the server's values, unless the last fetch that
 * took them is younger than the minimum interval it is given (SystemClock time), when it answers
 * that fetch's values again. The activate call makes the fetched values current and results in
 * Boolean.TRUE when they differ from the current ones; getValue reads the current ones.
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
    public synchronized l1ll1lIIl1I<Void> fetch(long minimumFetchIntervalSeconds) {
        long now = SystemClock.elapsedRealtime();
        if (lastFetched == null || minimumFetchIntervalSeconds <= 0
                || now - lastFetchedAt >= minimumFetchIntervalSeconds * 1000) {
            lastFetched = serverValues;
            lastFetchedAt = now;
        }
        fetched = lastFetched;
        return new l1ll1lIIl1I<>(null);
    }

    /** activate: makes the last fetched values current; TRUE when that changed them. */
    public synchronized l1ll1lIIl1I<Boolean> lIIIl11ll11() {
        boolean changed = fetched != null && !fetched.equals(active);
        if (fetched != null) {
            active = fetched;
            fetched = null;
        }
        return new l1ll1lIIl1I<>(changed);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        return new FirebaseRemoteConfigValue(active.get(key));
    }
}
