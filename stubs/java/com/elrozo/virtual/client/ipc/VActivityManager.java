package com.elrozo.virtual.client.ipc;

import android.content.Intent;

import com.elrozo.virtual.client.core.VirtualCore;

/** Stand-in for the VirtualCore engine's activity manager (not part of this project). */
public class VActivityManager {
    private static final VActivityManager instance = new VActivityManager();

    public static VActivityManager get() {
        return instance;
    }

    /** Starts the real app's launch intent for the clone of userId. */
    public boolean launchApp(int userId, String pkg, boolean showSplash) {
        // showSplash is ignored, and the device app itself starts, whatever userId is.
        VirtualCore core = VirtualCore.get();
        Intent intent = core.getLaunchIntent(pkg, userId);
        if (intent == null) return false;
        core.installPackageAsUser(pkg, userId);
        core.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
