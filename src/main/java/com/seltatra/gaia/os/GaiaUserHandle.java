/*
 * Recovers the virtual user id from a virtual uid by integer division. For example, vuid 1010045
 * gives user 10 and app id 10045.
 */
package com.seltatra.gaia.os;

/**
 * A virtual uid joins a virtual user id and an app id as Android's UserHandle does:
 * vuid = vuserId * PER_USER_RANGE + appId.
 */
public final class GaiaUserHandle {
    private static final int PER_USER_RANGE = 100000;

    private GaiaUserHandle() {
    }

    public static int getVuserId(int vuid) {
        return vuid / PER_USER_RANGE;
    }
}
