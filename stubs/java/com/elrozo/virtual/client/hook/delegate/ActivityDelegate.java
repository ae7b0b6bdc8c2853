package com.elrozo.virtual.client.hook.delegate;

import android.app.Activity;

/**
 * Stand-in for the VirtualCore engine's per-activity fix-up (not part of this project). The host's
 * activities are not hooked here, so there is nothing to fix.
 */
public class ActivityDelegate {
    public static void beforeCreate(Activity activity) {
    }
}
