/*
 * Reads the setting that decides whether tapping a guest shows its tips first.
 */
package com.seltatra.hide.util;

import android.content.Context;

public final class GuestUtils {
    private GuestUtils() {
    }

    /**
     * Whether a tap on a guest first shows its tips (hide/unhide, launch); on until the setting
     * "show tips when launching a guest" is turned off.
     */
    public static boolean shouldShowTips(Context context) {
        // The setting lives in the same preferences file, hider_prefs, that PositionStore uses,
        // and a missing key counts as on.
        return context.getSharedPreferences("hider_prefs", Context.MODE_PRIVATE)
                .getBoolean("show_tips_when_launch_guest", true);
    }
}
