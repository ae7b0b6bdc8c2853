package com.elrozo.virtual.helper.utils;

import android.util.Log;

/** Stand-in for the VirtualCore engine's log (not part of this project). */
public class VLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
