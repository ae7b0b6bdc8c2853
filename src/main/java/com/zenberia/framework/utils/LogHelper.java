package com.zenberia.framework.utils;

/** Short logging calls of the ad and framework code; all of them go to diagnostics.Logger. */
public class LogHelper {

    public static void log(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Logger.e(tag, msg);
    }

    public static class Logger extends com.zenberia.framework.utils.diagnostics.Logger {
    }
}
