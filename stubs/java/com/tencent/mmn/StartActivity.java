package com.tencent.mmn;

import android.app.Activity;

/**
 * Stand-in for the maker's start hook that the home screen calls on creation (not part of this
 * project; nothing uses a result of it). Here it has nothing to start.
 */
public class StartActivity {
    public static void Start(Activity activity) {
    }
}
