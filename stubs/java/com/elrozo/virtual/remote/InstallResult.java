package com.elrozo.virtual.remote;

/** Stand-in for the VirtualCore engine's install result (not part of this project). */
public class InstallResult {
    /** The install succeeded. */
    public boolean isSuccess;
}
