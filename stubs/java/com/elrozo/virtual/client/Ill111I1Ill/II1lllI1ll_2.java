package com.elrozo.virtual.client.Ill111I1Ill;

import android.os.Build;
import android.os.Process;

/** Stand-in for the VirtualCore engine's runtime info (not part of this project). */
public class II1lllI1ll_2 {
    /** This process runs 64-bit code. */
    public static boolean lIII1I1lIII1I() {
        return Build.VERSION.SDK_INT >= 23 && Process.is64Bit();
    }
}
