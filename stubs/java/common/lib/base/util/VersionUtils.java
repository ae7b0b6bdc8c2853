package common.lib.base.util;

import android.os.Build;

/**
 * Stand-in for the maker's common library (README, "Stand-ins").
 */
public final class VersionUtils {
    private VersionUtils() {
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
