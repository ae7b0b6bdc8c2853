/*
 * Classifies the current process by comparing its cached name with the package name plus a suffix.
 * setContext must run before any check, because every check reads the context.
 */
package com.zenberia.multispace.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenberia.framework.utils.CallerInfo;

/**
 * Tells the app's processes apart by name: main = the package, ":daemon" runs the keep-alive
 * service, ":x" the engine server, ":p<n>" the engine's guest processes.
 */
public class ProcessChecker {

    private static Context context;
    private static String processName;

    public static void setContext(Context base) {
        context = base;
        // A new context clears the cached name, so the next call looks it up again.
        processName = null;
    }

    /** Never empty: falls back to the package name. */
    public static String getProcessName() {
        if (processName == null) {
            String name = CallerInfo.getCurrentName();
            // Example: package "com.x" with the name "com.x:p3" is kept and counts as virtual; an
            // empty name or a foreign name becomes "com.x", the main process.
            processName = TextUtils.isEmpty(name) || !name.startsWith(context.getPackageName()) ? context.getPackageName() : name;
        }
        return processName;
    }

    public static boolean isMainProcess() {
        return getProcessName().equals(context.getPackageName());
    }

    public static boolean isDaemonProcess() {
        return getProcessName().equals(context.getPackageName() + ":daemon");
    }

    public static boolean isServerProcess() {
        return getProcessName().equals(context.getPackageName() + ":x");
    }

    public static boolean isVirtualProcess() {
        // A prefix match, so any name that starts with the package plus ":p" counts.
        return getProcessName().startsWith(context.getPackageName() + ":p");
    }

    /** The daemon process keeps the app alive and never starts the engine. */
    public static boolean isExcludedProcess() {
        return isDaemonProcess();
    }
}
