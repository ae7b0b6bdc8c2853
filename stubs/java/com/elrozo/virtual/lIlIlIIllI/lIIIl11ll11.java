package com.elrozo.virtual.lIlIlIIllI;

import com.elrozo.virtual.client.core.VirtualCore;

/** Stand-in for the VirtualCore engine's user helper (not part of this project). */
public class lIIIl11ll11 {
    /** The user id a new clone of pkg gets. */
    public static int IlIl1I111IIII(String pkg) {
        return VirtualCore.get().nextUserId(pkg);
    }
}
