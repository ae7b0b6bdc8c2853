/*
 * Defines the filter Logger consults before writing an entry, and a threshold filter based on
 * level.
 */
package com.zenberia.framework.utils.diagnostics;

/** Filters that decide which entries Logger writes. */
public class LogFilters {

    public interface LogFilter {
        boolean accept(Logger.LogLevel level, String tag, String message);
    }

    /** Keeps entries at or above a level. */
    public static class LogLevelFilter implements LogFilter {
        private final Logger.LogLevel minLevel;

        public LogLevelFilter(Logger.LogLevel minLevel) {
            this.minLevel = minLevel;
        }

        @Override
        public boolean accept(Logger.LogLevel level, String tag, String message) {
            // Relies on LogLevel's declaration order from VERBOSE to ERROR: with minLevel WARN
            // (ordinal 3), only WARN and ERROR pass.
            return level.ordinal() >= minLevel.ordinal();
        }
    }
}
