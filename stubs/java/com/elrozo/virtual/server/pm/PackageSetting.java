package com.elrozo.virtual.server.pm;

/** Stand-in for the VirtualCore engine's install record of a package (not part of this project). */
public class PackageSetting {
    /** Record format version; 0 means the package must be installed again. */
    public int version;
    /** Install mode, 0 or 1. */
    public int appMode;
    /** Installed while the runtime was 64-bit. */
    public boolean is64bit;
}
