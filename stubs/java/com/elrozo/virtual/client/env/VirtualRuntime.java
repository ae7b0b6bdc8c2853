package com.elrozo.virtual.client.env;

import android.os.Build;
import android.os.Process;

/** Stand-in for the VirtualCore engine's runtime info (not part of this project). */
public class VirtualRuntime {
    /** This process runs 64-bit code. */
    public static boolean is64bit() {
        return Build.VERSION.SDK_INT >= 23 && Process.is64Bit();
    }
}
