/*
 * Answers whether an activity would open as a floating window. It builds the activity's theme from
 * its own app's resources and reads windowIsFloating from that theme.
 */
package com.seltatra.gaia.compat.activity.theme.dialog.style;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.seltatra.gaia.client.ClientProcess;

public final class DialogStyleHelper {
    private DialogStyleHelper() {
    }

    /**
     * Whether the activity's theme, read from its app's resources, makes a floating window.
     */
    public static boolean isDialogStyle(ActivityInfo info) {
        try {
            Resources res = ClientProcess.getInstance().getPackageManager().getResourcesForApplication(info.applicationInfo);
            Resources.Theme theme = res.newTheme();
            // The true argument forces the style's values over anything already in the new, empty
            // theme.
            theme.applyStyle(info.getThemeResource(), true);
            TypedArray a = theme.obtainStyledAttributes(new int[]{android.R.attr.windowIsFloating});
            try {
                // The result is false when the theme does not set the attribute.
                return a.getBoolean(0, false);
            } finally {
                a.recycle();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An app whose resources cannot be found counts as not floating.
            return false;
        }
    }
}
