/*
 * Thin wrappers over android.util.Log, plus a tag taken from a class's simple name.
 */
package com.seltatra.hide.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static String getTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    /**
     * Logs the parts joined.
     */
    public static void debug(String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // Parts are appended with no separator, and a null part appears as "null".
            sb.append(part);
        }
        Log.d(tag, sb.toString());
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        // log writes at debug level, the same as debug, while info writes at info level.
        Log.d(tag, msg);
    }
}
