package com.elrozo.virtual.client.IIll11IIII;

import android.content.Intent;

import com.elrozo.virtual.client.core.VirtualCore;

/** Stand-in for the VirtualCore engine's activity manager (not part of this project). */
public class II1lllI1ll_2 {
    private static final II1lllI1ll_2 instance = new II1lllI1ll_2();

    public static II1lllI1ll_2 IlIllI1l1l1II() {
        return instance;
    }

    /** launchApp: starts the real app's launch intent for the clone of userId. */
    public boolean lIIIl11ll11(int userId, String pkg, boolean showSplash) {
        VirtualCore core = VirtualCore.get();
        Intent intent = core.getLaunchIntent(pkg, userId);
        if (intent == null) return false;
        core.installPackageAsUser(pkg, userId);
        core.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
