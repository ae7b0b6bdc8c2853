/*
 * Uses one shared instance that writes every report as a single error log line under the tag
 * CrashReporter, with the throwable's stack trace attached.
 */
package com.seltatra.gaia.client.report;

import android.os.Bundle;
import android.util.Log;

/**
 * The engine's error report: what failed, in which package, process and step (tag), with any
 * extras. Reports go to the log.
 */
public class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();

    public static CrashReporter get() {
        return INSTANCE;
    }

    public void reportPackage(Throwable e, String pkg, String process, String tag, Bundle extras) {
        // Null arguments print as the text null, and extras print through Bundle.toString.
        Log.e("CrashReporter", tag + ": pkg=" + pkg + ", process=" + process + ", extras=" + extras, e);
    }
}
