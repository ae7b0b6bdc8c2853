package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppLovin SDK's AppLovinSdk. No ad server exists here: initializeSdk only logs,
 * and getInstance hands out the one instance with its settings.
 */
public class AppLovinSdk {

    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    private AppLovinSdk() {
    }

    /**
     * Unlike the SDK, no background setup starts here and no completion is ever reported.
     */
    public static void initializeSdk(Context context) {
        Log.i("AppLovin", "initialized (stand-in, no ad server)");
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }
}
