package com.elrozo.virtual.helper.IIlllI1lI1ll1;

import android.util.Log;

/** Stand-in for the VirtualCore engine's log (not part of this project). */
public class lIIlI1Il1III1 {
    public static void lIIIl11ll11(String tag, String msg) {
        Log.i(tag, msg);
    }
}
