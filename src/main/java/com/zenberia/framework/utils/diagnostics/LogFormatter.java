/*
 * Turns a log event (level, tag, message and an optional throwable) into a text record. Each
 * nested formatter stamps the current time with its own SimpleDateFormat and adds process and
 * thread ids from android.os.Process. When a throwable is given, each also appends its stack trace
 * after a line separator; the two differ only in field order and separators. Each returns an empty
 * string when the level is null or the tag or message is empty, so such events produce no text.
 */
package com.zenberia.framework.utils.diagnostics;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;

public abstract class LogFormatter {
    /**
     * Millisecond time with a numeric zone offset; used whenever a formatter is built with a null
     * or empty pattern.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSSZ";

    public abstract String format(final Logger.LogLevel level, final String tag, final String message, final Throwable e);

    /**
     * Date, MainPid, TID, /, LogLevel/Tag, Message
     */
    public static class LogcatFormatter extends LogFormatter {
        private final SimpleDateFormat dateFormat;

        public LogcatFormatter() {
            this(null);
        }

        public LogcatFormatter(final String datePattern) {
            this.dateFormat = new SimpleDateFormat(TextUtils.isEmpty(datePattern)
                    ? DATE_PATTERN : datePattern);
        }

        @Override
        public String format(Logger.LogLevel level, String tag, final String message, final Throwable ex) {
            // Incomplete events give "" rather than a partial record.
            if (level == null || TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) return "";
            StringBuffer sb = new StringBuffer();
            // Layout: date, tab, pid-tid followed by a literal "/?", tab, level/tag:, tab,
            // message.
            sb.append(dateFormat.format(System.currentTimeMillis()))
                    .append("\t").append(android.os.Process.myPid())
                    .append("-").append(android.os.Process.myTid())
                    .append("/").append("?")
                    .append("\t")
                    .append(level.getLevelString())
                    .append("/")
                    .append(tag)
                    .append(":")
                    .append("\t")
                    .append(message);
            if (ex != null) {
                // The trace starts on its own line, so the header fields stay on the first line.
                sb.append(System.getProperty("line.separator"));
                sb.append(Log.getStackTraceString(ex));
            }
            return sb.toString();
        }
    }

    /**
     * LogLevel, Date, MainPid, TID, Tag, Message
     */
    public static class TabLogFormatter extends LogFormatter {
        private final SimpleDateFormat dateFormat;

        public TabLogFormatter() {
            this(null);
        }

        public TabLogFormatter(final String datePattern) {
            this.dateFormat = new SimpleDateFormat(TextUtils.isEmpty(datePattern)
                    ? DATE_PATTERN : datePattern);
        }

        @Override
        public String format(Logger.LogLevel level, final String tag, final String message, final Throwable ex) {
            if (level == null || TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) return "";
            StringBuffer sb = new StringBuffer();
            // Six tab-separated columns with the level first: level, date, pid, tid, tag and
            // message.
            sb.append(level.getLevelString())
                    .append("\t").append(dateFormat.format(System.currentTimeMillis()))
                    .append("\t").append(android.os.Process.myPid())
                    .append("\t").append(android.os.Process.myTid())
                    .append("\t").append(tag)
                    .append("\t").append(message);
            if (ex != null) {
                sb.append(System.getProperty("line.separator"));
                sb.append(Log.getStackTraceString(ex));
            }
            return sb.toString();
        }
    }
}
