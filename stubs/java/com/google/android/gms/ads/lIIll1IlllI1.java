package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AdMob SDK's initializer, under the name its callers use. No ad server exists
 * here, so there is nothing to set up: the call only logs.
 */
public class lIIll1IlllI1 {

    /** Initialises the SDK (MobileAds.initialize). */
    public static void Il1llll111(Context context) {
        Log.i("AdMob", "initialized (stand-in, no ad server)");
    }
}
