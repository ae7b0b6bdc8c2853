/*
 * Keeps logging settings in static fields that every call reads, so a setting applies to all later
 * entries across the process. Every public log method ends in write. write checks the enabled
 * switch and the optional filter, prints to logcat, and then appends a formatted line to the path
 * the LogFileProvider returns. Messages passed as Object varargs are joined with spaces. A
 * Throwable adds its stack trace to the console text and is passed to the formatter for the file.
 */
package com.zenberia.framework.utils.diagnostics;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

/**
 * Leveled logger. Each entry goes to logcat (console output) and, when file output is on, through
 * the formatter to the file the writer names. It works with its defaults before init.
 */
public class Logger {

    public enum LogLevel {
        VERBOSE("V"), DEBUG("D"), INFO("I"), WARN("W"), ERROR("E");

        private final String levelString;

        LogLevel(String levelString) {
            this.levelString = levelString;
        }

        public String getLevelString() {
            return levelString;
        }
    }

    private static boolean enabled = true;
    private static boolean consoleOutput = true;
    private static boolean fileOutput = false;
    /**
     * Default tag for i, logMessage and logThrowable, which take no tag.
     */
    private static String tag = "Logger";
    private static LogFileProvider writer;
    /**
     * Used only for file output; the console text is built inside write.
     */
    private static LogFormatter formatter = new LogFormatter.LogcatFormatter();
    /**
     * Null lets every entry through.
     */
    private static LogFilters.LogFilter filter;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setTag(String defaultTag) {
        tag = defaultTag;
    }

    public static void setWriter(LogFileProvider provider) {
        writer = provider;
    }

    /** Starts a new log file when file output is on. */
    public static void init() {
        if (fileOutput && writer != null) {
            // Has no effect unless file output was turned on and a writer was set before this
            // call.
            writer.getLogFilePath();
        }
    }

    public static void setFormatter(LogFormatter logFormatter) {
        formatter = logFormatter;
    }

    public static void setFilter(LogFilters.LogFilter logFilter) {
        filter = logFilter;
    }

    public static void setFileOutput(boolean on) {
        fileOutput = on;
    }

    public static void setConsoleOutput(boolean on) {
        consoleOutput = on;
    }

    public static void d(String tag, Object... msg) {
        write(LogLevel.DEBUG, tag, join(msg), null);
    }

    public static void i(String msg) {
        write(LogLevel.INFO, tag, msg, null);
    }

    public static void info(String tag, Object... msg) {
        write(LogLevel.INFO, tag, join(msg), null);
    }

    public static void w(String tag, String msg) {
        write(LogLevel.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        write(LogLevel.ERROR, tag, msg, t);
    }

    /** msg is a String or a Throwable. */
    public static void error(String tag, Object msg) {
        // The message line is the Throwable's toString, and the Throwable itself adds the stack
        // trace.
        if (msg instanceof Throwable) {
            e(tag, String.valueOf(msg), (Throwable) msg);
        } else {
            e(tag, String.valueOf(msg));
        }
    }

    /** msg is a String or a Throwable. */
    public static void log(String tag, Object msg) {
        if (msg instanceof Throwable) {
            // A Throwable is logged at DEBUG here, whereas error uses ERROR.
            write(LogLevel.DEBUG, tag, String.valueOf(msg), (Throwable) msg);
        } else {
            d(tag, msg);
        }
    }

    public static void logMessage(String msg) {
        d(tag, msg);
    }

    public static void logThrowable(Throwable t) {
        error(tag, t);
    }

    private static String join(Object[] msg) {
        // One argument is printed as itself and several are separated by spaces, so d(t, "id", 7)
        // logs "id 7".
        if (msg == null) return "null";
        if (msg.length == 1) return String.valueOf(msg[0]);
        return TextUtils.join(" ", Arrays.asList(msg));
    }

    private static void write(LogLevel level, String entryTag, String msg, Throwable t) {
        if (!enabled) return;
        // The filter sees the bare message, before any stack trace is appended.
        if (filter != null && !filter.accept(level, entryTag, msg)) return;
        if (consoleOutput) {
            String text = t == null ? msg : msg + '\n' + Log.getStackTraceString(t);
            // Maps the enum onto logcat priorities by offset: VERBOSE (0) becomes Log.VERBOSE (2),
            // and WARN (3) becomes 5, which is Log.WARN. Reordering the enum changes these
            // priorities.
            Log.println(Log.VERBOSE + level.ordinal(), entryTag, text == null ? "null" : text);
        }
        if (fileOutput && writer != null && formatter != null) {
            // The path is requested for every entry; a null path skips the file, but the console
            // line has already been printed.
            String path = writer.getLogFilePath();
            if (path == null) return;
            // The file is opened in append mode and closed for each entry, so each line is written
            // out before write returns.
            try (FileWriter out = new FileWriter(new File(path), true)) {
                out.write(formatter.format(level, entryTag, msg, t));
                out.write('\n');
            } catch (Exception ignored) {
                // the log file is best effort
            }
        }
    }
}
