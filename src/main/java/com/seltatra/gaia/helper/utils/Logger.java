/*
 * Routes engine messages to android.util.Log at the verbose, debug, info, warning or error level.
 * Thin helpers build the message first. info and log both write at info level.
 */
package com.seltatra.gaia.helper.utils;

import android.util.Log;

/**
 * The engine's log, over android.util.Log. The Object... forms join their parts; the forms with a
 * format string apply String.format when arguments follow it.
 */
public final class Logger {
    private Logger() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void verbose(String tag, Object... parts) {
        // The parts are joined with no separator, and a null part prints as null.
        Log.v(tag, join(parts));
    }

    public static void debug(String tag, String format, Object... args) {
        // With no arguments the format is logged as it is, so a literal percent sign in a plain
        // message does not make String.format throw.
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void debugInt(String tag, String msg, int value) {
        Log.d(tag, msg + value);
    }

    public static void debugFloats(String tag, String msg1, float value1, String msg2, float value2,
                                   String msg3, int value3) {
        // Joins three labeled values in a fixed shape. For example, msg1 "x=" with value1 1.5
        // starts the message with "x=1.5".
        Log.d(tag, msg1 + value1 + msg2 + value2 + msg3 + value3);
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void log(String tag, String format, Object... args) {
        Log.i(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void error(String tag, Throwable e) {
        // String.valueOf turns a null message into the text null, so Log.e always gets a string.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void exception(String tag, Throwable e) {
        // This logs at warning level even though it carries an exception, unlike error.
        Log.w(tag, "exception", e);
    }

    private static String join(Object[] parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
