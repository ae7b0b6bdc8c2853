/*
 * Stand-in for the maker's remote config over Firebase Remote Config (README, "Stand-ins"): it
 * no server is asked, so init completes at once and every value is the default its caller gives.
 */
package com.seltatra.remoteconfig;

import android.content.Context;

public class RemoteConfig {
    public interface Callback {
        void onComplete();
    }

    private static final RemoteConfig INSTANCE = new RemoteConfig();
    private final Config config = new Config();

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Callback callback) {
        callback.onComplete();
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        public String getString(String key, String defValue) {
            return defValue;
        }
    }
}
