package com.elrozo.virtual.client;

/**
 * Stand-in for the VirtualCore engine's guest client (not part of this project). No guest app runs
 * in this stand-in, so a process has no current guest package.
 */
public class VClientImpl {
    private static final VClientImpl instance = new VClientImpl();

    public static VClientImpl get() {
        return instance;
    }

    public String getCurrentPackage() {
        return null;
    }

    public String getCurrentPackageVersion() {
        return null;
    }
}
