package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the MoPub SDK's MoPub entry point. No ad server exists here: initializeSdk logs the
 * configuration and then reports onInitializationFinished, posted on the main looper.
 */
public class MoPub {

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        Log.i("MoPub", "initialize " + configuration.adUnitId + " with " + configuration.mediatedNetworks);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInitializationFinished();
        });
    }
}
