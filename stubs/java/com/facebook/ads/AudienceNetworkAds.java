package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Facebook Audience Network's AudienceNetworkAds. No ad server exists here, so there
 * is nothing to set up: initialize only logs.
 */
public class AudienceNetworkAds {

    public static void initialize(Context context) {
        Log.i("AudienceNetwork", "initialized (stand-in, no ad server)");
    }
}
