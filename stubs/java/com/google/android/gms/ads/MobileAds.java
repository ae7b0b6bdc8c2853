package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AdMob SDK's MobileAds, its initializer. No ad server exists here, so there is
 * nothing to set up: the call only logs.
 */
public class MobileAds {

    /** Initialises the SDK. */
    public static void initialize(Context context) {
        Log.i("AdMob", "initialized (stand-in, no ad server)");
    }
}
