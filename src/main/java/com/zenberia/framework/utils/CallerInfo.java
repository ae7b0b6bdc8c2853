/*
 * Returns the current process name: from the platform on Android 9 and later, otherwise from
 * /proc/self/cmdline.
 */
package com.zenberia.framework.utils;

import android.app.Application;
import android.os.Build;

import java.io.File;

/** Names the current process, e.g. "com.tencent.mmn:daemon". */
public class CallerInfo {

    public static String getCurrentName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // trim also strips the trailing NUL bytes of cmdline, because it removes every character
        // up to a space; an unreadable file gives "".
        return FileUtils.readFirstLine(new File("/proc/self/cmdline")).trim();
    }
}
