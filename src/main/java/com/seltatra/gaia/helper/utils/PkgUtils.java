/*
 * Tells whether a package is a system app, either by looking it up by name or by checking an
 * ApplicationInfo already at hand. The import tip is chosen from that answer.
 */
package com.seltatra.gaia.helper.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.seltatra.gaia.R;
import com.seltatra.gaia.client.ClientProcess;

public final class PkgUtils {
    private PkgUtils() {
    }

    /**
     * A system app can be imported, but its copy on the phone can't be uninstalled, so the user
     * is told that it stays visible there.
     */
    public static boolean needsImportTip(String pkg) {
        try {
            // The package is looked up through ClientProcess's package manager, and a name it
            // cannot find gives false rather than an exception.
            ApplicationInfo info = ClientProcess.getInstance().getPackageManager().getApplicationInfo(pkg, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        // A null ApplicationInfo counts as not a system app.
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * The tip for an app that needs one, else null.
     */
    public static String getImportTip(Context context, String pkg) {
        return needsImportTip(pkg) ? context.getString(R.string.import_tip_system_app) : null;
    }
}
