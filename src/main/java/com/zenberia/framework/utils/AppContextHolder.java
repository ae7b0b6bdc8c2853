/*
 * Keeps one shared Context in a static field that setContext replaces and every getter reads;
 * getActivity returns it only when it is an Activity, and null otherwise.
 */
package com.zenberia.framework.utils;

import android.app.Activity;
import android.content.Context;

public class AppContextHolder {

    /** The static context */
    private static Context context;

    public static Activity getActivity() {
        Activity _activity = null;
        if (context instanceof Activity) {
            _activity = (Activity) context;
        }
        return _activity;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContextHolder.context = context;
    }
    
    /**
     * Get application context
     */
    public static Context getApplicationContext() {
        // Needs setContext to have stored a non-null context first, or this dereference throws.
        return AppContextHolder.context.getApplicationContext();
    }
}
