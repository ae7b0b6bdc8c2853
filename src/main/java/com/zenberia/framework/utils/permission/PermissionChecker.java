/*
 * Checks runtime permissions against the app context from AppContextHolder and opens this app's
 * details page in the system settings.
 */
package com.zenberia.framework.utils.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.zenberia.framework.utils.AppContextHolder;

/** Runtime permission checks against the app context. */
public class PermissionChecker {

    public static boolean isGranted(String permission) {
        // Any result other than PERMISSION_GRANTED counts as not granted.
        return ContextCompat.checkSelfPermission(AppContextHolder.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens this app's page in the system settings. */
    public static void openAppSettings(Activity activity) {
        // The URI is package: followed by this app's package name, which tells the details screen
        // which app to show.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
