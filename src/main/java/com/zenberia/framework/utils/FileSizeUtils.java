/*
 * Converts byte counts to binary units (1024 per step), either as truncated longs or as floats,
 * and formats them as one-decimal strings that can drop a trailing ".0". formatSize picks the
 * largest unit the count reaches. formatCompactSize and formatDecimalSize instead treat their
 * input as megabytes and switch to gigabytes at 1024 or 1000.
 */
package com.zenberia.framework.utils;

import android.annotation.SuppressLint;

/**
 * 文件大小转换的工具类
 */
@SuppressLint("DefaultLocale")
public class FileSizeUtils {

    /**
     * byte number per kb
     */
    public final static long BYTES_PER_KB = 1024L;

    /**
     * byte float number per kb
     */
    public final static float BYTES_PER_KB_F = 1024F;

    /**
     * byte number per mb
     */
    public final static long BYTES_PER_MB = 1024 * 1024L;

    /**
     * byte float number per mb
     */
    public final static float BYTES_PER_MB_F = 1024 * 1024F;

    /**
     * byte number per gb
     */
    public final static long BYTES_PER_GB = 1024 * 1024 * 1024L;

    /**
     * byte float number per gb
     */
    public final static float BYTES_PER_GB_F = 1024 * 1024 * 1024F;

    /**
     * Integer division truncates, so 1535 bytes gives 1.
     */
    public static long toKilobytes(long bytes) {
        return bytes / BYTES_PER_KB;
    }

    public static long toMegabytes(long bytes) {
        return bytes / BYTES_PER_MB;
    }

    public static long toGigabytes(long bytes) {
        return bytes / BYTES_PER_GB;
    }

    public static float toMegabytesFloat(long bytes) {
        return (float) bytes / BYTES_PER_MB_F;
    }
    public static float toKilobytesFloat(long bytes) {
        return (float) bytes / BYTES_PER_KB_F;
    }

    public static float toGigabytesFloat(long bytes) {
        return (float) bytes / BYTES_PER_GB_F;
    }

    /**
     * 获得以GB为单位、格式为xx.x的字符串（不带单位）
     */
    public static String toGigabyteString(long bytes, boolean discardZeroPostfix) {
        // Rounds to one decimal, e.g. 1610612736 bytes gives "1.5".
        String prettyStr = String.format("%.1f", toGigabytesFloat(bytes));
        if (discardZeroPostfix && prettyStr.endsWith(".0")) {
            // Turns a whole value such as "2.0" into "2".
            prettyStr = prettyStr.replace(".0", "");
        }
        return prettyStr;
    }

    /**
     * 获得以MB为单位、格式为xx.x的字符串（不带单位）
     */
    public static String toMegabyteString(long bytes, boolean discardZeroPostfix) {
        // Same pattern in megabytes: 2621440 bytes gives "2.5".
        String prettyStr = String.format("%.1f", toMegabytesFloat(bytes));
        if (discardZeroPostfix && prettyStr.endsWith(".0")) {
            prettyStr = prettyStr.replace(".0", "");
        }
        return prettyStr;
    }
    public static String toKilobyteString(long bytes, boolean discardZeroPostfix) {
        String prettyStr = String.format("%.1f", toKilobytesFloat(bytes));
        if (discardZeroPostfix && prettyStr.endsWith(".0")) {
            prettyStr = prettyStr.replace(".0", "");
        }
        return prettyStr;
    }

    public static String formatCompactSize(long atom) {
        String size;
        // Input counts megabytes: 0 gives an empty string, 512 gives "512M", and 1536 gives
        // 1536/1024 formatted as "1.50G".
        if (atom == 0)
            size = "";
        else if (atom / BYTES_PER_KB < 1L)
            size = atom + "M";
        else {
            size = String.format("%.2f", atom / BYTES_PER_KB_F) + "G";
        }
        return size;
    }

    public static String formatDecimalSize(long atom) {
        String size;
        // Same as formatCompactSize but with a decimal step of 1000: 999 gives "999MB" and 1500
        // gives "1.50GB".
        if (atom == 0)
            size = "";
        else if (atom / 1000 < 1L)
            size = atom + "MB";
        else {
            size = String.format("%.2f", atom / 1000F) + "GB";
        }
        return size;
    }

    /**
     * format a long size(byte) to xx(B || KB || MB || GB)
     */
    public static String formatSize(final long atom, boolean discardZeroPostfix) {

        String size;
        // Negative input gives an empty string and zero gives "0B"; 1536 falls in the KB branch as
        // "1.5KB".
        if (atom < 0)
            size = "";
        else if (atom < BYTES_PER_KB)
            size = atom + "B";
        else if (atom < BYTES_PER_MB)
            size = String.format("%.1fKB", toKilobytesFloat(atom));
        else if (atom < BYTES_PER_GB)
            size = String.format("%.1fMB", toMegabytesFloat(atom));
        else
            size = String.format("%.1fGB", toGigabytesFloat(atom));

        // Checks the unit-suffixed string with contains, so "1.0MB" becomes "1MB".
        if (discardZeroPostfix && size.contains(".0")) {
            size = size.replace(".0", "");
        }
        return size;
    }


}
