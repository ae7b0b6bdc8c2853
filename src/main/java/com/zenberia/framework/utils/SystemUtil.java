/*
 * Gathers device facts: system properties by running the getprop command, the CPU hardware line
 * from /proc/cpuinfo, and the kernel version text from /proc/version. isMiui and isMediaTek build
 * on getSystemProperty. Read failures in getSystemProperty and isMediaTek are logged and give a
 * default instead of throwing.
 */
package com.zenberia.framework.utils;

import android.text.TextUtils;

import com.zenberia.framework.utils.diagnostics.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemUtil {
    private static final String TAG = "SystemUtil";

    /**
     * Null until the version-code check has run; afterwards it answers at once.
     */
    private static Boolean miuiCache = null;

    public static boolean isMiui() {
        if (miuiCache != null) {
            return miuiCache;
        }
        String miuiVersionName = getSystemProperty("ro.miui.ui.version.name");
        // A version name alone answers true.
        if (!TextUtils.isEmpty(miuiVersionName)) {
            return true;
        }

        String miuiVersionCode = getSystemProperty("ro.miui.ui.version.code");
        miuiCache = !TextUtils.isEmpty(miuiVersionCode);

        return miuiCache;
    }

    public static boolean isMediaTek() {
        boolean result = false;
        String[] platformStr = {"mt6575", "mt6573", "mt6577", "mt6589"};
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.toLowerCase();
                // Lines are lowercased first, so Hardware matches; the value after the colon must
                // equal a listed chip exactly after trimming.
                if (line.contains("hardware")) {
                    String[] parts = line.split(":");
                    if (parts == null || parts.length < 2) {
                        continue;
                    }
                    for (String str : platformStr) {
                        if (str.equals(parts[1].toLowerCase().trim())) {
                            // A known MediaTek hardware line counts only with dual-SIM support
                            result = Boolean.parseBoolean(
                                    getSystemProperty("ro.mediatek.gemini_support"));
                            // Leaves only the chip loop; the outer loop keeps reading, so a later
                            // matching hardware line would set result again.
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, "read cpu info file exception : ", ex);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Logger.e(TAG, "close cpu info file exception : ", e);
            }
        }

        return result;
    }

    public static String getSystemProperty(String propName) {
        String result = null;

        if (!TextUtils.isEmpty(propName)) {
            try {
                java.lang.Process process = Runtime.getRuntime()
                        .exec("getprop " + propName);
                // result stays null if the command cannot be run or read.
                result = FileUtils.readToString(process.getInputStream());
                // Ends the child and closes its streams.
                process.destroy();
            } catch (Throwable ex) {
                Logger.e(TAG, "Unable to read sysprop " + propName, ex);
            }
        }

        Logger.d(TAG, "getSystemProperty: " + propName + " = " + result);

        return result;
    }

    public static String getKernelVersion() {
        String kernelVersion = FileUtils.readText(new java.io.File("/proc/version"));
        if (kernelVersion != null) {
            // Newlines are removed so the version is one line; a null read becomes an empty
            // string.
            kernelVersion = kernelVersion.replaceAll("\n", "");
        }
        return kernelVersion == null ? "" : kernelVersion;
    }
}
