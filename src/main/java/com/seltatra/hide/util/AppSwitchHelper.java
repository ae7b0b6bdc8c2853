/*
 * Applies or clears the exclude-from-recents flag on every task the app currently has.
 */
package com.seltatra.hide.util;

import android.app.ActivityManager;
import android.content.Context;

public final class AppSwitchHelper {
    private AppSwitchHelper() {
    }

    /**
     * Hides the app's tasks from the app switcher (the recent apps screen), or shows them again.
     */
    public static void apply(Context context, boolean hide) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only tasks that exist at call time are changed; a task created later does not get the
        // flag.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            task.setExcludeFromRecents(hide);
        }
    }
}
