/*
 * Callers call addField once per field and then finishFields once, so the trailing separator is
 * cut. For example, fields a=1 and b=2 give "a=1, b=2".
 */
package com.seltatra.gaia;

/**
 * Builds the "name=value, " lists that the engine's models print in toString.
 */
public final class ToStringHelper {
    private static final String SEPARATOR = ", ";

    private ToStringHelper() {
    }

    public static void addField(StringBuilder builder, String name, Object value) {
        builder.append(name).append('=').append(value).append(SEPARATOR);
    }

    /**
     * Drops the separator that the last field left behind.
     */
    public static void finishFields(StringBuilder builder) {
        int end = builder.length() - SEPARATOR.length();
        // The check leaves text unchanged when it does not end with the separator or is shorter
        // than it.
        if (end >= 0 && builder.indexOf(SEPARATOR, end) == end) {
            builder.setLength(end);
        }
    }
}
