/*
 * Sends analytics events to Firebase Analytics through one lazily built shared instance. Each log
 * method builds a fresh Bundle, adds the device and app fields from putCommonParams plus its own
 * fields, and logs one named event. The FirebaseAnalytics handle is fetched once, in the
 * constructor, from the application context, so that context must be ready before the first
 * getInstance call.
 */
package com.zenberia.multispace.util.statistics;

import android.os.Build;
import android.os.Bundle;

import com.zenberia.framework.utils.DateUtils;
import com.zenberia.multispace.AppBuildConfig;
import com.zenberia.multispace.application.SuperBoostApplication;
import com.zenberia.multispace.base.AppEnvironment;
import com.zenberia.multispace.util.DeviceUtils;
import com.zenberia.multispace.util.pref.SharedPrefs;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

/**
 * Firebase统计帮助类
 */

public class FirebaseReporter {

    /**
     * Intended values for logMainInsertState's show_state field, though that method accepts any
     * string.
     */
    public static final String SHOW_REAL = "show_real";
    public static final String SHOW_CACHE = "show_cache";
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed object.
     */
    private static volatile FirebaseReporter instance;
    private FirebaseAnalytics firebaseAnalytics;

    private FirebaseReporter() {
        initFirebase();
    }

    public static FirebaseReporter getInstance() {
        if (instance == null) {
            synchronized (FirebaseReporter.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null) {
                    instance = new FirebaseReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the six fields every event carries: region, Android release, app version code, mid,
     * brand and model. In the two generic methods it runs after the caller's own keys, so a caller
     * key named like one of these is overwritten.
     */
    private void putCommonParams(Bundle bundle) {
        bundle.putString("region", AppEnvironment.country);
        bundle.putString("android_version", Build.VERSION.RELEASE);
        bundle.putInt("app_version", AppBuildConfig.VERSION_CODE);
        bundle.putString("mid", DeviceUtils.getMid());
        bundle.putString("brand", Build.BRAND);
        bundle.putString("model", Build.MODEL);
    }

    private void initFirebase() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(SuperBoostApplication.getContext());
    }


    public void logServiceStart() {
        Bundle bundle = new Bundle();
        putCommonParams(bundle);
        // Only the two service events carry a date.
        bundle.putString("date", DateUtils.format(new Date()));
        firebaseAnalytics.logEvent("service_start", bundle);
    }

    public void logServiceAlive() {
        Bundle bundle = new Bundle();
        putCommonParams(bundle);
        bundle.putString("date", DateUtils.format(new Date()));
        firebaseAnalytics.logEvent("service_alive", bundle);
    }

    public void logMainOpen() {
        Bundle bundle = new Bundle();
        putCommonParams(bundle);
        firebaseAnalytics.logEvent("main_open", bundle);
    }

    public void logAppUpdate() {
        Bundle bundle = new Bundle();
        putCommonParams(bundle);
        // old_version reads a stored int, with 0 passed as the default.
        bundle.putInt("old_version", SharedPrefs.get("sp_app_update", 0, "sp_app_file"));
        firebaseAnalytics.logEvent("appupdate", bundle);
    }

    public void logEventWithParam(String event, String param) {
        Bundle bundle = new Bundle();
        // The parameter name is also its value, so a call with param "x" logs x=x.
        // StatisticsManager passes its type as the event name and its action here.
        bundle.putString(param, param);
        putCommonParams(bundle);
        firebaseAnalytics.logEvent(event, bundle);
    }

    public void logEventWithTwoParams(String event, String param1, String param2) {
        Bundle bundle = new Bundle();
        // If param1 and param2 are equal, the bundle ends up with a single key.
        bundle.putString(param1, param1);
        bundle.putString(param2, param2);
        putCommonParams(bundle);
        firebaseAnalytics.logEvent(event, bundle);

    }

    public void logNewInstall() {
        Bundle bundle = new Bundle();
        putCommonParams(bundle);
        firebaseAnalytics.logEvent("new_install", bundle);
    }

    public void logMainInsertState(String show_state) {
        Bundle bundle = new Bundle();
        putCommonParams(bundle);
        // Added after the common fields, so it cannot be overwritten by them.
        bundle.putString("show_state", show_state);
        firebaseAnalytics.logEvent("MainInsertState", bundle);
    }
}
