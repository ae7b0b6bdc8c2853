/*
 * Keeps one shared instance that pulls ad settings from Firebase Remote Config and copies them
 * into app preferences, the ad cache and placement-id storage. logServiceAlive lazily creates that
 * instance, and the constructor takes the remote-config handle. logNewInstall then fetches,
 * activates and, when activation succeeds, calls saveConfigs; all of these callbacks run on
 * AsyncTask's shared thread pool. saveConfigs reads one global JSON value and three per-scene JSON
 * values and writes the same keys that the matching AdCallbacks handlers write.
 */
package com.zenberia.multispace.adconfig;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.zenberia.framework.utils.diagnostics.Logger;
import com.zenberia.multispace.ads.AdCache;
import com.zenberia.multispace.ads.AdConfig;
import com.zenberia.multispace.ads.AdShowChecker;
import com.zenberia.multispace.config.AppPrefs;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {
    private static final String TAG = "AdMgr";
    /**
     * Declared volatile so the double-checked locking in logServiceAlive never gives another
     * thread a reference to a partly built instance.
     */
    private static volatile AdConfigManager instance;
    public static final String GLOBAL_CONFIG_KEY = "global_config";
    /**
     * Assigned once, in the constructor; every other method assumes it is non-null.
     */
    private FirebaseRemoteConfig remoteConfig;

    private AdConfigManager() {
        logServiceStart();
    }

    private void logServiceStart() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    /**
     * All listeners in logNewInstall run on this shared pool, off the main thread.
     */
    private ExecutorService executor() {
        return (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;
    }

    /**
     * The first null check skips the lock once the instance exists; the second check, made inside
     * the lock, ensures that two racing threads create only one instance.
     */
    public static AdConfigManager logServiceAlive() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    private void saveConfigs() {
        // The list order sets the processing order: global settings first, then the resume, main
        // and splash scenes.
        List<String> keyList = new ArrayList<>(5);
        keyList.add(GLOBAL_CONFIG_KEY);
        keyList.add(AdConfig.AdScenes.resumeInsertScene);
        keyList.add(AdConfig.AdScenes.mainInsertScene);
        keyList.add(AdConfig.AdScenes.vappSplashInsertScene);
        for (String key : keyList) {
            String json = remoteConfig.getValue(key).asString();
            Logger.info(TAG, key, json);
            // A key with no remote value reads as an empty string and is skipped, so its earlier
            // stored values stay unchanged.
            if (TextUtils.isEmpty(json)) continue;
            try {
                JSONObject object = new JSONObject(json);
                // The global branch ends with continue, so no priority or cache entry is ever
                // written under the global key.
                if (TextUtils.equals(key, GLOBAL_CONFIG_KEY)) {
                    AppPrefs.setNewUserAdAvoidTime(object.optInt("new_user_avoid_time"));
                    AppPrefs.setInsertAdInterval(object.optInt("insert_ad_intervals"));
                    // Stored in minutes and turned into seconds by logNewInstall; for example, a
                    // value of 30 gives a minimum fetch interval of 1800 s on the next call.
                    AppPrefs.setHttpReqCacheTime(object.optInt("data_fetch_interval"));
                    continue;
                }
                // For scene keys the priority is stored under the scene key itself, the same slot
                // that the matching AdCallbacks handler writes.
                AppPrefs.setSourcePriority(key, object.optString("priority"));
                if (TextUtils.equals(key, AdConfig.AdScenes.mainInsertScene)) {
                    AdCache.saveConfig("key_main_insert", object);
                    AdShowChecker.savePlacementId("ads_id_main_insert", object.optString("ad_id"));
                    AdShowChecker.savePlacementId("ads_id_main_insert_fb", object.optString("new_facebook_ad_id"));
                } else if (TextUtils.equals(key, AdConfig.AdScenes.resumeInsertScene)) {
                    AdCache.saveConfig("key_resume_insert", object);
                    AdShowChecker.savePlacementId("ads_id_resume_insert", object.optString("ad_id"));
                    AdShowChecker.savePlacementId("ads_id_resume_insert_fb", object.optString("new_facebook_ad_id"));
                } else if (TextUtils.equals(key, AdConfig.AdScenes.vappSplashInsertScene)) {
                    AdCache.saveConfig("key_vapp_splash_insert", object);
                    AdShowChecker.savePlacementId("ads_id_vapp_splash_insert", object.optString("ad_id"));
                    AdShowChecker.savePlacementId("ads_id_vapp_splash_insert_fb", object.optString("new_facebook_ad_id"));
                }
            } catch (JSONException e) {
                // Malformed JSON under one key is only printed; the loop goes on to the remaining
                // keys.
                e.printStackTrace();
            }
        }
    }

    public void logNewInstall() {
        // fetch takes its minimum interval in seconds, so the stored minutes are multiplied by 60.
        // A stored 0 gives an interval of 0, so every call goes to the server.
        remoteConfig.fetch(AppPrefs.getHttpReqCacheTime() * 60)
                .addOnCompleteListener(executor(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The activation is read once its task has completed, on the pool like
                        // this listener, so parsing stays off the main thread.
                        remoteConfig.activate().addOnCompleteListener(executor(), new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(@NonNull Task<Boolean> activation) {
                                // getException is null when activation succeeds, so the success
                                // case logs no exception.
                                Logger.info(TAG, "Config params isSuccessful: " + activation.isSuccessful(), activation.getException());
                                // activate yields false when there were no newer values to apply;
                                // saveConfigs still runs in that case and re-applies the current
                                // values.
                                if (activation.isSuccessful()) {
                                    Logger.info(TAG, "Config params updated: " + activation.getResult());
                                    saveConfigs();
                                } else {
                                    Logger.error(TAG, "Fetch failed");
                                }
                            }
                        });
                    }
                }).addOnFailureListener(executor(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed fetch also reaches the completion listener above, so activation
                        // is still attempted with whatever was fetched earlier.
                        e.printStackTrace();
                        Logger.error(TAG, e.getLocalizedMessage());
                    }
                });
    }
}
