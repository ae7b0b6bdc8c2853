/*
 * Stand-in for the maker's remote config (README, "Stand-ins"), over the Firebase Remote Config
 * stand-in: init fetches and activates the values a test or run set there
 * (FirebaseRemoteConfig.setServerValues, none by default), then completes on the main thread. A
 * key with no current value reads as the default its caller gives.
 */
package com.seltatra.remoteconfig;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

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
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        Executor main = ContextCompat.getMainExecutor(context);
        remote.fetch(3600).addOnCompleteListener(main, (Task<Void> fetched) ->
                remote.activate().addOnCompleteListener(main, (Task<Boolean> activated) -> callback.onComplete()));
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        public String getString(String key, String defValue) {
            String value = FirebaseRemoteConfig.getInstance().getValue(key).asString();
            return value.isEmpty() ? defValue : value;
        }
    }
}
