package com.google.firebase.remoteconfig;

import IIIIIlI1IIIl1.IlIl1I111IIII.IlIl1I111IIII.IlIl1I111IIII.IIlllI1lI1ll1.l1ll1lIIl1I;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig. No config server exists here: the
 * values "the server" holds are the ones a test or a run sets through its own call
 * {@code FirebaseRemoteConfig.setServerValues(map)} (none by default). That call also forgets
 * what earlier fetches brought, as on a fresh install. fetch takes the server's values and
 * succeeds at once; the activate call makes them current and results in Boolean.TRUE when they
 * differ from the current ones; getValue reads the current ones.
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static Map<String, String> serverValues = Collections.emptyMap();
    private Map<String, String> fetched;
    private Map<String, String> active = Collections.emptyMap();

    private FirebaseRemoteConfig() {
    }

    public static void setServerValues(Map<String, String> values) {
        synchronized (INSTANCE) {
            serverValues = new HashMap<>(values);
            INSTANCE.fetched = null;
            INSTANCE.active = Collections.emptyMap();
        }
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the server's values. The real SDK answers from its cache while the last fetch is
     * younger than the interval; with no server to spare, every fetch here takes the values.
     */
    public synchronized l1ll1lIIl1I<Void> fetch(long minimumFetchIntervalSeconds) {
        fetched = serverValues;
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
