package com.elrozo.virtual.client;

/**
 * Stand-in for the VirtualCore engine's guest client (not part of this project). No guest app runs
 * in this stand-in, so a process has no current guest package.
 */
public class IIlllI1lI1ll1_2 {
    private static final IIlllI1lI1ll1_2 instance = new IIlllI1lI1ll1_2();

    public static IIlllI1lI1ll1_2 get() {
        return instance;
    }

    public String getCurrentPackage() {
        return null;
    }

    public String getCurrentPackageVersion() {
        return null;
    }
}
