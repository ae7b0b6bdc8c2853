/*
 * Answers connectivity questions from the active network that ConnectivityManager reports through
 * the shared application context; with no active network both methods return false.
 */
package com.zenberia.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network Utils
 */
public class NetworkUtil {

    /**
     * @return  wifi ok
     */
    public static boolean isWifiConnected() {
        final ConnectivityManager cm =
                (ConnectivityManager) AppContextHolder.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        // Checks only the network type, not its connection state.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @return network is available
     */
    public static boolean isNetworkAvailable() {
        final ConnectivityManager cm =
                (ConnectivityManager) AppContextHolder.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }
}
