package com.elrozo.virtual.os;

import com.elrozo.virtual.client.core.VirtualCore;

/** Stand-in for the VirtualCore engine's user helper (not part of this project). */
public class VUserHandle {
    /** The user id a new clone of pkg gets. */
    public static int nextUserId(String pkg) {
        return VirtualCore.get().nextUserId(pkg);
    }
}
