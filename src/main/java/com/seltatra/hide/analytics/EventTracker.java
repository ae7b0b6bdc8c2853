/*
 * A singleton that writes the hider's usage events as info-level log lines. logImport joins all
 * the import details into one key=value line, and string concatenation prints any null value as
 * "null".
 */
package com.seltatra.hide.analytics;

import android.content.Context;
import android.util.Log;

/**
 * The hider's usage events, written to the log.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public void logImport(Context context, String pkgName, String apkPath, String sourceType,
                          String helperPkg, String cpuAbi) {
        Log.i(TAG, "import pkg=" + pkgName + " apk=" + apkPath + " source=" + sourceType
                + " helper=" + helperPkg + " abi=" + cpuAbi);
    }
}
