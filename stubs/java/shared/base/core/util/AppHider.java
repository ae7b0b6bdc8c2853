/*
 * Stand-in for the maker's app hider helper (README, "Stand-ins"): hides an app from the phone by
 * asking the user to uninstall the phone's copy.
 */
package shared.base.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppHider {
    public static void hideApp(Context context, String pkgName) {
        ActivityUtils.startActivity(context, new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pkgName, null)));
    }
}
