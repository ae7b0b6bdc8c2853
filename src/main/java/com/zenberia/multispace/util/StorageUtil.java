/*
 * Reports the free space of a file system.
 */
package com.zenberia.multispace.util;

import android.os.StatFs;

public class StorageUtil {

    /** Free bytes at path, 0 when it can't be read. */
    public static long getAvailableSize(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
